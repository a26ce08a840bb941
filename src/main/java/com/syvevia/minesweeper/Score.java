/*
 * Holds a won game's field, its whole-second time and the player name; cleanName filters the name
 * down to letters, digits and spaces.
 */
package com.syvevia.minesweeper;

/**
 * The result of a won game, as stored locally and sent to the score server.
 */
public class Score
{
	public int w, h, d;		// field size and mine percent
	public int t;			// time in whole seconds
	public String n="";		// the player's name
	
	public Score(int w, int h, int d, int t)
	{	this.w=w;
		this.h=h;
		this.d=d;
		this.t=t;
	}
	
	// keep letters, digits and spaces only
	public void cleanName()
	{	StringBuilder b=new StringBuilder();
		// Character.isLetterOrDigit also keeps non-ASCII letters; e.g. "a.b 1!" becomes "ab 1".
		for(char c:n.toCharArray())
			if(Character.isLetterOrDigit(c) || c==' ') b.append(c);
		n=b.toString();
	}
}
