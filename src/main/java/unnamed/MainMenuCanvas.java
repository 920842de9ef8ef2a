/*
 * Draws and drives the menu: a thread started by showNotify runs about every 100 ms, applies the
 * last key as a state change, moves the selector markers and repaints. menuState picks which list
 * items shows: main -1, settings 2, high score 3, help 4, about 5. Each switch resets items,
 * enabled, selected, scrollOffset and visibleCount together so the shown window stays inside the
 * list. Painting puts the game snapshot from backBuffer behind a framed panel, the visible rows,
 * markers on both sides of the selected row and an image showing which ways the list can scroll.
 */
package unnamed;

import brix.BrixMIDlet;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * klasa obslugujaca menu gry
 */
public class MainMenuCanvas extends FullCanvas implements Runnable {

    /**
     * watek
     */
    private Thread menuThread;
    /**
     * czy menu dziala
     */
    private boolean menuRunning;
    /**
     * aktualna nacisnieta kombinacja
     */
    private int pendingAction;
    
    private BrixMIDlet midlet;
    
    /**
     * buffor ekranu
     */
    private Image backBuffer;
    /**
     * lista napisow
     */
    private String[] items;
    /**
     * lista wywietlanych lub nie napisow
     */
    private boolean[] enabled;
    /**
     * czcionka menu
     */
    private Font menuFont;
    /**
     * numer zaznaczonego itemu
     */
    private int selected;
    /**
     * numer itemu, ktory ma "okno" - jest rownowazny scrollowaniu do danego itemu
     */
    private int scrollOffset;
    /**
     * liczba wyswietlanych itemow
     */
    private int visibleCount;
    
    /**
     * Lists that updateMenu swaps into items; scoreItems[1] holds the high score text written by
     * setScore.
     */
    private String[] mainItems;
    private String[] settingsItems;
    private String[] scoreItems;
    
    /**
     * tekst do helpa podzielony na linie
     */
    private String[] helpItems;
    /**
     * The about text wrapped into lines by wrapText.
     */
    private String[] aboutItems;

    /**
     * lista z informacja czy wypisywac dane pole
     */
    private boolean[] mainEnabled;
    /**
     * Index 0 vibration, 1 sound, 2 stays true; in settings it is also the enabled array, so an
     * off toggle is drawn in the light colour and Back always dark.
     */
    private boolean[] settingsValues;
    /**
     * Null makes drawItems draw every high score row as enabled.
     */
    private boolean[] scoreEnabled;
    /**
     * obrazki obrazujace czy moze scrollować do gory i do dolu
     */
    private Image[] arrowImages;
    /**
     * numer aktualnego obrazka
     */
    private int arrowIndex;
    /**
     * obrazki znacznika zaznaczonego itemu
     */
    private Image[] selectorImages;
    /**
     * przesuniecie animowanego znacznika
     */
    private int bounce;
    /**
     * kierunek animacji znacznika
     */
    private boolean bounceUp;
    /**
     * czy pokazywac znacznik zaznaczonego itemu
     */
    private boolean showSelector;
    /**
     * stan menu [-1, 2, 3, 4 ...] - menu : settings, score, help, about
     */
    private int menuState;

