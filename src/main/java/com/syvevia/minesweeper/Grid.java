/*
 * Holds one hexagonal minesweeper game and applies its rules. reset or load fill items row by row,
 * at index y*size_x+x, and count() then derives each cell's around from its six neighbours.
 * open_field applies a dig or flag tap and ends the game, getNearest turns a touch point into a
 * cell, render draws the visible cells, and save and load carry the state through a stream.
 * neighbours() alone encodes the column offset, and count, the flood fill and getNearest all rely
 * on it. setTexture must run before render, because the regions start out null.
 */
package com.syvevia.minesweeper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hexagonal playfield. Columns are 46 units apart and rows 54, every odd column sits half a
 * row lower, so a cell's centre is (x*46+23, y*54+27), less 27 in odd columns.
 */
public class Grid
{
	/**
	 * bombs_left starts at the mine count and drops by one per flag, so it goes below zero when
	 * more cells are flagged than hold mines.
	 */
	public int size_x=0, size_y=0, bombs_percent=0, bombs_left=0;
	public float second_counter=0;					// game time in seconds
	public boolean game_over=false, game_full=false;	// lost, won
	public int mode=0;								// 0 dig, 1 flag
	public boolean mode_temp_override=false;		// thumb switcher held: use the other mode
	public Score current_score=null;				// set when the game is won
	
	GridItem[] items=new GridItem[0];
	/**
	 * Reaching zero in open_field is the win. load rebuilds this count from the cell bits because
	 * save does not write it.
	 */
	int closed_left=0;								// safe cells still closed
	
	// rendering
	Texture texture=null;
	Highscore highscore=null;
	TextureRegion region_closed=null, region_flag=null, region_mine=null;
	TextureRegion[] region_open=new TextureRegion[7];	// by mines around
	
	public void setTexture(Texture texture, Highscore highscore)
	{
		this.texture=texture;
		this.highscore=highscore;
		// The sheet is cut into 64-pixel cells, eight per strip. Open cell i takes slot i+3, so
		// around 0 to 4 sit at x 192 to 448 on the top strip, and 5 and 6 wrap to x 0 and 64 on
		// the second strip.
		region_closed=new TextureRegion(texture, 0, 0, 64, 64);
		region_flag=new TextureRegion(texture, 64, 0, 64, 64);
		region_mine=new TextureRegion(texture, 128, 0, 64, 64);
		// open cells: 192.. on the top strip, then the next strip
		for(int i=0; i<7; i++)
			region_open[i]=new TextureRegion(texture, ((i+3)%8)*64, ((i+3)/8)*64, 64, 64);
	}
	
	// new field, returns its centre to pan to
	public Vector2 reset(int w, int h, int percent)
	{
		size_x=w;
		size_y=h;
		bombs_percent=percent;
		items=new GridItem[w*h];
		for(int i=0; i<items.length; i++) items[i]=new GridItem(i%w, i/w);
		
		// place the mines
		int bombs=w*h*percent/100;
		for(int placed=0; placed<bombs; )
		{	GridItem item=items[MathUtils.random(items.length-1)];
			if(!item.mine)
			{	item.mine=true;
				placed++;
			}
		}
		count();
		
		bombs_left=bombs;
		closed_left=items.length-bombs;
		second_counter=0;
		game_over=false;
		game_full=false;
		current_score=null;
		return new Vector2(w*46/2f, h*54/2f);
	}
	
	// count the mines around every cell
	private void count()
	{
		GridItem[] n=new GridItem[6];
		for(GridItem item:items)
		{	item.around=0;
			for(GridItem o:neighbours(item, n))
				if(o!=null && o.mine) item.around++;
		}
	}
	
	// the six neighbours, null outside the field
	private GridItem[] neighbours(GridItem item, GridItem[] n)
	{
		int x=item.grid_x, y=item.grid_y;
		// Even columns sit half a row higher, so their side neighbours are rows y and y+1, while
		// those of odd columns are y-1 and y. For (2,3), the side cells lie 46 across and 27 up or
		// down, about 53 units away, close to the 54 of the cells above and below.
		int up=(x%2==0)?1:0;	// the row of the upper side neighbours
		n[0]=get(x, y+1);
		n[1]=get(x, y-1);
		n[2]=get(x-1, y+up);
		n[3]=get(x-1, y+up-1);
		n[4]=get(x+1, y+up);
		n[5]=get(x+1, y+up-1);
		return n;
	}
	
	public GridItem get(int gx, int gy)
	{
		if(gx<0 || gy<0 || gx>=size_x || gy>=size_y) return null;
		return items[gy*size_x+gx];
	}
	
	public boolean isRunning()
	{	return !game_over && !game_full;
	}
	
	public int getRealMode()
	{	return mode_temp_override ? 1-mode : mode;
	}
	
