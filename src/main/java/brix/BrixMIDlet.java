/*
 * Drives the application's screens and keeps the game's state across runs. The constructor makes
 * the splash canvas the current screen, and startApp shows whichever screen was last set. The
 * splash, menu and game canvases move the player on by calling setScreen and the create and clear
 * methods on this object. loadGame rebuilds the game canvas from the newest record in the "brix"
 * record store, or starts a fresh one, and destroyApp writes the game back through game.save and
 * saveRecord. The saved bytes are written by GameCanvas.save and read by its stream constructor,
 * so those two must agree on the format.
 */
package brix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameCanvas;
import unnamed.LoadingScreen;
import unnamed.MainMenuCanvas;
import unnamed.MenuCanvas;
import unnamed.Resources;
import unnamed.SplashCanvas;

public class BrixMIDlet extends MIDlet {

  /**
   * Kept so that startApp, which runs again after a pause, shows the last screen passed to
   * setScreen rather than the splash.
   */
  private Displayable screen; // aktualny ekran

  private GameCanvas game;
  private MainMenuCanvas menu;
  private MenuCanvas menuCanvas;
  private SplashCanvas splashCanvas;
  /**
   * Built before the constructor body runs; MenuCanvas sets its mode and then shows it.
   */
  private LoadingScreen loadingScreen = new LoadingScreen(this);

  /**
   * Konstruktor BrixMIDlet
   */
  public BrixMIDlet() {
    // Building the splash canvas starts its animation thread at once, before startApp makes the
    // canvas visible.
    screen = splashCanvas = new SplashCanvas(this);
    
  }

  /**
   * Ustawia początkowy ekran.
   * 
   * @throws MIDletStateChangeException
   */
  protected void startApp() throws MIDletStateChangeException {
    Display.getDisplay(this).setCurrent(screen);
  }

  /**
   * Zatrzymuje gre.
   */
  protected void pauseApp() {
    notifyPaused();
  }

  /**
   * Wyjście z programu. Zapisuje stan pol, jezeli przynajmniej raz zostaly utworzone.
   * 
   * @throws MIDletStateChangeException
   */
  public void destroyApp(boolean unconditional)
      throws MIDletStateChangeException {
	
	ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	DataOutputStream dOut = new DataOutputStream(bOut);
	
	// Nothing is written while no game has been loaded, so the record left by an earlier run stays
	// as it was.
	if(game != null)
	{
      game.save(dOut);
      saveRecord(bOut.toByteArray(), "brix");
	}
	
    notifyDestroyed();
  }
  
  /**
   * Replaces the newest record: the record with the ID just below the next one to be assigned is
   * the one added last, so it is deleted before the new bytes are added. With record 3 stored, the
   * next ID is 4, so record 3 is deleted and the new record gets ID 4. RMS errors are printed and
   * swallowed, so the caller is not told whether the save failed.
   */
  public void saveRecord(byte b[], String name) {
	    if ((b == null)||(name == null)) {
	      throw new NullPointerException("byte = " + b + "name = " + name);
	    }
	    // The three specific RMS exceptions are caught before RecordStoreException, their
	    // superclass, because Java requires that order for the later catch to compile.
	    try {
	        // Create record store
	        RecordStore rs = RecordStore.openRecordStore(name, true);
	        if (rs.getNumRecords() != 0) {
	          // delete previous record
	          rs.deleteRecord(rs.getNextRecordID() - 1);
	        }
	        // Save record
	        rs.addRecord(b, 0, b.length);
	        rs.closeRecordStore();
	    }
	    catch (RecordStoreNotFoundException e) {
	        System.out.println("Rms not found.");
	    }
	    catch (RecordStoreNotOpenException e) {
	        System.out.println("Rms not open.");
	    }
	    catch (RecordStoreFullException e) {
	        System.out.println("Rms full.");
	    }
	    catch (RecordStoreException e) {
	        System.out.println("Rms exception (other than: " +
	                  "not open, full and doesn't exist).");
	    }
  }
  
