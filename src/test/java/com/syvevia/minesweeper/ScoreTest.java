/*
 * Tests the online scores against a ScoreServer that is started before each test and stopped after
 * it, with its URL written into the server setting that ScoreLoader reads. The tests cover reading
 * the list, entering and sending a name, a request that is never answered, an offline device, an
 * unreachable server and an error answer. http() posts or reads scores directly, so the server's
 * stored state can be set up and checked apart from the app.
 */
package com.syvevia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.syvevia.minesweeper.android.App;
import com.syvevia.minesweeper.stubs.ScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    ScoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new ScoreServer(0);
        App.setting("server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks the server directly; with a body, sends a score. */
    String http(String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "scores?" + query).openConnection();
        if (body != null) {
            // setDoOutput makes HttpURLConnection send a POST, so with a body the score is stored;
            // without one it is a GET for the given field.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void highscoresShowTheServersListForTheMenusField() throws Exception {
        // Ann's time is for a 10x10 field at 20% and Bob's for 5x5 at 10%; only Ann's must appear
        // on the page for the menu's field.
        http("", "w=10&h=10&d=20&t=75&n=Ann");
        http("", "w=5&h=5&d=10&t=9&n=Bob");
        App app = new App();
        app.tap(400, 90); // Highscores
        app.awaitScores();
        List<String> shown = app.shown();
        assertTrue(shown.contains("TOP SCORES"));
        assertTrue(shown.contains("Ann"));
        // 75 seconds show as 1:15.
        assertTrue(shown.contains("1:15"));
        assertFalse(shown.contains("Bob"));
        app.tap(400, 30); // BACK
        assertTrue(app.shown().contains("Highscores"));
        app.close();
    }

    @Test
    public void aBestTimeIsEnteredAndSent() throws Exception {
        App app = GameTest.play(5, 5, 10);
        GameTest.win(app, 65);
        app.tap(400, 30); // CONTINUE: the result page and the keyboard
        InputMethodManager imm = (InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        for (int key : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_1,
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_2}) app.key(key);
        assertEquals("ab 2", app.game.grid.current_score.n);
        assertTrue(app.shown().contains("ab 2"));
        app.key(KeyEvent.KEYCODE_ENTER);
        app.awaitScores();
        List<String> shown = app.shown();
        assertTrue(shown.contains("TOP SCORES"));
        assertTrue(shown.contains("ab 2"));
        // 65 seconds show as 1:05, and the same time becomes the field's local best.
        assertTrue(shown.contains("1:05"));
        assertEquals(65, (int) app.get("cur_field_highscore"));
        // The server's list for 5x5 at 10% holds exactly the sent entry.
        assertEquals("{\"scores\":[{\"name\":\"ab 2\",\"time\":65}]}", http("w=5&h=5&d=10", null));
        app.close();
    }

    @Test
    public void backWhileSendingWaits() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
            App.setting("server", "http://localhost:" + silent.getLocalPort() + "/");
            App app = GameTest.play(5, 5, 10);
            GameTest.win(app, 65);
            app.tap(400, 30); // CONTINUE: the result page
            app.key(KeyEvent.KEYCODE_A);
            app.key(KeyEvent.KEYCODE_ENTER);
            // Back while the answer is pending must not leave: the activity keeps running and the
            // sending text stays.
            app.key(KeyEvent.KEYCODE_BACK);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(app.activity.isFinishing());
            assertTrue(app.shown().contains("...sending..."));
            app.close();
        }
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        App app = GameTest.play(5, 5, 10);
        GameTest.win(app, 30);
        app.tap(400, 30); // CONTINUE
        assertTrue(app.shown().contains("You need internet connection to save your score online"));
        app.key(KeyEvent.KEYCODE_A);
        app.tap(400, 30); // CONTINUE
        app.tap(400, 90); // Highscores
        List<String> shown = app.shown();
        assertTrue(shown.contains("Your Best Time:"));
        assertFalse(shown.contains("TOP SCORES"));
        // The server's list for the field stays empty, so nothing was posted while offline.
        assertEquals("{\"scores\":[]}", http("w=5&h=5&d=10", null));
        app.close();
    }

    @Test
    public void anUnreachableServerFindsNoScores() throws Exception {
        // With the server stopped the request fails, done(null) runs, and the page shows that no
        // scores were found.
        server.stop();
        App app = new App();
        app.tap(400, 90); // Highscores
        app.awaitScores();
        assertTrue(app.shown().contains("no scores found"));
        app.close();
    }

    @Test
    public void anErrorAnswerCallsOnErrorOnce() throws Exception {
        // The extra path segment sends the request to .../missing/scores, which the test expects
        // to end in OnError.
        App.setting("server", server.url() + "missing/");
        App app = new App();
        int[] calls = new int[2];
        ScoreLoader loader = new ScoreLoader(new ScoreLoader.ScoreLoaderCallback() {
            public void OnSuccess() { calls[0]++; }
            public void OnError() { calls[1]++; }
        });
        loader.loadScores(10, 10, 20);
        // send sets finished to false before returning, so it is false here before any answer
        // arrives.
        assertFalse(loader.hasFinished());
        // finished turns true only inside the runnable posted to the game's thread, so frames are
        // run until it does, at most 500 of them.
        for (int i = 0; i < 500 && !loader.hasFinished(); i++) app.gl.frames(1);
        // A few more frames give any second callback a chance to show up before the calls are
        // counted.
        app.gl.frames(5);
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
        // After an error, score is a new empty ScoreObject, so its scores are null.
        assertNull(loader.score.scores);
        app.close();
    }
}
