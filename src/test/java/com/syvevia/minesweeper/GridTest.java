/*
 * Unit tests of Grid alone, without rendering. They call reset, open_field, getNearest, save and
 * load directly and check the results against independent distance-based computations made with
 * centre().
 */
package com.syvevia.minesweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GridTest {
    static Vector2 centre(GridItem c) {
        // Repeats Grid's centre formula so that neighbours can be found by distance. Touching
        // cells are about 53.3 units apart (46 across, 27 up) or 54 apart, while the next ones are
        // at least 92 away, hence the limit of 60 below.
        return new Vector2(c.grid_x * 46 + 23, c.grid_y * 54 + (c.grid_x % 2 == 0 ? 27 : 0));
    }

    @Test
    public void countsTheMinesOfTheSixTouchingCells() {
        Grid grid = new Grid();
        // The centre is (12*23, 9*27): half of 12 columns of 46 units and 9 rows of 54.
        assertEquals(new Vector2(12 * 23, 9 * 27), grid.reset(12, 9, 30));
        int mines = 0;
        for (GridItem c : grid.items) {
            int around = 0;
            for (GridItem o : grid.items) {
                float d = centre(c).dst(centre(o));
                if (o.mine && d > 0 && d < 60) around++;
            }
            assertEquals(around, c.around);
            if (c.mine) mines++;
        }
        // 108 cells at 30% gives 32 mines, placed exactly because reset retries cells that already
        // hold a mine.
        assertEquals(12 * 9 * 30 / 100, mines);
        assertEquals(mines, grid.bombs_left);
    }

    @Test
    public void floodOpensTheAreaOfAZeroCellOnly() {
        Grid grid = new Grid();
        grid.reset(30, 30, 10);
        GridItem zero = null;
        // The last matching cell is kept; its around of 0 makes the dig flood.
        for (GridItem c : grid.items) if (!c.mine && c.around == 0) zero = c;
        assertEquals(0, grid.open_field(zero.grid_x, zero.grid_y));
        for (GridItem c : grid.items) {
            assertFalse(c.mine && c.open);
            for (GridItem o : grid.items) // an open zero cell opens every safe neighbour
                if (c.open && c.around == 0 && !o.mine && centre(c).dst(centre(o)) < 60) assertTrue(o.open);
        }
        GridItem numbered = null;
        for (GridItem c : grid.items) if (!c.open && !c.mine && c.around > 0) numbered = c;
        int closed = grid.closed_left;
        assertEquals(0, grid.open_field(numbered.grid_x, numbered.grid_y)); // a numbered cell opens alone
        // Exactly one cell opens, so closed_left drops by one, and digging the now open cell again
        // returns -1.
        assertEquals(closed - 1, grid.closed_left);
        assertEquals(-1, grid.open_field(numbered.grid_x, numbered.grid_y));
    }

    @Test
    public void aBigEmptyFieldOpensAtOnceAndWins() {
        Grid grid = new Grid();
        // A million cells with no mines: a single dig opens them all through the stack-based flood
        // in open_field.
        grid.reset(1000, 1000, 0);
        grid.second_counter = 61.7f;
        assertEquals(0, grid.open_field(500, 500));
        assertTrue(grid.game_full);
        assertFalse(grid.isRunning());
        Score s = grid.current_score;
        assertEquals(1000, s.w);
        assertEquals(0, s.d);
        // 61.7 seconds are cut to 61.
        assertEquals(61, s.t);
        assertEquals("", s.n);
    }

    @Test
    public void diggingAMineLosesAndEndsTheGame() {
        Grid grid = new Grid();
        grid.reset(5, 5, 50);
        GridItem mine = null, safe = null;
        for (GridItem c : grid.items) if (c.mine) mine = c; else safe = c;
        grid.open_field(mine.grid_x, mine.grid_y);
        assertTrue(grid.game_over);
        assertNull(grid.current_score);
        // 5x5 at 50% has 12 mines. After the loss every dig returns -1 and nothing opens.
        assertEquals(-1, grid.open_field(safe.grid_x, safe.grid_y));
        assertFalse(safe.open);
    }

    @Test
    public void flagsMoveTheMinesLeftAndBlockDigging() {
        Grid grid = new Grid();
        grid.reset(5, 5, 20);
        grid.mode = 1;
        assertEquals(1, grid.open_field(2, 2));
        assertTrue(grid.get(2, 2).flagged);
        // 5x5 at 20% has 5 mines, so one flag leaves 4, whatever the cell holds.
        assertEquals(4, grid.bombs_left);
        grid.mode_temp_override = true; // held thumb: dig
        // A flagged cell refuses to be dug, so (2,2) can neither open nor end the game.
        assertEquals(-1, grid.open_field(2, 2));
        assertTrue(grid.isRunning());
        grid.mode_temp_override = false;
        assertEquals(1, grid.open_field(2, 2));
        assertFalse(grid.get(2, 2).flagged);
        assertEquals(5, grid.bombs_left);
    }

    @Test
    public void nearestFindsTheTappedCell() {
        Grid grid = new Grid();
        grid.reset(8, 6, 10);
        for (GridItem c : grid.items) {
            int x = (int) centre(c).x, y = (int) centre(c).y;
            // x/46 gives the column and y/54 the row for both kinds of column, so the search
            // starts at the cell itself, which lies at distance 0.
            assertSame(c, grid.getNearest(grid.get(Math.round(x / 46), y / 54), x, y));
        }
        // (-20,-20) is about 64 units from (23,27), the centre of (0,0), and even further from its
        // neighbours, so it is beyond the 32-unit limit.
        assertNull(grid.getNearest(grid.get(0, 0), -20, -20)); // outside the field
        assertNull(grid.getNearest(grid.get(-1, 0), -30, 10));
    }

    @Test
    public void saveAndLoadKeepTheGame() throws Exception {
        Grid grid = new Grid();
        grid.reset(7, 4, 30);
        grid.open_field(3, 2);
        grid.mode = 1;
        grid.open_field(1, 1);
        grid.second_counter = 12.5f;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        grid.save(new DataOutputStream(bytes));
        Grid loaded = new Grid();
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(7, loaded.size_x);
        assertEquals(30, loaded.bombs_percent);
        assertEquals(grid.bombs_left, loaded.bombs_left);
        assertEquals(12.5f, loaded.second_counter, 0);
        assertEquals(1, loaded.mode);
        assertEquals(grid.game_over, loaded.game_over);
        assertEquals(grid.closed_left, loaded.closed_left);
        for (int i = 0; i < grid.items.length; i++) {
            GridItem a = grid.items[i], b = loaded.items[i];
            // around is not saved, so matching it checks that load recounts it.
            assertEquals(a.mine + " " + a.open + " " + a.flagged + " " + a.around, b.mine + " " + b.open + " " + b.flagged + " " + b.around);
        }
    }
}
