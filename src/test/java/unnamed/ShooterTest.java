/*
 * Checks Shooter's arrow on its own: sliding stays within columns 0 to 5, and the shape cycles
 * through 1 to 6 unless the arrow is locked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Handset.boot;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The arrow: its columns and its colours. */
public class ShooterTest {

	@Test
	public void slidesStayWithinColumnsZeroToFive() throws Exception {
		boot();
		Graphics g = Image.createImage(128, 128).getGraphics();
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		Shooter shooter = new Shooter();
		shooter.slideLeft();
		shooter.slideLeft(); // ignored while the first slide runs
		assertEquals(2, shooter.getColumn());
		// Two paints are enough for a slide to finish, so each later slide is taken; from column
		// 2, four lefts stop at 0 and seven rights stop at 5.
		for (int i = 0; i < 4; i++) {
			shooter.paint(g, dg);
			shooter.paint(g, dg);
			shooter.slideLeft();
		}
		assertEquals(0, shooter.getColumn());
		for (int i = 0; i < 7; i++) {
			shooter.slideRight();
			shooter.paint(g, dg);
			shooter.paint(g, dg);
		}
		assertEquals(5, shooter.getColumn());
	}

	@Test
	public void coloursCycleBothWaysAndALockedArrowKeepsItsColour() {
		Shooter shooter = new Shooter();
		// From shape 1, going back wraps to 6 and going forward from 6 wraps to 1.
		shooter.previousShape();
		assertEquals(6, shooter.getShape());
		shooter.nextShape();
		assertEquals(1, shooter.getShape());
		shooter.nextShape();
		shooter.setLocked(true);
		shooter.nextShape();
		shooter.previousShape();
		assertEquals(2, shooter.getShape());
	}
}