	// dig or flag a cell: 0 dug, 1 flag changed, -1 nothing happened
	public int open_field(int x, int y)
	{
		GridItem item=get(x, y);
		if(item==null || !isRunning() || item.open) return -1;
		
		if(getRealMode()==1)
		{	// flag
			item.flagged=!item.flagged;
			bombs_left+=item.flagged ? -1 : 1;
			return 1;
		}
		// Flagged cells are never dug, and the flood below skips them too. So a flagged mine-free
		// cell keeps closed_left above zero until it is unflagged and dug.
		if(item.flagged) return -1;
		if(item.mine)
		{	// boom, render shows all mines now
			game_over=true;
			return 0;
		}
		
		// open, and the area around cells without mines around (no recursion, fields get big)
		GridItem[] n=new GridItem[6];
		IntArray todo=new IntArray();
		// Cells are marked open when pushed, so none enters the stack twice and closed_left drops
		// once per opened cell. Only cells with around 0 push their neighbours, so the flood stops
		// at a ring of numbered cells.
		item.open=true;
		todo.add(y*size_x+x);
		while(todo.size>0)
		{	GridItem cur=items[todo.pop()];
			closed_left--;
			if(cur.around==0)
				for(GridItem o:neighbours(cur, n))
					if(o!=null && !o.open && !o.flagged && !o.mine)
					{	o.open=true;
						todo.add(o.grid_y*size_x+o.grid_x);
					}
		}
		
		if(closed_left==0)
		{	game_full=true;
			// The timer is cut to whole seconds, e.g. 61.7 becomes 61.
			current_score=new Score(size_x, size_y, bombs_percent, (int)second_counter);
		}
		return 0;
	}
	
	// the cell of item and its neighbours whose centre is nearest to x/y, null when none is near
	public GridItem getNearest(GridItem item, int x, int y)
	{
		if(item==null) return null;
		GridItem best=null;
		float best_dst=32*32;	// further off is outside every cell
		// neighbours fills six of the seven slots. The seventh slot and any cell outside the field
		// become item itself, so item is always a candidate. A point more than 32 units from every
		// candidate centre gives null.
		for(GridItem o:neighbours(item, new GridItem[7]))
		{	if(o==null) o=item;	// outside the field, and the 7th slot: item itself
			float dx=o.grid_x*46+23-x, dy=o.grid_y*54+(o.grid_x%2==0 ? 27 : 0)-y;
			if(dx*dx+dy*dy<=best_dst)
			{	best=o;
				best_dst=dx*dx+dy*dy;
			}
		}
		return best;
	}
	
	// draws the cells within the given area
	public void render(SpriteBatch batch, float min_x, float min_y, float max_w, float max_h)
	{
		int x0=Math.max(0, (int)(min_x/46)-1), x1=Math.min(size_x-1, (int)((min_x+max_w)/46)+1);
		int y0=Math.max(0, (int)(min_y/54)-1), y1=Math.min(size_y-1, (int)((min_y+max_h)/54)+1);
		for(int gx=x0; gx<=x1; gx++)
			for(int gy=y0; gy<=y1; gy++)
			{	GridItem item=items[gy*size_x+gx];
				TextureRegion r=region_closed;
				if(item.open) r=region_open[item.around];
				else if(game_over && item.mine) r=region_mine;
				else if(item.flagged) r=region_flag;
				batch.draw(r, gx*46+23-32, gy*54+(gx%2==0 ? 27 : 0)-32);
			}
	}
	
	public void save(DataOutputStream stream) throws IOException
	{
		stream.writeInt(size_x);
		stream.writeInt(size_y);
		stream.writeInt(bombs_percent);
		stream.writeInt(bombs_left);
		stream.writeFloat(second_counter);
		stream.writeInt(mode);
		stream.writeBoolean(game_over);
		stream.writeBoolean(game_full);
		// One byte per cell: mine 1, open 2, flagged 4. around, closed_left and mode_temp_override
		// are not written.
		for(GridItem item:items)
			stream.writeByte((item.mine?1:0) | (item.open?2:0) | (item.flagged?4:0));
	}
	
	public void load(DataInputStream stream) throws IOException
	{
		size_x=stream.readInt();
		size_y=stream.readInt();
		bombs_percent=stream.readInt();
		bombs_left=stream.readInt();
		second_counter=stream.readFloat();
		mode=stream.readInt();
		game_over=stream.readBoolean();
		game_full=stream.readBoolean();
		current_score=null;
		items=new GridItem[size_x*size_y];
		closed_left=0;
		for(int i=0; i<items.length; i++)
		{	int b=stream.readByte();
			items[i]=new GridItem(i%size_x, i/size_x);
			items[i].mine=(b&1)!=0;
			items[i].open=(b&2)!=0;
			items[i].flagged=(b&4)!=0;
			if(!items[i].mine && !items[i].open) closed_left++;
		}
		count();
	}
}