    public MainMenuCanvas(BrixMIDlet midlet) {
        this.midlet = midlet;
        pendingAction = -1;
        menuState = -1;
        
        try {
            // Indexed by arrowIndex: 0 no arrows, 1 up, 2 down, 3 both. Load errors are ignored.
            arrowImages = new Image[] {
                Image.createImage("/arrows_none.png"),
                Image.createImage("/arrows_up.png"),
                Image.createImage("/arrows_down.png"),
                Image.createImage("/arrows_up_down.png")
            };
            selectorImages = new Image[] {
                Image.createImage("/selector_left.png"),
                Image.createImage("/selector_right.png")
            };
        } catch (IOException ex) {
        }


        menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bounce = 5;
        bounceUp = true;
        showSelector = true;

        // Positions matter: the main-menu FIRE handler acts on selected 0 to 6 in this order.
        mainItems = new String[] {
            "Continue",
            "New Game",
            "Settings",
            "Highscore",
            "Instructions",
            "About",
            "Exit",
        };
        
        settingsItems = new String[] {
            "Vibra",
            "Sound",
            "[ Back ]",
        };
        scoreItems = new String[] {
            "Points",
            "0",
            "[ Back ]",
        };
        helpItems = wrapText("The aim of the game is to shoot with the coloured blocks in the direction of " +
                             "those, which are on the top of the screen, so that at least three blocks of the " +
                             "same colour touch one another with one of their edges. Then the blocks disappear " +
                             "and you get points.\n" +
                             "If you happen to join more than three blocks at one shot, you get more points as well.\n" +
                             "The same thing happens when you shoot the block that holds other blocks (which are below " +
                             "it) not necessarily of the same colour.\nConsequently, those blocks disappear as well and " +
                             "you get extra points.\n" +
                             "You can also get a bonus block if you happen to shoot six or more blocks of the same colour at one shot.\n" +
                             "If you get stuck under the blocks, you fail.\n\n" +
                             "Good Luck!\n\n" +
                             "Navigation:\n" +
                             "Up, down, 7, 9: change of colour\n" +
                             "5: shot\n" +
                             "left, right, 4, 6: moving on the\n" +
                             "sides\n");

        this.aboutItems = wrapText("Game produced by Brightfield Studio\n\n"+
                                   "www.brightfield.example\n\n" +
                                   "All rights reserved\n\n"+
                                   "Authors:\n"+
                                   "Jan Kowalski\n"+
                                   "Anna Nowak");
        // Continue starts disabled, so the first selection is New Game.
        mainEnabled = new boolean[]{
          false, true, true, true, true, true, true
        };
        
        settingsValues = new boolean[]{
            true, true, true
        };
        scoreEnabled = null;
        items = mainItems;
        enabled = mainEnabled;
        selected = mainEnabled[0] ? 0 : 1;
        scrollOffset = 0;
        // Rows that fit in 99 px minus the arrow image, each font height plus 4 px: with a 10 px
        // image and 13 px font, 89 / 17 gives 5, so the 7 main items scroll. Shorter lists are
        // clamped to their length.
        visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
        if (visibleCount > items.length) visibleCount = items.length;

        // 0 when the whole list fits, 2 at the top with more below, 1 at the bottom, 3 in between.
        if (scrollOffset == 0) {
            if (visibleCount == items.length) {
                arrowIndex = 0;
            } else {
                arrowIndex = 2;
            }
        } else if (scrollOffset + visibleCount == items.length) {
            arrowIndex = 1;
        } else {
            arrowIndex = 3;
        }

        // Filled by the game's renderTo in showNotify.
        backBuffer = Image.createImage(128, 128);
    }

    private final void setVibra(boolean value) {
        settingsValues[0] = value;
    }

    private final boolean isVibra() {
        return settingsValues[0];
    }

    private final void setSound(boolean value) {
        settingsValues[1] = value;
    }

    private final boolean isSound() {
        return settingsValues[1];
    }

    private final void setContinueEnabled(boolean value) {
        mainEnabled[0] = value;
        // -1 when disabled; showNotify replaces it right after this call.
        selected = value ? 0 : -1;
    }

    private final void setScore(int points) {
        scoreItems[1] = Integer.toString(points);
    }

