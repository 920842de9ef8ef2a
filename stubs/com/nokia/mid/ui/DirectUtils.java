/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectUtils), which no registry
 * serves. Its DirectGraphics draws through the Graphics it is given. MIDP's Graphics has no
 * alpha, so setARGBColor keeps the colour and draws it opaque.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				g.drawImage(image, x, y, anchor);
			}

			public void setARGBColor(int argb) {
				g.setColor(argb & 0xFFFFFF);
			}
		};
	}
}
