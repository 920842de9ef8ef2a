/*
 * Drives the real BrixMIDlet through Handset as a user would: each test starts or restarts it,
 * presses keys on the current screen, then reads the screens' fields, the board and the record
 * store. Keeping the store across a restart is what carries settings and a saved game from one
 * start to the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** One test for each job of the program, started and driven as its user does. */
public class JobsTest {

	@Test
	public void startPlaysTheSplashAndReachesTheTitleByItself() throws Exception {
		start(false);
		SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
		// one thread runs the animation, not the constructor's beside showNotify's
		waitFor(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(SplashCanvas.class.getName()) && f.getMethodName().equals("run")))
				.count() == 1);
		waitFor(MenuCanvas.class);
		// Without a key the animation runs to phase 4 with more than 25 point ticks before the
		// title appears; the next test reaches phase 4 at once with none.
		assertEquals(4, get(splash, "phase"));
		assertTrue((Integer) get(splash, "pointTicks") > 25);
	}

	@Test
	public void aKeyOnTheSplashJumpsToItsLastFrame() throws Exception {
		start(false);
		SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
		press(Canvas.LEFT);
		assertEquals(4, get(splash, "phase"));
		assertEquals(0, get(splash, "pointTicks"));
		waitFor(MenuCanvas.class);
	}

	@Test
	public void titleScreenLeadsThroughLoadingToTheMenuOrTheGame() throws Exception {
		MenuCanvas title = title(false);
		press(Canvas.FIRE);
		press(Canvas.UP);
		// FIRE and UP do nothing on the title; the pause gives a screen change time to happen
		// before the check.
		Thread.sleep(300);
		assertSame(title, current());
		press(LEFT_SOFT);
		waitFor(LoadingScreen.class);
		waitFor(MainMenuCanvas.class);

		title(false);
		press(RIGHT_SOFT);
		waitFor(LoadingScreen.class);
		assertTrue(((GameCanvas) waitFor(GameCanvas.class)).isRunning());
	}

	@Test
	public void loadingRestoresTheSavedGame() throws Exception {
		seed(save(77, 1000, 40, new int[][] {{2, 3}, {}, {4}}));
		menu(true);
		// getGame already holds the loaded save before the game is opened: the best score 77, the
		// score 40 and the columns as seeded.
		GameCanvas game = midlet.getGame();
		assertEquals(77, game.getHighScore());
		assertTrue(game.isRunning());
		Board board = (Board) get(game, "gameState");
		assertEquals(40, board.getScore());
		assertArrayEquals(new int[] {2, 3, 0, 0, 0, 0, 0, 0, 0, 0}, grid(board)[0]);
		assertEquals(4, grid(board)[2][0]);
	}

	@Test
	public void mainMenuMovesScrollsAndKeepsContinueGreyed() throws Exception {
		MainMenuCanvas menu = menu(false);
		// With an empty store Continue (item 0) is greyed, so the cursor starts on item 1.
		assertEquals(1, get(menu, "selected"));
		assertFalse(((boolean[]) get(menu, "enabled"))[0]);
		int visible = (Integer) get(menu, "visibleCount");
		assertTrue(visible < 7);
		assertEquals(2, get(menu, "arrowIndex")); // more below

		press(Canvas.UP);
		// UP still reaches the greyed item, but FIRE and both soft keys leave the menu as it is.
		press(Canvas.FIRE);
		press(LEFT_SOFT);
		press(RIGHT_SOFT);
		assertSame(menu, current());
		assertEquals(0, get(menu, "selected"));
		assertEquals(-1, get(menu, "menuState"));

		press(Canvas.DOWN, 7);
		assertEquals(6, get(menu, "selected"));
		assertEquals(7 - visible, get(menu, "scrollOffset"));
		assertEquals(1, get(menu, "arrowIndex")); // more above
		// Worked with five visible rows: seven DOWNs stop at item 6 with offset 2; five UPs reach
		// item 1, one above the view, so the offset falls to 1 and arrows point both ways.
		press(Canvas.UP, 6 - (7 - visible) + 1);
		assertEquals(7 - visible - 1, get(menu, "scrollOffset"));
		assertEquals(3, get(menu, "arrowIndex")); // both ways
	}

	@Test
	public void newGameResetsTheBoard() throws Exception {
		seed(save(0, 0, 120, new int[][] {{1, 2, 3}}));
		MainMenuCanvas menu = menu(true);
		// A save exists, so the cursor starts on Continue; one step down is New Game, which clears
		// the seeded score 120 and column.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		GameCanvas game = (GameCanvas) waitFor(GameCanvas.class);
		Board board = (Board) get(game, "gameState");
		assertEquals(0, board.getScore());
		for (int[] column : grid(board)) assertArrayEquals(new int[10], column);
		assertTrue(game.isRunning());
	}

	@Test
	public void playSlidesColoursAndShootsABlock() throws Exception {
		GameCanvas game = game(null);
		Shooter shooter = (Shooter) get(game, "shooter");
		// The arrow starts at column 2, so four slides left stop at 0.
		for (int i = 0; i < 4; i++) slide(shooter, Canvas.LEFT);
		assertEquals(0, shooter.getColumn());
		slide(shooter, Canvas.RIGHT);
		assertEquals(1, shooter.getColumn());
		int[] keys = {Canvas.DOWN, Canvas.UP, Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_B};
		// Starting from shape 1: DOWN and GAME_A go forward, UP and GAME_B go back, and going back
		// from 1 wraps to 6.
		int[] shapes = {2, 1, 2, 1, 6};
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(shapes[i], shooter.getShape());
		}
		press(Canvas.FIRE);
		Board board = (Board) get(game, "gameState");
		waitFor(() -> get(game, "shot") == null && grid(board)[1][0] != 0);
		assertEquals(6, grid(board)[1][0]);
		assertEquals(1, board.getScore());
	}

	@Test
	public void softKeyInTheGameShowsTheMenuOverItAndContinueResumes() throws Exception {
		GameCanvas game = game(save(0, 0, 0, new int[0][]));
		Board board = (Board) get(game, "gameState");
		// Taken before play; the half second spent in the menu must move it on by at least 400 ms
		// on resume, so the countdown does not run while the menu shows.
		long dropAt = (Long) get(game, "lastDropTime");
		MainMenuCanvas menu = firstBlockThenMenu(game);
		int[] pixel = new int[1];
		((Image) get(menu, "backBuffer")).getRGB(pixel, 0, 1, 6 + 3 * 12 + 6, 8 + 6, 1, 1);
		assertEquals(0xD02020, pixel[0] & 0xFFFFFF); // the block, seen behind the menu
		assertEquals(0, get(menu, "selected"));
		Thread.sleep(500);
		press(Canvas.FIRE);
		waitFor(GameCanvas.class);
		assertSame(board, get(game, "gameState"));
		assertEquals(1, grid(board)[3][0]);
		long resumedDropAt = (Long) get(game, "lastDropTime");
		assertTrue(resumedDropAt >= dropAt + 400 && resumedDropAt < System.currentTimeMillis());
	}

	@Test
	public void settingsToggleAndAreKeptThroughExit() throws Exception {
		MainMenuCanvas menu = menu(false);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// menuState holds the number of the open item, -1 when none is open.
		assertEquals(2, get(menu, "menuState"));
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		// The first two entries switch sound and vibra off; the third stays enabled.
		assertArrayEquals(new boolean[] {false, false, true}, (boolean[]) get(menu, "enabled"));
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(2, get(menu, "selected"));
		press(Canvas.DOWN, 4);
		press(Canvas.FIRE); // Exit, with the menu still showing
		assertNotNull(midlet.loadRecord("brix"));

		menu = menu(true);
		assertFalse(SoundManager.isSoundOn());
		assertFalse(SoundManager.isVibrationOn());
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertArrayEquals(new boolean[] {false, false, true}, (boolean[]) get(menu, "enabled"));
	}

	@Test
	public void highscoreShowsTheBestScoreAndBackReturns() throws Exception {
		seed(save(321, 0, 0, new int[0][]));
		MainMenuCanvas menu = menu(true);
		// Continue is enabled by the seeded save, so three steps from item 0 reach Highscore.
		press(Canvas.DOWN, 3);
		press(Canvas.FIRE);
		assertEquals(3, get(menu, "menuState"));
		assertEquals("321", ((String[]) get(menu, "items"))[1]);
		press(Canvas.FIRE);
		assertEquals(-1, get(menu, "menuState"));
		assertEquals(3, get(menu, "selected"));
	}

	@Test
	public void instructionsAndAboutScrollToTheirEndsAndReturn() throws Exception {
		MainMenuCanvas menu = menu(false);
		for (int item = 4; item <= 5; item++) {
			press(Canvas.DOWN, item - (Integer) get(menu, "selected"));
			press(Canvas.FIRE);
			assertEquals(item, get(menu, "menuState"));
			assertFalse((Boolean) get(menu, "showSelector"));
			// hidden is how many lines lie below the first view; scrolling stops at offsets 0 and
			// hidden.
			int hidden = ((String[]) get(menu, "items")).length - (Integer) get(menu, "visibleCount");
			assertTrue(hidden > 0);
			press(Canvas.UP);
			assertEquals(0, get(menu, "scrollOffset"));
			press(Canvas.DOWN, hidden + 2);
			assertEquals(hidden, get(menu, "scrollOffset"));
			assertEquals(1, get(menu, "arrowIndex"));
			press(Canvas.FIRE);
			assertEquals(-1, get(menu, "menuState"));
			assertEquals(item, get(menu, "selected"));
		}
	}

	@Test
	public void exitSavesTheGameAndTheNextStartContinuesIt() throws Exception {
		firstBlockThenMenu(game(save(0, 0, 0, new int[0][])));
		press(Canvas.DOWN, 6);
		press(Canvas.FIRE);

		MainMenuCanvas menu = menu(true);
		assertEquals(0, get(menu, "selected")); // Continue offered
		GameCanvas restored = midlet.getGame();
		assertEquals(1, restored.getHighScore());
		press(Canvas.FIRE);
		waitFor(GameCanvas.class);
		Board loaded = (Board) get(restored, "gameState");
		assertEquals(1, grid(loaded)[3][0]);
		Thread.sleep(500);
		assertEquals(0, loaded.getMoves()); // the drop countdown goes on, it does not drop at once
		// The drop time is a recent moment, not one long past, so the countdown has not run out on
		// load.
		assertTrue(System.currentTimeMillis() - (Long) get(restored, "lastDropTime") < 10000);
	}

	@Test
	public void hostPauseAndResumeShowTheSameScreen() throws Exception {
		GameCanvas game = game(null);
		// The host pauses the app and shows another screen; startApp must bring back the same
		// game, running again.
		access().pauseApp();
		Display.getDisplay(midlet).setCurrent(new Form("host"));
		waitFor(() -> !(Boolean) get(game, "running"));
		access().startApp();
		waitFor(() -> current() == game && (Boolean) get(game, "running"));
	}

	@Test
	public void soundAndVibraFollowThePlay() throws Exception {
		// Worked: the arrow's 1 lands on the two 1s in column 3, a group of three worth 4, and 246
		// + 4 = 250 makes the level 250 / 250 + 1 = 2.
		GameCanvas game = game(save(0, 0, 246, new int[][] {{}, {}, {}, {1, 1}}));
		String out = printed(() -> {
			press(Canvas.FIRE);
			waitFor(() -> ((Board) get(game, "gameState")).getLevel() == 2);
			return null;
		});
		assertTrue(out, out.contains("Vibra: 25 ms"));
		assertTrue(out, out.contains("Sound: 13 tone bytes")); // the click of a match
		assertTrue(out, out.contains("Sound: 43 tone bytes")); // the melody of a new level
	}

	/** Shoots the arrow's block into the empty column 3 and opens the menu once it has landed. */
	private static MainMenuCanvas firstBlockThenMenu(GameCanvas game) throws Exception {
		Board board = (Board) get(game, "gameState");
		press(Canvas.FIRE);
		waitFor(() -> grid(board)[3][0] == 1 && get(game, "shot") == null);
		press(LEFT_SOFT);
		MainMenuCanvas menu = (MainMenuCanvas) waitFor(MainMenuCanvas.class);
		waitFor(() -> !(Boolean) get(game, "running"));
		return menu;
	}

	private static void slide(Shooter shooter, int key) throws Exception {
		press(key);
		// Waiting for the slide to end matters because a slide key pressed while one runs is
		// ignored.
		waitFor(() -> (Integer) get(shooter, "slideDirection") == 0);
	}
}
