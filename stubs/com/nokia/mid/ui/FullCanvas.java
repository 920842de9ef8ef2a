/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no registry serves.
 * Only what this game calls: a Canvas that covers the whole screen, so that the soft keys reach
 * keyPressed as the raw key codes -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
