/*
 * Plain state of one cell: its fixed grid position, three flags that Grid changes and save packs
 * into a byte, and a neighbour mine count from 0 to 6.
 */
package com.syvevia.minesweeper;

/**
 * One hexagonal cell of the grid.
 */
public class GridItem
{
	public int grid_x, grid_y;		// position in the grid
	public boolean mine=false;		// hides a mine
	public boolean open=false;		// dug up
	public boolean flagged=false;	// marked as mine by the player
	public int around=0;			// mines among the six neighbours
	
	public GridItem(int x, int y)
	{	grid_x=x;
		grid_y=y;
	}
}
