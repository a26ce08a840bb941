/*
 * Checks how the activity comes up under Robolectric with and without a network. Online, the game
 * view is alone in its parent layout, the game has its saver and highscore objects, and the
 * licence refusal dialog is showing. Offline, a notice text view follows the game view and there
 * is no highscore object. Each test closes its App, which ends its GL thread.
 */
package com.syvevia.minesweeper.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @Test
    public void startsOnlineBehindTheLicenceDialog() throws Exception {
        App app = new App();
        LinearLayout layout = (LinearLayout) app.activity.game_view.getParent();
        assertEquals(1, layout.getChildCount());
        assertNull(app.activity.offline_view);
        assertNotNull(app.game.saver);
        assertNotNull(app.game.highscore);
        // The latest dialog shown in this test, which is expected to be the licence refusal.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The licence of this app could not be verified.", shadowOf(dialog).getMessage());
        app.close();
    }

    @Test
    public void startsOfflineWithTheNotice() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes this start count as offline; it is set before new
        // App() builds the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        App app = new App();
        LinearLayout layout = (LinearLayout) app.activity.game_view.getParent();
        assertEquals(2, layout.getChildCount());
        assertSame(app.activity.offline_view, layout.getChildAt(1));
        assertEquals("You are offline\nHighscores not available", app.activity.offline_view.getText().toString());
        assertNull(app.game.highscore);
        app.close();
    }
}
