/*
 * Runs a MIDlet's front-end screens (loading, menu, sound, help) as a small state machine. The
 * constructor picks the first screen through advance, and a worker thread wakes every 100 ms to
 * time the loading screen and repaint. Key presses move the menu choice, toggle sound or scroll
 * help, and call advance to leave a screen. advance frees the images of the screen being left,
 * sets the next state and calls loadStateResources, which loads images and sets the layout fields
 * that paint reads. The worker loop ends once thread is set to null, which happens when a game is
 * started from the menu.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * menu front end that steps through the loading, logo, menu, sound and help screens, with a worker
 * thread repainting every 100 ms until a game starts
 */
public class MenuCanvas extends Canvas implements Runnable {
    /**
     * value 1 is unused; paint relies on SOUND and HELP being the highest values, since state >=
     * STATE_SOUND_MENU draws their shared dialog_bgImage and panels
     */
    public static final byte STATE_SPLASH = 0;
    public static final byte STATE_LOADING = 2;
    public static final byte STATE_LOGO = 3;
    public static final byte STATE_MENU = 4;
    public static final byte STATE_SOUND_MENU = 5;
    public static final byte STATE_HELP_MENU = 6;
    /**
     * A positive value makes the first advance go straight to the menu; zero or below shows the
     * loading screen first.
     */
    private int startMode;
    public MainMIDlet midlet;
    private byte state = STATE_SPLASH;
    /**
     * Counts 100 ms worker ticks on the timed screens and also sets the loading bar width, which
     * is animTick * 5 pixels.
     */
    private byte animTick = 0;
    /**
     * run keeps looping only while this field still refers to the running thread, so setting it to
     * null ends the loop after the current tick.
     */
    private Thread thread;
    /**
     * Set true in the constructor and checked by the worker before each repaint.
     */
    private boolean running;
    private boolean started;
    /**
     * Set by hideNotify and cleared by the next key press; while set, the worker neither advances
     * nor repaints and paint draws only a short message.
     */
    private boolean hidden;
    private char[] textChars;
    private StringBuffer textBuffer;

    /**
     * Each image is loaded when its screen is entered and nulled when that screen is left, so only
     * the current screen's images stay referenced.
     */
    private Image background = null, menuImage = null, loadingImage = null, loadingBar = null;
    /**
     * menuY is the y of the menu strip image; leftPanelY, rightPanelY, leftButtonX, rightButtonX
     * and buttonY pick 21-pixel frames out of the shared panel and option images.
     */
    private int selectedIndex, menuY, leftButtonX, rightButtonX, buttonY, leftPanelY, rightPanelY, lineSpacing, textOffset, scrollOffset, maxScroll;
    private int firstEntryOffset, secondEntryOffset, thirdEntryOffset;
    private Image logo = null;

    private int screenWidth, screenHeight, helpPage;


    public MenuCanvas(MainMIDlet midlet, int startMode) {
        // Full-screen mode is set before getWidth and getHeight so they report the full-screen
        // size.
        this.setFullScreenMode(true);
        this.midlet = midlet;

        this.startMode = startMode;

        // dialog_bgImage serves as the marker for the midlet's shared images, which the sound and help
        // screens drop when they are left
        if (midlet.dialog_bgImage == null) {
            midlet.loadDialogImage();
        }

        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        helpPage = 0;
        animTick = 0;
        // -1 means no choice yet; the menu clamps it to 0 on its first load
        selectedIndex = -1;
        // The first screen and its images are prepared before the worker starts, so the first
        // repaint already has something to draw.
        advance();

        running = true;
        started = false;
        hidden = false;

        // The thread starts last, after every field it reads has been set.
        thread = new Thread(this);
        thread.start();
    }


