package unnamed;

import brix.BrixMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: the real BrixMIDlet in MicroEmulator with no window, its keys pressed through the
 * canvases' key handlers, its state read from the screens, their fields and the record store.
 */
final class Handset {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static BrixMIDlet midlet;

	/**
	 * Starts BrixMIDlet as the host does and waits for the splash. The record store is emptied
	 * unless keepSave; SoundManager's switches are as a new VM has them.
	 */
	static BrixMIDlet start(boolean keepSave) throws Exception {
		SoundManager.setSoundOn(true);
		SoundManager.setVibrationOn(true);
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] {"--appclassloader", "system", "brix.BrixMIDlet"});
		} else {
			exit();
			if (!keepSave) clearStores();
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof BrixMIDlet
				&& MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess() != null);
		midlet = (BrixMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts BrixMIDlet, skips the splash with a key and waits for the title screen. */
	static MenuCanvas title(boolean keepSave) throws Exception {
		start(keepSave);
		waitFor(() -> current() instanceof SplashCanvas);
		press(Canvas.FIRE);
		return (MenuCanvas) waitFor(MenuCanvas.class);
	}

	/** Title screen, then the left soft key: the main menu. */
	static MainMenuCanvas menu(boolean keepSave) throws Exception {
		title(keepSave);
		press(LEFT_SOFT);
		return (MainMenuCanvas) waitFor(MainMenuCanvas.class);
	}

	/** Makes sure the emulator runs, for code that needs the handset's images and fonts. */
	static void boot() throws Exception {
		if (MIDletBridge.getMicroEmulator() == null) start(false);
	}

	/** Leaves the record store holding only save (after closing a running BrixMIDlet). */
	static void seed(byte[] save) throws Exception {
		boot();
		exit();
		clearStores();
		RecordStore store = RecordStore.openRecordStore("brix", true);
		store.addRecord(save, 0, save.length);
		store.closeRecordStore();
	}

	/** Starts BrixMIDlet on a fresh record store (save null) or on save, and opens the game from the title. */
	static GameCanvas game(byte[] save) throws Exception {
		if (save != null) seed(save);
		title(save != null);
		press(RIGHT_SOFT);
		return (GameCanvas) waitFor(GameCanvas.class);
	}

	/** Destroys the running BrixMIDlet as the host does when it closes it. */
	static void exit() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		if (access != null && access.midlet instanceof BrixMIDlet) access.destroyApp(true);
	}

	static MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(midlet);
	}

	static Displayable current() {
		return access().getDisplayAccess() == null ? null : access().getDisplayAccess().getCurrent();
	}

	/**
	 * Presses and releases a key on the current screen: a game action (Canvas.FIRE, UP, ...) or a
	 * soft key. Waits until the menu's or the game's frame has taken it.
	 */
	static void press(int key) throws Exception {
		Displayable d = current();
		int code = key < 0 ? key : ((Canvas) d).getKeyCode(key);
		Method pressed = d.getClass().getDeclaredMethod("keyPressed", int.class);
		pressed.setAccessible(true);
		pressed.invoke(d, code);
		if (d instanceof MainMenuCanvas) {
			waitFor(() -> (Integer) get(d, "pendingAction") == -1);
		} else if (d instanceof GameCanvas && key >= 0) {
			waitFor(() -> (Integer) get(d, "keyAction") == -1 || !(Boolean) get(d, "running"));
		}
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) press(key);
	}

	static Displayable waitFor(Class<?> screen) throws Exception {
		waitFor(() -> screen.isInstance(current()));
		return current();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The grid of the game's board, column by column. */
	static int[][] grid(Board board) {
		return (int[][]) get(board, "grid");
	}

	/**
	 * Bytes in the layout GameCanvas.save writes for an unfinished game: the given columns (row 0
	 * first, the rest empty), top row 1..6, arrow shape 1 in column 3, sound and vibra on.
	 */
	static byte[] save(int highScore, long waited, int score, int[][] columns) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(highScore);
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeBoolean(false);
		out.writeLong(waited);
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 10; j++)
				out.writeInt(i < columns.length && j < columns[i].length ? columns[i][j] : 0);
		for (int i = 0; i < 6; i++) out.writeInt(i + 1);
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeBoolean(true);
		out.writeInt(score);
		out.writeInt(0);
		out.writeInt(score / 250 + 1);
		int[] shooter = {1, 3, 3, -1, 0, 0, 0, 0};
		for (int v : shooter) out.writeInt(v);
		out.writeBoolean(false);
		return bytes.toByteArray();
	}

	/** A board loaded from the board part of save(0, 0, score, columns). */
	static Board board(int score, int[]... columns) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(save(0, 0, score, columns)));
		in.skipBytes(15);
		return new Board(0, in);
	}

	/** What the program prints to the console while action runs. */
	static String printed(Callable<?> action) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			action.call();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	private static void clearStores() throws Exception {
		String[] names = RecordStore.listRecordStores();
		if (names != null) for (String name : names) RecordStore.deleteRecordStore(name);
	}
}
