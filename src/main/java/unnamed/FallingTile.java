/*
 * Shot that rises like Tile and draws image 0, but lands by placing 0, so it only fills its cell
 * with empty space and scores nothing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

/**
 * Odpowiednik pustego elementu.
 * @see Tile
 *
 */
public class FallingTile extends Tile {
	public FallingTile(int i, int column, Board board) {
		// The type passed up is ignored by drawStep below, which always uses 0.
		super(10, column, board);
	}
	
	public void drawStep(Graphics g, DirectGraphics dg) {
		if (board.isOccupied(column, row - 1)) {
			matchSize = board.place(column, row, 0);
			settled = true;
		}
		
		g.setClip(6 + column * 12, 8 + row * 12, 12, 12);
		dg.drawImage(Resources.background, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
		
		g.setClip(0, 0, 128, 128);
		if (!settled) row--;
		dg.drawImage(Resources.blocks[0], 6 + column * 12, 8 + row * 12, Graphics.LEFT | Graphics.TOP, 0);
	}
}
