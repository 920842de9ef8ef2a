/*
 * Plays a short intro animation on a 128 by 128 screen and then hands over to the title canvas. A
 * thread, started by the constructor and again by each showNotify, steps a five-phase state
 * machine every 75 ms and calls repaint, and paint draws the frame for the current phase and its
 * counter. The phases run in order: a black bar waits, two side lines grow down, a crack is
 * revealed in blinking steps, a point appears while the frame shakes, and a still frame holds
 * until the menu canvas is created and shown. A key press skips to the last phase; hideNotify ends
 * the thread and release drops the images.
 */
package unnamed;

import brix.BrixMIDlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {
	private boolean running; // czy plansza aktywna
	private Thread thread; // watek do animacji planszy
	/**
	 * Runs from 0 to 4; paint and run both switch on it, so a new phase needs a case in each.
	 */
	private int phase; // numer etapu animacji
	/**
	 * Counted only in phase 0, which lasts 5 ticks.
	 */
	private int phaseTicks; // liczba klatek w etapie animacji
	private int lineBottom; // dolna linia prostokata splashscreena
	/**
	 * Phase 2 ends when this passes 33; paint reads it to choose how much of the crack to show.
	 */
	private int crackTicks; // liczba klatek w etapie "pekania"
	/**
	 * Phase 3 ends when this passes 25; paint reads it for the point and shake frames.
	 */
	private int pointTicks; // liczba klatek w etapie "chowania pekniecia"
	private Image breakImage; // obraz z pekaniem
	private Image pointImage; // obraz z kropka
	private Image smallPointImage; // obraz z mala kropka
	private Image bigPointImage; // obraz z duza kropka
	private boolean ready;
	private boolean skipRequested; // czy przerwac animacje
	private BrixMIDlet midlet;
	/**
	 * Counted only in phase 4; once it passes 5 the menu is shown.
	 */
	private int exitTicks; // liczba klatek przed przejsciem do menu

	/**
	 * Konstruktor SplashCanvas
	 */
    public SplashCanvas(BrixMIDlet midlet) {
    	this.midlet = midlet;
        phase = 0;
        // 60 is the bar's last row (28 + 33 - 1), so the side lines start with no length.
        lineBottom = 60;
    
     // Loading resources
        try {
          // If one image fails to load, it and the ones after it stay null.
          breakImage = Image.createImage("/break.png");
          pointImage = Image.createImage("/point.png");
          smallPointImage = Image.createImage("/point_s.png");
          bigPointImage = Image.createImage("/point_b.png");
        }
        catch (IOException e) {
        }
        
        ready = false;
        skipRequested = false;
        
        running = true;
        // The thread starts at construction, before the canvas is shown; showNotify's thread takes
        // over from it.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Wyswietla animacje.
     * 
     * @param g Obiekt graficzny.
     */
	protected void paint(Graphics g) {
		// The whole screen is cleared to white on each frame, so every phase redraws everything it
		// shows.
		g.setColor(0xffffff);
		g.fillRect(0, 0, 128, 128);
		
		switch(phase) {
		case 0:
				g.setColor(0x000000);
				g.fillRect(6, 28, 115, 33);
			break;
		case 1:
			g.setColor(0x000000);
			g.fillRect(6, 28, 115, 33);
			g.drawLine(6, 60, 6, lineBottom);
			g.drawLine(120, 60, 120, lineBottom);
			break;
		case 2:
			g.setColor(0x000000);
			g.fillRect(6, 28, 115, 33);
			g.drawLine(6, 60, 6, 94);
			g.drawLine(120, 60, 120, 94);
			g.drawLine(6, 94, 120, 94);
			
			// The crack image is revealed left to right through a widening clip: width 19 for
			// ticks 7 to 12, 35 for 13 to 18, 56 for 19 to 24, 77 for 25 to 30, and no clip from
			// 31. On two ticks of every three a white block covers the next segment, so it blinks:
			// at tick 5, 5 % 3 is 2 and the block is drawn, at tick 6 it is not. Up to tick 6 only
			// the blinking first block is drawn.
			if(crackTicks > 30) {
				g.setClip(0, 0, 128, 128);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
			} else if(crackTicks > 24) {
				g.setClip(6 + 3*3, 28 + 2*3, 77, 21);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				// The clip is reset before the white block because the block lies just right of
				// the clip (from x 94 while the clip ends at 92) and would otherwise be cut away.
				g.setClip(0, 0, 128, 128);
				if(crackTicks%3 != 0) {
					g.setColor(0xffffff);
					g.fillRect(6 + 3*3+79, 28 + 2*3, 19, 21);
				}
			} else if(crackTicks > 18) {
				g.setClip(6 + 3*3, 28 + 2*3, 56, 21);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 128, 128);
				if(crackTicks%3 != 0) {
					g.setColor(0xffffff);
					g.fillRect(6 + 3*3+58, 28 + 2*3, 19, 21);
				}
			} else if(crackTicks > 12) {
				g.setClip(6 + 3*3, 28 + 2*3, 35, 21);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 128, 128);
				if(crackTicks%3 != 0) {
					g.setColor(0xffffff);
					g.fillRect(6 + 3*3+37, 28 + 2*3, 19, 21);
				}
			} else if(crackTicks > 6) {
				g.setClip(6 + 3*3, 28 + 2*3, 19, 21);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 128, 128);
				if(crackTicks%3 != 0) {
					g.setColor(0xffffff);
					g.fillRect(6 + 3*3+19, 28 + 2*3, 19, 21);
				}
			} else {
				if(crackTicks%3 != 0) {
					g.setColor(0xffffff);
					g.fillRect(6 + 3*3, 28 + 2*3, 19, 21);
				}
			}
			break;
		case 3:

			// Highest ticks are tested first. Ticks 0 to 5 show the crack only, 6 to 8 add the big
			// point, and 9 to 11 the small point. The whole frame then shakes by a pixel: right
			// for 12 and 13, left and down for 14 to 16, up for 17 to 19. From 20 on it settles.
			if(pointTicks > 19) {
				g.setColor(0x000000);
				g.fillRect(6, 28, 115, 33);
				g.drawLine(6, 60, 6, 94);
				g.drawLine(120, 60, 120, 94);
				g.drawLine(6, 94, 120, 94);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(pointImage, 6 + 3*3, 34 + 30 ,
				          Graphics.LEFT | Graphics.TOP);
			} else if(pointTicks > 16) {
				g.setColor(0x000000);
				g.fillRect(6, 28-1, 115, 33);
				g.drawLine(6, 60-1, 6, 94-1);
				g.drawLine(120, 60-1, 120, 94-1);
				g.drawLine(6, 94-1, 120, 94-1);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3-1,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(pointImage, 6 + 3*3, 34 + 30-1 ,
				          Graphics.LEFT | Graphics.TOP);
			} else if(pointTicks > 13) {
				g.setColor(0x000000);
				g.fillRect(6-1, 28+1, 115, 33);
				g.drawLine(6-1, 60+1, 6-1, 94+1);
				g.drawLine(120-1, 60+1, 120-1, 94+1);
				g.drawLine(6-1, 94+1, 120-1, 94+1);
				g.drawImage(breakImage, 6 + 3*3-1, 28 + 2*3+1,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(pointImage, 6 + 3*3-1, 34 + 30+1 ,
				          Graphics.LEFT | Graphics.TOP);
			} else if(pointTicks > 11) {
				g.setColor(0x000000);
				g.fillRect(6+1, 28, 115, 33);
				g.drawLine(6+1, 60, 6+1, 94);
				g.drawLine(120+1, 60, 120+1, 94);
				g.drawLine(6+1, 94, 120+1, 94);
				g.drawImage(breakImage, 6 + 3*3+1, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(pointImage, 6 + 3*3+1, 34 + 30 ,
				          Graphics.LEFT | Graphics.TOP);
			} else if(pointTicks > 8) {
				g.setColor(0x000000);
				g.fillRect(6, 28, 115, 33);
				g.drawLine(6, 60, 6, 94);
				g.drawLine(120, 60, 120, 94);
				g.drawLine(6, 94, 120, 94);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(smallPointImage, 0, 17*3 ,
				          Graphics.LEFT | Graphics.TOP);
			} else if(pointTicks > 5) {
				g.setColor(0x000000);
				g.fillRect(6, 28, 115, 33);
				g.drawLine(6, 60, 6, 94);
				g.drawLine(120, 60, 120, 94);
				g.drawLine(6, 94, 120, 94);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
				g.drawImage(bigPointImage, 0, 17*3-10 ,
				          Graphics.LEFT | Graphics.TOP);
			} else {
				g.setColor(0x000000);
				g.fillRect(6, 28, 115, 33);
				g.drawLine(6, 60, 6, 94);
				g.drawLine(120, 60, 120, 94);
				g.drawLine(6, 94, 120, 94);
				g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
				          Graphics.LEFT | Graphics.TOP);
			}
			
			break;
		case 4:
			
			// Same picture as the settled end of phase 3, held until the thread switches to the
			// menu.
			g.setColor(0x000000);
			g.fillRect(6, 28, 115, 33);
			g.drawLine(6, 60, 6, 94);
			g.drawLine(120, 60, 120, 94);
			g.drawLine(6, 94, 120, 94);
			g.drawImage(breakImage, 6 + 3*3, 28 + 2*3,
			          Graphics.LEFT | Graphics.TOP);
			g.drawImage(pointImage, 6 + 3*3, 34 + 30 ,
			          Graphics.LEFT | Graphics.TOP);
			
			break;
		}
	}

    /**
     * Aktualizacja wygladu planszy.
     */
	public void run() {
		// A thread stops once showNotify has started a newer one, so one thread runs the animation.
		while(running && thread == Thread.currentThread()) {
			
		      switch (phase){

		      case 0:
		          phaseTicks++;
		          if (phaseTicks == 5) {
		        	  phase++;
		    		}
			  
		    	  break;
		      
		      case 1:
		    	  // From 60 the value stays even and grows by 2, so it reaches 94 after 17 ticks;
		    	  // an odd value would first step by 1 to become even.
		    	  if(lineBottom % 2 == 0) {
		    		  lineBottom += 2;
		    	  } else {
		    		  lineBottom += 1;
		    	  }
		    	  
		    	  if(lineBottom >= 94) {
		    		  phase++;
		    		  lineBottom = 94;
		    	  }
		    	  
		    	  break;
		    	  
		      case 2:
		    	  crackTicks++;
		    	  
		    	  // Phase 2 lasts 34 ticks, which covers every reveal step that paint draws.
		    	  if(crackTicks > 33) {
		    		  phase++;
			  }
		    	  
		    	  break;
		
		      case 3:
		    	  pointTicks++;
		    	  
		    	  if(pointTicks > 25) {
		    		  phase ++;
		    	  }
		    	  
		          break;
		          
		      case 4:
		    	  exitTicks++;
		    	  // When all phases run, 5 + 17 + 34 + 26 + 6 = 88 ticks, about 6.6 s at 75 ms
		    	  // each, pass before the switch. The switch is repeated on each tick until
		    	  // hideNotify, called when the new screen replaces this one, ends the loop.
		    	  if(exitTicks > 5) {
		    		  midlet.createMenuCanvas();
		    		  midlet.setScreen(midlet.getMenuCanvas());
		    	  }
		    	  
		    	  break;
		      }
		      
		      repaint();
		      // serviceRepaints blocks until paint has run, so each tick's counters are drawn
		      // before the thread sleeps.
		      serviceRepaints();
		      
		      try {
		          Thread.sleep(75);
		        }
		        catch (InterruptedException e) {
		        }
		}
	}
	
	/**
     * Inicjuje przerywanie animacji po wcisnieciu jakiegokolwiek przycisku.
     */
	protected void keyPressed(int keyCode){
		// Jumps to the final phase so the exit countdown starts, and presses during phase 4 change
		// nothing. exitTicks is still 0 at that point, so the switch follows about six ticks
		// later.
		if(phase!=4){
			skipRequested = true;
			phase=4;
		}
	}
	
	public void release () {
		// Called from MenuCanvas.showNotify; clearing the midlet's reference and the images lets
		// them be reclaimed once the title screen is up.
		midlet.clearSplashCanvas();
		bigPointImage = null;
		smallPointImage = null;
		pointImage = null;
		breakImage = null;
		System.gc();
	}
	
	   /**
     * Zatrzymuje animacje, kiedy plansza nie jest widoczna.
     */
    protected void hideNotify() {
      // Clearing both the flag and the thread reference ends the run loop after its current tick.
      running = false;
      thread = null;
    }
    
    /**
     * Wznawia animacje, kiedy plansza staje sie widoczna.
     */
    protected void showNotify() {
      // Each showing starts a new thread, and the one before it stops after its current tick.
      running = true;
      thread = new Thread(this);
      thread.start();
    }

}
