/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves. Only the members this game calls; DirectUtils gives one that draws through a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	/** Draws image like Graphics.drawImage; the game passes manipulation 0 (none) only. */
	void drawImage(Image image, int x, int y, int anchor, int manipulation);

	/** Sets the colour of what is drawn next. */
	void setARGBColor(int argb);
}