    /**
     * Leaves the current state, nulls the images only that state used, picks the next state, then
     * runs System.gc and loadStateResources; the menu cases call these themselves and return
     * early.
     */
    private void advance() {
        switch (state) {
            case STATE_SPLASH:
                // For example, startMode 1 skips loading and opens the menu at once, while
                // startMode 0 shows the loading bar first.
                state = (startMode > 0) ? STATE_MENU : STATE_LOADING;
                break;
            case STATE_LOADING:
                // The loading screen is never entered again, so its images can be released.
                loadingImage = null;
                loadingBar = null;
                state = STATE_MENU;
                break;
            case STATE_LOGO:
                logo = null;
                state = STATE_MENU;
                break;
            case STATE_MENU:
                background = null;
                menuImage = null;
                // Choices 0 and 1 start the game with that mode, 3 opens the sound screen and 5
                // quits; every other value, which the menu limits to 2 and 4, opens the help
                // screen with text chosen by the index.
                switch (selectedIndex) {
                    case 0:
                        // Clearing thread ends the worker loop, so nothing here repaints after the
                        // game screen is shown.
                        thread = null;
                        // The game screen takes over: no state of this screen is loaded again.
                        state = STATE_SPLASH;
                        midlet.showGame(0);
                        System.gc();
                        loadStateResources();
                        return;
                    case 1:
                        thread = null;
                        state = STATE_SPLASH;
                        midlet.showGame(1);
                        System.gc();
                        loadStateResources();
                        return;
                    case 3:
                        state = STATE_SOUND_MENU;
                        System.gc();
                        loadStateResources();
                        return;
                    case 5:
                        // Before quitting, the help text buffers are dropped and looped sound is
                        // cleared with -1 after stop.
                        logo = null;
                        textBuffer = null;
                        textChars = null;
                        midlet.gameEff.stop();
                        midlet.gameEff.setInfinitySound(-1);
                        MainMIDlet.quitApp();
                        return;
                    // Covers choices 2 and 4; loadStateResources builds different help text for
                    // each.
                    default:
                        state = STATE_HELP_MENU;
                        System.gc();
                        loadStateResources();
                        return;
                }
            case STATE_SOUND_MENU:
                // these midlet images are shared by the sound and help screens and are reloaded
                // through loadDialogImage on the next entry
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = midlet.dialog_ttImage = midlet.optionImage = null;
                state = STATE_MENU;
                break;
            case STATE_HELP_MENU:
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = midlet.dialog_ttImage = midlet.optionImage = null;
                state = STATE_MENU;
                break;
        }
        // Collecting garbage after the old images are dropped lets their memory be reclaimed
        // before the next screen's images are created.
        System.gc();
        loadStateResources();
    }

