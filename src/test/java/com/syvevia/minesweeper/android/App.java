package com.syvevia.minesweeper.android;

import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector3;
import com.syvevia.minesweeper.Minesweeper;
import com.syvevia.minesweeper.stubs.GLThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the app launched as a user would, with the GL thread on its stand-in, and input
 * sent to the game view as real events. Points are in the menu's coordinates (800x480, y up).
 */
public class App {
    public final ActivityController<MineSweeperCleanActivity> controller;
    public final MineSweeperCleanActivity activity;
    public final Minesweeper game;
    public final GLThread gl;
    /**
     * Filled on the GL thread by the recording font and read on the test thread, so every access
     * locks it.
     */
    private final List<String> seen = new ArrayList<>();

    public App() throws InterruptedException {
        controller = Robolectric.buildActivity(MineSweeperCleanActivity.class).setup();
        activity = controller.get();
        game = activity.game;
        gl = new GLThread(activity, 800, 480);
        gl.frames(40); // the menu slides in
        // a font that notes the texts it draws
        BitmapFont font = get("font");
        set("font", new BitmapFont(font.getData(), font.getRegions(), font.usesIntegerPositions()) {
            // The copy shares the old font's data and regions, so both overridden draw calls still
            // render as before; each notes the string first.
            @Override
            public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
                synchronized (seen) { seen.add(str.toString()); }
                return super.draw(batch, str, x, y);
            }

            @Override
            public GlyphLayout draw(Batch batch, CharSequence str, float x, float y, float w, int align, boolean wrap) {
                synchronized (seen) { seen.add(str.toString()); }
                return super.draw(batch, str, x, y, w, align, wrap);
            }
        });
    }

    /** The texts the game draws in a frame. */
    public List<String> shown() throws InterruptedException {
        // The first frame finishes whatever frame was under way. After the clear, two more
        // complete, so the list holds one whole frame's texts, plus part of a frame that may have
        // begun before the clear, so a text can appear twice.
        gl.frames(1);
        synchronized (seen) { seen.clear(); }
        gl.frames(2);
        synchronized (seen) { return new ArrayList<>(seen); }
    }

    /** Waits for the score server's answer. */
    public void awaitScores() throws InterruptedException {
        // Checks hasFinished once per frame, for at most 500 frames of at least 2 ms each, and
        // returns without error even if the loader never finishes; the two extra frames let the
        // game draw what it got.
        for (int i = 0; i < 500 && !game.scoreloader.hasFinished(); i++) gl.frames(1);
        gl.frames(2);
    }

    /** Runs r on the GL thread, between frames. */
    public void run(Runnable r) throws InterruptedException {
        activity.postRunnable(r);
        // A frame may already be past its runnables when r is posted, so waiting two whole frames
        // makes sure r has run.
        gl.frames(2);
    }

    public static void setting(String key, String value) {
        // commit writes synchronously, so the value is in place for an App built afterwards.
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
        // Android's y grows downward, so the menu's y is flipped against the 480-row surface: y
        // 100 becomes 379, and y 0 becomes 479.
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
        // The centre is x = gx*46+23 and y = gy*54, plus 27 in even columns: cell (2,1) gives
        // (115, 81) and cell (1,1) gives (69, 54). project maps it through the camera to screen
        // coordinates with y up, as tap takes them.
        Vector3 v = new Vector3(gx * 46 + 23, gy * 54 + (gx % 2 == 0 ? 27 : 0), 0);
        ((Camera) get("cam")).project(v);
        tap(v.x, v.y);
    }

    /** Turns the mouse wheel (positive: up). */
    public void scroll(float amount) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, amount);
        // Wheel events go through generic motion dispatch, not touch dispatch; the mouse source
        // marks this as a pointer event.
        activity.game_view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[] {c},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        gl.frames(2);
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
            // The cast to T is unchecked, so a wrong type fails only where the caller uses the
            // value; reflection failures become AssertionErrors that fail the test.
            return (T) field(name).get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField searches Minesweeper only, not its superclasses; setAccessible opens
        // private fields to get and set.
        Field f = Minesweeper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
