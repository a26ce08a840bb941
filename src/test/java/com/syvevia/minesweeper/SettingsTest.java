/*
 * Tests that settings changed on the settings page survive a restart and act on the game, and that
 * the local best time of a field is replaced only by a faster win. stored() reads that best
 * straight from the "scores" preferences under the key of the 5x5, 10% field, and gives -1 when it
 * is absent.
 */
package com.syvevia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.syvevia.minesweeper.android.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsAreKeptAcrossAStartAndTakeEffect() throws Exception {
        App app = new App();
        app.tap(400, 460); // the top bar: settings
        app.tap(400, 340); // Sound: NO
        app.tap(400, 290); // Vibrate: NO
        app.tap(400, 220); // Thumb-Switcher: ON, left
        app.tap(400, 170); // its side: right
        app.tap(400, 30); // OK
        app.close();

        App next = GameTest.play(5, 5, 10);
        assertFalse(next.<Boolean>get("use_sound"));
        assertFalse(next.<Boolean>get("use_vibrate"));
        assertEquals(1, (int) next.get("thumb_side"));
        GridItem safe = GameTest.find(next.game.grid, c -> !c.mine);
        next.tapCell(safe.grid_x, safe.grid_y);
        assertTrue(safe.open);
        Vibrator vibrator = (Vibrator) next.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With Vibrate off, digging a cell must not vibrate at all.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        next.touch(android.view.MotionEvent.ACTION_DOWN, 1, 790, 10); // the thumb, bottom right
        assertTrue(next.game.grid.mode_temp_override);
        next.close();
    }

    /** Wins the game in about the given time and leaves the result page; returns the time. */
    static int winAndLeave(App app, float seconds) throws Exception {
        GameTest.win(app, seconds);
        // The scored time is read back, since it is the timer cut to whole seconds.
        int time = app.game.grid.current_score.t;
        app.tap(400, 30); // CONTINUE: the result page
        app.tap(400, 30); // CONTINUE
        return time;
    }

    static int stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("scores", Context.MODE_PRIVATE).getInt("5_5_10", -1);
    }

    @Test
    public void onlyABetterTimeIsKeptAsTheBest() throws Exception {
        App app = GameTest.play(5, 5, 10);
        int best = winAndLeave(app, 70);
        app.close();
        App next = new App();
        next.tap(400, 90); // Highscores
        next.awaitScores(); // the answer opens the scores page, also after BACK
        // The best time is formatted as minutes and two-digit seconds, e.g. 70 becomes 1:10.
        assertTrue(next.shown().contains(String.format("%d:%02d", best / 60, best % 60)));
        next.tap(400, 30); // BACK
        next.tap(200, 30); // Start
        winAndLeave(next, 90);
        // A slower win of 90 seconds leaves the stored best unchanged, while the faster one of 50
        // below replaces it.
        assertEquals(best, stored());
        next.tap(200, 30);
        int faster = winAndLeave(next, 50);
        assertEquals(faster, stored());
        assertEquals(faster, (int) next.get("cur_field_highscore"));
        next.close();
    }
}
