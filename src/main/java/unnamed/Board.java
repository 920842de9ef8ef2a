/*
 * Keeps a 6-column by 10-row grid of tile types, where 0 is empty and -1 marks a cell waiting to
 * be erased, plus a preview row of the next types to enter. Row 0 is drawn at the top, and
 * nextTurn pushes every column one row down while feeding the preview into row 0. Shot tiles rise
 * from row 9 and call place when they land; place flood-fills same-type neighbours through
 * countConnected, scores the group with addScore and marks groups of three or more as -1 for
 * removeMarked to erase on screen. save and the stream constructor must read and write the fields
 * in the same order.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Board {
	private int[][] grid = new int[6][10];
	private int[] topRow = new int[6];
	private boolean gameOver = false;
	private boolean started = false;
	private int score = 0;
	private int moves = 0;
	private int level = 1;
	/**
	 * Score that must be passed (strictly) before the bonus becomes available.
	 */
	private int targetScore = 0;
	private boolean targetReached = false;
	private boolean bonusUsed = false;
	
	/**
	 * Points indexed by group size: a group of 1 or 2 scores 1, a group of 3 scores 4, a group of 5
	 * scores 16, and a group of 12 or more scores 2048.
	 */
	private int[] pointsTable = { 0, 1, 1, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048 };
	
	/**
	 * Each board makes its own SoundManager; the on/off switches inside it are static and shared.
	 */
	private SoundManager sound = new SoundManager();
	
	public Board()
	{
		// Fills the preview with randomBelow(5) plus one for each column.
		for (int i = 0; i < 6; i++)
			topRow[i] = Resources.randomBelow(5) + 1;
	}
	
	public Board(int targetScore)
	{
		this();
		this.targetScore = targetScore;
	}
	
	/**
	 * Ladowanie z pliku
	 */
	public Board(int targetScore, DataInputStream in) {
		// Does not call this(), so the preview row comes only from the stream; gameOver is not
		// stored, so a loaded board always starts as not over.
		this.targetScore = targetScore;
		
		try
		{
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 10 ; j++) {
					grid[i][j] = in.readInt();
				}
			}
			for (int i = 0; i < 6; i++) {
				topRow[i] = in.readInt();
			}
			started = in.readBoolean();
			targetReached = in.readBoolean();
			bonusUsed = in.readBoolean();
			score = in.readInt();
			moves = in.readInt();
			level = in.readInt();
		}
		catch (IOException e)
		{
			// On a read failure the remaining fields keep their defaults.
			e.printStackTrace();
		}
	}
	
	/**
	 * Zapisywanie do pliku
	 */
	public void save(DataOutputStream out) {
		try
		{
			// Written column by column, matching the read order in the loading constructor.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 10 ; j++) {
					out.writeInt(grid[i][j]);
				}
			}
			
			for (int i = 0; i < 6; i++)
				out.writeInt(topRow[i]);
			
			out.writeBoolean(started);
			out.writeBoolean(targetReached);
			out.writeBoolean(bonusUsed);
			out.writeInt(score);
			out.writeInt(moves);
			out.writeInt(level);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rysowanie planszy
	 */
	public void paint(Graphics g, DirectGraphics dg) {
		// Clip limits the background repaint to the 6-column playfield.
		g.setClip(6, 8, 78, 128);
		dg.drawImage(Resources.background, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
		
		g.setClip(0, 0, 128, 128);
		for (int i = 0; i < 6; i++) {
			// The preview row is drawn at y -7, so only its lower part shows above row 0.
			dg.drawImage(Resources.blocks[topRow[i]], 6 + i * 12, -7, Graphics.LEFT | Graphics.TOP, 0);
			for (int j = 0; j < 10; j++) {
				if (grid[i][j] != 0) {
					dg.drawImage(Resources.blocks[grid[i][j]], 6 + i * 12, 8 + j * 12, Graphics.LEFT | Graphics.TOP, 0);
				}
			}
		}
	}
	
	/**
	 * Przechodzenie do nastepnego stanu
	 */
	public void nextTurn() {
		Resources.log("genetajtink");
		moves++;
		
		// Walking each column from the bottom up moves every tile one row further from the top
		// without overwriting a value before it is copied.
		for (int i = 0; i < 6; i++) {
			for (int j = 9; j > 0; j--) {
				grid[i][j] = grid[i][j - 1];
			}
		}
		for (int i = 0; i < 6; i++) {
			grid[i][0] = topRow[i];
		}
		// New preview: the first entry only has to differ from its own old value.
		int k;
		do {
			k = Resources.randomInRange(1, 6);
		} while (k == topRow[0]);
		topRow[0] = k;
		int i;
		// Entries 1 to 4 must differ from their old value, the new left neighbour and the old
		// right neighbour.
		for (i = 1; i < 5; i++) {
			while (true) {
				k = Resources.randomInRange(1, 6);
				if (k != topRow[i] && k != topRow[i + 1] && k != topRow[i - 1]) {
					topRow[i] = k;
					break;
				}
			}
		}
		// Here i is 5 after the loop, so the last entry must differ from its old value and its new
		// left neighbour.
		for (;;) {
			k = Resources.randomInRange(1, 6);
			if (k != topRow[i] && k != topRow[i - 1]) {
				topRow[i] = k;
				break;
			}
		}
		
		int[][] marked;
		for (int j = 0, l = 0, n, p, q; l < 6; l++) {
			// A fresh mark array per column, since countConnected treats any marked cell as
			// already counted.
			marked = new int[6][10];
			
			if (grid[l][0] != 0) {
				n = countConnected(l, j, grid[l][0], marked);
				
				if (n >= 3) {
					addScore(n);
					
					// Clamped window of up to two columns and rows each side; for l = 1 this gives
					// q = 0 and p = 3.
					q = (l - 2 >= 0 ? l - 2 : (l - 1 >= 0 ? l - 1 : 0));
					p = (l + 2 < 6 ? l + 2 : (l + 1 < 6 ? l + 1 : 5));
					j = (j - 2 >= 0 ? j - 2 : (j - 1 >= 0 ? j - 1 : 0));
					k = (j + 2 < 10 ? j + 2 : (j + 1 < 10 ? j + 1 : 9));
					for (int i1 = q; i1 <= p; i1++) {
						for (int i2 = j; i2 <= k; i2++) {
							if (marked[i1][i2] != 1) {
								continue;
							}
							grid[i1][i2] = 0;
							// Once a cell is cleared, every cell further down the column is
							// cleared too, since it would no longer hang from the stack.
							if (grid[i1][i2 + 1] != 0) {
								for (int i3 = i2 + 1; i3 < 10; i3++) {
									grid[i1][i3] = 0;
								}

							}
						}
					}
				}
			}
		}
		// Any tile pushed into the last row ends the game.
		for (i = 0; i < 6; i++) {
			if (grid[i][9] != 0) {
				gameOver = true;
				break;
			}
		}
	}
	
	/**
	 * Rysowanie/czyszczenie pojedynczego elementu
	 */
	public void clearCell(int x, int y, Graphics g, DirectGraphics dg) {
		grid[x][y] = 0;
		// Repaints only this 12x12 cell with the matching part of the background.
		g.setClip(6 + x * 12, 8 + y * 12, 12, 12);
		dg.drawImage(Resources.background, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
		
		g.setClip(0, 0, 128, 128);
	}
	
	/**
	 * Czyszczenie/przerysowanie wiele tixow na raz bez kolejnoysci animacji
	 */
	public void removeMarked(Graphics g, DirectGraphics dg) {
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 10; j++)
				if (grid[i][j] == -1) {
					clearCell(i, j, g, dg);
					grid[i][j] = 0;
				}
	}
	
	/**
	 * Czy pole (x,y) jest zajete.
	 * 
	 * @return prawda/falsz
	 */
	public boolean isOccupied(int x, int y) {
		// Rows above the top (negative y) count as occupied, so a rising tile stops at row 0; x is
		// not range-checked.
		if (y >= 0 && grid[x][y] == 0) return false;
		return true;
	}
	
	/**
	 * Umieszczenie klocka na planszy
	 * 
	 * @return ile bylo polaczone razem
	 */
	public int place(int x, int y, int what) {
		// Called once per landing tile, before any check.
		SoundManager.vibrate(25, 25);

		// A tile landing in the last row means its column is full to the bottom, so nothing is
		// placed and 0 is returned.
		if (y == 9) {
			gameOver = true;
			return 0;
		}
		
		int[][] marked = new int[6][10];
		
		grid[x][y] = what;
		int n = 0;
		int k = 0;
		
		if (what != 0) {
			// A value of 0 (an empty tile) skips the count, scoring and marking, and 0 is
			// returned.
			n = countConnected(x, y, what, marked);
			
			// Scored for every group size, so singles and pairs still earn a point each.
			addScore(n);
			if (n >= 3) {
				sound.playFallSound();
				// Same clamping as in nextTurn; for x = 5 the window runs from column 3 to column
				// 5.
				int q = (x - 2 >= 0 ? x - 2 : (x - 1 >= 0 ? x - 1 : 0));
				k = (x + 2 < 6 ? x + 2 : (x + 1 < 6 ? x + 1 : 5));
				int p = (y - 2 >= 0 ? y - 2 : (y - 1 >= 0 ? y - 1 : 0));
				int r = (y + 2 < 10 ? y + 2 : (y + 1 < 10 ? y + 1 : 9));
				
				for (int i1 = q; i1 <= k; i1++) {
					for (int i2 = p; i2 <= r; i2++) {
						if (marked[i1][i2] != 1) {
							continue;
						}
						
						// Cells are set to -1 rather than 0 so that removeMarked can erase them
						// from the screen later.
						grid[i1][i2] = -1;
						if (grid[i1][i2 + 1] != 0) {
							for (int i3 = i2 + 1; i3 < 10; i3++) {
								grid[i1][i3] = -1;
							}
						}
					}
				}
			}
		}
		return n;
	}
	
	/**
	 * Depth-first count of cells of the given type reachable through up, down, left and right;
	 * marked is shared across the recursion so each cell counts once, and the start cell is
	 * included.
	 */
	private int countConnected(int i, int j, int type, int[][] marked) {
		int n = 1;
		marked[i][j] = 1;
		
		if (i - 1 >= 0 && grid[i - 1][j] == type && marked[i - 1][j] != 1)
			n += countConnected(i - 1, j, type, marked);
		
		if (i + 1 < 6 && grid[i + 1][j] == type && marked[i + 1][j] != 1) 
			n += countConnected(i + 1, j, type, marked);
		
		if (j - 1 >= 0 && grid[i][j - 1] == type && marked[i][j - 1] != 1)
			n += countConnected(i, j - 1, type, marked);
		
		if (j + 1 < 10 && grid[i][j + 1] == type && marked[i][j + 1] != 1)
			n += countConnected(i, j + 1, type, marked);
		
		return n;
	}

	public boolean isGameOver() {
		return gameOver;
	}
	
	public boolean isBonusAvailable() {
		if (targetReached && !bonusUsed)
			return true;
		return false;
	}
	
	public void useBonus() {
		bonusUsed = true;
	}

	public void setTargetReached(boolean targetReached) {
		this.targetReached = targetReached;
	}

	public int getLevel() {
		return level;
	}

	public int getMoves() {
		return moves;
	}

	public int getScore() {
		return score;
	}

	public void addScore(int n) {
		// Groups larger than the table score its last entry.
		int points = pointsTable[n < pointsTable.length ? n : pointsTable.length - 1];
		System.out.println("howMany : " + n + "ile punktow za to : " + points);
		score += points;
		
		// Level grows every 250 points: a score of 260 gives level 2, and a jump of several levels
		// at once plays the sound only once.
		int newLevel = score / 250 + 1;
		
		if (newLevel > level) {
			level = newLevel;
			sound.playMatchSound();
		}
		
		// Once the bonus has been used, reaching the target no longer sets the flag.
		if (score > targetScore && !bonusUsed)
			targetReached = true;
	}
	
	/**
	 * Czyszczenie trzech kolumn wokol x, od wiersza y-1 do 9
	 */
	public void explodeArea(int x, int y, Graphics g, DirectGraphics dg) {
		Resources.log("doing bonux");
		// Columns off either edge and rows above the top are skipped by the bounds check.
		for (int i = x - 1; i <= x + 1; i++)
			for (int j = y - 1; j < 10; j++)
				if (i >= 0 && i < 6 && j >= 0 && j < 10)
					clearCell(i, j, g, dg);
	}
}
