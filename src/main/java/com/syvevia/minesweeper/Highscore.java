/*
 * Interface the Android activity implements so the game can show or hide the soft keyboard.
 */
package com.syvevia.minesweeper;

public interface Highscore {
    public void OpenKeyboard();
    public void CloseKeyboard();
}
