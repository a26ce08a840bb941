/*
 * End-to-end tests that drive the Android app through App with taps at screen coordinates, key
 * presses and touch events, then check the grid state, stored settings and shown texts. The static
 * helpers play, win, digAndFlag and find are shared with ScoreTest and SettingsTest. play expects
 * a fresh App on the main menu, and the helpers read app.game.grid directly to pick cells.
 */
package com.syvevia.minesweeper;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.syvevia.minesweeper.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /** Starts a w x h game from the main menu. */
    static App play(int w, int h, int m) throws Exception {
        App app = new App();
        app.set("cur_field_w", w);
        app.set("cur_field_h", h);
        app.set("cur_field_m", m);
        app.tap(200, 30); // Start
        app.gl.frames(30); // the camera pans to the field
        return app;
    }

    /** Sets the timer, then opens every safe cell. */
    static void win(App app, float seconds) throws Exception {
        app.run(() -> app.game.grid.second_counter = seconds);
        // The !c.open test is made as the loop reaches each cell, so cells already opened by an
        // earlier flood are skipped; the last dig sets game_full.
        for (GridItem c : app.game.grid.items) if (!c.mine && !c.open) app.tapCell(c.grid_x, c.grid_y);
    }

    /** Digs a cell with mines around, then flags a mine in flag mode (the top bar); returns the mine. */
    static GridItem digAndFlag(App app) throws Exception {
        // A cell with mines around opens alone, so exactly one cell is dug and the game cannot be
        // lost here.
        GridItem safe = find(app.game.grid, c -> !c.mine && c.around > 0);
        app.tapCell(safe.grid_x, safe.grid_y);
        app.tap(400, 460);
        GridItem mine = find(app.game.grid, c -> c.mine);
        app.tapCell(mine.grid_x, mine.grid_y);
        return mine;
    }

    static GridItem find(Grid grid, Predicate<GridItem> p) {
        for (GridItem item : grid.items) if (p.test(item)) return item;
        throw new AssertionError("no such cell");
    }

    @Test
    public void newGameFromTheMenu() throws Exception {
        App app = new App();
        for (int i = 0; i < 6; i++) app.tap(420, 318); // left of the Width slider
        assertEquals(5, (int) app.get("cur_field_w"));
        app.tap(500, 254); // right of the Height slider
        assertEquals(11, (int) app.get("cur_field_h"));
        app.touch(ACTION_DOWN, 0, 500, 190); // drag the Mines slider
        app.touch(ACTION_MOVE, 0, 700, 190);
        app.gl.frames(60);
        app.touch(ACTION_UP, 0, 700, 190);
        assertEquals(50, (int) app.get("cur_field_m"));
        app.tap(200, 30); // Start
        Grid grid = app.game.grid;
        assertEquals(5, grid.size_x);
        assertEquals(11, grid.size_y);
        assertEquals(50, grid.bombs_percent);
        // 5x11 at 50% gives 55*50/100 = 27 mines, and pan_to is reset's field centre, (w*46/2,
        // h*54/2).
        assertEquals(27, grid.bombs_left);
        assertEquals(new Vector2(5 * 23, 11 * 27), app.get("pan_to"));
        app.close();
    }

    @Test
    public void digFlagAndThumbSwitcher() throws Exception {
        App app = play(5, 5, 10);
        Grid grid = app.game.grid;
        GridItem mine = digAndFlag(app);
        // A 5x5 field at 10% has 2 mines and 23 mine-free cells, so one dig leaves 22 closed and
        // one flag leaves 1 bomb.
        assertEquals(22, grid.closed_left);
        assertEquals(1, grid.mode);
        assertTrue(mine.flagged);
        List<String> shown = app.shown();
        assertTrue(shown.contains("Bombs: 1"));
        assertTrue(shown.contains("Time: 0:00"));
        app.tap(400, 460);
        assertEquals(0, grid.mode);

        app.set("thumb_side", -1); // the thumb switcher on the left holds flag mode
        app.touch(ACTION_DOWN, 1, 30, 30);
        assertTrue(grid.mode_temp_override);
        // With the override held, the real mode is flag, so this tap takes the flag off the mine
        // instead of digging it.
        app.tapCell(mine.grid_x, mine.grid_y);
        assertFalse(mine.flagged);
        assertFalse(grid.game_over);
        app.touch(ACTION_UP, 1, 30, 30);
        assertFalse(grid.mode_temp_override);
        app.close();
    }

    @Test
    public void diggingAMineLoses() throws Exception {
        App app = play(5, 5, 10);
        GridItem mine = find(app.game.grid, c -> c.mine);
        app.tapCell(mine.grid_x, mine.grid_y);
        assertTrue(app.game.grid.game_over);
        assertTrue(app.shown().contains("FAILED!"));
        app.tap(400, 30); // CONTINUE
        assertEquals(1f, app.get("menu_to"), 0);
        assertTrue(app.shown().contains("Start"));
        app.close();
    }

    @Test
    public void openingEverySafeCellWins() throws Exception {
        App app = play(5, 5, 10);
        win(app, 0);
        assertTrue(app.game.grid.game_full);
        assertTrue(app.shown().contains("SUCCEED!"));
        app.tap(400, 30); // CONTINUE
        List<String> shown = app.shown();
        assertTrue(shown.contains("You succeed"));
        assertTrue(shown.contains("Your Best Time:"));
        app.close();
    }

    @Test
    public void pauseSavesAndTheNextStartResumes() throws Exception {
        App app = play(5, 5, 10);
        Grid grid = app.game.grid;
        digAndFlag(app);
        app.run(() -> grid.second_counter = 42);
        // The check below relies on closing the app saving the game and on the next App loading
        // that save when it starts.
        app.close();

        App next = new App();
        Grid loaded = next.game.grid;
        assertEquals(42, loaded.second_counter, 1);
        assertEquals(1, loaded.mode);
        // Compares, for all 25 cells, the three bits that save writes.
        for (int i = 0; i < 25; i++) {
            assertEquals(grid.items[i].mine, loaded.items[i].mine);
            assertEquals(grid.items[i].open, loaded.items[i].open);
            assertEquals(grid.items[i].flagged, loaded.items[i].flagged);
        }
        next.tap(600, 30); // Resume
        assertEquals(0f, next.get("menu_to"), 0);
        next.close();
    }

    @Test
    public void panZoomAndKeys() throws Exception {
        App app = play(10, 10, 20);
        float x = app.<Vector2>get("pan_to").x;
        app.touch(ACTION_DOWN, 0, 300, 200);
        app.touch(ACTION_MOVE, 0, 350, 200);
        app.touch(ACTION_MOVE, 0, 400, 200);
        app.touch(ACTION_UP, 0, 400, 200);
        // Dragging 100 pixels to the right moves the pan target 100 units to the left.
        assertEquals(x - 100, app.<Vector2>get("pan_to").x, 0.01);

        app.touch(ACTION_DOWN, 0, 20, 200); // pinch: the fingers come closer, zooming out
        app.touch(ACTION_DOWN, 1, 780, 200);
        // The second finger moves from 780 to 480 in 30 steps, so the fingers go from 760 to 460
        // apart.
        for (int i = 1; i <= 30; i++) app.touch(ACTION_MOVE, 1, 780 - 10 * i, 200);
        app.touch(ACTION_UP, 1, 480, 200);
        app.touch(ACTION_UP, 0, 20, 200);
        assertEquals(3f, app.get("zoom_to"), 0);
        app.scroll(1); // the wheel zooms in
        assertTrue(app.<Float>get("zoom_to") < 3f);

        app.key(KeyEvent.KEYCODE_BACK); // in game: the menu
        assertEquals(1f, app.get("menu_to"), 0);
        app.key(KeyEvent.KEYCODE_MENU); // on the main menu: settings
        assertTrue(app.shown().contains("Settings"));
        app.key(KeyEvent.KEYCODE_BACK); // on a sub-page: the main menu
        assertTrue(app.shown().contains("Highscores"));
        app.key(KeyEvent.KEYCODE_BACK); // on the main menu: exit
        // The finish is seen only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.activity.isFinishing());
        app.close();
    }
}
