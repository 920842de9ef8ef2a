package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared images are loaded once, when the class is first used, together with the random source.
 */
public class Resources {

  public final static Image[] arrows = new Image[7]; // strzalki
  public final static Image[] blocks; // bloki
  public final static Image background; // tlo
  
  private final static Random random;

  // Wczytywanie
  static {
    for (int i = 0; i <= 6; i++) {
      // arrows[0] is the locked arrow. arrows[1..6] are the six shapes that Shooter cycles
      // through.
      arrows[i] = loadImage("/arrow_0" + i + ".png");
    }
    blocks = loadStrip("/blocks.png", false);
    // loadStrip leaves index 0 empty, so it is filled here from a separate image.
    blocks[0] = loadImage("/bb.png"); // czarny blok
    background = loadImage("/background.png");
    
    random = new Random();
  }
  
  /**
   * Generuje losowy int pomiedzy minValue a maxValue.
   * 
   * @param minValue Minimalna wartosc.
   * @param maxValue Maksymalna wartosc.
   * 
   * @return Losowa liczba.
   */
  public static int randomInRange(int minValue, int maxValue) {
    // Both bounds are inclusive. randomInRange(1, 6) takes a remainder of 6 and adds 1, giving 1
    // to 6. Equal bounds always return minValue. A range size of zero throws ArithmeticException.
    return Math.abs(random.nextInt())
        % (maxValue - minValue + 1) + minValue;
  }

  /**
   * Generuje losowy int pomiedzy 0 a maxValue - 1.
   * 
   * @param maxValue Najwieksza mozliwa liczba.
   * 
   * @return Losowa liczba.
   */
  public static int randomBelow(int maxValue) {
    // A maxValue of 0 throws ArithmeticException.
    return Math.abs(random.nextInt()) % maxValue;
  }

  /**
   * Metoda do ladowania pliku z kwadratowymi klatkami do tablicy obiektow Image.
   * 
   * @param filename Sciezka do obrazu.
   * @param copy Nieuzywany.
   * 
   * @return Tablica zawierajaca klatki od indeksu 1 (indeks 0 pusty). Przy bledzie odczytu null.
   */
  private static Image[] loadStrip(String filename, boolean copy) {
	      
    Image[] sprites = null;
    
    try {
      
        Image source = Image.createImage(filename);
        // Frames are square, with a side equal to the strip height. A 54x9 strip gives count 6;
        // integer division drops a partial last frame.
        int width = source.getHeight(); // kwadratowe sprite'y
        int count = source.getWidth() / width;

        sprites = new Image[count+1];

        for (int i = 1; i <= count; i++) {
          // getGraphics needs a mutable image. Drawing the strip shifted left by (i - 1) frames
          // copies frame i into it.
          sprites[i] = Image.createImage(width, width);
          Graphics g = sprites[i].getGraphics();
          g.drawImage(source, -(i - 1) * width, 0,
              Graphics.LEFT | Graphics.TOP);
        }

    }
    catch (IOException e) {
      e.printStackTrace();
    }

    return sprites;
  }

  /**
   * Metoda tworzaca obraz Image.
   * 
   * @param filename Sciezka do obrazu.
   * 
   * @return Image obrazu.
   */
  private static Image loadImage(String filename) {
	    
    Image sprite = null;
    
    try {
        sprite = Image.createImage(filename);
    }
    catch (IOException e) {
      // On failure this returns null, so callers get a null image instead of an exception.
      e.printStackTrace();
    }
    return sprite;
  }
  
  public final static void log(String message)
  {
	  System.out.println(message);
  }

}
