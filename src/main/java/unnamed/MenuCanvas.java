package unnamed;

import brix.BrixMIDlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen shown after the splash. Two keys lead to the loading screen, each in a different
 * mode.
 */
public class MenuCanvas extends FullCanvas  {

  private Image titleImage; // obraz z tytulem gry
  private BrixMIDlet midlet;

	/**
	 * Konstruktor MenuCanvas
	 *
	 * @param midlet
	 */
    public MenuCanvas(BrixMIDlet midlet) {
        this.midlet = midlet;
    
     // Loading resources
        try {
          titleImage = Image.createImage("/title.png");
        }
        catch (IOException e) {
        }
    }

    /**
     * Wyswietla ekran menu.
     * 
     * @param g Obiekt graficzny.
     */
	protected void paint(Graphics g) {
		g.drawImage(titleImage, 0, 0,
		            Graphics.LEFT | Graphics.TOP);
	}

    /**
     * Wybieranie i zaznaczanie elementow menu z wykorzystaniem klawiatury.
     */
	protected void keyPressed(int keyCode) {
	    switch (keyCode) {
	      case -6:
	      {
	    	// Key -6 gives mode 1 and -7 gives mode 2; other keys are ignored. The mode is set
	    	// before the screen is shown, so the loading screen never appears in the previous
	    	// mode.
	    	midlet.getLoadingScreen().setMode(1);
	    	midlet.setScreen(midlet.getLoadingScreen());
	        break;
	      }
	      case -7:
	      {
	    	midlet.getLoadingScreen().setMode(2);
	    	midlet.setScreen(midlet.getLoadingScreen());
	    	break;
	      }
	      default:
	    }
	}
	
	/**
	 * Drops the image and the midlet's reference so this canvas can be collected.
	 */
	public void release () {
		titleImage = null;
		midlet.clearMenuCanvas();
		System.gc();
	}
	
    protected void showNotify() {
    	// Frees the splash once the menu is visible. release clears the midlet's reference, so
    	// this runs only on the first showing.
    	if(midlet.getSplashCanvas() != null) {
    		midlet.getSplashCanvas().release();
    	}
    }

}
