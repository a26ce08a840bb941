/*
 * Hosts the libGDX Minesweeper game in an Android activity. onCreate builds a vertical layout with
 * the game view above a strip sized like an ad banner, and points the game's save callbacks at a
 * private app file. If the device is offline, the strip shows an offline notice and highscores
 * stay null; otherwise the game gets a callback that controls the keyboard. Lifecycle, dialog and
 * activity-result callbacks are also forwarded to Kiwi, and configuration changes ask the game to
 * resize.
 */
package com.syvevia.minesweeper.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.syvevia.minesweeper.Highscore;
import com.syvevia.minesweeper.Minesweeper;
import com.syvevia.minesweeper.SaveGame;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MineSweeperCleanActivity extends AndroidApplication {
	static final int MSG_RELOAD_ADS = 1;
	
	Minesweeper game = null;
	View game_view = null;
	TextView offline_view = null;
	
	
	/**
	 * Runs from onCreate before Kiwi.onCreate; the window feature request has to come before
	 * setContentView at the end, or Android throws.
	 */
	public void onCreateMineSweeperCleanActivity (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// layout
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		
		// Our main pane
		game = new Minesweeper();
		// Both callbacks open the same private file "last.sav", so load() reads back what save()
		// wrote; a missing file reaches the game as FileNotFoundException.
		game.saver = new SaveGame() {
			@Override
			public FileOutputStream save() throws FileNotFoundException {
				return openFileOutput("last.sav", MODE_PRIVATE);
			}
			
			@Override
			public FileInputStream load() throws FileNotFoundException {
				return openFileInput("last.sav");
			}
		};
		// initializeForView starts the game and returns its view; weight 1 lets the view take
		// whatever height the strip below leaves.
		game_view = initializeForView(game);
		LinearLayout.LayoutParams game_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		game_params.weight = 1;
		layout.addView(game_view, game_params);
		
		float density = getResources().getDisplayMetrics().density;
		
		// Strip height in pixels is 50dp, or 90dp once the screen is at least 728dp wide; e.g.
		// density 2.0 and 1600px width gives 800dp, so 180px instead of 100px.
		int ad_px = Math.round(50 * density);	// default ad size
		int screen_widthpx = getWindowManager().getDefaultDisplay().getWidth();
		int screen_widthdp = Math.round(screen_widthpx / density);
		
		if (screen_widthdp >= 728) { // if we screen width high enough for tablet ads.
			ad_px = Math.round(90 * density);
		}
		
		FrameLayout.LayoutParams ad_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, ad_px);
		
		// Connectivity is checked here, during creation, to decide between the offline notice and
		// the highscore callback.
		if (!is_online()) {
			offline_view = new TextView(this);
			offline_view.setText("You are offline\nHighscores not available");
			// Text height is 40% of the strip, e.g. 40px on a 100px strip.
			offline_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ad_px/2.5f);
			offline_view.setBackgroundColor(0xFF000000);
			offline_view.setTextColor(0xFF333333);
			offline_view.setGravity(Gravity.CENTER_HORIZONTAL);
	
			layout.addView(offline_view, ad_params);
			// Leaves the game with no highscore callback while offline.
			game.highscore = null;
		} else {
			// Both methods look up the input method service on each call and act on game_view,
			// which was assigned above before this callback is installed.
			game.highscore = new Highscore() {
				@Override
				public void OpenKeyboard() {
					InputMethodManager mgr = (InputMethodManager)MineSweeperCleanActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(game_view, InputMethodManager.SHOW_IMPLICIT);
				}
	
				@Override
				public void CloseKeyboard() {
					InputMethodManager mgr = (InputMethodManager)MineSweeperCleanActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(game_view.getWindowToken(), 0);
				}
			};
		}

		setContentView(layout);

	}
	
	/**
	 * Returns true only when the connectivity service exists and its active network is connected;
	 * no service or no active network counts as offline.
	 */
	private boolean is_online() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info!=null) {
				return info.isConnected();
			}
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// game is still null if a configuration change arrives before creation has built it;
		// otherwise the game recomputes its size.
		if (game != null) {
			game.force_resize();
		}
	}

	@Override
	public void onActivityResult(int request_code, int result_code, Intent data) {
		// Kiwi gets first claim on the result; the default handler runs only when Kiwi returns
		// false.
		if (!Kiwi.onActivityResult(this, request_code, result_code, data)) {
			super.onActivityResult(request_code, result_code, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Local setup runs first, so Kiwi.onCreate is called after the content view is set.
		onCreateMineSweeperCleanActivity(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// Uses Kiwi's dialog for this id if it returns one, otherwise the default dialog.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	/**
	 * This and the following lifecycle methods call super first, then notify Kiwi.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
	}
}
