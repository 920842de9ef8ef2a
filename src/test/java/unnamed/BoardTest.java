/*
 * Checks Board's rules on boards loaded by Handset.board, whose columns list row 0 first under a
 * top row of 1 to 6. In these tests place takes a column, a row and a shape and returns the size
 * of the group the placed block joins, and the points each group size adds are read back from
 * getScore.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the board: matches, scores, levels, the bonus flag, game over and the new rows. */
public class BoardTest {

	/**
	 * Runs once before any test instance exists, so the field initialisers below already find the
	 * emulator's images.
	 */
	@BeforeClass
	public static void handset() throws Exception {
		boot();
	}

	private final Graphics g = Image.createImage(128, 128).getGraphics();
	private final DirectGraphics dg = DirectUtils.getDirectGraphics(g);

	@Test
	public void aGroupOfThreeGoesWithTheBlocksHangingBelowIt() throws Exception {
		Board board = board(0, new int[] {1, 1, 2, 3}, new int[0], new int[] {5});
		// The 1 joins the two 1s at the top of column 0: a group of three, worth 4 points, marked
		// -1 together with the 2 and 3 hanging below it.
		assertEquals(3, board.place(1, 0, 1));
		for (int row = 0; row < 4; row++) assertEquals(-1, grid(board)[0][row]);
		assertEquals(-1, grid(board)[1][0]);
		assertEquals(4, board.getScore());
		board.removeMarked(g, dg);
		assertArrayEquals(new int[10], grid(board)[0]);
		assertArrayEquals(new int[10], grid(board)[1]);
		assertEquals(5, grid(board)[2][0]);

		// a drop that makes three of a kind at the top clears them too (top row: 1, 2, 3, ...)
		board = board(0, new int[] {1, 1, 4});
		// The drop stacks the top row's 1 on the two 1s, so the three 1s and the 4 under them all
		// go.
		board.nextTurn();
		assertArrayEquals(new int[10], grid(board)[0]);
		assertEquals(4, board.getScore());
		assertEquals(1, board.getMoves());
	}

	@Test
	public void pointsFollowTheGroupSize() throws Exception {
		// Worked points: a lone block and a pair add 1 each, and the four 3s in columns 3 and 4
		// add 8, so 1 + 1 + 8 = 10.
		Board board = board(0, new int[] {2}, new int[0], new int[0], new int[] {3}, new int[] {3, 3});
		assertEquals(1, board.place(2, 0, 4));
		assertEquals(1, board.getScore()); // a lone block
		assertEquals(2, board.place(1, 0, 4));
		assertEquals(2, board.getScore());
		assertEquals(4, board.place(3, 1, 3));
		assertEquals(10, board.getScore());

		int[] six = {1, 1, 1, 1, 1, 1};
		board = board(0, six, six);
		assertEquals(13, board.place(2, 0, 1));
		assertEquals(2048, board.getScore()); // past the table, its last entry
	}

	@Test
	public void levelRisesEvery250PointsAndTheTargetSetsTheBonusOnce() throws Exception {
		Board board = new Board(300);
		// addScore takes a group size: 9 gives 256 points, so the level is 256 / 250 + 1 = 2.
		board.addScore(9); // 256
		assertEquals(2, board.getLevel());
		assertFalse(board.isBonusAvailable());
		board.addScore(6); // 288
		board.addScore(4); // 296
		board.addScore(3); // 300, not past the target yet
		assertFalse(board.isBonusAvailable());
		board.addScore(1);
		assertTrue(board.isBonusAvailable());
		board.useBonus();
		board.addScore(9);
		assertFalse(board.isBonusAvailable());
		assertEquals(3, board.getLevel());
	}

	@Test
	public void gameEndsOnAFullColumnOrABlockInRowNine() throws Exception {
		Board board = board(0);
		assertEquals(0, board.place(2, 9, 1));
		assertTrue(board.isGameOver());

		board = board(0, new int[] {2, 1, 2, 1, 2, 1, 2, 1});
		// Column 0 holds nine blocks after the first drop and ten, a full column, after the
		// second.
		board.nextTurn();
		assertFalse(board.isGameOver());
		board.nextTurn();
		assertTrue(board.isGameOver());
	}

	@Test
	public void aNewTopBlockNeverMatchesItsLeftNeighbourOrTheBlockBelow() throws Exception {
		Board board = new Board(0);
		for (int turn = 0; turn < 40; turn++) {
			board.nextTurn();
			int[] top = (int[]) get(board, "topRow");
			for (int i = 0; i < 6; i++) {
				assertTrue(top[i] >= 1 && top[i] <= 6);
				if (grid(board)[i][0] > 0) assertNotEquals(grid(board)[i][0], top[i]);
				if (i > 0) assertNotEquals(top[i - 1], top[i]);
			}
		}
	}

	@Test
	public void explodeAreaClearsThreeColumnsWithinTheBoard() throws Exception {
		int[] full = {1, 2, 3, 4, 5, 6, 1, 2, 3, 4};
		Board board = board(0, full, full, full, full, full, full);
		// At column 0 the three columns start off the board, so only 0 and 1 clear; around column
		// 5, row 5, column 4 clears from row 4 down and column 3 stays full.
		board.explodeArea(0, 0, g, dg);
		assertArrayEquals(new int[10], grid(board)[0]);
		assertArrayEquals(new int[10], grid(board)[1]);
		assertArrayEquals(full, grid(board)[2]);
		board.explodeArea(5, 5, g, dg);
		assertArrayEquals(new int[] {1, 2, 3, 4, 0, 0, 0, 0, 0, 0}, grid(board)[4]);
		assertArrayEquals(full, grid(board)[3]);
	}

	@Test
	public void switchedOffSoundAndVibraStaySilent() throws Exception {
		Board board = board(0, new int[] {1, 1});
		SoundManager.setSoundOn(false);
		SoundManager.setVibrationOn(false);
		try {
			// Only lines starting howMany may be printed, since Sound.play and
			// DeviceControl.startVibra print each request.
			assertEquals("", printed(() -> board.place(0, 2, 1)).replaceAll("howMany.*\\R", ""));
		} finally {
			SoundManager.setSoundOn(true);
			SoundManager.setVibrationOn(true);
		}
	}
}
