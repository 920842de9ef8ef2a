package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The game screen's rules: the bonus block, the drops, and what it saves and loads. */
public class GameCanvasTest {

	@After
	public void switchesBackOn() {
		SoundManager.setSoundOn(true);
		SoundManager.setVibrationOn(true);
	}

	@Test
	public void aShotJoiningSixLocksTheArrowAndTheNextFireSendsTheBonusBlock() throws Exception {
		GameCanvas game = game(save(0, 0, 0, new int[][] {{5}, {}, {2, 3, 2, 3}, {1, 1, 1, 1, 1}, {3, 2, 3, 2}}));
		Shooter shooter = (Shooter) get(game, "shooter");
		Board board = (Board) get(game, "gameState");
		press(Canvas.FIRE);
		waitFor(() -> get(game, "shot") == null && shooter.isLocked());
		// the six go as far as two rows from the shot
		assertArrayEquals(new int[] {1, 1, 1, 0, 0, 0, 0, 0, 0, 0}, grid(board)[3]);
		assertEquals(32, board.getScore());
		press(Canvas.FIRE);
		waitFor(() -> get(game, "shot") == null && !shooter.isLocked());
		// the bonus block stops in row 3 and clears three columns from row 2 down
		assertArrayEquals(new int[] {2, 3, 0, 0, 0, 0, 0, 0, 0, 0}, grid(board)[2]);
		assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0}, grid(board)[3]);
		assertArrayEquals(new int[] {3, 2, 0, 0, 0, 0, 0, 0, 0, 0}, grid(board)[4]);
		assertEquals(5, grid(board)[0][0]);
	}

	@Test
	public void theBoardDropsARowOnceTheIntervalHasPassed() throws Exception {
		GameCanvas game = game(save(0, 14000, 0, new int[][] {{5}}));
		Board board = (Board) get(game, "gameState");
		assertEquals(0, board.getMoves());
		waitFor(() -> board.getMoves() == 1);
		assertEquals(1, grid(board)[0][0]); // the top row came down
		assertEquals(5, grid(board)[0][1]);

		Board past27 = (Board) get(game(save(0, 0, 7000, new int[][] {{5}})), "gameState");
		assertEquals(29, past27.getLevel());
		waitFor(() -> past27.getMoves() > 0); // at the last level's interval
	}

	@Test
	public void hidingTheGameDuringTheBonusPauseEndsThatLoop() throws Exception {
		for (int shownAgain = 0; shownAgain < 2; shownAgain++) {
			GameCanvas game = game(null);
			Board board = (Board) get(game, "gameState");
			press(Canvas.FIRE); // the first point beats the best of 0: "HighScore!!!" for 2 s
			waitFor(() -> (Boolean) get(board, "bonusUsed"));
			Thread paused = (Thread) get(game, "gameThread");
			press(LEFT_SOFT);
			waitFor(MainMenuCanvas.class);
			if (shownAgain == 1) {
				press(Canvas.FIRE); // Continue, within the pause
				waitFor(GameCanvas.class);
			}
			paused.join(3000);
			assertFalse(paused.isAlive()); // one loop, the one showNotify started
			assertEquals(0, board.getMoves()); // and no drop on the hidden game
		}
	}

	@Test
	public void saveAndLoadRoundTripTheGame() throws Exception {
		boot();
		byte[] saved = save(55, 1234, 300, new int[][] {{1, 2}, {3}, {}, {}, {}, {6, 5, 4}});
		saved[4] = 0; // sound off
		GameCanvas game = new GameCanvas(new DataInputStream(new ByteArrayInputStream(saved)));
		assertTrue(game.isRunning());
		assertFalse(SoundManager.isSoundOn());
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		game.save(new DataOutputStream(again));
		assertArrayEquals(saved, again.toByteArray());
	}

	@Test
	public void aFinishedGameLoadsInactive() throws Exception {
		boot();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(90);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeBoolean(true);
		GameCanvas game = new GameCanvas(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertFalse(game.isRunning());
		assertEquals(90, game.getHighScore());
		assertFalse(SoundManager.isVibrationOn());
	}
}