    /**
     * Loads images and sets layout values for the state just entered. An image is loaded only
     * while its field is null. A failed load is caught silently and leaves the field null.
     */
    private void loadStateResources() {
        switch (state) {
            case STATE_LOADING:
                try {
                    if (loadingImage == null) {
                        loadingImage = Image.createImage("/res/loading.png");
                    }
                    if (loadingBar == null) {
                        loadingBar = Image.createImage("/res/loading_bar.png");
                    }
                } catch (Exception e) {
                }
                break;
            case STATE_LOGO:
                loadingImage = null;
                loadingBar = null;
                try {
                    if (logo == null) {
                        // no logo image is loaded for this state
                    }
                } catch (Exception e) {
                }
                break;
            case STATE_MENU:
                // Looping sound 0 is requested on every menu entry, including returns from the
                // sound and help screens.
                midlet.gameEff.setInfinitySound(0);
                midlet.gameEff.playSound(0);
                logo = null;
                try {
                    if (background == null) {
                        background = Image.createImage("/res/bg_splash.png");
                    }
                    if (menuImage == null) {
                        menuImage = Image.createImage("/res/lang_menu.png");
                    }
                } catch (Exception e) {
                }
                // The menu strip image stacks entries 13 pixels apart; shifting it up by
                // selectedIndex * 13 brings the chosen entry into the 13-pixel clip at y 167, so
                // index 3 gives menuY 167 - 39 = 128.
                selectedIndex = (selectedIndex < 0) ? 0 : selectedIndex;
                menuY = 167 - (selectedIndex * 13);
                break;
            case STATE_HELP_MENU:
                if (midlet.dialog_bgImage == null) {
                    midlet.loadDialogImage();
                }

                // The buffer is kept between visits and emptied below, so reopening help does not
                // allocate a new one.
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                // both offsets count characters into textChars and move by dialog_chars_per_line, one line
                // at a time
                scrollOffset = textOffset = helpPage = 0;
                textBuffer.delete(0, textBuffer.length());
                // Choice 2 builds its text from gameEff strings 8 to 11 and records where each
                // entry after the first begins; choice 4 uses strings 1 to 7.
                switch (selectedIndex) {
                    case 2:
                        byte i;
                        int lineBeginOffset = 0;
                        // Each offset is recorded before its string is appended, so
                        // firstEntryOffset, secondEntryOffset and thirdEntryOffset mark where
                        // strings 9, 10 and 11 start in textChars.
                        for (i = 8; i <= 11; ++i) {
                            switch (i) {
                                case 9:
                                    firstEntryOffset = lineBeginOffset;
                                    break;
                                case 10:
                                    secondEntryOffset = lineBeginOffset;
                                    break;
                                case 11:
                                    thirdEntryOffset = lineBeginOffset;
                                    break;
                            }

                            textBuffer.append(midlet.gameEff.getString(i));
                            // pads to the next line boundary; with dialog_chars_per_line 10, a 13-char
                            // entry at offset 0 gives 10 - 3 = 7 pad chars, so the next entry
                            // starts at 20; an exact fit gives 10, reset to 0
                            int padCount = midlet.dialog_chars_per_line - ((lineBeginOffset + midlet.gameEff.getString(i).length()) % midlet.dialog_chars_per_line);
                            if (padCount == midlet.dialog_chars_per_line) {
                                padCount = 0;
                            }

                            lineBeginOffset += midlet.gameEff.getString(i).length() + padCount;
                            // pad each entry to a full line with ideographic spaces
                            while (padCount > 0) {
                                textBuffer.append((char) 12288);
                                --padCount;
                            }
                        }
                        textChars = textBuffer.toString().toCharArray();
                        // The right panel is clipped to y 187 to 208, so drawing it at y 103 shows
                        // rows 84 to 104 of its image, the fifth 21-pixel frame; 166 shows the
                        // second frame and 187 the first.
                        rightPanelY = 208 - 105;
                        // padding makes the length a multiple of dialog_chars_per_line, so the remainder
                        // term is 0; with dialog_chars_per_line 10, dialog_lines_per_page 8 and 100 chars, maxScroll
                        // = 100 - 60 = 40, four line steps; text that fits one page cannot scroll
                        maxScroll = (textChars.length > (midlet.dialog_chars_per_line * midlet.dialog_lines_per_page)) ? (textChars.length - (textChars.length % midlet.dialog_chars_per_line) - (midlet.dialog_chars_per_line * (midlet.dialog_lines_per_page - 2))) : 0;
                        break;
                    case 4:
                        for (i = 1; i <= 7; ++i) {
                            textBuffer.append(midlet.gameEff.getString(i));
                            // The padding is taken from the whole buffer length here rather than a
                            // tracked offset; since each earlier entry was padded to a full line,
                            // the result is the same.
                            int padCount = midlet.dialog_chars_per_line - (textBuffer.length() % midlet.dialog_chars_per_line);
                            if (padCount == midlet.dialog_chars_per_line) {
                                padCount = 0;
                            }

                            while (padCount > 0) {
                                textBuffer.append((char) 12288);
                                --padCount;
                            }
                        }
                        textChars = textBuffer.toString().toCharArray();
                        rightPanelY = 208 - 42;
                        // with text shorter than dialog_lines_per_page - 1 lines this is negative, and
                        // since scrollOffset starts at 0 the down key then never scrolls
                        maxScroll = textChars.length - (textChars.length % midlet.dialog_chars_per_line) - (midlet.dialog_chars_per_line * (midlet.dialog_lines_per_page - 1));
                        break;
                }
                lineSpacing = 14;
                // A y of 166 shows the second 21-pixel frame of the left panel image inside its
                // clip at y 187.
                leftPanelY = 208 - 42;
                break;
            case STATE_SOUND_MENU:
                if (midlet.dialog_bgImage == null) {
                    midlet.loadDialogImage();
                }
                // The option image is clipped to 21-pixel squares, so drawing it at x 48 shows its
                // left 21 columns and at x 27 its next 21 columns; the left button shows the first
                // frame while sound is on and the right button the second.
                leftButtonX = (midlet.gameEff.soundOn) ? 48 : 48 - 21;
                rightButtonX = (midlet.gameEff.soundOn) ? 107 - 21 : 107;
                // The right button is drawn at y 64 inside a clip at y 85, which shows rows 21 to
                // 41 of the option image, while the left button drawn at y 85 shows rows 0 to 20.
                buttonY = 85 - 21;
                // Both bottom panels sit at y 187, showing the first frame of each panel image.
                leftPanelY = 208 - 21;
                rightPanelY = 208 - 21;
                break;
        }
    }