  /**
   * Opening with create set to true makes an empty store when none exists, so a first run returns
   * null instead of failing. The record read is the one saveRecord added last, and any RMS error
   * also yields null.
   */
  public byte[] loadRecord(String recordName) {
	    if (recordName == null) {
	      throw new NullPointerException("name = " + recordName);
	    }
	    byte b[] = null;
	    try {
	        // Create record store
	        RecordStore rs = RecordStore.openRecordStore(recordName, true);
	        if (rs.getNumRecords() != 0) {
	          b = rs.getRecord(rs.getNextRecordID() - 1);
	        }
	        rs.closeRecordStore();
	    }
	    catch (RecordStoreNotFoundException e) {
	        System.out.println("Rms not found.");
	    }
	    catch (RecordStoreNotOpenException e) {
	        System.out.println("Rms not open.");
	    }
	    catch (RecordStoreFullException e) {
	        System.out.println("Rms full.");
	    }
	    catch (RecordStoreException e) {
	        System.out.println("Rms exception (other than: " +
	                  "not open, full and doesn't exist).");
	    }
	    return b;
  }
  
  /**
   * Wyswietla menu glowne.
   */
  public void showMenu() {
	  System.out.println("menu = " + menu);
    // Does nothing until createMenu has been called.
    if (menu != null) {
      setScreen(menu);
    }
  }

  /**
   * Wyswietla ekran gry.
   */
  public void showGame() {
	  System.out.println("game = " + game);
    if (game != null) {
      // A game that is not running is reset before it is shown, while a running one is resumed as
      // it is.
      if (!game.isRunning()) {
        game.resetGame();
      }
      setScreen(game);
    }
  }

  /**
   * Zwraca referencję do odpowiedniej klasy i pola.
   * 
   * @return
   */
  public GameCanvas getGame() {
    return game;
  }

  public LoadingScreen getLoadingScreen() {
    // Null after clearLoadingScreen; callers must not use it after that.
    return loadingScreen;
  }
  
  
  public MenuCanvas getMenuCanvas() {
    return menuCanvas;
  }

  public SplashCanvas getSplashCanvas() {
    return splashCanvas;
  }
  
  /**
   * Dropping the reference lets the canvas be reclaimed; SplashCanvas.release calls this.
   */
  public void clearSplashCanvas() {
    splashCanvas = null;
  }
  
  /**
   * Called from MenuCanvas.release for the same reason.
   */
  public void clearMenuCanvas() {
    menuCanvas = null;
  }
  
  public void clearLoadingScreen() {
	  loadingScreen = null;
  }
  
  /**
   * The splash canvas's animation thread calls this at the end of its last phase and then shows
   * the result.
   */
  public void createMenuCanvas() {
	    menuCanvas = new MenuCanvas(this);
  }

  /**
   * Tworzy nowe instancje menu glownego.
   */
  public void createMenu() {
    menu = new MainMenuCanvas(this);
  }

  /**
   * Tworzy nowa instancje gry.
   */
  public void loadGame() {
	  byte b[] = loadRecord("brix");
	  // A zero-length record is not null, so it still takes the stream path.
	  if (b != null) {
		  Resources.log("dlugosc tablicy to " + b.length);
		  ByteArrayInputStream bIn = new ByteArrayInputStream(b);
		  DataInputStream dIn = new DataInputStream(bIn);
		  // The stream constructor reads the fields in the order game.save wrote them in
		  // destroyApp.
		  game = new GameCanvas(dIn,this);
	  } else {
		  game = new GameCanvas(this);
	  }
  }

  /**
   * Ustawia wyswietlanie biezacego ekranu.
   * 
   * @param screen Ekran do wyswietlenia
   */
  public final void setScreen(Displayable screen) {
    // Stored before it is displayed, so a later startApp shows this screen again.
    this.screen = screen;
    Display.getDisplay(this).setCurrent(this.screen);
  }
}
