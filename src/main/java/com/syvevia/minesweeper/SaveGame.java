/*
 * Platform code implements it to supply the file streams the game saves its state to and loads it
 * from.
 */
package com.syvevia.minesweeper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Lets platform code hand the game the streams it saves to and loads from.
 */
public interface SaveGame {
    public FileOutputStream save() throws FileNotFoundException;
    public FileInputStream load() throws FileNotFoundException;
}
