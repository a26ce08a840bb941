package com.syvevia.minesweeper.android;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector3;
import com.syvevia.minesweeper.Minesweeper;
import com.syvevia.minesweeper.stubs.GLThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Test helper: the app launched as a user would, with the GL thread on its stand-in, and input
 * sent to the game view as real events. Points are in the menu's coordinates (800x480, y up).
 */
public class App {
    public final ActivityController<MineSweeperCleanActivity> controller;
    public final MineSweeperCleanActivity activity;
    public final Minesweeper game;
    public final GLThread gl;

    public App() throws InterruptedException {
        controller = Robolectric.buildActivity(MineSweeperCleanActivity.class).setup();
        activity = controller.get();
        game = activity.game;
        gl = new GLThread(activity, 800, 480);
        gl.frames(40); // the menu slides in
    }

    public static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /** Pauses, stops and destroys the app (the game saves on pause), then ends its GL thread. */
    public void close() throws InterruptedException {
        controller.pause().stop().destroy();
        gl.end();
    }

    public void touch(int action, int id, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = 479 - y;
        activity.game_view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1,
                new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0));
        gl.frames(2);
    }

    public void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 0, x, y);
        touch(MotionEvent.ACTION_UP, 0, x, y);
    }

    /** Taps the centre of a cell, where the game's camera shows it. */
    public void tapCell(int gx, int gy) throws InterruptedException {
        Vector3 v = game_cam_project(gx * 46 + 23, gy * 54 + (gx % 2 == 0 ? 27 : 0));
        tap(v.x, v.y);
    }

    private Vector3 game_cam_project(float x, float y) {
        Vector3 v = new Vector3(x, y, 0);
        ((com.badlogic.gdx.graphics.Camera) get("cam")).project(v);
        return v;
    }

    public void key(int keycode) throws InterruptedException {
        activity.game_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        activity.game_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
        gl.frames(2);
    }

    /** A field of the game, private ones too. */
    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        try {
            Field f = Minesweeper.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
