package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The player's arrow: its shape, its board column, and the bounce and slide animations. paint also
 * advances the animation, so animation speed follows the paint rate.
 */
public class Shooter {
	
	private final int cellSize = 9;
	private final int upDirection = -1; // zwrot odbijania "do gory"
	private final int downDirection = 1; // zwrot odbijania "na dol"
	private final int initialPos = 0; // poczatkowe przesuniecie w odbijaniu
	private final int maxOffsetY = -3; // najwieksze przesuniecie w odbijaniu
	private final int boardWidth = 6; // szerokosc planszy
	private final int leftDirection = -1; // przesuwanie strzalki w lewo
	private final int rightDirection = 1; // przesuwanie strzalki w prawo
	private int arrow; // numer rodzaju strzalki
	private int column; // nr kolumny planszy
	private int previousColumn; // poprzednia kolumna strzalki
	private int bounceStatus; // zwrot odbijania strzalki
	private int slideDirection; // kierunek przesuwania strzalki (0 - brak ruchu)
	private int offsetY; // przesuniecie w y widoku strzalki podczas odbicia
	private int offsetSlideX; // przesuniecie widoku strzalki do aktualnej kolumny
	private int countFrames; // zlicznie ilosci klatek
	private boolean locked; // status zabicia strzalki
	
	public Shooter() {
		arrow = 1; // poczatkowa wersja strzalki
		column = 3; // aktualna kolumna
		previousColumn = 3;
		bounceStatus = upDirection; // poczatkowy status odbijania
		slideDirection = 0;
		offsetY = initialPos; // po y
		offsetSlideX = 0; // po x
		countFrames = 0; // klatki
		locked = false; // brak zabicia strzalki
	}
	
	/**
	 * Defaults are set first. A read that fails part-way keeps the values already read and leaves
	 * defaults for the rest.
	 */
	public Shooter(DataInputStream in) {
		arrow = 1; // poczatkowa wersja strzalki
		column = 3; // aktualna kolumna
		previousColumn = 3;
		bounceStatus = upDirection; // poczatkowy status odbijania
		slideDirection = 0;
		offsetY = initialPos; // po y
		offsetSlideX = 0; // po x
		countFrames = 0; // klatki
		locked = false; // brak zabicia strzalki
		try {
			// Field order must match save exactly: eight ints, then the boolean.
			arrow = in.readInt();
			column = in.readInt();
			previousColumn = in.readInt();
			bounceStatus = in.readInt();
			slideDirection = in.readInt();
			offsetY = in.readInt();
			offsetSlideX = in.readInt();
			countFrames = in.readInt();
			locked = in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void save(DataOutputStream out) {
		try {
			out.writeInt(arrow);
			out.writeInt(column);
			out.writeInt(previousColumn);
			out.writeInt(bounceStatus);
			out.writeInt(slideDirection);
			out.writeInt(offsetY);
			out.writeInt(offsetSlideX);
			out.writeInt(countFrames);
			out.writeBoolean(locked);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void nextShape() {
		// Shapes cycle from 1 to 6: 6 wraps to 1, and previousShape wraps 1 to 6. A locked arrow
		// keeps its shape.
		if(!locked)
			arrow = (arrow % 6) + 1;
	}
	
	public void previousShape() {
		if(!locked)
			arrow = (arrow-1)>0 ? arrow-1 : 6;
	}
	
	public void slideLeft(){
		// A new slide starts only after the previous one has finished. previousColumn keeps the
		// start column for drawing; at column 0 it is updated but nothing moves.
		if(slideDirection == 0) {
    		previousColumn = column;
    			if(column - 1 >= 0) {
    				column--;
    				slideDirection = leftDirection;
    			}
		}
	}
	
	public void slideRight(){
		if(slideDirection == 0) {
    		previousColumn = column;
    		// Keeps column within 0..boardWidth-1.
    		if(column + 1 < boardWidth) {
    			column++;
    			slideDirection = rightDirection;
    		}
		}
	}
    
	public void paint(Graphics g, DirectGraphics dg) {
		countFrames++;
		// The bounce moves one pixel every second paint, between 0 and maxOffsetY: 0, -1, -2, -3,
		// -2, -1, 0. upDirection is negative because screen y grows downward.
		if(countFrames == 2) {
			// zmiana zwrotu odbijania na krancach zakresu
			if(offsetY == initialPos)
	        {
	          bounceStatus = upDirection;
	        } else if(offsetY == maxOffsetY)
	        {
	          bounceStatus = downDirection;
	        }
			offsetY += bounceStatus;
			countFrames = 0;
		}
		
		// Redraws the background only over the arrow row (x 6, y 116, 72x12). This erases the
		// previous frame before the arrow is drawn again.
		g.setClip(3*2, 4*29, 12*boardWidth, 12);
		dg.drawImage(Resources.background, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
	      
	    g.setClip(0,0,128,128);

	    // przesuwanie w lewo
	    if(slideDirection == leftDirection)
	    	offsetSlideX -=6;
	    // przesuwanie w prawo
	    else if(slideDirection == rightDirection)
	    	offsetSlideX +=6;
	    
	    // koniec przesuwania po przejsciu calej kolumny
	    if(Math.abs(offsetSlideX) >= 12)
	    {
	    	// Two paints of 6 px cover one 12 px column. The slide then ends and the arrow is
	    	// drawn at its new column.
	    	slideDirection = 0;
	    	offsetSlideX = 0;
	    }
	    
	    if(slideDirection != 0) {
	    	// While sliding, x is measured from the old column. From column 3 to 2: 42 - 6 = 36,
	    	// then after the reset 6 + 2*12 = 30.
	    	dg.drawImage(locked ? Resources.arrows[0] : Resources.arrows[arrow], 6 + previousColumn*12 + offsetSlideX,
	    	          4*29 + offsetY, Graphics.LEFT | Graphics.TOP, 0);
	    } else {
	    	dg.drawImage(locked ? Resources.arrows[0] : Resources.arrows[arrow], 6 + column*12 + offsetSlideX,
	    	          4*29 + offsetY, Graphics.LEFT | Graphics.TOP, 0);
	    }
	          
	}
	
	public int getShape() {
		return arrow;
	}
	
	public int getColumn() {
		return column;
	}
	
	public void setLocked(boolean value) {
		locked = value;
	}
	
	public boolean isLocked() {
		return locked;
	}
}
