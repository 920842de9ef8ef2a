/*
 * Full-screen "Loading..." canvas that does the heavy loading on a background thread the first
 * time it is shown, then switches to the menu or the game.
 */
package unnamed;

import brix.BrixMIDlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends FullCanvas {
	private BrixMIDlet midlet;
	private boolean firstShow;
	/**
	 * Set through setMode before showing: 1 leads to the menu, any other value to the game.
	 */
	private int mode;
	
	public LoadingScreen(BrixMIDlet midlet) {
		this.midlet = midlet;
		firstShow = true;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0xffffff);
		g.drawString("Loading...", 64, 58, Graphics.TOP | Graphics.HCENTER);
	}
	
	protected void showNotify() {
		// showNotify can run again after the screen is hidden, so the flag makes the loading start
		// only once.
		if (firstShow) {
			firstShow = false;
			
			if (midlet.getMenuCanvas() != null) {
				// The old menu canvas is released before loading, and createMenu builds a new one
				// afterwards.
				midlet.getMenuCanvas().release();
			}
			
			// Work runs off the UI thread so the loading text can be painted first; the
			// half-second pause follows the garbage collection request.
			new Thread() {
				public void run(){
					System.gc();
					try {
						Thread.sleep(500);
					} catch(InterruptedException e) { }
					midlet.loadGame();
					midlet.createMenu();
					
					if (mode == 1)
						midlet.showMenu();
					else
						midlet.showGame();
				}
			}.start();
		}
	}
}
