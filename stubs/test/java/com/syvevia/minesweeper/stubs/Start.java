/*
 * The program's start under Robolectric, the Android host here (not part of the test run):
 * launches MineSweeperCleanActivity as a user's launch would (create, start, resume, visible), with the score server stand-in on
 * its default port and the app's "server" setting pointed at it, plays the GL thread on the
 * stand-in (an 800x480 surface, then frames), and prints what the app shows that can be read here.
 * Run: mvn -q test -Dtest=Start
 */
package com.syvevia.minesweeper.stubs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevia.minesweeper.android.MineSweeperCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ScoreServer server = new ScoreServer(ScoreServer.DEFAULT_PORT);
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("server", server.url()).commit();
        ActivityController<MineSweeperCleanActivity> app =
                Robolectric.buildActivity(MineSweeperCleanActivity.class).setup();
        GLThread gl = new GLThread(app.get(), 800, 480);
        gl.frames(30);

        System.out.println("Started " + app.get().getClass().getSimpleName() + ", score server at " + server.url());
        ViewGroup layout = (ViewGroup) app.get().findViewById(android.R.id.content);
        print(layout, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        gl.end();
        server.stop();
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
