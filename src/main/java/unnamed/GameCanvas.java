/*
 * Runs the in-game screen: a thread started by showNotify loops about every frameDelay ms,
 * lowering the board on a level-dependent timer, turning the last key into a shooter move or a
 * launched tile, and repainting. Painting draws the background and board only when backgroundDrawn
 * is clear, then redraws the HUD, steps any flying tile, resolves its landing and overlays
 * messages. hideNotify and showNotify stop and restart the loop and switch lastDropTime between a
 * timestamp and an elapsed wait, so the drop timer pauses while the screen is hidden. save writes
 * fields in the order the stream constructor reads them back.
 */
package unnamed;

import brix.BrixMIDlet;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * klasa wypelniajaca ekran gra
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * czcionka najwiekszego napisu
     */
    private final Font messageFont;
    /**
     * czcionka wyniku
     */
    private final Font scoreFont;
    /**
     * watek wykonawczy
     */
    private Thread gameThread;
    private int tick;
    /**
     * czy tlo zostalo juz narysowane
     */
    private boolean backgroundDrawn;
    /**
     * zmienna info czy w gra jest uruchomiona
     */
    private boolean running;
    /**
     * czas miedzy klatkami
     */
    private short frameDelay;
    private short pendingCommand;
    /**
     * obiekt zawierajacy logike gry
     */
    private Board gameState;
    /**
     * obiekt zarzadzajacy strzelaniem
     */
    private Shooter shooter;
    /**
     * strzelajacy "kulka"
     */
    private Tile shot;
    /**
     * numer ostatniej akcji gracza (kod zwracany przez canvas.getGameAction())
     */
    private int keyAction;
    /**
     * czy przerysowac plansze po jej opadnieciu
     */
    private boolean spawnPending;
    /**
     * czas startu ramki gry
     */
    private long frameStart;
    /**
     * czas trwania bonusu
     */
    private long bonusTime;
    private long elapsed;
    /**
     * czas ostatniego opadniecia planszy
     */
    private long lastDropTime;
    /**
     * system time w momencie zapauzowania
     */
    private long pausedAt;
    private final int unusedIndex = -1;
    /**
     * tablica przechowujaca co ile milisekund plansza ma je opuscic
     */
    private int[] dropIntervals;
    /**
     * high score granego poziomu
     */
    private int highScore;
    /**
     * status gry
     */
    private boolean gameActive;
    
    
    /**
     * Set only by the constructors that take a BrixMIDlet; keyPressed and showNotify call methods
     * on it.
     */
    private BrixMIDlet midlet;

    public GameCanvas() {
        messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        scoreFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        tick = 0;
        backgroundDrawn = false;
        running = false;
        frameDelay = 45;
        pendingCommand = 0;
        shot = null;
        keyAction = 0;
        spawnPending = false;
        bonusTime = 0;
        elapsed = 0;
        lastDropTime = 0;
        pausedAt = 0;
        // Milliseconds between board drops, indexed by the board level; levels past 27 keep the
        // last entry. After the first two entries each step is about 0.8 of the one before:
        // 15000, 12000, 9600, 7680.
        dropIntervals = new int[]{15000, 15000, 12000, 9600, 7680, 6150, 4920, 3940, 3150, 2520, 2020, 1620, 1290, 1040, 830, 660, 530, 430, 340, 280, 220, 180, 140, 120, 90, 80, 60, 50};
        gameActive = true;
        highScore = 0;

        // The board is built with highScore still 0.
        resetGame();
    }

    public GameCanvas(BrixMIDlet midlet) {
        messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        scoreFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        tick = 0;
        backgroundDrawn = false;
        running = false;
        frameDelay = 45;
        pendingCommand = 0;
        shot = null;
        keyAction = 0;
        spawnPending = false;
        bonusTime = 0;
        elapsed = 0;
        lastDropTime = 0;
        pausedAt = 0;
        dropIntervals = new int[]{15000, 15000, 12000, 9600, 7680, 6150, 4920, 3940, 3150, 2520, 2020, 1620, 1290, 1040, 830, 660, 530, 430, 340, 280, 220, 180, 140, 120, 90, 80, 60, 50};
        gameActive = true;
        
        this.midlet = midlet;
        highScore = 0;

        resetGame();
        // Clearing the flag after resetGame makes isRunning report no game, so the menu keeps
        // Continue disabled until New Game calls resetGame again.
        gameActive = false;
    }
    
    /**
     * nowa gra - tworzy nowa plansze itp.
     */
    public void resetGame(){
        
        // Zero makes the next showNotify compute now minus 0, so the first drop of a new game
        // waits a full interval.
        lastDropTime = 0;
        // The board receives the current high score.
        gameState = new Board(highScore);
        shooter = new Shooter();
        shot = null;
        gameActive = true;
    }
    

    public GameCanvas(DataInputStream dis ) {
         //load
        messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        scoreFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        tick = 0;
        backgroundDrawn = false;
        running = false;
        frameDelay = 45;
        pendingCommand = 0;
        shot = null;
        keyAction = 0;
        spawnPending = false;
        bonusTime = 0;
        elapsed = 0;
        lastDropTime = 0;
        pausedAt = 0;
        dropIntervals = new int[]{15000, 15000, 12000, 9600, 7680, 6150, 4920, 3940, 3150, 2520, 2020, 1620, 1290, 1040, 830, 660, 530, 430, 340, 280, 220, 180, 140, 120, 90, 80, 60, 50};
        gameActive = true;
        try {
            // Reads in save's order: int high score, sound flag, vibration flag, game-over flag,
            // then for an unfinished game the drop wait, board and shooter.
            this.highScore = dis.readInt();
            SoundManager.setSoundOn(dis.readBoolean());
            SoundManager.setVibrationOn(dis.readBoolean());
            boolean gameOver = dis.readBoolean();
            if(gameOver == false){
                //ladujemy
                Resources.log("loading");
                // This is the wait since the last drop, not a timestamp; showNotify turns it back
                // into one.
                lastDropTime = dis.readLong();
                this.gameState = new Board(highScore, dis);
                this.shooter = new Shooter(dis);
            }else{
                // A finished game loads as a fresh board marked inactive, so Continue stays
                // disabled.
                gameActive = false;
                this.gameState = new Board(highScore);
                this.shooter = new Shooter();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }
    
    public GameCanvas(DataInputStream dis, BrixMIDlet midlet){
        // Loads everything from the stream first, then attaches the midlet.
        this(dis);
        this.midlet = midlet;
    }
    
    /**
     * zapisuje obecny stan gry do output streamu
     * @param dos
     */
    public void save(DataOutputStream dos){
        try {
            dos.writeInt(this.highScore);
            dos.writeBoolean(SoundManager.isSoundOn());
            dos.writeBoolean(SoundManager.isVibrationOn());
            // True for a finished or inactive game; the loader then reads no more fields.
            dos.writeBoolean(gameState.isGameOver() || !gameActive);
            if(gameState.isGameOver() == false && gameActive == true){
                Resources.log("sejwowanie");
                // Only the time waited since the last drop is stored, so the drop countdown
                // resumes instead of restarting. While the screen is hidden (running false),
                // lastDropTime already holds that wait.
                if(running)
                    dos.writeLong(System.currentTimeMillis() - lastDropTime);
                else
                    dos.writeLong(lastDropTime);
                // Board before shooter, the order the stream constructor reads them.
                gameState.save(dos);
                shooter.save(dos);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        drawFrame(g, dg);
    }

    /** rysuje tlo i obiekt gry
    * @param g
    * @param dg
    */
    private void drawFrame(Graphics g, DirectGraphics dg) {
        // Later frames draw only over what is already there, so hide, show, a bonus message and
        // renderTo clear this flag to force a full redraw of background and board.
        if (!backgroundDrawn) {
            dg.drawImage(Resources.background, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
            gameState.paint(g, dg);
            backgroundDrawn = true;
        }
        drawHud(g, dg);
        // After a drop the whole board is repainted once, but only when no tile is in flight and
        // no bonus message is up, so neither is painted over.
        if (spawnPending && shot == null && !gameState.isBonusAvailable()) {
            gameState.paint(g, dg);
            spawnPending = false;
        }

        // The message stays for the 2 s pause in run; clearing backgroundDrawn makes the next
        // frame repaint the scene and erase it.
        if (gameState.isBonusAvailable()) {
            //bonus
            drawMessage("HighScore!!!", g);
            gameState.setTargetReached(true);
            backgroundDrawn = false;
        }
        if (shot != null) {
            // The tile moves one step per paint, so frameDelay sets its speed.
            shot.drawStep(g, dg);
            if (shot.isSettled()) {
                // Unlocked means an ordinary Tile landed and marked cells are removed; locked
                // means the bonus FallingTile landed, so the area around its cell explodes and the
                // shooter unlocks.
                if (!shooter.isLocked()) {
                    gameState.removeMarked(g, dg);
                } else {
                    gameState.explodeArea(shot.getColumn(), shot.getRow(), g, dg);
                    shooter.setLocked(false);
                }
                // A match of six or more locks the shooter, so the next FIRE in applyAction
                // launches a FallingTile.
                if (shot.getMatchSize() >= 6) {
                    shooter.setLocked(true);
                }
                // Clearing the shot lets run drop the board again and lets FIRE launch another
                // tile.
                shot = null;
            }
        }
        if (!gameState.isGameOver()) {
            shooter.paint(g, dg);
        } else {
            drawMessage("Game Over", g);
        }

    }

    // used to generate snapshot for menu
    /**
     * generuje screenshot
     * @param into
     */
    public void renderTo(Image into) {
        // Draws one full frame into an off-screen image; the menu uses it as its backdrop.
        // showNotify clears backgroundDrawn again before the game is next shown.
        Graphics g = into.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        backgroundDrawn = false;
        drawFrame(g, dg);
    }

    /** rysuje panel z wynikiem, ruchami i poziomem
     */
    private void drawHud(Graphics g, DirectGraphics dg) {
        Font oldFont = g.getFont();
        g.setFont(scoreFont);
        g.setColor(0x220055);
        // Only the column from x 84 is restored from the background, erasing the old numbers; the
        // clip is then widened to the full 128×128 screen and stays so after return.
        g.setClip(84, 0, 128, 128);
        dg.drawImage(Resources.background, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        g.setClip(0, 0, 128, 128);
        // Score, moves and level are right-aligned at x 126, at y 16, 43 and 70.
        g.drawString(Integer.toString(gameState.getScore()), 126, 16, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Integer.toString(gameState.getMoves()), 126, 43, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Integer.toString(gameState.getLevel()), 126, 70, Graphics.TOP | Graphics.RIGHT);
        g.setFont(oldFont);
    }

    /**
     * glowna petla gry
     */
    public void run() {
        // Ends on game over, when hideNotify clears running, or when showNotify has started a newer
        // loop. The check happens once per frame and after the bonus pause.
        while (!gameState.isGameOver() && running && gameThread == Thread.currentThread()) {
            // During a bonus the loop shows the message, consumes the bonus and sleeps 2 s;
            // lastDropTime is untouched, so the pause counts toward the next drop.
            if (gameState.isBonusAvailable()) {
                this.repaint();
                this.serviceRepaints();
                bonusTime -= 2000;
                gameState.useBonus();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                continue;
            }
            frameStart = System.currentTimeMillis();
            // The level is clamped to the last index, 27: level 3 waits 9600 ms, level 40 waits 50
            // ms. No drop happens while a tile is in flight.
            if (System.currentTimeMillis() - lastDropTime >= dropIntervals[Math.min(gameState.getLevel(), dropIntervals.length - 1)] && shot == null) {
                lastDropTime = System.currentTimeMillis();
                gameState.nextTurn();
                spawnPending = true;
            }
            applyAction();
            this.repaint();
            this.serviceRepaints();
            // frameStart now holds the frame's duration; the sleep pads the frame to frameDelay,
            // at least 1 ms. A 30 ms frame sleeps 15 ms, a 50 ms frame sleeps 1 ms.
            frameStart = System.currentTimeMillis() - frameStart;
            try {
                Thread.sleep(frameDelay - frameStart > 1 ? frameDelay - frameStart : 1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // A last paint shows Game Over if the game ended; the high score is raised however the
        // loop ended, hide included.
        this.repaint();
        this.serviceRepaints();
        if (gameState.getScore() > highScore) {
            highScore = gameState.getScore();
        }
        // Only a finished game clears gameActive; hiding leaves it set, so Continue stays
        // available.
        if (gameState.isGameOver())
            gameActive = false;
    }

    /**
     * aplikuje akcję gracza
     */
    private void applyAction() {
        // DOWN and GAME_A pick the next shape, UP and GAME_B the previous one, LEFT and RIGHT
        // slide; FIRE launches a Tile of the current shape, or a FallingTile of kind 0 when
        // locked, and is ignored while a tile flies.
        switch (keyAction) {
            case Canvas.DOWN:
		shooter.nextShape();
                break;
            case Canvas.FIRE:
		if (shot == null) {
                    if (!shooter.isLocked()) {
                        shot = new Tile(shooter.getShape(), shooter.getColumn(), gameState);
                    } else {
                        shot = new FallingTile(0, shooter.getColumn(), gameState);
                    }
		}
                break;
            case Canvas.LEFT:
                shooter.slideLeft();
                break;
            case Canvas.RIGHT:
                shooter.slideRight();
                break;
            case Canvas.UP:
		shooter.previousShape();
                break;
            case Canvas.GAME_A:
                shooter.nextShape();
                break;
            case Canvas.GAME_B:
                shooter.previousShape();
                break;
            default:
                // nothing
        }
        // Resetting means each press acts in one frame only; several presses within one frame
        // leave only the last.
        keyAction = -1;
    }

    /**
     * metoda drukujaca tekst
     * @param text
     * @param g
     */
    private void drawMessage(String text, Graphics g) {
        Font oldFont = g.getFont();
        // Box centred on the 128×128 screen: for text 60 px wide and 14 px high it spans x 29, y
        // 55, 68×17 px, with the text top at y 57.
        int textWidth = messageFont.stringWidth(text);
        int textHeight = messageFont.getHeight();

        g.setFont(messageFont);
        g.setColor(0xFFFFFF);
        g.fillRect(128 / 2 - textWidth / 2 - 1 - 4, 128 / 2 - textHeight / 2 - 2,
                textWidth + 8, textHeight + 4 - 1);
        g.setColor(128);
        g.drawRect(128 / 2 - textWidth / 2 - 1 - 4, 128 / 2 - textHeight / 2 - 2,
                textWidth + 8, textHeight + 4 - 1);
        g.setColor(128);
        g.drawString(text, 128 / 2, 128 / 2 - textHeight / 2,
                Graphics.TOP | Graphics.HCENTER);
        g.setFont(oldFont);
    }

    /**
     * metoda uruchamiana przy kazdym wcisnieciu klawisza
     * @param keyCode
     */
    protected void keyPressed(int keyCode) {
        // Key codes -6 and -7 open the menu and record no action; other keys become game actions
        // for the next frame.
        switch(keyCode) {
            case -7:
            case -6:
                midlet.showMenu();
                return;
        }
        keyAction = getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    /**
     * czynnosci przy ukryciu canvasu
     */
    public void hideNotify() {
        running = false;

        // lastDropTime becomes the wait since the last drop: 4000 ms after a drop it holds 4000,
        // and showNotify later sets it to now minus 4000, so the remaining interval resumes.
        gameThread = null;

        // pauza
        lastDropTime = System.currentTimeMillis() - lastDropTime;
        
        // Forces a full redraw when the canvas is shown again.
        backgroundDrawn = false;
    }

    /**
     * czynnosci przy pokazaniu canvasu
     */
    public void showNotify() {
        midlet.clearLoadingScreen();
        backgroundDrawn = false;

        // Turns the saved wait back into a timestamp; after resetGame it becomes now.
        lastDropTime = System.currentTimeMillis() - lastDropTime;
        
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Updated only when the run loop exits.
     */
    public int getHighScore() {
        return highScore;
    }
    
    /**
     * The menu uses this to enable Continue.
     */
    public boolean isRunning(){
        return !gameState.isGameOver() && gameActive;
    }
}