    /**
     * dzielenie tekstu na linie dla wygody rysowania
     * @param source
     * @return
     */
    private final String[] wrapText(String source) {
        // Splits text into lines no wider than 99 px. start1 is the line start, end1 the last
        // character the line may keep and start2 the next space. The line grows word by word until
        // the text through the next space is too wide, then ends at the previous space. With every
        // character 10 px wide, "aaaa bbbb cccc" becomes "aaaa " and "bbbb cccc", since "aaaa bbbb
        // " measures 100 px.
        int maxLineWidth = 128 - 29;
        int pos = 0;
        int start1 = 0;
        int end1 = 1;
        int start2 = 1;
        // Start and end offsets stored in pairs, room for 100 lines.
        int[] numbers = new int[200];
        int numbersCount = 0;
        int space = 0;

        while (true) {
            end1 = start2;

            space = source.indexOf(' ', start2 + 1);
            start2 = space;
            // With no further space, or a first word already too wide, the line is cut by
            // characters: pos walks right until the width exceeds the limit and steps back to the
            // last fitting character; past the text end start2 becomes -1 to mark the final piece.
            if (space == -1 ||
                    (menuFont.substringWidth(source, start1, start2 - start1 + 1) > maxLineWidth &&
                     end1 == start1 + 1)
                 ) {

                for (pos = end1; pos < source.length(); pos += 1) {
                    if (menuFont.substringWidth(source, start1, pos - start1 + 1) > maxLineWidth) {
                        break;
                    }
                }
                pos--;
                start2 = pos + 1;
                if (start2 > source.length() - 1) {
                    start2 = -1;
                }
                end1 = pos;
            }
            // Ends the line; a newline before end1 ends it earlier, so "\n\n" yields a row holding
            // only the newline, which shows as a blank line.
            if (start2 == -1 || menuFont.substringWidth(source, start1, start2 - start1 + 1) > maxLineWidth) {
                int nl = source.indexOf('\n', start1);
                if (nl != -1 && nl < end1) {
                    end1 = nl;
                }
                numbers[numbersCount] = start1;
                numbersCount++;
                // The stored end is exclusive, so each line keeps the space or newline that ended
                // it.
                numbers[numbersCount] = end1 + 1;
                numbersCount++;
                start1 = end1 + 1;
                start2 = start1 + 1;
                // Stops once the line reaches the last character of the text.
                if (end1 >= source.length() - 1) {
                    break;
                }
            }
        }

        // Each pair of offsets becomes one substring.
        String[] result = new String[numbersCount / 2];
        start1 = 0;
        int i = 0;
        while (start1 < numbersCount) {
            result[i] = source.substring(numbers[start1], numbers[start1 + 1]);
            start1 += 2;
            i++;
        }

        return result;
    }

