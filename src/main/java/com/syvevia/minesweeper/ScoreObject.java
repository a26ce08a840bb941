/*
 * Plain object that the libGDX Json reader fills from the server's answer: a list of name and time
 * entries.
 */
package com.syvevia.minesweeper;

/**
 * Best times of one field, as the score server answers them.
 */
public class ScoreObject
{
	public static class ScoreEntry
	{
		public String name;
		public int time;	// in seconds
	}
	
	public ScoreEntry[] scores=null;	// fastest first, null when none were found
}
