/*
 * Shot tile that starts at the bottom row and moves up one row per drawStep until the cell above
 * it is occupied, then places its type on the board. The caller keeps calling drawStep until
 * isSettled, then reads getMatchSize.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public class Tile {
	protected int type;
	protected int column;
	protected int row;
	protected int counter = 0;
	protected Board board;
	protected boolean settled = false;
	protected int matchSize = 0;
	
	public Tile(int type, int column, Board board) {
		this.type = type;
		this.column = column;
		// Every tile starts in row 9, the bottom row of the grid.
		this.row = 9;
		this.board = board;
	}

	public void drawStep(Graphics g, DirectGraphics dg) {
		// Landing is checked before moving, so a tile whose cell above is occupied settles where
		// it is; row 0 always lands because isOccupied treats row -1 as filled.
		if (board.isOccupied(column, row - 1)) {
			matchSize = board.place(column, row, type);
			settled = true;
		}
		
		// Erases the tile's current cell before drawing it at its new position, or at the same row
		// if it has just settled.
		g.setClip(6 + column * 12, 8 + row * 12, 12, 12);
		dg.drawImage(Resources.background, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
		
		g.setClip(0, 0, 128, 128);
		if (!settled) row--;
		dg.drawImage(Resources.blocks[type], 6 + column * 12, 8 + row * 12, Graphics.LEFT | Graphics.TOP, 0);
	}

	public boolean isSettled() {
		return settled;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getRow() {
		return row;
	}

	/**
	 * Group size returned by place; 0 until settled, and also 0 when the landing ended the game.
	 */
	public int getMatchSize() {
		return matchSize;
	}
}
