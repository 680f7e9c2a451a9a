/*
 * Runs the game's start-up screens on one canvas. These are an optional loading bar and logo, then
 * a six-entry menu that opens the option, help and about dialogs, starts the game or quits. A
 * background thread ticks every 100 ms to advance the timed loading and logo stages and to
 * repaint, while keyPressed handles input for the menu and the dialogs. Both paths change screens
 * only through updateModel, which frees the old screen's images and moves gameStatus on, and then
 * initStatus, which loads the new screen's images and lays out its text. The sound setting is
 * saved to the "Config" record store when the canvas is hidden and read back when it is shown.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
    /**
     * Raw key codes compared directly with keyPressed's argument; the digit codes come from
     * Canvas, the negative values are matched as the arrow, fire and left soft key codes the names
     * point to.
     */
    private static final byte NUM_2 = KEY_NUM2;
    private static final byte NUM_5 = KEY_NUM5;
    private static final byte NUM_8 = KEY_NUM8;
    private static final byte UP = -1;
    private static final byte DOWN = -2;
    private static final byte LEFT = -3;
    private static final byte RIGHT = -4;
    private static final byte FIRE = -5;
    private static final byte LSK = -6;

    /**
     * Values of gameStatus; 0 is the start state and also the state left behind when the game
     * screen takes over, and initStatus has no case for it. paint draws the dialog frame for every
     * state from OPTION up, so OPTION and HELP must stay the two highest values.
     */
    private static final byte LOADING = 2;
    private static final byte LOGO = 3;
    private static final byte MENU = 4;
    private static final byte OPTION = 5;
    private static final byte HELP = 6;

    /**
     * Top-left positions of the logo and loading images on the fixed 240 by 320 drawing area.
     */
    private static final byte LOGOX = 56;
    private static final short LOGOY = 104;
    private static final byte LOADX = 92;
    private static final short LOADY = 149;

    /**
     * Top-left of the 70 by 13 window through which one row of the menu image strip shows.
     */
    private static final short MENUCLIPX = 157;
    private static final short MENUCLIPY = 274;

    public MainMIDlet midlet;
    private Thread thread;
    /**
     * Tick counter of the timed stages: run counts it to 10 in LOADING and to 15 in LOGO, about
     * 1.1 s and 1.6 s at 100 ms a tick, and paint turns it into the loading bar length.
     */
    private byte aniStep = 0;
    private byte gameStatus = 0;
    /**
     * Any value above 0 makes the first updateModel go straight to MENU, skipping loading and
     * logo.
     */
    private int skip;
    private boolean needRepainted;
    private boolean isLocked;
    private boolean isPaused;
    // Res var
    private Image logoImage = null;

    private Image bgImage = null;
    private Image menuImage = null;
    /**
     * y at which the menu strip is drawn so that row menuIndex, 13 pixels high, lands in the clip
     * window; menuIndex runs 0 to 5 and is -1 until the menu first opens.
     */
    private int menuImageY;
    private int menuIndex;

    private Image loadingImage = null;
    private Image loading_barImage = null;

    /**
     * Draw positions that slide the option sprite sheet under fixed 21-pixel clip cells; a shift
     * of 21 shows the neighbouring cell, which is how the on and off markers show the sound state.
     */
    private int optionONImageX;
    private int optionOFFImageX;
    private int optionOFFImageY;
    /**
     * y of the next help line in paint; paint moves it down 20 per line and resets it to 14 when
     * done.
     */
    private int dialog_strY;
    /**
     * y offsets that pick which 21-pixel row of the dialog button images shows in the bottom clip
     * windows.
     */
    private int dialog_btImageY;
    private int dialog_ttImageY;


    /**
     * Help or about text built by initStatus, padded so each paragraph starts on a new line of
     * dialog_chars_per_line characters.
     */
    private StringBuffer buf;
    private char[] charArray;
    /**
     * Index of the first character on the top visible line; keys move it a whole line at a time,
     * between 0 and dialog_maxCharIndex, so it stays a multiple of the line length.
     */
    private int initCharIndex;
    private int dialog_maxCharIndex;
    /**
     * Scratch line start used while paint walks down the page; reset to initCharIndex at the end
     * of each paint.
     */
    private int charIndex;
    // insertIndex's value from 0
    private int insertIndex1;
    private int insertIndex2;
    private int insertIndex3;

    /**
     * Sets up the first screen by calling updateModel from state 0, so gameStatus, images and
     * menuIndex are ready before the thread starts and its first tick repaints. The shared dialog
     * images are loaded here if the midlet does not hold them yet.
     */
    public SplashCanvas(MainMIDlet midlet, int skip) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.skip = skip;

        if (midlet.dialog_bgImage == null) {
            midlet.loadDialogImage();
        }

        aniStep = 0;
        // -1 means no entry was picked yet; initStatus turns it into 0 when MENU first opens and
        // keeps any later choice.
        menuIndex = -1;
        updateModel();
        needRepainted = true;
        isLocked = false;
        isPaused = false;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Pauses the tick loop and saves the sound flag as "1" or "0" in the "Config" record that
     * showNotify reads back; the music is stopped only when the midlet's currentCanvas is 0.
     */
    protected void hideNotify() {
        isPaused = true;
        String[] params = new String[] { midlet.gameEff.soundOn?"1":"0"};
        midlet.gameEff.saveRMS(params, 1, "Config");
        if (midlet.currentCanvas == 0) {
            midlet.gameEff.stop();
            midlet.gameEff.setInfinitySound(-1);
        }
    }

    /**
     * Loads and lays out the screen that gameStatus now names; updateModel calls it after freeing
     * the old screen. Image load failures are swallowed, which leaves the field null.
     */
    private void initStatus() {
        switch (gameStatus) {
            case LOADING :
                try {
                    if (loadingImage == null) {
                        loadingImage = Image.createImage("/res/loading.png");
                    }
                    if (loading_barImage == null) {
                        loading_barImage = Image.createImage("/res/loading_bar.png");
                    }
                }catch(Exception e) {
                }
                break;
            case LOGO :
                loadingImage = null;
                loading_barImage = null;
                try {
                    if (logoImage == null) {
                        logoImage = Image.createImage("/res/logo.png");
                    }
                }catch(Exception e) {}
                break;
            case MENU :
                // Runs on every entry to MENU, including the return from the option and help
                // dialogs.
                this.midlet.gameEff.setInfinitySound(0);
                this.midlet.gameEff.playSound(0);
                logoImage = null;
                try {
                    if (bgImage == null) {
                        bgImage = Image.createImage("/res/bg_splash.png");
                    }
                    if (menuImage == null) {
                        menuImage = Image.createImage("/res/lang_menu.png");
                    }
                }catch(Exception e) {}

                // Example: returning from help with menuIndex 2 gives menuImageY 274 - 26 = 248,
                // so rows 26 to 38 of the strip fill the clip.
                menuIndex = menuIndex < 0 ? 0 : menuIndex;
                menuImageY = MENUCLIPY - menuIndex * 13;
                break;
            case OPTION :
                if (this.midlet.dialog_bgImage == null) this.midlet.loadDialogImage();
                // With sound on, the ON marker is drawn at 77, which shows the sheet's first cell
                // in its clip at 77, and the OFF marker at 115, which shows the second cell in the
                // clip at 136; with sound off both are swapped.
                optionONImageX = this.midlet.gameEff.soundOn?77:77 - 21;
                optionOFFImageX = this.midlet.gameEff.soundOn?136 - 21:136;
                // 121 puts sheet rows 21 to 41 in the OFF clip that starts at y 142, while the ON
                // marker, drawn at 142, shows rows 0 to 20.
                optionOFFImageY = 142 - 21;
                dialog_btImageY = 320 - 21;
                dialog_ttImageY = 320 - 21;
                break;
            case HELP :
                if (this.midlet.dialog_bgImage == null) this.midlet.loadDialogImage();
                if (buf == null) buf = new StringBuffer();
                charIndex = 0;
                initCharIndex = charIndex;
                // Clears text left from an earlier visit, since buf is kept between visits to help
                // and about.
                buf.delete(0, buf.length());
                byte index;
                switch (menuIndex) {
                    case 2 :// help
                        // bufL follows buf's length including padding, so each recorded insert
                        // index is the line-aligned start of its string.
                        int bufL = 0;
                        for (index = 8; index <= 11; index++) {
                            // reset insertIndex's
                            switch (index) {
                                case 9 :insertIndex1 = bufL;break;
                                case 10 :insertIndex2 = bufL;break;
                                case 11 :insertIndex3 = bufL;break;
                            }
                            buf.append(this.midlet.gameEff.getString(index));
                            bufL += this.midlet.gameEff.getString(index).length();
                            // pad the last line with ideographic spaces
                            int space = this.midlet.dialog_chars_per_line - bufL % this.midlet.dialog_chars_per_line;
                            // Example with 12 characters per line: bufL 27 leaves 27 % 12 = 3, so
                            // 9 spaces bring it to 36; bufL 24 gives 12, which becomes 0, so no
                            // blank line is added.
                            space = space == this.midlet.dialog_chars_per_line ? 0 : space;
                            bufL += space;
                            while (space > 0) {
                                buf.append('　');
                                space--;
                            }
                        }
                        charArray = buf.toString().toCharArray();
                        dialog_ttImageY = 320 - 105;
                        // When the text is longer than one page of dialog_chars_per_line times
                        // dialog_lines_per_page, the limit is the line-aligned length less
                        // lines_per_page - 2 lines; otherwise it is 0 and DOWN does nothing.
                        // Example: 10 per line, 8 lines, 130 characters gives 130 - 0 - 60 = 70.
                        dialog_maxCharIndex = (charArray.length > this.midlet.dialog_chars_per_line * this.midlet.dialog_lines_per_page)?charArray.length - charArray.length % this.midlet.dialog_chars_per_line - this.midlet.dialog_chars_per_line * (this.midlet.dialog_lines_per_page - 2):0;
                        break;
                    case 4 :// about
                        // About text: strings 1 to 7, each starting on a fresh line.
                        for (index = 1; index <= 7; index++) {
                            buf.append(this.midlet.gameEff.getString(index));
                            int space = this.midlet.dialog_chars_per_line - buf.length() % this.midlet.dialog_chars_per_line;
                            space = space == this.midlet.dialog_chars_per_line ? 0 : space;
                            while (space > 0) {
                                buf.append('　');
                                space--;
                            }

                        }
                        int space = this.midlet.dialog_chars_per_line - buf.length() % this.midlet.dialog_chars_per_line;
                        space = space == this.midlet.dialog_chars_per_line ? 0 : space;
                        while (space > 0) {
                            buf.append('　');
                            space--;
                        }
                        // String 13 heads the list built below.
                        buf.append(this.midlet.gameEff.getString(13));
                        space = this.midlet.dialog_chars_per_line - buf.length() % this.midlet.dialog_chars_per_line;
                        space = space == this.midlet.dialog_chars_per_line ? 0 : space;
                        while (space > 0) {
                            buf.append('　');
                            space--;
                        }
                        // Nine lines, each pairing string i with string i - 13 (111 with 98, up to
                        // 119 with 106), joined by a full-width colon and padded to the end of the
                        // line.
                        for (index = 111; index < 120; index++) {
                            buf.append(this.midlet.gameEff.getString(index)).append('：').append(this.midlet.gameEff.getString(index - 13));
                            space = this.midlet.dialog_chars_per_line - buf.length() % this.midlet.dialog_chars_per_line;
                            space = space == this.midlet.dialog_chars_per_line ? 0 : space;
                            while (space >0 ) {
                                buf.append('　');
                                space--;
                            }
                        }
                        charArray = buf.toString().toCharArray();
                        dialog_ttImageY = 320 - 42;
                        // Unlike help, there is no page check here. With the same 10 by 8 layout,
                        // 130 characters give 130 - 70 = 60, and text shorter than 7 lines gives a
                        // negative limit, so DOWN never scrolls.
                        dialog_maxCharIndex = charArray.length - charArray.length % this.midlet.dialog_chars_per_line - this.midlet.dialog_chars_per_line * (this.midlet.dialog_lines_per_page - 1);
                        break;
                }
                // Text starts 14 pixels down, at the top of the text clip that paint uses.
                dialog_strY = 14;
                dialog_btImageY = 320 - 42;
                break;
        }
    }

    /**
     * Handles keys in MENU, OPTION and HELP only; the timed LOADING and LOGO states ignore them.
     * Screen changes go through updateModel, while moves within a screen only change positions
     * that the next tick's repaint shows.
     */
    public void keyPressed(int keyCode) {
        if (isLocked) return;
        switch (gameStatus) {
            case MENU :
                switch (keyCode) {
                    case UP :
                        // The six entries wrap: UP from 0 goes to 5, and DOWN from 5 goes to 0.
                        menuIndex = menuIndex > 0 ? menuIndex - 1 : 5;
                        break;
                    case NUM_5 :
                    case FIRE :
                        updateModel();
                        break;
                    case DOWN :
                        menuIndex = menuIndex < 5 ? menuIndex + 1 : 0;
                        break;
                }
                // Recomputed after any key, including a selection that has just left the menu.
                menuImageY = MENUCLIPY - menuIndex * 13;
                break;
            case OPTION :
                switch (keyCode) {
                    case RIGHT :
                    case LEFT :
                        // Swaps both markers between their two x positions in step with the sound
                        // flag, and starts or stops the music at once.
                        optionONImageX = optionONImageX == 77?77 - 21:77;
                        optionOFFImageX = optionOFFImageX == 136?136 - 21:136;
                        this.midlet.gameEff.soundOn = !this.midlet.gameEff.soundOn;
                        if (this.midlet.gameEff.soundOn) {
                            this.midlet.gameEff.setInfinitySound(0);
                            this.midlet.gameEff.playSound(0);
                        } else {
                            this.midlet.gameEff.stop();
                            this.midlet.gameEff.setInfinitySound(-1);
                        }
                        break;
                    case LSK :
                        updateModel();
                        break;
                }
                break;
            case HELP :
                switch (keyCode) {
                    case NUM_2 :
                    case UP :
                        // With the > 0 and < dialog_maxCharIndex guards, one full-line step keeps
                        // initCharIndex line-aligned and between 0 and the limit.
                        if(initCharIndex > 0) initCharIndex -= this.midlet.dialog_chars_per_line;
                        break;
                    case DOWN :
                    case NUM_8 :
                        if(initCharIndex < dialog_maxCharIndex) initCharIndex += this.midlet.dialog_chars_per_line;
                        break;
                    case LSK :
                    case FIRE:
                        updateModel();
                        break;
                }
                break;
        }
    }

    /**
     * Draws the screen for gameStatus on a fixed 240 by 320 area, with setClip windowing each
     * image strip. For OPTION and HELP, the shared dialog background and the two bottom button
     * strips are drawn first.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (gameStatus >= OPTION) {
            g.drawImage(this.midlet.dialog_bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Each setClip replaces the previous clip, so a state that draws outside these windows
            // must reset it, as OPTION does before its text.
            g.setClip(0, 320 - 21, 31, 21);
            g.drawImage(this.midlet.dialog_btImage, 0, dialog_btImageY, Graphics.TOP | Graphics.LEFT);
            g.setClip(97, 320 - 21, 51, 21);
            g.drawImage(this.midlet.dialog_ttImage, 97, dialog_ttImageY, Graphics.TOP | Graphics.LEFT);
        }
        switch (gameStatus) {
            case LOADING :
                g.drawImage(loadingImage, LOADX, LOADY, Graphics.TOP | Graphics.LEFT);
                g.setClip(95, 175, 50, 4);
                // The bar image is drawn once per pixel column, so the bar grows 5 pixels a tick:
                // at aniStep 6, draws start at x 95 through 124, and at aniStep 10 the 50-pixel
                // clip is filled.
                for (int i = 0; i < aniStep * 5; i++)
                    g.drawImage(loading_barImage, 95 + i, 175, Graphics.TOP | Graphics.LEFT);
                break;
            case LOGO :
                g.setColor(0x222222);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(logoImage, LOGOX, LOGOY, Graphics.TOP | Graphics.LEFT);
                break;
            case MENU :
                g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setClip(MENUCLIPX, MENUCLIPY, 70, 13);
                g.drawImage(menuImage, MENUCLIPX, menuImageY, Graphics.TOP | Graphics.LEFT);
                break;
            case OPTION :
                g.setClip(77, 142, 21, 21);
                g.drawImage(this.midlet.optionImage, optionONImageX, 142, Graphics.TOP | Graphics.LEFT);
                g.setClip(136, 142, 21, 21);
                g.drawImage(this.midlet.optionImage, optionOFFImageX, optionOFFImageY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                g.setColor(0xE0E000);
                g.drawString(this.midlet.gameEff.getString(0), this.midlet.opt_strX, 104, Graphics.TOP | Graphics.LEFT);
                break;
            case HELP :
                g.setColor(0xffffff);
                g.setClip(19, 14, 240, this.midlet.dialog_clipH);
                // Draws lines from charIndex while the next line's y is inside the clip of height
                // dialog_clipH; len shrinks for the final partial line, and it turns negative past
                // the end, which stops the loop.
                while (dialog_strY < 14 + this.midlet.dialog_clipH) {
                    int len = charIndex + this.midlet.dialog_chars_per_line > charArray.length?charArray.length - charIndex:this.midlet.dialog_chars_per_line;
                    if (len < 0) break;
                    g.drawChars(charArray, charIndex, len, 19, dialog_strY, Graphics.TOP | Graphics.LEFT);
                    dialog_strY += 20;
                    // In help text, each line that starts at one of the three insert indexes is
                    // followed by one extra line of fixed or stored text, which pushes the rest
                    // down another 20 pixels.
                    if (menuIndex == 2) {
                        if (charIndex == insertIndex1) {
                            g.drawString("000-0-0000-0000", 19, dialog_strY, Graphics.TOP | Graphics.LEFT);
                            dialog_strY += 20;
                        }
                        if (charIndex == insertIndex2) {
                            g.drawString(this.midlet.gameEff.getString(124), 19, dialog_strY, Graphics.TOP | Graphics.LEFT);
                            dialog_strY += 20;
                        }
                        if (charIndex == insertIndex3) {
                            g.drawString(this.midlet.gameEff.getString(125), 19, dialog_strY, Graphics.TOP | Graphics.LEFT);
                            dialog_strY += 20;
                        }
                    }
                    charIndex += this.midlet.dialog_chars_per_line;
                }
                // Resets the scratch position so the next paint starts again at the scrolled top
                // line.
                dialog_strY = 14;
                charIndex = initCharIndex;
                break;
        }
    }

    /**
     * Ticks every 100 ms until thread no longer refers to the running thread, which updateModel
     * causes when the game starts. While not paused, it counts aniStep through LOADING and LOGO
     * and moves on through updateModel when a count ends, then repaints and waits for the paint
     * with serviceRepaints. Any exception, including an interrupted sleep, is swallowed and the
     * loop goes on.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == thread) {
            try {
                Thread.sleep(100L);
                if (!isPaused) {
                    switch (gameStatus) {
                        case LOADING :
                            if (aniStep == 10) {
                                aniStep = 0;
                                updateModel();
                            } else {
                                aniStep++;
                            }
                            break;
                        case LOGO :
                            if (aniStep == 15) {
                                aniStep = 0;
                                updateModel();
                            } else {
                                aniStep++;
                            }
                            break;
                    }
                    if (needRepainted) {
                        repaint();
                        serviceRepaints();
                    }
                }

            }catch(Exception e) {}
        }
    }

    /**
     * Resumes ticking and reads the sound flag back from "Config" when the record exists; if sound
     * is on, the track in soundIndex is set up and played again.
     */
    protected void showNotify() {
        isPaused = false;
        String[] params = midlet.gameEff.loadRMS("Config", 3);
        if (params != null) midlet.gameEff.soundOn = params[0].equals("1");
        if (midlet.gameEff.soundOn) {
            midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
            midlet.gameEff.playSound(midlet.gameEff.soundIndex);
        }
    }

    /**
     * Leaves the current screen: frees its images, picks the next gameStatus, runs System.gc and
     * then initStatus for the new screen. The order is LOADING, LOGO, MENU unless skip jumps
     * straight to MENU; from MENU, menuIndex picks game, option, help, about or quit, and OPTION
     * and HELP return to MENU.
     */
    private void updateModel() {
        switch (gameStatus) {
            case 0 :
                gameStatus = skip > 0 ? MENU : LOADING;
                break;
            case SplashCanvas.LOADING :
                loadingImage = null;
                loading_barImage = null;
                gameStatus = LOGO;
                break;
            case SplashCanvas.LOGO :
                logoImage = null;
                gameStatus = MENU;
                break;
            case SplashCanvas.MENU :
                bgImage = null;
                menuImage = null;
                switch (menuIndex) {
                    case 0 :// newgame
                        // Clearing thread ends run's loop at its next check, and gameStatus 0
                        // makes the following initStatus do nothing.
                        thread = null;
                        // The game screen takes over: no state of this screen is loaded again.
                        gameStatus = 0;
                        this.midlet.showGame(0);
                        System.gc();
                        initStatus();
                        return;
                    case 1 :// continue
                        thread = null;
                        gameStatus = 0;
                        // Same as a new game, except that showGame gets 1.
                        this.midlet.showGame(1);
                        System.gc();
                        initStatus();
                        return;
                    case 3 :// option
                        gameStatus = OPTION;
                        System.gc();
                        initStatus();
                        return;
                    case 5 :// quit
                        logoImage = null;
                        buf = null;
                        charArray = null;
                        this.midlet.gameEff.stop();
                        this.midlet.gameEff.setInfinitySound(-1);
                        // Quits without calling initStatus, after releasing the text and stopping
                        // the music.
                        MainMIDlet.quitApp();
                        return;
                    // menuIndex 2 and 4 both open HELP; initStatus then picks help or about text
                    // from menuIndex.
                    default :// help, about
                        gameStatus = HELP;
                        System.gc();
                        initStatus();
                        return;
                }
            case SplashCanvas.OPTION :
                // The shared dialog images are dropped on leaving; initStatus calls
                // loadDialogImage when a dialog opens and dialog_bgImage is null.
                this.midlet.dialog_bgImage = null;
                this.midlet.dialog_btImage = null;
                this.midlet.dialog_ttImage = null;
                this.midlet.optionImage = null;
                gameStatus = MENU;
                break;
            case SplashCanvas.HELP :
                this.midlet.dialog_bgImage = null;
                this.midlet.dialog_btImage = null;
                this.midlet.dialog_ttImage = null;
                this.midlet.optionImage = null;
                gameStatus = MENU;
                break;
        }
        System.gc();
        initStatus();
    }
}
