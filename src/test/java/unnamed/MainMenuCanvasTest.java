/*
 * Calls the private wrapText through reflection on a menu built for the booted MIDlet, checking
 * that it splits text into lines without losing a character.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Handset.boot;
import static unnamed.Handset.midlet;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The menu's text wrapping. */
public class MainMenuCanvasTest {

	@Test
	public void wrapTextKeepsLinesWithinThePanelAndBreaksAtNewlines() throws Exception {
		boot();
		String text = "A first paragraph, long enough to take several lines of the panel.\n"
				+ "Short one.\n\nAwordfartoolongtofitononelineofthepanel end";
		Method wrap = MainMenuCanvas.class.getDeclaredMethod("wrapText", String.class);
		wrap.setAccessible(true);
		String[] lines = (String[]) wrap.invoke(new MainMenuCanvas(midlet), text);
		// Joined, the lines give back the whole text, spaces and newlines included; each trimmed
		// line must fit 99 pixels of the small proportional font, and a newline may only end a
		// line.
		assertEquals(text, String.join("", lines));
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (String line : lines) {
			assertTrue(line, font.stringWidth(line.trim()) <= 99);
			int newline = line.indexOf('\n');
			assertTrue(line, newline == -1 || newline == line.length() - 1);
		}
		assertTrue(lines.length > 5);
	}
}