    private final void drawItems(Graphics g) {
        g.setFont(menuFont);
        for (int i = 0; i < visibleCount; i += 1) {
            // Rows sit at y 16 plus index times font height plus 4; disabled rows use the light
            // colour.
            if (enabled != null && !enabled[i + scrollOffset]) {
                g.setColor(0xFF9D9DFF);
            } else {
                g.setColor(0xFF000077);
            }
            g.drawString(items[i + scrollOffset], 128 / 2, 16 + i * (menuFont.getHeight() + 4),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    private final void drawSelector(Graphics g) {
        // Markers sit 4 px plus bounce outside the selected text, centred on its row; selected -
        // scrollOffset assumes the selection is inside the window, which updateMenu keeps.
        g.drawImage(selectorImages[0],
                128 / 2 - menuFont.stringWidth(items[selected]) / 2 - 4 - bounce,
                16 + (selected - scrollOffset) * (menuFont.getHeight() + 4) +
                        (menuFont.getHeight() - selectorImages[0].getHeight()) / 2 - 1,
                Graphics.TOP | Graphics.RIGHT);
        g.drawImage(selectorImages[1],
                128 / 2 + menuFont.stringWidth(items[selected]) / 2 + 4 + bounce,
                16 + (selected - scrollOffset) * (menuFont.getHeight() + 4) +
                        (menuFont.getHeight() - selectorImages[1].getHeight()) / 2 - 1,
                Graphics.TOP | Graphics.LEFT);
    }

    private final void drawArrows(Graphics g) {
        // Bottom-centred at y 112, below the rows.
        g.drawImage(arrowImages[arrowIndex], 128 / 2, 112, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private final void drawBackground(Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setColor(0xFF9D9DFF);
        g.drawRect(11, 11, 104, 104);
        g.drawRect(10, 10, 106, 106);
        // The panel's ARGB colour has an alpha below FF, so the snapshot shows through it.
        dg.setARGBColor(0xDDDFDFFF);
        g.fillRect(12, 12, 103, 103);
    }

    protected void paint(Graphics g) {
        // Order matters: snapshot first, then the panel, rows, markers and arrows on top.
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawBackground(g);
        drawItems(g);
        if (showSelector) drawSelector(g);
        drawArrows(g);
    }

    public void run() {
        long start;
        // A thread stops once showNotify has started a newer one.
        while (menuRunning && menuThread == Thread.currentThread()) {
            start = System.currentTimeMillis();
            updateMenu();
            // bounce swings between 0 and 5 and back, one step per frame, a 10-frame cycle: 5, 4 …
            // 0, 1 … 5. Key presses set it to 0 so the markers restart next to the text.
            if (bounce == 0) {
                bounceUp = false;
            } else if (bounce == 5) {
                bounceUp = true;
            }
            if (!bounceUp) {
                bounce = (bounce + 1) % 6;
            } else {
                bounce = (6 + bounce - 1) % 6;
            }
            repaint();
            serviceRepaints();
            start = System.currentTimeMillis() - start;
            try {
                // Pads each frame to about 100 ms, at least 1 ms.
                Thread.sleep(100 - start > 1 ? 100 - start : 1);
            } catch (InterruptedException ex) {
            }
        }
    }
    /**
     * aktualizowanie menu w zaleznosci od wcisnietego przycisku
     */
    private final void updateMenu() {
        // -1 means no key since the last frame; -2 from keys -6 and -7 matches no case, so it only
        // reaches the scroll and arrow updates.
        if (pendingAction != -1) {
            switch (menuState) {
                case -1: // main
                {
                    switch (pendingAction) {
                        case Canvas.FIRE:
                        {
                            switch (selected) {
                                case 0: { // continue
                                    // Up can select the disabled Continue row; FIRE on it does
                                    // nothing.
                                    if(mainEnabled[0]){
                                        midlet.setScreen(midlet.getGame());
                                    }
                                } break;
                                case 1: {
                                    // New Game always starts fresh before switching to the game.
                                    midlet.getGame().resetGame();
                                    midlet.setScreen(midlet.getGame());
                                }break;
                                case 2: {//Settings
                                    menuState = 2;
                                    showSelector = true;
                                    items = settingsItems;
                                    // Toggle values double as enabled flags, so an off setting
                                    // looks disabled.
                                    this.enabled = settingsValues;
                                    selected = 0;
                                    scrollOffset = 0;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                                case 3: {
                                    menuState = 3;
                                    showSelector = true;
                                    items = this.scoreItems;
                                    this.enabled = scoreEnabled;
                                    scrollOffset = 0;
                                    // Opens on Back, the only row FIRE reacts to in this state.
                                    selected = 2;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                                case 4: {
                                    menuState = 4;
                                    // Help and About show text only: no selector, and UP and DOWN
                                    // scroll instead of selecting.
                                    showSelector = false;
                                    items = helpItems;
                                    enabled = null;
                                    selected = 0;
                                    scrollOffset = 0;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                                case 5: {
                                    menuState = 5;
                                    showSelector = false;
                                    items = aboutItems;
                                    enabled = null;
                                    selected = 0;
                                    scrollOffset = 0;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                                case 6: {
                                    try {
                                        midlet.destroyApp(true);
                                    } catch (MIDletStateChangeException ex) {
                                        // nothing, we exit the app
                                    }
                                } break;
                            }
                        } break;
                        case Canvas.UP:
                        {
                            if (selected != 0) {
                                selected--;
                                bounce = 0;
                            }
                        } break;
                        case Canvas.DOWN:
                        {
                            if (selected != items.length -1) {
                                selected++;
                                bounce = 0;
                            }
                        } break;
                    }
                    // Keeps the selection inside the window: with 5 visible rows, moving to index
                    // 5 sets scrollOffset to 1; moving back above the window sets it to the
                    // selection.
                    if (selected < scrollOffset) {
                        scrollOffset = selected;
                    } else if (selected >= scrollOffset + visibleCount) {
                        scrollOffset = selected - visibleCount + 1;
                    }
                } break;
                case 2: // setings
                {
                    switch (pendingAction) {
                        case Canvas.FIRE :
                        {
                            switch (selected) {
                                case 0: {
                                    // Each toggle goes to SoundManager at once.
                                    settingsValues[0] = !settingsValues[0];
                                    SoundManager.setVibrationOn( isVibra() );
                                } break;
                                case 1: {
                                    settingsValues[1] = !settingsValues[1];
                                    SoundManager.setSoundOn( isSound() );
                                } break;
                                case 2: { // back
                                    menuState = -1;
                                    showSelector = true;
                                    this.items = mainItems;
                                    this.enabled = mainEnabled;
                                    // Returning selects the item that opened the submenu, here
                                    // Settings; the other submenus do the same for their items.
                                    selected = 2;
                                    scrollOffset = 0;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                            }
                        } break;
                        case Canvas.UP: {
                            if (selected != 0) {
                                selected--;
                                bounce = 0;
                            }
                        } break;
                        case Canvas.DOWN: {
                            if (selected != items.length -1) {
                                selected++;
                                bounce = 0;
                            }
                        } break;
                    }
                    if (selected < scrollOffset) {
                        scrollOffset = selected;
                    } else if (selected >= scrollOffset + visibleCount) {
                        scrollOffset = selected - visibleCount + 1;
                    }
                } break;
                case 3: // high score
                {
                    // UP and DOWN are ignored here, so the selection stays on Back.
                    switch (pendingAction) {
                        case Canvas.FIRE:
                        {
                            switch (selected) {
                                case 2: { // back
                                    menuState = -1;
                                    showSelector = true;
                                    items = mainItems;
                                    enabled = mainEnabled;
                                    selected = 3;
                                    scrollOffset = 0;
                                    visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                                    if (visibleCount > items.length) visibleCount = items.length;
                                } break;
                            }
                        } break;
                    }
                    if (selected < scrollOffset) {
                        scrollOffset = selected;
                    } else if (selected >= scrollOffset + visibleCount) {
                        scrollOffset = selected - visibleCount + 1;
                    }
                } break;
                case 4: // help
                {
                    switch (pendingAction) {
                        case Canvas.FIRE: {
                            menuState = -1;
                            showSelector = true;
                            items = mainItems;
                            enabled = mainEnabled;
                            selected = 4;
                            scrollOffset = 0;
                            visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                            if (visibleCount > items.length) visibleCount = items.length;
                        } break;
                        case Canvas.DOWN: {
                            // Scrolling stops when the last line reaches the window bottom: 20
                            // lines with 5 visible allow offsets 0 to 15.
                            if (scrollOffset + visibleCount != items.length) {
                                scrollOffset++;
                            }
                        } break;
                        case Canvas.UP: {
                            if (scrollOffset != 0) {
                                scrollOffset--;
                            }
                        } break;
                    }
                } break;
                case 5: // about
                {

                    switch (pendingAction) {
                        case Canvas.FIRE: {
                            menuState = -1;
                            showSelector = true;
                            items = mainItems;
                            enabled = mainEnabled;
                            selected = 5;
                            scrollOffset = 0;
                            visibleCount = (99 - arrowImages[0].getHeight()) / (menuFont.getHeight() + 4);
                            if (visibleCount > items.length) visibleCount = items.length;
                        } break;
                        case Canvas.DOWN: {
                            if (scrollOffset + visibleCount != items.length) {
                                scrollOffset++;
                            }
                        } break;
                        case Canvas.UP: {
                            if (scrollOffset != 0) {
                                scrollOffset--;
                            }
                        } break;
                    }
                } break;
            }
            // Recomputed after every handled key so the image matches the new window.
            if (scrollOffset == 0) {
                if (visibleCount == items.length) {
                    arrowIndex = 0;
                } else {
                    arrowIndex = 2;
                }
            } else if (scrollOffset + visibleCount == items.length) {
                arrowIndex = 1;
            } else {
                arrowIndex = 3;
            }
            pendingAction = -1;
        }
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7:
            // Becomes -2, which no menu state handles; processing happens on the menu thread in
            // updateMenu.
            case -6: pendingAction = -2; break;
            default: pendingAction = getGameAction(keyCode);
        }
    }

    protected void hideNotify() {
        // Each toggle reaches SoundManager at once, so Exit saves it; hiding hands them on again.
        SoundManager.setVibrationOn( isVibra() );
        SoundManager.setSoundOn( isSound() );
        // Clearing both ends the loop at its next check.
        menuRunning = false;
        menuThread = null;
    }

    protected void showNotify() {
        midlet.clearLoadingScreen();
        // settingsValues is refreshed from SoundManager because in settings it also drives the row
        // colours.
        setVibra(SoundManager.isVibrationOn());
        setSound( SoundManager.isSoundOn() );
        
        // Continue is enabled only for an unfinished, active game.
        setContinueEnabled(midlet.getGame().isRunning());
        selected = mainEnabled[0] ? 0 : 1;
        // The window goes back to the top, where the selection now is.
        scrollOffset = 0;
        // At the top, 0 when every row fits and 2 when more lie below.
        arrowIndex = visibleCount == items.length ? 0 : 2;
        // The high score comes from the game canvas, which updates it when its loop exits.
        setScore(midlet.getGame().getHighScore());
        

        // A fresh snapshot of the game becomes the backdrop each time the menu appears.
        midlet.getGame().renderTo(backBuffer);
        menuRunning = true;
        menuThread = new Thread(this);
        menuThread.start();
    }
}