    /**
     * Menu keys move the choice or call advance, sound keys toggle the music, and help keys scroll
     * or leave; codes not listed for the current state are ignored.
     */
    public void keyPressed(int keyCode) {
        // the first key after the canvas is shown again only wakes it and, if music is on, resumes
        // play at soundIndex; the key itself is not acted on
        if (hidden) {
            hidden = false;
            if (midlet.gameEff.soundOn) {
                midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
                midlet.gameEff.playSound(midlet.gameEff.soundIndex);
            }
            return;
        }
        switch (state) {
            case STATE_MENU:
                switch (keyCode) {
                    case -5: // select
                        advance();
                        break;
                    case -2: // down
                        // The six choices wrap, so down from 5 gives 0 and up from 0 gives 5.
                        selectedIndex = (selectedIndex < 5) ? (selectedIndex + 1) : 0;
                        break;
                    case -1: // up
                        selectedIndex = (selectedIndex > 0) ? (selectedIndex - 1) : 5;
                        break;
                    case KEY_NUM5:
                        advance();
                        break;
                }
                // Recomputed after every menu key so the strip follows the new choice, even when
                // advance has just left the menu.
                menuY = 167 - (selectedIndex * 13);
                break;
            case STATE_SOUND_MENU:
                switch (keyCode) {
                    // -6 returns to the menu, and -4 and -3 both toggle the sound.
                    case -6:
                        advance();
                        break;
                    case -4:
                        // button positions and soundOn flip together; the positions were set
                        // from soundOn on entry, so they stay in step
                        leftButtonX = (leftButtonX == 48) ? (48 - 21) : 48;
                        rightButtonX = (rightButtonX == 107) ? (107 - 21) : 107;
                        midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
                        if (midlet.gameEff.soundOn) {
                            midlet.gameEff.setInfinitySound(0);
                            midlet.gameEff.playSound(0);
                        } else {
                            midlet.gameEff.stop();
                            midlet.gameEff.setInfinitySound(-1);
                        }
                        break;
                    case -3:
                        // Same toggle as the -4 key.
                        leftButtonX = (leftButtonX == 48) ? (48 - 21) : 48;
                        rightButtonX = (rightButtonX == 107) ? (107 - 21) : 107;
                        midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
                        if (midlet.gameEff.soundOn) {
                            midlet.gameEff.setInfinitySound(0);
                            midlet.gameEff.playSound(0);
                        } else {
                            midlet.gameEff.stop();
                            midlet.gameEff.setInfinitySound(-1);
                        }
                        break;
                }
                break;
            case STATE_HELP_MENU:
                switch (keyCode) {
                    // -6 and -5 both call advance, which returns from help to the menu.
                    case -6:
                        advance();
                        break;
                    case -5:
                        advance();
                        break;
                    case -2: // down
                        // Moves one line of dialog_chars_per_line characters while below
                        // maxScroll; a negative maxScroll never lets this run.
                        if (scrollOffset < maxScroll) {
                            scrollOffset += midlet.dialog_chars_per_line;
                        }
                        // For choice 4 the down key also turns to the next fixed page, held to the
                        // range 0 to 3; other choices keep page 0.
                        if (selectedIndex == 4) {
                            ++helpPage;
                            if (helpPage > 3) helpPage = 3;
                        } else {
                            helpPage = 0;
                        }
                        break;
                    case KEY_NUM8:
                        if (scrollOffset < maxScroll) {
                            scrollOffset += midlet.dialog_chars_per_line;
                        }
                        if (selectedIndex == 4) {
                            ++helpPage;
                            if (helpPage > 3) helpPage = 3;
                        } else {
                            helpPage = 0;
                        }
                        break;
                    case -1: // up
                        // Scrolling back stops at offset 0, and the page for choice 4 cannot drop
                        // below 0.
                        if (scrollOffset > 0) {
                            scrollOffset -= midlet.dialog_chars_per_line;
                        }
                        if (selectedIndex == 4) {
                            --helpPage;
                            if (helpPage < 0) helpPage = 0;
                        } else {
                            helpPage = 0;
                        }
                        break;
                    case KEY_NUM2:
                        if (scrollOffset > 0) {
                            scrollOffset -= midlet.dialog_chars_per_line;
                        }
                        if (selectedIndex == 4) {
                            --helpPage;
                            if (helpPage < 0) helpPage = 0;
                        } else {
                            helpPage = 0;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Called when the canvas leaves the screen; hidden makes the worker stop advancing and
     * repainting until a key wakes it.
     */
    protected void hideNotify() {
        hidden = true;
        // music is stopped only when midlet.currentCanvas is 0
        if (midlet.currentCanvas == 0) {
            midlet.gameEff.stop();
            midlet.gameEff.setInfinitySound(-1);
        }
    }

    /**
     * Worker loop: each pass sleeps, advances the timed screens unless hidden, then repaints.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        while (thisThread == thread) {
            try {
                // Each pass sleeps 100 ms, which sets the animation tick rate.
                thisThread.sleep(100);
                if (!hidden) {
                    switch (state) {
                        case STATE_LOADING:
                            // animTick climbs from 0 to 10 over ten ticks, filling the 50-pixel
                            // bar, and the eleventh tick advances, so loading lasts about 1.1
                            // seconds.
                            if (animTick == 10) {
                                animTick = 0;
                                advance();
                            } else {
                                ++animTick;
                            }
                            break;
                        case STATE_LOGO:
                            if (animTick == 15) {
                                animTick = 0;
                                advance();
                            } else {
                                ++animTick;
                            }
                            break;
                    }
                    if (running) {
                        repaint();
                        // serviceRepaints makes the paint finish within this tick before the next
                        // sleep.
                        serviceRepaints();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws at fixed coordinates for a 176 by 208 screen, clearing it to black first.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);

        if (hidden) {
            g.setColor(0xFFFFFF);
            g.drawString("\u7b34\u680f\u65e2\u6c28", 88, 104, g.HCENTER | g.TOP);
            return;
        }

        // the sound and help screens share the dialog_bgImage and two bottom panels, each panel clipped
        // to a 21-pixel-high window at y 187
        if (state >= STATE_SOUND_MENU) {
            // The clip set for the right panel is still active when the switch below runs; the
            // sound case resets it to the full screen before drawing its label, and the help case
            // sets its own.
            g.drawImage(midlet.dialog_bgImage, 0, 0, g.LEFT | g.TOP);
            g.setClip(0, 208 - 21, 31, 21);
            g.drawImage(midlet.dialog_btImage, 0, leftPanelY, g.LEFT | g.TOP);
            g.setClip(65, 208 - 21, 51, 21);
            g.drawImage(midlet.dialog_ttImage, 65, rightPanelY, g.LEFT | g.TOP);
        }

        switch (state) {
            case STATE_SPLASH:
                break;
            case STATE_LOADING:
                g.drawImage(loadingImage, 60, 93, g.LEFT | g.TOP);
                // The bar image is drawn once per pixel column inside a 50 by 4 clip, so animTick
                // 4 draws 20 copies and fills 20 columns.
                g.setClip(63, 119, 50, 4);
                for (int i = 0; i < (animTick * 5); ++i) {
                    g.drawImage(loadingBar, 63 + i, 119, g.LEFT | g.TOP);
                }
                break;
            case STATE_LOGO:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
                g.drawImage(logo, screenWidth / 2, 40, g.HCENTER | g.TOP);
                break;
            case STATE_MENU:
                g.drawImage(background, 0, 0, g.LEFT | g.TOP);
                // Only one 13-pixel-high entry of the menu strip shows through this clip, and
                // menuY decides which.
                g.setClip(8, 167, 70, 13);
                g.drawImage(menuImage, 8, menuY, g.LEFT | g.TOP);
                break;
            case STATE_SOUND_MENU:
                g.setClip(48, 85, 21, 21);
                g.drawImage(midlet.optionImage, leftButtonX, 85, g.LEFT | g.TOP);
                g.setClip(107, 85, 21, 21);
                g.drawImage(midlet.optionImage, rightButtonX, buttonY, g.LEFT | g.TOP);
                g.setClip(0, 0, 176, 208);
                g.setColor(224, 224, 0);
                // The label's x position comes from the midlet's opt_strX, and it is drawn after
                // the full-screen clip is restored.
                g.drawString("音 乐 开 关", midlet.opt_strX, 47, g.LEFT | g.TOP);
                break;
            case STATE_HELP_MENU:
                Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(f);
                g.setColor(255, 255, 255);
                // The clip is widened so the help text can be drawn anywhere on the screen.
                g.setClip(0, 0, 176, 220);
                if (selectedIndex == 2) {
                    g.setColor(0, 255, 0);

                } else if (selectedIndex == 4) {
                    switch (helpPage) {
                        case 0:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            g.setColor(255, 255, 0);
                            g.drawString("游 戏 说 明", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 255, 0);
                            g.drawString("游戏中各种风味", screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("的美女等着你的", screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("挑战，战胜他们", screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("就可以欣赏到她", screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("们的傲人身姿", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 1:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            g.setColor(255, 255, 0);
                            g.drawString("游 戏 说 明", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 255, 0);
                            g.drawString("需要经历十关方", screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("可胜利", screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 2:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            g.setColor(255, 255, 0);
                            g.drawString("按 键 说 明", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 255, 0);
                            g.drawString("上、下方向键或2、", screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("8键可卷动画面。", screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("左、右方向键或4、", screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("6键可移动选框。", screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("按方向键中间键、", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 3:
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
                            g.setColor(255, 255, 0);
                            g.drawString("按 键 说 明", screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 255, 0);
                            g.drawString("5键为出牌。按0键", screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("可以启动实物选单", screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("在游戏中按左软键", screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("可以启动系统选单", screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("右软键启动指令选单。", screenWidth / 2, 115, Graphics.TOP | Graphics.HCENTER);
                            break;
                    }
                }
                break;
        }
    }
}
