/*
 * Runs the whole mahjong screen as a MIDP Canvas driven by a byte state machine. leaveState drops
 * the images of the state being left, picks the next state from the current one and from game
 * data, collects garbage and calls enterState, which loads that state's images and sets its layout
 * numbers. A thread started by the constructor ticks every 100 ms: it moves scrolls, timers,
 * message sequences and opponent turns forward and then repaints. keyPressed changes the same
 * fields on the event thread and paint mostly reads them. The MahjongGame object holds hands,
 * chips, items and a queue of message codes, which this class shows as pop-ups in state 7 and
 * menus in state 8.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can run the tick loop on its own thread. The loop stops
 * when releaseResources clears the thread field, because run compares Thread.currentThread() with
 * that field before every pass.
 */
public class GameCanvas extends Canvas implements Runnable {
    private int textOffsetX;
    private int textOffsetY;
    private int textTop;
    private int textBottom;
    public MainMIDlet midlet;
    /**
     * Screen state from 0 to 8. 0 is start-up, 1 shows aboutText, 2 the music switch or coin
     * offer, 3 and 4 scrolled text, 5 the level intro after a resume, 6 the table or shop, 7
     * message pop-ups and 8 an overlay menu. After the constructor, only leaveState changes it,
     * and it always follows with enterState for the new value.
     */
    private byte state;
    private MahjongGame game;
    /**
     * Local copy of game.gameMode: 0 draws the mahjong table and 1 the shop. It is copied again
     * when a message sequence ends and is set directly when leaving the shop, so it can differ
     * from the game's value while messages are on screen.
     */
    private byte gameMode;
    /**
     * Counts 100 ms ticks. In state 6 it times the draw-marker blink and wraps after 2. In state 7
     * it times message auto-advance and wraps after 8. enterState resets it for both states.
     */
    private byte tickCounter = 0;
    private boolean paused;
    private Thread thread;
    /**
     * Selection index whose meaning depends on the screen: a hand slot during table play, a
     * visible row in the shop, or a menu entry in state 8. Menus set it to -1 on cancel.
     * leaveState reads that value after a code 4 message, and -1 matches no system menu case, so
     * play resumes.
     */
    private int cursor;
    private boolean repaintEnabled;
    /**
     * Position in game.messageCodes of the message on screen. showMessage treats messageIndex
     * equal to game.messageCount as the end of the queue.
     */
    private byte messageIndex;
    /**
     * Number typed in the bet message (code 1). keyPressed builds it one digit at a time, paint
     * shows it as five digits, and confirming stores it in game.multiplier.
     */
    private int betInput;
    /**
     * Chooses which overlay state 8 shows: 1 the ui_call menu, 2 the ui_system menu, 3 the item
     * menu, 4 the coin offer, 5 the picture gallery. Callers set it before calling leaveState,
     * because leaving state 6 with no queued messages and no cleared level always goes to 8.
     */
    private byte menuType;
    /**
     * Number of rows the shop list is scrolled. cursor + shopScroll is the item index 0..8, so
     * with six visible rows this stays between 0 and 3.
     */
    private int shopScroll;
    private int itemCursor;
    /**
     * Rows the item menu is scrolled. itemCursor + itemScroll is the item index 0..8 across five
     * visible rows, so this stays between 0 and 4.
     */
    private int itemScroll;
    /**
     * Ticks left before run calls game.useItem(3, -1); -1 means no timer is running. It is set to
     * 100 when item 3 is used from the item menu. Paused ticks are not counted, so that is about
     * ten seconds of visible play at the 100 ms sleep.
     */
    private int itemTimer;
    /**
     * Characters of the text being paged or scrolled. lineStart and scrollStart index into this
     * array in steps of one row of characters.
     */
    private char[] textChars;
    private StringBuffer textBuffer;
    private byte shopState;
    /**
     * Number of 18-pixel glyph cells per row in the message box. enterState derives it from the
     * 100-pixel box width.
     */
    private byte messageColumns;
    private byte shopColumns;
    private int shopRows;
    private Image introImage = null;
    private Image gameBackground = null;
    private Image gameBar = null;
    private Image[] tileImages = null;
    private Image messageBackground = null;
    private Image messageButtons = null;
    private Image betImage = null;
    private Image itemPanel = null;
    private Image itemPanelLeft = null;
    private Image itemPanelRight = null;
    private Image resultImage = null;
    private Image npcHeads = null;
    private Image drawMarker = null;
    private Image tileCursor = null;
    private Image callMenu = null;
    private Image callCursor = null;
    private Image tingImage = null;
    private Image huImage = null;
    private Image tieImage = null;
    private Image selfDrawImage = null;
    private Image numberImage = null;
    private Image systemMenu = null;
    private Image systemCursor = null;
    private Image shopBackground = null;
    private Image itemNames = null;
    private Image itemCursorImage = null;
    private Image buyPanel = null;
    private Image itemMenu = null;
    private Image itemMenuButtons = null;
    private int messageOffsetY;
    private int messageOffsetX;
    private int messageWidth;
    private int messageHeight;
    private int shopTextWidth;
    private int shopTextHeight;
    private int shopTextTop;
    private int shopTextLeft;
    private int itemListHeight;
    private int leftKeyY;
    private int rightKeyY;
    private int lineY;
    private int lineBottom;
    private int scrollY;
    private int lineStart;
    private int scrollStart;
    /**
     * Furthest start offset that paging or scrolling may reach. The formula differs per screen
     * (see enterState, showMessage and the shop key handler). Keys and the tick loop stop
     * advancing once the start reaches it.
     */
    private int textEnd;
    private int visibleChars;
    private int npcX;
    private int npcY;
    private int drawMarkerY;
    private int cursorX;
    private int cursorY;
    private int menuCursorX;
    private int menuCursorY;
    private int musicOnX;
    private int musicOffX;
    private int switchY;
    private int shopListY;
    private int buyIconY;
    private int itemListY;
    private int itemCursorY;
    /**
     * x positions at which numberImage is drawn so that a clip window over each digit cell shows
     * the right glyph. This array serves the bet, item cost and item count displays;
     * chipDigitOffsets serves the chip total.
     */
    private int[] digitOffsets;
    private int[] chipDigitOffsets;
    private int chipDigits;
    private int costDigits;
    private int textX;
    private int textYOffset;
    /**
     * Scratch array for record-store reads and writes. Its nine entries line up with the loops
     * over game.itemCounts when items are saved and loaded.
     */
    private String[] records = null;
    /**
     * Set by the constructor. When it is non-zero and a saved level exists, leaveState resumes the
     * saved game instead of starting at the intro screen.
     */
    private int startMode;
    /**
     * Clamped to 0..11 by the up and down keys in state 3.
     */
    private int introLine;
    private int screenWidth;
    public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
    /**
     * Fixed texts that paint word-wraps with TextWrap.wrapText. levelIntros and npcLines are
     * indexed by game.level and need one entry per level. resultTexts is indexed by message code
     * in paint, and itemDescriptions by itemDescIndex.
     */
    private String introText = "\u7ee7\u7eed\u6e38\u620f\u6536\u8d392\u5143       \u6c5f\u5357\u81ea\u53e4\u662f\u7f8e\u5973\u7684\u4ea7\u5730\uff0c\u5176\u4e2d\u6c5f\u5357\u67d0\u6821\u66f4\u662f\u7f8e\u5973\u4e91\u96c6\uff0c\u5176\u4e2d\u7684120\u53f7\u5973\u751f\u5bbf\u820d\u5c45\u4f4f\u768410\u4f4d\u5973\u751f\u53ef\u8c13\u201c\u6b64\u5973\u53ea\u5e94\u5929\u4e0a\u6709\uff0c\u4eba\u95f4\u4e0d\u5f97\u51e0\u56de\u95fb\uff01\u8be510\u5973\u81ea\u89c6\u751a\u9ad8\uff0c\u53ea\u6709\u5728\u5979\u4eec\u6700\u559c\u6b22\u4e5f\u6700\u81ea\u50b2\u7684\u9ebb\u5c06\u684c\u4e0a\u8d62\u5f97\u5979\u4eec\uff0c\u5373\u53ef\u4e00\u4eb2\u82b3\u6cfd";
    private String aboutText = "\u6e38\u620f\u4e2d\u5404\u79cd\u98ce\u5473\u7684\u7f8e\u5973\u7b49\u7740\u4f60\u7684\u6311\u6218\uff0c\u6218\u80dc\u4ed6\u4eec\u5c31\u53ef\u4ee5\u6b23\u8d4f\u5230\u5979\u4eec\u7684\u50b2\u4eba\u8eab\u59ff";
    private String[] levelIntros = {"\u563f\uff01\u5c0f\u6837\uff01\u54e5\u4eec\u6211\u5e05\u5427",
            "\u8bf6\uff01\u5927\u56db\u559c\u3002\u7ed9\u94b1\uff01\u7ed9\u94b1\uff01",
            "\u6700\u8fd1\u751f\u6d3b\u4e0d\u600e\u4e48\u6837\u554a\uff0c\u77a7\u6211\u53c8\u7626\u4e86",
            "\u6628\u665a\u7684\u5341\u516b\u5708\u90fd\u8ba9\u6211\u957f\u9ed1\u773c\u5708\u4e86",
            "\u542c\u8bf4\u94dc\u9523\u6e7e\u53c8\u65b0\u5f00\u4e86\u4e2a\u6210\u8863\u5e97\uff0c\u901b\u901b\uff1f",
            "\u62e3\u5230\u4e00\u5206\u94b1\u4e0a\u4ea4\u8b66\u5bdf\u53d4\u53d4\uff0c\u54b1\u662f\u597d\u4eba\uff01\uff01",
            "\u54b1\u8fd9\u8eab\u677f\uff0c\u8fd9\u8eab\u6750\u3002\u670d\u6c14\u554a\uff01",
            "\u77a7\u6211\uff0c\u6574\u4e2a\u4e00\u5927\u6b4c\u661f\uff0c\u591a\u591a\u6765\u6367\u573a\u54e6",
            "\u5509\uff01\u5c71\u9e21\u5c71\u9e21\uff0c\u6211\u5929\u5929\u5403\u9e21\u4e3a\u4ec0\u4e48\u5c31\u4e0d\u8865\u6211\u8fd9\u53ea\u9e21",
            "\u6211\u8fd9\u67b6\u52bf\u8c61\u4e2a\u8001\u5927\u5427"};
    private String[] dealerNames = {"\u8f89\u54e5\u5750\u5e84", "\u6b23\u59d0\u5750\u5e84", "\u4e4c\u9e26\u5750\u5e84",
            "\u5c0f\u54c8\u59b9\u5750\u5e84", "\u5c0f\u5996\u9e21\u5750\u5e84", "\u53f8\u5f92\u5750\u5e84",
            "\u5927\u4f6c\u5750\u5e84", "\u5927\u5929\u4e8c\u5750\u5e84", "\u5c71\u9e21\u5750\u5e84",
            "\u9648\u6d69\u5357\u5750\u5e84"};
    private String[] npcLines = {"\u52a0\u6cb9\uff0c\u59d0\u59b9\u4eec\u7b49\u7740\u4f60\u54e6",
            "\u5e05\u54e5\uff0c\u6253\u8d62\u6211\u5c31\u966a\u4f60\u73a9",
            "\u54e5\u54e5\uff0c\u6253\u8d62\u6211\u6709\u7279\u6b8a\u5956\u52b1\u54e6",
            "\u54e6~\u554a\uff01\u5e05\u54e5\u3002\u3002\u52aa\u529b\u3002", "\u59d0\u513f\u6211\u6f02\u4eae\u5427",
            "\u52a0\u6cb9\u54e6~\u6211\u5feb\u8981\u8d62\u4e86", "\u54ce\u5440\uff0c\u6211\u597d\u5bc2\u5bde",
            "\u54e5\u54e5\uff0c\u6211\u6f02\u4eae\u5427",
            "\u4eca\u5929\u597d\u7d2f\uff0c\u665a\u4e0a\u597d\u597d\u7761\u4e00\u89c9\u653e\u677e\u653e\u677e",
            "\u8f93\u4e86\u7684\u8bdd\u4e0d\u966a\u4f60\u73a9\u55bd\u3002\u52a0\u6cb9\u54e6"};
    private String[] resultTexts = {"\u4f7f\u7528\u5b9d\u7269?", "\u5e73\u624b!\u518d\u6218!", "\u518d\u8d4c\u4e00\u6b21",
            "\u94b1\u4e0d\u591f", "\u65e0\u6cd5\u4f7f\u7528", "\u6e38\u620f\u5931\u8d25",
            "\u54c8\u54c8\uff0c\u80e1\u724c", "\u522b\u5f97\u610f", "\u545c\uff01\u5927\u610f",
            "\u7b97\u4f60\u597d\u8fd0"};
    private String[] itemDescriptions = {"\u5f00\u5c40\u524d\u4f7f\u7528\uff0c\u4e00\u5f00\u59cb\u5c31\u542c\u724c\uff0c\u4ee5\u4e71\u6570\u51b3\u5b9a\u80e1\u724c\u7ec4\u5408",
            "\u4e00\u4f46\u542c\u724c\u5373\u53ef\u4f7f\u7528\uff0c\u5728\u4e94\u6b21\u53d6\u724c\u5185\u4f1a\u62ff\u5230\u8981\u7b49\u7684\u724c",
            "\u5728\u5f00\u5c40\u524d\u4f7f\u7528\u624d\u6709\u6548\uff0c\u62ff\u5230\u7684\u724c\u7ec4\u591a\u4ee5\u4e8c~\u56db\u6210\u5bf9\u7ec4\u6210",
            "\u53ef\u4ee5\u4f7f\u5bf9\u65b9\u7684\u724c\u663e\u793a\u51fa\u6765\uff0c\u6bcf\u6b21\u4f7f\u7528\u53ea\u80fd\u7ef4\u630110\u79d2",
            "\u8ba9\u53cc\u65b9\u7684\u724c\u5168\u90e8\u4e71\u6570\u91cd\u65b0\u7ec4\u5408",
            "\u8ba9\u5bf9\u65b9\u5931\u795e\u800c\u4e71\u6253\u724c",
            "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u6709\u5341\u5f20\u662f\u540c\u4e00\u4e2a\u82b1\u8272\u7684\u724c",
            "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e1c\u897f\u5357\u5317\u56db\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u5341\u5f20",
            "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e2d\u53d1\u767d\u4e09\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u516b\u5f20"};
    private String[] roundNames = {"\u7b2c\u4e00\u5c40", "\u7b2c\u4e8c\u5c40", "\u7b2c\u4e09\u5c40", "\u7b2c\u56db\u5c40",
            "\u7b2c\u4e94\u5c40", "\u7b2c\u516d\u5c40", "\u7b2c\u4e03\u5c40", "\u7b2c\u516b\u5c40",
            "\u7b2c\u4e5d\u5c40", "\u7b2c\u5341\u5c40"};
    /**
     * Reused by paint for whichever text it wraps; it holds nothing between frames that another
     * method reads.
     */
    private String[] wrappedLines;
    /**
     * Moves with the shop cursor but is clamped on its own to 0..8. It selects the entry of
     * itemDescriptions drawn in the buy panel.
     */
    private int itemDescIndex = 0;
    public static int extraCounter = 0;
    /**
     * When false, the next tick releases every resource and calls MainMIDlet.quitApp.
     */
    public static boolean alive = true;
    /**
     * In shop mode, 0 shows a level picture first and 1 shows the item list. KEY_NUM0 switches
     * from 0 to 1, and leaving the shop sets it back to 0.
     */
    public static int shopPage = 0;
    /**
     * Picture shown in the gallery menu. Each confirm moves it forward and it wraps from 9 back to
     * 0.
     */
    public static int galleryIndex = 0;
    /**
     * Makes state 2 show the coin offer instead of the music switch. System menu entry 4 sets it
     * and entry 2 clears it.
     */
    public static boolean buyCoinsMode = false;
    /**
     * Flips on each confirm in the coin offer screens, switching between the offer text and the
     * result text. It is reset to true on leaving, so the next visit starts at the offer.
     */
    private boolean offerShown = true;
    /**
     * Flipped every tick, even while paused. paint uses it to alternate the colour of the blinking
     * prompt.
     */
    private boolean blink = true;
    /**
     * Incremented each time a code 4 message is answered and wrapped to 0 after passing 20. The
     * shop's picture page picks one of ten pictures from continueCount / 2 - 1.
     */
    private int continueCount = 0;
    /**
     * Set to 1 while paint shows the shop's picture page; the chip digits are hidden while it is
     * 1.
     */
    private int introShowing = 0;
    public static boolean enabledFlag = false;
    public static int coinPurchases = 0;
    /**
     * Used on hands where handNumber + 1 is even. The code 4 question advances on confirm only
     * when this is already set, and paint shows a different prompt while it is clear.
     */
    private boolean continueConfirmed = false;

    /**
     * Builds the game, sets up state 0 and calls leaveState right away. leaveState reads the saved
     * level and goes on to the level intro or the scrolled intro. The tick thread starts last,
     * after the first enterState has filled in the layout fields it reads.
     */
    public GameCanvas(MainMIDlet midlet, int startMode) {
        // Called before getWidth so the width recorded below is taken with the canvas in
        // full-screen mode.
        setFullScreenMode(true);
        this.midlet = midlet;
        this.startMode = startMode;
        state = 0;
        tickCounter = 0;
        cursor = -1;
        introLine = 0;
        screenWidth = getWidth();
        itemTimer = -1;
        // The game gets its data from midlet.gameEff.getPosRes(). gameMode is copied from it so
        // the first state 6 loads the matching images.
        game = new MahjongGame(midlet.gameEff.getPosRes());
        gameMode = game.gameMode;
        paused = false;
        leaveState();
        repaintEnabled = true;
        thread = new Thread(this);
        thread.start();
    }

    // Releases the resources of the current state and picks the next one
    private void leaveState() {
        // Each case drops the images only the old state used and sets the next state. Control then
        // reaches System.gc() and enterState. Case 4 and the quit entry of the system menu return
        // early instead, because the canvas is being torn down.
        switch (state) {
            case 0:
                {
                    if (records == null) {
                        records = new String[9];
                    }
                    int savedLevel = 0;
                    // Reads the saved level. Any failure, including an unparsable entry, leaves
                    // savedLevel at 0 so a new game starts.
                    try {
                        records = midlet.gameEff.loadRMS("level", records.length);
                        if (records != null) {
                            savedLevel = Integer.parseInt(records[0]);
                        }
                    } catch (Exception ignored) {}
                    // Resume path, taken only with a non-zero startMode and a saved level. Level,
                    // chips and item counts are written after initNewGame, so the saved values are
                    // the ones that remain. State 5 then shows that level's intro.
                    if (startMode != 0 && savedLevel != 0) {
                        game.initNewGame();
                        state = 5;
                        game.level = (byte) savedLevel;
                        records = midlet.gameEff.loadRMS("chips", records.length);
                        if (records != null) {
                            game.chips = Integer.parseInt(records[0]);
                        }
                        records = midlet.gameEff.loadRMS("item", records.length);
                        // Each item count is parsed from the matching record entry and narrowed to
                        // a byte.
                        for (int i = 0; i < game.itemCounts.length; i++) {
                            game.itemCounts[i] = (byte) Integer.parseInt(records[i]);
                        }
                        break;
                    }
                    // Without a resume, play starts at the scrolled intro, state 3.
                    state = 3;
                    break;
                }
            // The midlet's dialog images are released on leaving states 1 and 2. Both go back to
            // state 8 with menuType still 2, so the system menu opens again and enterState reloads
            // its images.
            case 1:
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = null;
                midlet.dialog_ttImage = null;
                midlet.optionImage = null;
                state = 8;
                break;
            case 2:
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = null;
                midlet.dialog_ttImage = null;
                midlet.optionImage = null;
                state = 8;
                break;
            // Leaving the intro starts play; the dialog text buffer is no longer needed.
            case 3:
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = null;
                midlet.dialog_ttImage = null;
                midlet.optionImage = null;
                textBuffer = null;
                state = 6;
                break;
            // Final text screen. Everything is released, including the game and the thread
            // reference, which ends the tick loop, and control goes back to the midlet's menu. No
            // next state is entered.
            case 4:
                midlet.dialog_bgImage = null;
                midlet.dialog_btImage = null;
                midlet.dialog_ttImage = null;
                midlet.optionImage = null;
                textBuffer = null;
                releaseResources();
                midlet.showMenu();
                return;
            case 5:
                introImage = null;
                state = 6;
                break;
            // The table's pointer images are dropped here and reloaded by enterState when state 6
            // is entered again.
            case 6:
                if (gameMode == 0) {
                    drawMarker = null;
                    tileCursor = null;
                    tingImage = null;
                }
                // A cleared level takes priority over queued messages. After level 10 the final
                // text (state 4) follows; otherwise the intro screen (state 3) comes back, whose
                // enterState sets up a new game.
                if (game.levelCleared > 0) {
                    gameBackground = null;
                    gameBar = null;
                    shopBackground = null;
                    buyPanel = null;
                    itemPanel = null;
                    itemPanelLeft = null;
                    itemPanelRight = null;
                    numberImage = null;
                    state = game.level == 10 ? (byte) 4 : (byte) 3;
                    break;
                }
                // Queued messages are shown in state 7; the tick loop calls this as soon as
                // messageCount becomes positive.
                if (game.messageCount > 0) {
                    state = 7;
                    break;
                }
                // Otherwise the player is opening a menu, and the caller has already set menuType.
                buyPanel = null;
                state = 8;
                break;
            case 7:
                {
                    messageBackground = null;
                    resultImage = null;
                    huImage = null;
                    tieImage = null;
                    selfDrawImage = null;
                    npcHeads = null;
                    betImage = null;
                    messageButtons = null;
                    textBuffer = null;
                    // The message that just finished sits before messageIndex, because callers
                    // increment messageIndex before showMessage ends the queue. Index 0 is used if
                    // nothing was shown.
                    int last = messageIndex > 0 ? messageIndex - 1 : 0;
                    // Code 2 returns to the intro screen. Code 4 opens the menu, which keyPressed
                    // has set to the item menu, unless it was declined with cursor -1. Every other
                    // code resumes play.
                    switch (game.messageCodes[last]) {
                        case 2:
                            state = 3;
                            break;
                        case 4:
                            state = cursor >= 0 ? (byte) 8 : (byte) 6;
                            break;
                        default:
                            state = 6;
                            break;
                    }
                    break;
                }
            case 8:
                // Default next state; the system menu entries below can override it.
                state = 6;
                switch (menuType) {
                    case 1:
                        callMenu = null;
                        callCursor = null;
                        break;
                    case 2:
                        systemMenu = null;
                        systemCursor = null;
                        // System menu entries: 1 opens aboutText, 2 the music switch, 3 quits, 4
                        // the coin offer. Entry 0 and the cancel value -1 fall to default and
                        // resume play. gameBackground is dropped for the dialog screens;
                        // enterState for 6 and 8 loads it again.
                        switch (cursor) {
                            case 1:
                                gameBackground = null;
                                state = 1;
                                break;
                            case 2:
                                buyCoinsMode = false;
                                gameBackground = null;
                                state = 2;
                                break;
                            case 3:
                                {
                                    releaseResources();
                                    MainMIDlet.quitApp();
                                    return;
                                }
                            case 4:
                                buyCoinsMode = true;
                                gameBackground = null;
                                state = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        itemMenuButtons = null;
                        itemMenu = null;
                        if (gameMode == 0) {
                            itemNames = null;
                            itemCursorImage = null;
                        }
                        // When the item menu closes before the table hand has drawn anything
                        // (drawPos 0), the deal happens only now.
                        if (game.drawPos == 0 && gameMode == 0) {
                            game.deal();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Garbage is collected between dropping the old images and loading the new ones, which
        // keeps the two sets from being held at once.
        System.gc();
        enterState();
    }

    /**
     * Drops every image, text buffer and the game. Clearing thread makes run leave its loop at its
     * next check, so this is called before quitting or handing control back to the midlet.
     */
    private void releaseResources() {
        introImage = null;
        gameBackground = null;
        gameBar = null;
        tileImages = null;
        messageBackground = null;
        messageButtons = null;
        betImage = null;
        itemPanel = null;
        itemPanelLeft = null;
        itemPanelRight = null;
        resultImage = null;
        npcHeads = null;
        drawMarker = null;
        tileCursor = null;
        callMenu = null;
        callCursor = null;
        tingImage = null;
        huImage = null;
        tieImage = null;
        selfDrawImage = null;
        numberImage = null;
        systemMenu = null;
        systemCursor = null;
        shopBackground = null;
        itemNames = null;
        itemCursorImage = null;
        buyPanel = null;
        itemMenu = null;
        itemMenuButtons = null;
        textBuffer = null;
        textChars = null;
        thread = null;
        game = null;
    }

    // Loads the resources of the current state and sets up its layout
    private void enterState() {
        // Counterpart of leaveState. Each case loads only the images that are still null, so ones
        // already held are kept, and sets soft-key frame offsets, text paging numbers and music.
        switch (state) {
            case 1:
                {
                    if (midlet.dialog_bgImage == null) {
                        midlet.loadDialogImage();
                    }
                    // setInfinitySound followed by playSound is the order used throughout for
                    // looping music. Track 0 plays on text screens and track 1 during play and
                    // menus.
                    midlet.gameEff.setInfinitySound(0);
                    midlet.gameEff.playSound(0);
                    // The soft-key images are strips of 21-pixel frames shown through a
                    // 21-pixel-high clip at y 183. Drawing at 183 shows frame 0, 162 frame 1, 141
                    // frame 2 and 120 frame 3; here both keys show frame 1.
                    leftKeyY = 204 - 21 - 21;
                    rightKeyY = 204 - 21 - 21;
                    lineStart = 0;
                    lineY = 14;
                    textOffsetY = 0;
                    scrollStart = lineStart;
                    textChars = midlet.gameEff.getString(1).toCharArray();
                    // Page limit for the dialog: drop the partial last row, then back off one page
                    // plus one row. Example with 8 characters per row, 5 rows and 100 characters:
                    // 100 - 4 - 48 = 48, so scrolling stops after six rows.
                    textEnd = textChars.length - textChars.length % midlet.dialog_chars_per_line - midlet.dialog_chars_per_line * (midlet.dialog_lines_per_page + 1);
                    break;
                }
            case 2:
                if (midlet.dialog_bgImage == null) {
                    midlet.loadDialogImage();
                }
                if (!buyCoinsMode) {
                    midlet.gameEff.setInfinitySound(0);
                    midlet.gameEff.playSound(0);
                    // The switch images are drawn in 21-pixel clips at x 48 and 107, and the draw
                    // x picks the frame. With sound on, the left slot is drawn at 48 (first frame)
                    // and the right at 86 (second frame); with sound off the two swap. switchY 48
                    // against the clip at y 69 shows the image's second row in the right slot.
                    musicOnX = midlet.gameEff.soundOn ? 48 : 48 - 21;
                    musicOffX = midlet.gameEff.soundOn ? 107 - 21 : 107;
                    switchY = 69 - 21;
                    leftKeyY = 204 - 21;
                    rightKeyY = 204 - 21;
                }
                break;
            case 3:
                {
                    // Nine tile sheets. Indices 0 to 3 and 4 to 7 are two sets named after the
                    // same four tile groups, and 8 is the face-down sheet. paint indexes this
                    // array with values from the game's slot arrays, so the order matters. One try
                    // block covers every load, so a failure leaves that sheet and all later ones
                    // null.
                    if (tileImages == null) {
                        tileImages = new Image[9];
                    }
                    try {
                        if (tileImages[0] == null) {
                            tileImages[0] = Image.createImage("/res/tile_circle.png");
                        }
                        if (tileImages[1] == null) {
                            tileImages[1] = Image.createImage("/res/tile_bamboo.png");
                        }
                        if (tileImages[2] == null) {
                            tileImages[2] = Image.createImage("/res/tile_character.png");
                        }
                        if (tileImages[3] == null) {
                            tileImages[3] = Image.createImage("/res/tile_wind_dragon.png");
                        }
                        if (tileImages[4] == null) {
                            tileImages[4] = Image.createImage("/res/tile_circle2.png");
                        }
                        if (tileImages[5] == null) {
                            tileImages[5] = Image.createImage("/res/tile_bamboo2.png");
                        }
                        if (tileImages[6] == null) {
                            tileImages[6] = Image.createImage("/res/tile_character2.png");
                        }
                        if (tileImages[7] == null) {
                            tileImages[7] = Image.createImage("/res/tile_wind_dragon2.png");
                        }
                        if (tileImages[8] == null) {
                            tileImages[8] = Image.createImage("/res/tile_facedown.png");
                        }
                    } catch (Exception ignored) {}
                    if (midlet.dialog_bgImage == null) {
                        midlet.loadDialogImage();
                    }
                    if (textBuffer == null) {
                        textBuffer = new StringBuffer();
                    }
                    // A new game is set up every time this screen is entered. That includes coming
                    // back after a cleared level, since leaveState sends every level except 10
                    // here.
                    game.initNewGame();
                    leftKeyY = 204 - 21 - 42;
                    rightKeyY = 204 - 21 - 42;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(midlet.gameEff.getString(12));
                    // pad with full-width spaces to the end of the line
                    int padding = midlet.dialog_chars_per_line - textBuffer.length() % midlet.dialog_chars_per_line;
                    // Example with 8 characters per row: a 13-character text needs 8 - 13 % 8 = 3
                    // spaces to reach 16. A 16-character text gives 8, which is reset to 0 so no
                    // blank row is added.
                    if (padding == midlet.dialog_chars_per_line) {
                        padding = 0;
                    }
                    for (; padding > 0; padding--) {
                        textBuffer.append('\u3000');
                    }
                    textBuffer.append(midlet.gameEff.getString(13));
                    textChars = textBuffer.toString().toCharArray();
                    lineStart = 0;
                    scrollStart = lineStart;
                    // The text starts at the bottom of the clip window, whose top is y 14, and the
                    // tick loop lifts scrollY one pixel per tick.
                    lineBottom = 14 + midlet.dialog_clipH;
                    lineY = lineBottom;
                    scrollY = lineY;
                    // textEnd is the start of the last, possibly partial, row plus one. The tick
                    // loop scrolls while lineStart + visibleChars < textEnd. Example with 8 per
                    // row, 4 rows and 80 characters: textEnd 81, and scrolling stops at lineStart
                    // 56, when 56 + 32 is no longer below 81.
                    textEnd = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
                    visibleChars = midlet.dialog_chars_per_line * midlet.dialog_lines_per_page;
                    // If one page already runs past the end, visibleChars becomes textEnd. The
                    // scroll test is then false from the start and short texts stay still.
                    if (lineStart + visibleChars > textChars.length) {
                        visibleChars = textEnd;
                    }
                    midlet.gameEff.setInfinitySound(0);
                    midlet.gameEff.playSound(0);
                    break;
                }
            case 4:
                {
                    if (midlet.dialog_bgImage == null) {
                        midlet.loadDialogImage();
                    }
                    if (textBuffer == null) {
                        textBuffer = new StringBuffer();
                    }
                    // Left key shows frame 2 (y 141) and right key frame 3 (y 120) of the soft-key
                    // strips.
                    leftKeyY = 204 - 21 - 42;
                    rightKeyY = 204 - 84;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(midlet.gameEff.getString(121));
                    textChars = textBuffer.toString().toCharArray();
                    lineStart = 0;
                    scrollStart = lineStart;
                    lineBottom = 14 + midlet.dialog_clipH;
                    lineY = lineBottom;
                    scrollY = lineY;
                    textEnd = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
                    visibleChars = midlet.dialog_chars_per_line * midlet.dialog_lines_per_page;
                    if (lineStart + visibleChars > textChars.length) {
                        visibleChars = textEnd;
                    }
                    midlet.gameEff.setInfinitySound(0);
                    midlet.gameEff.playSound(0);
                    break;
                }
            case 5:
                {
                    // The level intro text is string 14 + level. It starts at the bottom of the
                    // screen, y 204.
                    textChars = midlet.gameEff.getString(game.level + 14).toCharArray();
                    lineStart = 0;
                    scrollStart = lineStart;
                    lineBottom = 204;
                    lineY = lineBottom;
                    scrollY = lineY;
                    textEnd = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
                    // Three rows fit between y 150, where the tick loop snaps scrollY back, and
                    // the bottom: (204 - 150) / 18 = 3, so visibleChars is three rows of
                    // characters.
                    visibleChars = midlet.dialog_chars_per_line * (204 - 150) / 18;
                    if (lineStart + visibleChars > textChars.length) {
                        visibleChars = textEnd;
                    }
                    if (records == null) {
                        records = new String[9];
                    }
                    // Level, chips and item counts are saved each time a level intro is entered.
                    // These are the records leaveState reads on the resume path. Failures are
                    // ignored and play continues.
                    try {
                        records[0] = Integer.toString(game.level);
                        midlet.gameEff.saveRMS(records, 1, "level");
                        records[0] = Integer.toString(game.chips);
                        midlet.gameEff.saveRMS(records, 1, "chips");
                        for (int i = 0; i < game.itemCounts.length; i++) {
                            records[i] = Integer.toString(game.itemCounts[i]);
                        }
                        midlet.gameEff.saveRMS(records, game.itemCounts.length, "item");
                    } catch (Exception ignored) {}
                    midlet.gameEff.setInfinitySound(0);
                    midlet.gameEff.playSound(0);
                    break;
                }
            case 6:
                // Allocated once. Five entries cover the bet, cost and item count displays; ten
                // cover every digit of a non-negative int chip total.
                if (digitOffsets == null) {
                    digitOffsets = new int[5];
                }
                if (chipDigitOffsets == null) {
                    chipDigitOffsets = new int[10];
                }
                try {
                    // Each mode drops most of the other mode's images before loading its own.
                    // numberImage is loaded in both modes. A load failure skips the remaining
                    // loads.
                    switch (gameMode) {
                        case 0:
                            shopBackground = null;
                            itemNames = null;
                            itemCursorImage = null;
                            buyPanel = null;
                            if (gameBackground == null) {
                                gameBackground = Image.createImage("/res/bg_game.png");
                            }
                            if (gameBar == null) {
                                gameBar = Image.createImage("/res/ui_game.png");
                            }
                            if (itemPanel == null) {
                                itemPanel = Image.createImage("/res/ui_item.png");
                            }
                            if (itemPanelLeft == null) {
                                itemPanelLeft = Image.createImage("/res/ui_item1.png");
                            }
                            if (itemPanelRight == null) {
                                itemPanelRight = Image.createImage("/res/ui_item2.png");
                            }
                            if (drawMarker == null) {
                                drawMarker = Image.createImage("/res/tile_draw.png");
                            }
                            if (tileCursor == null) {
                                tileCursor = Image.createImage("/res/tile_choice.png");
                            }
                            if (tingImage == null) {
                                tingImage = Image.createImage("/res/ting.png");
                            }
                            break;
                        case 1:
                            gameBackground = null;
                            gameBar = null;
                            itemPanel = null;
                            drawMarker = null;
                            tileCursor = null;
                            tingImage = null;
                            if (shopBackground == null) {
                                shopBackground = Image.createImage("/res/bg_shop.png");
                            }
                            if (itemNames == null) {
                                itemNames = Image.createImage("/res/lang_item.png");
                            }
                            if (itemCursorImage == null) {
                                itemCursorImage = Image.createImage("/res/item_index.png");
                            }
                            if (buyPanel == null) {
                                buyPanel = Image.createImage("/res/ui_buy.png");
                            }
                            break;
                        default:
                            break;
                    }
                    if (numberImage == null) {
                        numberImage = Image.createImage("/res/lang_number.png");
                    }
                } catch (Exception ignored) {}
                System.gc();
                midlet.gameEff.setInfinitySound(1);
                midlet.gameEff.playSound(1);
                tickCounter = 0;
                switch (gameMode) {
                    case 0:
                        {
                            // The table starts with the cursor on hand slot 0. handSlots[3][i] is
                            // a tile position index into tileCoords, which holds x,y pairs at
                            // 2*index and 2*index+1. The cursor sits 25 pixels above that y; paint
                            // draws tiles 16 pixels above it.
                            drawMarkerY = 134;
                            cursor = 0;
                            cursorX = game.tileCoords[game.handSlots[3][cursor] << 1];
                            cursorY = game.tileCoords[(game.handSlots[3][cursor] << 1) + 1] - 9 - 16;
                            // npc_head holds four 40-pixel heads per row. Drawing it at 68 -
                            // col*40, 39 - row*40 places the head for game.level inside the 40x40
                            // clip at (68, 39). Level 5 is column 1, row 1, drawn at (28, -1).
                            npcX = 68 - game.level % 4 * 40;
                            npcY = 39 - game.level / 4 * 40;
                            // Counts the chip digits by raising divisor until it exceeds chips.
                            // For 305: 305/10 = 30 gives divisor 100 and 2 digits, 305/100 = 3
                            // gives 1000 and 3 digits, 305/1000 = 0 stops. divisor ends one power
                            // of ten above the top digit.
                            int divisor = 10;
                            chipDigits = 1;
                            while (game.chips / divisor > 0) {
                                divisor *= 10;
                                chipDigits++;
                            }
                            // x offsets into the digit strip image for each digit of the chip count
                            for (int digit = 0; digit < chipDigits; digit++) {
                                int place = divisor / 10;
                                for (int n = 0; n < digit; n++) {
                                    place /= 10;
                                }
                                // place starts at divisor/10 and shrinks tenfold per digit, so for
                                // 305 the digits are 3, 0, 5. Each digit's cell is at 54 +
                                // 7*digit. The formulas mean glyph 1 sits at strip x 0 (5 wide),
                                // glyph v from 2 to 9 at 5 + (v-2)*7, and glyph 0 at 61; for 3 in
                                // cell 54 the strip is drawn at 42.
                                int value = game.chips / place % 10;
                                switch (value) {
                                    case 0:
                                        chipDigitOffsets[digit] = 54 + (digit - 8) * 7 - 5;
                                        break;
                                    case 1:
                                        chipDigitOffsets[digit] = 54 + 7 * digit;
                                        break;
                                    default:
                                        chipDigitOffsets[digit] = 54 + (digit - (value - 2)) * 7 - 5;
                                        break;
                                }
                            }
                            break;
                        }
                    case 1:
                        {
                            // Shop layout. The description box is 117 by 73 pixels less an
                            // 18-pixel margin: 99/18 = 5 columns and 55/18 = 3 rows, i.e. 90 by 54
                            // pixels. Centred, it starts 9 pixels down, (73-54)>>1, and 13 across,
                            // (117-90)>>1; the shift applies after the subtraction.
                            shopState = 0;
                            shopListY = 29;
                            cursor = 0;
                            shopScroll = 0;
                            itemDescIndex = 0;
                            menuCursorX = 67;
                            // Row 0 puts the cursor at y 30. keyPressed later uses 18-pixel
                            // spacing from 29 and lifts row 0 to the same 30.
                            menuCursorY = cursor * 17 + shopListY + 1;
                            shopColumns = (byte) ((117 - 18) / 18);
                            shopRows = (73 - 18) / 18;
                            shopTextWidth = shopColumns * 18;
                            shopTextHeight = shopRows * 18;
                            shopTextTop = 73 - shopTextHeight >> 1;
                            shopTextLeft = 117 - shopTextWidth >> 1;
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 7:
                {
                    if (textBuffer == null) {
                        textBuffer = new StringBuffer();
                    }
                    tickCounter = 0;
                    messageIndex = 0;
                    betInput = 0;
                    // Message box: 82/18 = 4 columns of 18 pixels, 72 by 36 pixels. Inside a 100
                    // by 50 area it is offset 14 across and 7 down.
                    messageColumns = (byte) ((100 - 18) / 18);
                    messageWidth = messageColumns * 18;
                    messageHeight = 18 << 1;
                    messageOffsetY = 50 - messageHeight >> 1;
                    messageOffsetX = 100 - messageWidth >> 1;
                    // For a bet message all five digits start as glyph 0: an offset of cell x
                    // minus 61 puts strip x 61 under each cell.
                    if (game.messageCodes[messageIndex] == 1) {
                        for (int i = 0; i < 5; i++) {
                            digitOffsets[i] = 60 + 11 * i - 5 - 56;
                        }
                    }
                    showMessage();
                    break;
                }
            case 8:
                midlet.gameEff.setInfinitySound(1);
                midlet.gameEff.playSound(1);
                try {
                    switch (menuType) {
                        case 1:
                            if (callMenu == null) {
                                callMenu = Image.createImage("/res/ui_call.png");
                            }
                            if (callCursor == null) {
                                callCursor = Image.createImage("/res/ui_call_index.png");
                            }
                            break;
                        case 2:
                            if (systemMenu == null) {
                                systemMenu = Image.createImage("/res/ui_system.png");
                            }
                            if (systemCursor == null) {
                                systemCursor = Image.createImage("/res/ui_system_index.png");
                            }
                            break;
                        case 3:
                            if (itemMenuButtons == null) {
                                itemMenuButtons = Image.createImage("/res/bt_item_menu.png");
                            }
                            if (itemMenu == null) {
                                itemMenu = Image.createImage("/res/ui_item_menu.png");
                            }
                            if (gameMode == 0) {
                                if (itemNames == null) {
                                    itemNames = Image.createImage("/res/lang_item.png");
                                }
                                if (itemCursorImage == null) {
                                    itemCursorImage = Image.createImage("/res/item_index.png");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (gameBackground == null) {
                        gameBackground = Image.createImage("/res/bg_game.png");
                    }
                } catch (Exception ignored) {}
                // Every menu opens on its first entry. The call menu rows are 15 pixels apart from
                // y 106 at x 159, the system menu rows from y 121 at x 2, and the item menu shows
                // five 18-pixel rows from y 37.
                cursor = 0;
                switch (menuType) {
                    case 1:
                        menuCursorX = 176 - 19 + 2;
                        menuCursorY = cursor * 15 + 204 - 100 + 2;
                        break;
                    case 2:
                        menuCursorX = 2;
                        menuCursorY = cursor * 15 + 204 - 85 + 2;
                        break;
                    case 3:
                        itemCursor = 0;
                        itemScroll = 0;
                        itemListY = 37 - 18 * itemScroll;
                        itemCursorY = 39;
                        itemListHeight = 90;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Prepares the text of the current message or ends the message sequence
    private void showMessage() {
        // Loads the images the current code needs first. Codes below 10 get the button strip, code
        // 1 also the bet label, and 12, 16 and 17 their result labels; codes 40 and up get the NPC
        // head sheet. A failed load leaves the field null.
        try {
            if (game.messageCodes[messageIndex] < 40) {
                if (messageBackground == null) {}
                if (game.messageCodes[messageIndex] < 10) {
                    if (messageButtons == null) {
                        messageButtons = Image.createImage("/res/bt_message.png");
                    }
                    if (game.messageCodes[messageIndex] == 1 && betImage == null) {
                        betImage = Image.createImage("/res/lang_point_set.png");
                    }
                }
                if (game.messageCodes[messageIndex] == 16 && huImage == null) {
                    huImage = Image.createImage("/res/lang_hu.png");
                }
                if (game.messageCodes[messageIndex] == 17 && selfDrawImage == null) {
                    selfDrawImage = Image.createImage("/res/lang_self_draw.png");
                }
                if (game.messageCodes[messageIndex] == 12 && tieImage == null) {
                    tieImage = Image.createImage("/res/lang_tie.png");
                }
            } else if (npcHeads == null) {
                npcHeads = Image.createImage("/res/npc_head.png");
            }
        } catch (Exception ignored) {}
        // messageIndex equal to messageCount means every queued message has been shown.
        switch (messageIndex - game.messageCount) {
            case 0:
                // Emptying the queue first lets the follow-up messages below be written from index
                // 0.
                game.messageCount = 0;
                gameMode = game.gameMode;
                // The sequence simply ends, and leaveState picks the next state from its last
                // code, unless that code was 48, 50, 51 or 12 in table mode. In that case a
                // follow-up pair is queued: 20 then the code 4 question while chips remain, or 31
                // then 2, which leads back to the intro, when chips are gone.
                if (game.messageCodes[messageIndex - 1] != 48 && game.messageCodes[messageIndex - 1] != 50
                        && game.messageCodes[messageIndex - 1] != 51 && game.messageCodes[messageIndex - 1] != 12
                        || game.gameMode != 0) {
                    leaveState();
                    break;
                }
                if (game.chips > 0) {
                    game.messageCodes[game.messageCount] = 20;
                    game.messageCount++;
                    game.messageCodes[game.messageCount] = 4;
                    game.messageCount++;
                } else {
                    game.messageCodes[game.messageCount] = 31;
                    game.messageCount++;
                    game.messageCodes[game.messageCount] = 2;
                    game.messageCount++;
                }
                // Restarting at 0 shows the first follow-up at once. The recursion is one level
                // deep, because index 0 is below the new count of 2 and takes the default branch.
                messageIndex = 0;
                showMessage();
                break;
            default:
                {
                    // Defaults for a left-aligned two-row box: text at x 35 + messageOffsetX and
                    // the first row at the box top. Single-row codes override both.
                    textX = 35 + messageOffsetX;
                    lineStart = 0;
                    textBuffer.delete(0, textBuffer.length());
                    textYOffset = 0;
                    switch (game.messageCodes[messageIndex]) {
                        case 2:
                            textChars = midlet.gameEff.getString(109).toCharArray();
                            // textEnd is the length minus two rows. The tick loop pages two rows
                            // at a time while lineStart is below it. Example with 4 columns and 14
                            // characters: textEnd 6, so pages start at 0 and 8, and then the next
                            // message follows.
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 3:
                            textChars = midlet.gameEff.getString(97).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 4:
                            textChars = midlet.gameEff.getString(122).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 20:
                            {
                                // rotateTable runs as the code 20 text is built, so it happens
                                // once each time that message is shown.
                                game.rotateTable();
                                textBuffer.append(midlet.gameEff.getString(47)).append(midlet.gameEff.getString(37 + game.handNumber))
                                        .append(midlet.gameEff.getString(48));
                                int padding = messageColumns - textBuffer.length() % messageColumns;
                                if (padding == messageColumns) {
                                    padding = 0;
                                }
                                for (; padding > 0; padding--) {
                                    textBuffer.append('\u3000');
                                }
                                // Even hand numbers end with the string chosen by the level (24 +
                                // level); odd ones with string 49.
                                switch (game.handNumber % 2) {
                                    case 0:
                                        {
                                            textBuffer.append(midlet.gameEff.getString(24 + game.level));
                                            break;
                                        }
                                    case 1:
                                        {
                                            textBuffer.append(midlet.gameEff.getString(49));
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                textBuffer.append(midlet.gameEff.getString(50));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 21:
                            {
                                // String 110 followed by the name string of the selected item, 111
                                // + itemCursor + itemScroll.
                                textBuffer.append(midlet.gameEff.getString(110)).append(midlet.gameEff.getString(111 + itemCursor + itemScroll));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 22:
                            {
                                textBuffer.append(midlet.gameEff.getString(51));
                                textChars = textBuffer.toString().toCharArray();
                                // Centres a single row: 18 pixels per glyph across the 100-pixel
                                // box that starts at x 35. Three glyphs give 35 + (100 - 54) / 2 =
                                // 58. textYOffset 9 moves the row half a row down, into the middle
                                // of the 36-pixel box.
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 23:
                            {
                                textBuffer.append(midlet.gameEff.getString(52));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 24:
                            {
                                textBuffer.append(midlet.gameEff.getString(53));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 25:
                            {
                                textBuffer.append(midlet.gameEff.getString(54));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 26:
                            // One entry per scoring pattern: its name string (59 + code) and a
                            // suffix. The buffer is padded so each pattern starts on a new row and
                            // pages two patterns at a time.
                            for (int i = 0; i < game.patternCount; i++) {
                                textBuffer.append(midlet.gameEff.getString(59 + game.patternCodes[i]));
                                // Five suffixes are chosen by pattern code range: up to 12, up to
                                // 14, up to 18, up to 26, and above. For example code 14 takes the
                                // second suffix and 15 the third.
                                if (game.patternCodes[i] <= 12) {
                                    textBuffer.append("\uff0b\u3000\uff11\uff13");
                                } else if (game.patternCodes[i] <= 14) {
                                    textBuffer.append("\uff0b\u3000\uff18");
                                } else if (game.patternCodes[i] <= 18) {
                                    textBuffer.append("\uff0b\u3000\uff14");
                                } else if (game.patternCodes[i] <= 26) {
                                    textBuffer.append("\uff0b\u3000\uff12");
                                } else {
                                    textBuffer.append("\uff0b\u3000\uff11");
                                }
                                int padding = messageColumns - textBuffer.length() % messageColumns;
                                if (padding == messageColumns) {
                                    padding = 0;
                                }
                                for (; padding > 0; padding--) {
                                    textBuffer.append('\u3000');
                                }
                            }
                            textChars = textBuffer.toString().toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 27:
                            {
                                // convert the points to full-width digits
                                StringBuffer digits = new StringBuffer();
                                // roundPoints is appended as decimal text and read back one
                                // character at a time. A character that is not a digit, such as a
                                // minus sign, matches no case and is dropped.
                                textBuffer.append(game.roundPoints);
                                for (int i = 0; i < textBuffer.length(); i++) {
                                    switch (textBuffer.charAt(i)) {
                                        case '0':
                                            {
                                                digits.append('\uff10');
                                                break;
                                            }
                                        case '1':
                                            {
                                                digits.append('\uff11');
                                                break;
                                            }
                                        case '2':
                                            {
                                                digits.append('\uff12');
                                                break;
                                            }
                                        case '3':
                                            {
                                                digits.append('\uff13');
                                                break;
                                            }
                                        case '4':
                                            {
                                                digits.append('\uff14');
                                                break;
                                            }
                                        case '5':
                                            {
                                                digits.append('\uff15');
                                                break;
                                            }
                                        case '6':
                                            {
                                                digits.append('\uff16');
                                                break;
                                            }
                                        case '7':
                                            {
                                                digits.append('\uff17');
                                                break;
                                            }
                                        case '8':
                                            {
                                                digits.append('\uff18');
                                                break;
                                            }
                                        case '9':
                                            {
                                                digits.append('\uff19');
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                // The buffer is rebuilt: label string 95, padded to a whole row so
                                // the digits start on the next row, then the digits and string 96.
                                textBuffer.delete(0, textBuffer.length());
                                textBuffer.append(midlet.gameEff.getString(95));
                                int padding = messageColumns - textBuffer.length() % messageColumns;
                                if (padding == messageColumns) {
                                    padding = 0;
                                }
                                for (; padding > 0; padding--) {
                                    textBuffer.append('\u3000');
                                }
                                textBuffer.append(digits.toString()).append(midlet.gameEff.getString(96));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 29:
                            textChars = midlet.gameEff.getString(107).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 30:
                            textChars = midlet.gameEff.getString(120).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 31:
                            textChars = midlet.gameEff.getString(108).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 35:
                            textChars = midlet.gameEff.getString(109).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 40:
                            {
                                // The NPC opening line is string 34, the string for the current
                                // level (24 + level), then string 35.
                                textBuffer.append(midlet.gameEff.getString(34)).append(midlet.gameEff.getString(24 + game.level))
                                        .append(midlet.gameEff.getString(35));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 41:
                            textChars = midlet.gameEff.getString(36).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 42:
                            {
                                textBuffer.append(midlet.gameEff.getString(51));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 43:
                            {
                                textBuffer.append(midlet.gameEff.getString(52));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 44:
                            {
                                textBuffer.append(midlet.gameEff.getString(53));
                                textChars = textBuffer.toString().toCharArray();
                                textX = 35 + (100 - textChars.length * 18 >> 1);
                                textYOffset = 18 >> 1;
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 45:
                            {
                                textBuffer.append(midlet.gameEff.getString(54)).append(midlet.gameEff.getString(55));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 46:
                            textChars = midlet.gameEff.getString(56).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 47:
                            for (int i = 0; i < game.patternCount; i++) {
                                // Same pattern list as code 26, for the codes shown with the NPC
                                // head.
                                textBuffer.append(midlet.gameEff.getString(59 + game.patternCodes[i]));
                                if (game.patternCodes[i] <= 12) {
                                    textBuffer.append("\uff0b\u3000\uff11\uff13");
                                } else if (game.patternCodes[i] <= 14) {
                                    textBuffer.append("\uff0b\u3000\uff18");
                                } else if (game.patternCodes[i] <= 18) {
                                    textBuffer.append("\uff0b\u3000\uff14");
                                } else if (game.patternCodes[i] <= 26) {
                                    textBuffer.append("\uff0b\u3000\uff12");
                                } else {
                                    textBuffer.append("\uff0b\u3000\uff11");
                                }
                                int padding = messageColumns - textBuffer.length() % messageColumns;
                                if (padding == messageColumns) {
                                    padding = 0;
                                }
                                for (; padding > 0; padding--) {
                                    textBuffer.append('\u3000');
                                }
                            }
                            textChars = textBuffer.toString().toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 48:
                            {
                                // convert the points to full-width digits
                                StringBuffer digits = new StringBuffer();
                                textBuffer.append(game.roundPoints);
                                for (int i = 0; i < textBuffer.length(); i++) {
                                    switch (textBuffer.charAt(i)) {
                                        case '0':
                                            {
                                                digits.append('\uff10');
                                                break;
                                            }
                                        case '1':
                                            {
                                                digits.append('\uff11');
                                                break;
                                            }
                                        case '2':
                                            {
                                                digits.append('\uff12');
                                                break;
                                            }
                                        case '3':
                                            {
                                                digits.append('\uff13');
                                                break;
                                            }
                                        case '4':
                                            {
                                                digits.append('\uff14');
                                                break;
                                            }
                                        case '5':
                                            {
                                                digits.append('\uff15');
                                                break;
                                            }
                                        case '6':
                                            {
                                                digits.append('\uff16');
                                                break;
                                            }
                                        case '7':
                                            {
                                                digits.append('\uff17');
                                                break;
                                            }
                                        case '8':
                                            {
                                                digits.append('\uff18');
                                                break;
                                            }
                                        case '9':
                                            {
                                                digits.append('\uff19');
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                                textBuffer.delete(0, textBuffer.length());
                                textBuffer.append(midlet.gameEff.getString(95));
                                int padding = messageColumns - textBuffer.length() % messageColumns;
                                if (padding == messageColumns) {
                                    padding = 0;
                                }
                                for (; padding > 0; padding--) {
                                    textBuffer.append('\u3000');
                                }
                                textBuffer.append(digits.toString()).append(midlet.gameEff.getString(96));
                                textChars = textBuffer.toString().toCharArray();
                                textEnd = textChars.length - (messageColumns << 1);
                                break;
                            }
                        case 49:
                            textChars = midlet.gameEff.getString(57).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 50:
                            textChars = midlet.gameEff.getString(58).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        case 51:
                            textChars = midlet.gameEff.getString(59).toCharArray();
                            textEnd = textChars.length - (messageColumns << 1);
                            break;
                        default:
                            break;
                    }
                    break;
                }
        }
    }

    /**
     * Dispatches on state and then on the raw key code. Codes 1, 2, 5, 6, 20, 21 and 22 are
     * matched as plain numbers and the KEY_NUM constants as keypad keys, often with the same
     * effect. Handlers only change fields or call leaveState; the next tick draws the result.
     */
    public void keyPressed(int keyCode) {
        switch (state) {
            case 1:
                switch (keyCode) {
                    case 1:
                        // Moves one row of dialog_chars_per_line characters back or forward. The
                        // guards keep scrollStart between 0 and textEnd in whole rows.
                        if (scrollStart > 0) {
                            scrollStart -= midlet.dialog_chars_per_line;
                        }
                        break;
                    case 6:
                        if (scrollStart < textEnd) {
                            scrollStart += midlet.dialog_chars_per_line;
                        }
                        break;
                    case 21:
                        leaveState();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (buyCoinsMode) {
                    switch (keyCode) {
                        case 21:
                            // Confirm switches between the offer text and the result text. Only
                            // the press made while the offer text is showing starts a
                            // SubscribeCanvas on its own thread and adds 1000 chips.
                            if (offerShown) {
                                SubscribeCanvas subscribe = new SubscribeCanvas(this);
                                new Thread(subscribe).start();
                                game.chips += 1000;
                            }
                            offerShown = !offerShown;
                            break;
                        case 22:
                            leaveState();
                            // offerShown is reset after leaveState, so the next visit starts at
                            // the offer text.
                            offerShown = true;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                switch (keyCode) {
                    // Codes 2 and 5 both toggle the switch: the two frame positions swap and
                    // soundOn flips. Music then restarts track 0 or stops with the loop set to -1.
                    case 2:
                        {
                            musicOnX = musicOnX == 48 ? 48 - 21 : 48;
                            musicOffX = musicOffX == 107 ? 107 - 21 : 107;
                            midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
                            if (midlet.gameEff.soundOn) {
                                midlet.gameEff.setInfinitySound(0);
                                midlet.gameEff.playSound(0);
                                break;
                            }
                            midlet.gameEff.stop();
                            midlet.gameEff.setInfinitySound(-1);
                            break;
                        }
                    case 5:
                        {
                            musicOnX = musicOnX == 48 ? 48 - 21 : 48;
                            musicOffX = musicOffX == 107 ? 107 - 21 : 107;
                            midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
                            if (midlet.gameEff.soundOn) {
                                midlet.gameEff.setInfinitySound(0);
                                midlet.gameEff.playSound(0);
                                break;
                            }
                            midlet.gameEff.stop();
                            midlet.gameEff.setInfinitySound(-1);
                            break;
                        }
                    case 21:
                        leaveState();
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    case 1:
                    case KEY_NUM2:
                        // Keeps introLine within 0..11.
                        introLine--;
                        if (introLine < 0) {
                            introLine = 0;
                        }
                        break;
                    case 6:
                    case KEY_NUM8:
                        introLine++;
                        if (introLine > 11) {
                            introLine = 11;
                        }
                        break;
                    case 20:
                    case 21:
                    // 53 is the value of KEY_NUM5. Clearing levelCleared before leaveState
                    // matters: otherwise the tick loop in state 6 would see a cleared level and
                    // leave play at once. leaveState goes to 6, and a SubscribeCanvas thread
                    // starts after that.
                    case 53:
                        {
                            game.levelCleared = 0;
                            leaveState();
                            introLine = 0;
                            SubscribeCanvas subscribe = new SubscribeCanvas(this);
                            new Thread(subscribe).start();
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 4:
                // The final text screen closes on 20, KEY_NUM5 or 21 and hands control back to the
                // midlet.
                if (keyCode != 20 && keyCode != KEY_NUM5 && keyCode != 21) {
                    break;
                }
                leaveState();
                break;
            case 5:
                if (keyCode != 20 && keyCode != KEY_NUM5) {
                    break;
                }
                // As in the intro, levelCleared is cleared so play in state 6 is not left again
                // straight away.
                game.levelCleared = 0;
                leaveState();
                break;
            case 6:
                switch (gameMode) {
                    case 0:
                        // Code 21 opens the system menu whenever the table is shown. The turn
                        // check below still runs, but no case matches 21.
                        if (keyCode == 21) {
                            menuType = 2;
                            cursor = 0;
                            leaveState();
                        }
                        // The other keys work only on the player's turn (currentPlayer 0).
                        // Movement works only in phase 6, where the hand is laid out as rows of
                        // seven slots.
                        if (game.currentPlayer == 0) {
                            switch (keyCode) {
                                case 1:
                                    // From the first row (slots 0 to 6) this moves to the same
                                    // column of the second row, only if that slot exists. With 10
                                    // slots, cursor 2 moves to 9 but cursor 3 stays.
                                    if (game.phase == 6 && cursor <= 6 && cursor + 7 <= game.handSlotCount - 1) {
                                        cursor += 7;
                                    }
                                    break;
                                case 2:
                                    if (game.phase == 6) {
                                        // Left and right wrap: from slot 0 to the last slot and
                                        // back.
                                        cursor = cursor > 0 ? cursor - 1 : game.handSlotCount - 1;
                                    }
                                    break;
                                case 5:
                                    if (game.phase == 6) {
                                        cursor = cursor < game.handSlotCount - 1 ? cursor + 1 : 0;
                                    }
                                    break;
                                case 6:
                                    if (game.phase == 6 && cursor > 6 && cursor - 7 >= 0) {
                                        cursor -= 7;
                                    }
                                    break;
                                case 20:
                                    // Passes the current phase and the selected slot to the game,
                                    // which applies the move.
                                    game.applyMove(game.phase, (short) cursor);
                                    break;
                                case 22:
                                    // Code 22 opens the call menu, POUND the item menu, STAR the
                                    // coin offer and NUM0 the gallery. Each goes through
                                    // leaveState, which reaches state 8 only when no messages are
                                    // queued and no level is cleared.
                                    menuType = 1;
                                    cursor = 0;
                                    leaveState();
                                    break;
                                case KEY_POUND:
                                    menuType = 3;
                                    cursor = 0;
                                    leaveState();
                                    break;
                                case KEY_STAR:
                                    menuType = 4;
                                    cursor = 0;
                                    leaveState();
                                    break;
                                case KEY_NUM0:
                                    menuType = 5;
                                    cursor = 0;
                                    leaveState();
                                    break;
                                case KEY_NUM2:
                                    if (game.phase == 6 && cursor <= 6 && cursor + 7 <= game.handSlotCount - 1) {
                                        cursor += 7;
                                    }
                                    break;
                                case KEY_NUM4:
                                    if (game.phase == 6) {
                                        cursor = cursor > 0 ? cursor - 1 : game.handSlotCount - 1;
                                    }
                                    break;
                                case KEY_NUM5:
                                    game.applyMove(game.phase, (short) cursor);
                                    break;
                                case KEY_NUM6:
                                    if (game.phase == 6) {
                                        cursor = cursor < game.handSlotCount - 1 ? cursor + 1 : 0;
                                    }
                                    break;
                                case KEY_NUM8:
                                    if (game.phase == 6 && cursor > 6 && cursor - 7 >= 0) {
                                        cursor -= 7;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The cursor's pixel position is recomputed after every key, so it
                            // follows the slot even when applyMove changes the hand.
                            if (game.phase == 6) {
                                cursorX = game.tileCoords[game.handSlots[3][cursor] << 1];
                                cursorY = game.tileCoords[(game.handSlots[3][cursor] << 1) + 1] - 9 - 16;
                            }
                        }
                        break;
                    case 1:
                        // shopState 0 is the item list and 1 the buy panel for the chosen item.
                        switch (shopState) {
                            case 0:
                                switch (keyCode) {
                                    case 1:
                                        // Moving up from the top visible row scrolls the list
                                        // instead. itemDescIndex moves with it, clamped to 0..8,
                                        // and picks the description shown later.
                                        if (cursor == 0 && cursor + shopScroll > 0) {
                                            shopScroll--;
                                        }
                                        if (cursor > 0) {
                                            cursor--;
                                        }
                                        if (itemDescIndex > 0) {
                                            itemDescIndex--;
                                        }
                                        break;
                                    case 6:
                                        // Six rows are visible (cursor 0..5). At the bottom row
                                        // the list scrolls while the item index is below 8, so
                                        // shopScroll stops at 3 and item 8 is the last one.
                                        if (cursor + shopScroll < 8 && cursor == 5) {
                                            shopScroll++;
                                        }
                                        if (cursor < 5) {
                                            cursor++;
                                        }
                                        if (itemDescIndex < 8) {
                                            itemDescIndex++;
                                        }
                                        break;
                                    case 21:
                                        // Back to the table. After hand 9 the game deals directly;
                                        // otherwise code 20 and code 4 messages are queued, which
                                        // the tick loop turns into state 7. enterState runs again
                                        // for state 6 to load the table images, and shopPage
                                        // returns to the picture page for the next visit.
                                        game.gameMode = 0;
                                        gameMode = game.gameMode;
                                        if (game.handNumber > 9) {
                                            game.deal();
                                        } else {
                                            game.messageCodes[game.messageCount] = 20;
                                            game.messageCount = 1;
                                            game.messageCodes[game.messageCount] = 4;
                                            game.messageCount++;
                                        }
                                        enterState();
                                        shopPage = 0;
                                        break;
                                    case 22:
                                        menuType = 3;
                                        cursor = 0;
                                        leaveState();
                                        break;
                                    case KEY_NUM0:
                                        shopPage = 1;
                                        break;
                                    case KEY_NUM2:
                                        if (cursor == 0 && cursor + shopScroll > 0) {
                                            shopScroll--;
                                        }
                                        if (cursor > 0) {
                                            cursor--;
                                        }
                                        if (itemDescIndex > 0) {
                                            itemDescIndex--;
                                        }
                                        break;
                                    case KEY_NUM8:
                                        if (cursor + shopScroll < 8 && cursor == 5) {
                                            shopScroll++;
                                        }
                                        if (cursor < 5) {
                                            cursor++;
                                        }
                                        if (itemDescIndex < 8) {
                                            itemDescIndex++;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Choosing an item opens the buy panel. buyIconY moves the name
                                // strip up 18 pixels per item index so that item's row shows in
                                // the panel's 18-pixel clip at y 48.
                                if (keyCode == 20 || keyCode == KEY_NUM5) {
                                    buyIconY = 49 - (cursor + shopScroll) * 18;
                                    textChars = midlet.gameEff.getString(98 + cursor + shopScroll).toCharArray();
                                    textX = 30 + shopTextLeft;
                                    // Limit for scrolling the description: the start of the last
                                    // full row, minus two more rows. With 5 columns and 23
                                    // characters it is 23 - 3 - 10 = 10, so the three-row box
                                    // scrolls 0, 5, 10. Text shorter than the box gets 0 and does
                                    // not scroll.
                                    if (textChars.length >= shopColumns * shopRows) {
                                        textEnd = textChars.length - textChars.length % shopColumns - shopColumns * (shopRows - 1);
                                    } else {
                                        textEnd = 0;
                                    }
                                    lineStart = 0;
                                    scrollStart = lineStart;
                                    int divisor = 10;
                                    costDigits = 1;
                                    // The cost digits use the same digit count and strip offsets
                                    // as the chip total, with cells from x 106.
                                    while (game.itemCosts[cursor + shopScroll] / divisor > 0) {
                                        divisor *= 10;
                                        costDigits++;
                                    }
                                    for (int digit = 0; digit < costDigits; digit++) {
                                        int place = divisor / 10;
                                        for (int n = 0; n < digit; n++) {
                                            place /= 10;
                                        }
                                        int value = game.itemCosts[cursor + shopScroll] / place % 10;
                                        switch (value) {
                                            case 0:
                                                digitOffsets[digit] = 106 + (digit - 8) * 7 - 5;
                                                break;
                                            case 1:
                                                digitOffsets[digit] = 106 + 7 * digit;
                                                break;
                                            default:
                                                digitOffsets[digit] = 106 + (digit - (value - 2)) * 7 - 5;
                                                break;
                                        }
                                    }
                                    shopState = 1;
                                }
                                // Cursor rows are 18 pixels apart from y 29, and the name strip
                                // moves up 18 pixels per scrolled row. Row 0 gives 29, which is
                                // lifted to 30 to match enterState's starting position.
                                menuCursorY = cursor * 18 + 29;
                                shopListY = 29 - 18 * shopScroll;
                                if (menuCursorY < 30) {
                                    menuCursorY = 30;
                                    break;
                                }
                                if (menuCursorY > 135) {
                                    menuCursorY = 120;
                                }
                                break;
                            case 1:
                                switch (keyCode) {
                                    case 1:
                                        if (scrollStart > 0) {
                                            scrollStart -= shopColumns;
                                        }
                                        break;
                                    case 6:
                                        if (scrollStart < textEnd) {
                                            scrollStart += shopColumns;
                                        }
                                        break;
                                    case 21:
                                        // A result above 0 from useItem(1, index) counts as a
                                        // purchase, and the chip digits are rebuilt to match the
                                        // new total. The panel closes whatever the result.
                                        if (game.useItem(1, cursor + shopScroll) > 0) {
                                            int divisor = 10;
                                            chipDigits = 1;
                                            while (game.chips / divisor > 0) {
                                                divisor *= 10;
                                                chipDigits++;
                                            }
                                            for (int digit = 0; digit < chipDigits; digit++) {
                                                int place = divisor / 10;
                                                for (int n = 0; n < digit; n++) {
                                                    place /= 10;
                                                }
                                                int value = game.chips / place % 10;
                                                switch (value) {
                                                    case 0:
                                                        chipDigitOffsets[digit] = 54 + (digit - 8) * 7 - 5;
                                                        break;
                                                    case 1:
                                                        chipDigitOffsets[digit] = 54 + 7 * digit;
                                                        break;
                                                    default:
                                                        chipDigitOffsets[digit] = 54 + (digit - (value - 2)) * 7 - 5;
                                                        break;
                                                }
                                            }
                                        }
                                        shopState = 0;
                                        break;
                                    case 22:
                                        shopState = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Keys in state 7 depend on the code on screen. Codes without a case here ignore
                // keys: those from 10 up advance on the tick loop, the rest wait.
                switch (game.messageCodes[messageIndex]) {
                    case 1:
                        {
                            switch (keyCode) {
                                case 21:
                                    // Confirm takes effect only with a non-zero bet. The bet
                                    // becomes the multiplier and the next message follows.
                                    if (betInput > 0) {
                                        game.multiplier = betInput;
                                        messageIndex++;
                                        showMessage();
                                    }
                                    break;
                                case 22:
                                    betInput = 0;
                                    break;
                                case KEY_NUM0:
                                    // A digit is appended only while the value typed so far is
                                    // below a tenth of the chips. With 500 chips the limit is 50:
                                    // 6 then 2 gives 62, and later digits are ignored. NUM0 only
                                    // multiplies a non-zero value, so a leading zero is never
                                    // entered.
                                    if (betInput > 0 && betInput < game.chips / 10) {
                                        betInput *= 10;
                                    }
                                    break;
                                case KEY_NUM1:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 1;
                                    }
                                    break;
                                case KEY_NUM2:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 2;
                                    }
                                    break;
                                case KEY_NUM3:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 3;
                                    }
                                    break;
                                case KEY_NUM4:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 4;
                                    }
                                    break;
                                case KEY_NUM5:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 5;
                                    }
                                    break;
                                case KEY_NUM6:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 6;
                                    }
                                    break;
                                case KEY_NUM7:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 7;
                                    }
                                    break;
                                case KEY_NUM8:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 8;
                                    }
                                    break;
                                case KEY_NUM9:
                                    if (betInput < game.chips / 10) {
                                        betInput = betInput * 10 + 9;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // five-digit bet display
                            for (int digit = 0; digit < 5; digit++) {
                                // Always five digits with leading zeros: place runs 10000, 1000,
                                // 100, 10, 1, so 62 shows as 0 0 0 6 2. Cells are 11 pixels apart
                                // from x 60, with the same strip layout as the chip digits.
                                int place = 10000;
                                for (int n = 0; n < digit; n++) {
                                    place /= 10;
                                }
                                int value = betInput / place % 10;
                                switch (value) {
                                    case 0:
                                        digitOffsets[digit] = 60 + 11 * digit - 5 - 56;
                                        break;
                                    case 1:
                                        digitOffsets[digit] = 60 + 11 * digit;
                                        break;
                                    default:
                                        digitOffsets[digit] = 60 + 11 * digit - 5 - (value - 2) * 7;
                                        break;
                                }
                            }
                            break;
                        }
                    case 2:
                        switch (keyCode) {
                            case 21:
                                // Confirm moves past the code 2 message, and ending the queue
                                // there returns to the intro screen; code 22 quits.
                                messageIndex++;
                                showMessage();
                                break;
                            case 22:
                                {
                                    releaseResources();
                                    MainMIDlet.quitApp();
                                    return;
                                }
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (keyCode) {
                            case 21:
                                // Confirm steps back one level, sets handNumber to 10 and deals.
                                // leaveState then picks the next state from the message before
                                // messageIndex.
                                game.level--;
                                game.handNumber = 10;
                                game.deal();
                                leaveState();
                                break;
                            case 22:
                                {
                                    releaseResources();
                                    MainMIDlet.quitApp();
                                    return;
                                }
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case 21:
                                // On hands where handNumber + 1 is even, confirm advances only
                                // when continueConfirmed is already set; paint shows the extra
                                // prompt while it is clear.
                                if ((game.handNumber + 1) % 2 == 0) {
                                    if (continueConfirmed) {
                                        menuType = 3;
                                        cursor = 0;
                                        messageIndex++;
                                        showMessage();
                                        // continueCount wraps to 0 after passing 20, which keeps
                                        // the shop picture index within its ten pictures.
                                        continueCount++;
                                        if (continueCount > 20) {
                                            continueCount = 0;
                                        }
                                        continueConfirmed = false;
                                    }
                                    continueConfirmed = true;
                                    break;
                                }
                                // menuType 3 with cursor 0 means that when the queue ends,
                                // leaveState sees code 4 with cursor >= 0 and opens the item menu.
                                menuType = 3;
                                cursor = 0;
                                messageIndex++;
                                showMessage();
                                continueCount++;
                                if (continueCount > 20) {
                                    continueCount = 0;
                                }
                                break;
                            case 22:
                                if ((game.handNumber + 1) % 2 == 0) {
                                    // On gated hands, declining before confirmation quits the
                                    // application.
                                    if (!continueConfirmed) {
                                        releaseResources();
                                        MainMIDlet.quitApp();
                                        break;
                                    }
                                    // Declining sets cursor to -1, so when the queue ends
                                    // leaveState resumes play instead of opening the menu; the
                                    // next hand is dealt first.
                                    cursor = -1;
                                    game.deal();
                                    messageIndex++;
                                    showMessage();
                                    continueCount++;
                                    if (continueCount > 20) {
                                        continueCount = 0;
                                    }
                                    continueConfirmed = false;
                                    break;
                                }
                                cursor = -1;
                                game.deal();
                                messageIndex++;
                                showMessage();
                                continueCount++;
                                if (continueCount > 20) {
                                    continueCount = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (menuType) {
                    case 1:
                        {
                            switch (keyCode) {
                                case 1:
                                    // Five call menu entries that wrap at both ends; the cursor
                                    // image moves 15 pixels per entry.
                                    cursor = cursor > 0 ? cursor - 1 : 4;
                                    break;
                                case 6:
                                    cursor = cursor < 4 ? cursor + 1 : 0;
                                    break;
                                case 20:
                                    // Applies the chosen call, passing the entry index as the
                                    // phase and 0 as the slot. The menu stays open unless the game
                                    // queued messages; then leaveState returns to 6 and the tick
                                    // loop moves on to 7.
                                    game.applyMove((byte) cursor, (short) 0);
                                    if (game.messageCount > 0) {
                                        leaveState();
                                    }
                                    break;
                                case 22:
                                    cursor = -1;
                                    leaveState();
                                    break;
                                default:
                                    break;
                            }
                            menuCursorY = cursor * 15 + 204 - 100 + 2;
                            break;
                        }
                    case 2:
                        {
                            switch (keyCode) {
                                case 1:
                                    cursor = cursor > 0 ? cursor - 1 : 4;
                                    break;
                                case 6:
                                    cursor = cursor < 4 ? cursor + 1 : 0;
                                    break;
                                case 20:
                                    // leaveState acts on the highlighted entry; see the system
                                    // menu cases there.
                                    leaveState();
                                    break;
                                case 21:
                                    cursor = -1;
                                    leaveState();
                                    break;
                                default:
                                    break;
                            }
                            menuCursorY = cursor * 15 + 204 - 85 + 2;
                            break;
                        }
                    case 3:
                        switch (keyCode) {
                            case 1:
                                // Moving up from the first visible row scrolls the five-row list
                                // instead of the cursor.
                                if (itemCursor == 0 && itemCursor + itemScroll > 0) {
                                    itemScroll--;
                                }
                                if (itemCursor > 0) {
                                    itemCursor--;
                                }
                                break;
                            case 6:
                                if (itemCursor + itemScroll < 8 && itemCursor == 4) {
                                    itemScroll++;
                                }
                                if (itemCursor < 4) {
                                    itemCursor++;
                                }
                                break;
                            case 21:
                                if (gameMode == 0) {
                                    // In table mode the selected item is used. A successful use of
                                    // item 3 starts the 100-tick timer that later calls useItem(3,
                                    // -1). In the shop, confirm does nothing here.
                                    if (game.useItem(2, itemCursor + itemScroll) > 0 && itemCursor + itemScroll == 3) {
                                        itemTimer = 100;
                                    }
                                    cursor = -1;
                                    leaveState();
                                }
                                // Returning skips the cursor position update below, since the menu
                                // has already closed.
                                return;
                            case 22:
                                cursor = -1;
                                leaveState();
                                return;
                            case KEY_NUM2:
                                if (itemCursor == 0 && itemCursor + itemScroll > 0) {
                                    itemScroll--;
                                }
                                if (itemCursor > 0) {
                                    itemCursor--;
                                }
                                break;
                            case KEY_NUM8:
                                if (itemCursor + itemScroll < 8 && itemCursor == 4) {
                                    itemScroll++;
                                }
                                if (itemCursor < 4) {
                                    itemCursor++;
                                }
                                break;
                            default:
                                break;
                        }
                        // Rows are 18 pixels apart: the cursor is at 38 + 18 * row and the name
                        // strip moves up 18 pixels per scrolled row. Row 0 already gives 38, which
                        // the first clamp keeps.
                        itemCursorY = itemCursor * 18 + 30 + 8;
                        itemListY = 37 - 18 * itemScroll;
                        if (itemCursorY < 38) {
                            itemCursorY = 38;
                            break;
                        }
                        if (itemCursorY > 30 + itemListHeight) {
                            itemCursorY = 110;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case 21:
                                // Same offer cycle as the coin screen in state 2; coinPurchases
                                // also counts each credited press.
                                if (offerShown) {
                                    SubscribeCanvas subscribe = new SubscribeCanvas(this);
                                    new Thread(subscribe).start();
                                    coinPurchases++;
                                    game.chips += 1000;
                                }
                                offerShown = !offerShown;
                                break;
                            case 22:
                                cursor = -1;
                                leaveState();
                                offerShown = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (keyCode) {
                            case 21:
                                {
                                    // Each confirm starts a SubscribeCanvas thread and moves to
                                    // the next of ten pictures, wrapping from 9 to 0.
                                    SubscribeCanvas subscribe = new SubscribeCanvas(this);
                                    new Thread(subscribe).start();
                                    galleryIndex++;
                                    if (galleryIndex > 9) {
                                        galleryIndex = 0;
                                    }
                                    break;
                                }
                            case 22:
                                cursor = -1;
                                leaveState();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by MIDP when the canvas is hidden. It stops the tick loop's work and paint output,
     * saves soundOn as a one-entry Config record and, when midlet.currentCanvas is 1, stops the
     * music and clears the loop.
     */
    protected void hideNotify() {
        paused = true;
        String[] config = {midlet.gameEff.soundOn ? "1" : "0"};
        midlet.gameEff.saveRMS(config, 1, "Config");
        if (midlet.currentCanvas == 1) {
            midlet.gameEff.stop();
            midlet.gameEff.setInfinitySound(-1);
        }
    }

    /**
     * Called when the canvas is shown again. It reads the Config record back into soundOn and, if
     * sound is on, resumes looping on midlet.gameEff.soundIndex.
     */
    protected void showNotify() {
        paused = false;
        String[] config = midlet.gameEff.loadRMS("Config", 3);
        if (config != null) {
            midlet.gameEff.soundOn = config[0].equals("1");
        }
        if (midlet.gameEff.soundOn) {
            midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
            midlet.gameEff.playSound(midlet.gameEff.soundIndex);
        }
    }

    /**
     * Tick loop: about every 100 ms it runs timers and the current state's animation, then
     * repaints. It keeps running while this thread is the one in the thread field, which
     * releaseResources clears.
     */
    public void run() {
        Thread current = Thread.currentThread();
        while (current == this.thread) {
            blink = !blink;
            // When alive is false, everything is released and the app quits; clearing thread also
            // ends this loop.
            if (!alive) {
                releaseResources();
                MainMIDlet.quitApp();
            }
            try {
                // The sleep comes first. While paused, ticks still flip blink but skip the timer,
                // animation and repaint.
                Thread.sleep(100L);
                if (!paused) {
                    // Counts the item timer down one tick at a time. At 0 it calls useItem(3, -1)
                    // once and returns to -1.
                    if (itemTimer > 0) {
                        itemTimer--;
                    } else if (itemTimer == 0) {
                        itemTimer = -1;
                        game.useItem(3, -1);
                    }
                    switch (state) {
                        case 3:
                            // The intro text climbs 3 pixels per tick until -660, which takes 220
                            // ticks, about 22 seconds.
                            if (textOffsetY > -660) {
                                textOffsetY -= 3;
                            }
                            // Pixel scroll: scrollY rises one pixel per tick. When it reaches -3,
                            // the start moves one row down and scrollY snaps back to 14. The next
                            // row, which was at 15, is now at 14, so the text keeps moving one
                            // pixel at a time. It stops once the window reaches textEnd.
                            if (lineStart + visibleChars < textEnd) {
                                if (scrollY - 1 > 14 - 18) {
                                    scrollY--;
                                } else {
                                    scrollStart += midlet.dialog_chars_per_line;
                                    scrollY = 14;
                                }
                                lineStart = scrollStart;
                                lineY = scrollY;
                            }
                            break;
                        case 4:
                            if (lineStart + visibleChars < textEnd) {
                                if (scrollY - 1 > 14 - 18) {
                                    scrollY--;
                                } else {
                                    scrollStart += midlet.dialog_chars_per_line;
                                    scrollY = 14;
                                }
                                lineStart = scrollStart;
                                lineY = scrollY;
                            }
                            break;
                        case 5:
                            if (lineStart + visibleChars < textEnd) {
                                // Same pixel scroll as the text screens, but in the band from y
                                // 150 down to the bottom of the screen.
                                if (scrollY - 1 > 150 - 18) {
                                    scrollY--;
                                } else {
                                    scrollStart += midlet.dialog_chars_per_line;
                                    scrollY = 150;
                                }
                                lineStart = scrollStart;
                                lineY = scrollY;
                            }
                            break;
                        case 6:
                            // Order matters: queued messages are handled first (leaveState goes to
                            // 7), then a cleared level. Only then is the draw marker blinked on
                            // the player's turn in phase 5.
                            if (game.messageCount > 0) {
                                leaveState();
                            } else if (gameMode == 0 && game.levelCleared > 0) {
                                leaveState();
                            } else if (game.currentPlayer == 0 && game.phase == 5) {
                                // blink the draw marker
                                switch (tickCounter) {
                                    // The marker moves between y 134 and 133 every third tick,
                                    // about every 300 ms.
                                    case 2:
                                        tickCounter = 0;
                                        drawMarkerY = drawMarkerY == 134 ? 133 : 134;
                                        break;
                                    default:
                                        tickCounter++;
                                        break;
                                }
                            }
                            // Opponent turns: when another player is to move, the game is not
                            // already thinking and 100 ms have passed since game.lastTickTime,
                            // thinkAndDiscard is called once per tick.
                            if (game.currentPlayer > 0 && game.thinking == 0
                                    && System.currentTimeMillis() - game.lastTickTime >= 100L) {
                                game.thinkAndDiscard();
                            }
                            break;
                        case 7:
                            // Codes below 10 wait for keys. Others move on every ninth tick: codes
                            // from 20 up first page two rows at a time while lineStart is below
                            // textEnd, and then the next message is shown.
                            if (game.messageCodes[messageIndex] >= 10) {
                                switch (tickCounter) {
                                    case 8:
                                        tickCounter = 0;
                                        if (lineStart < textEnd && game.messageCodes[messageIndex] >= 20) {
                                            lineStart += messageColumns << 1;
                                            break;
                                        }
                                        messageIndex++;
                                        showMessage();
                                        break;
                                    default:
                                        tickCounter++;
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // serviceRepaints makes the paint finish inside this tick, before the next
                    // sleep.
                    if (repaintEnabled) {
                        repaint();
                        serviceRepaints();
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Clears 176 by 204 pixels to black, then draws in layers: the table or shop for states 6 and
     * up, the dialog frame for states 4 and below, and then the state's own content. Most
     * positions are fixed numbers for that 176 by 204 layout.
     */
    protected void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        if (paused) {
            graphics.setColor(16777215);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 88, 104, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // States 6, 7 and 8 all draw the table or shop underneath, so pop-ups and menus appear
        // over play.
        if (this.state >= 6) {
            switch (gameMode) {
                case 0:
                    {
                        graphics.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(gameBar, 0, 204 - 21, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(itemPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(itemPanelLeft, 0, 20, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(itemPanelRight, getWidth() - itemPanelRight.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                        // Each tile is drawn by clipping a 15 by 20 window at its slot position
                        // (from tileCoords, 16 pixels above y). The whole sheet chosen by
                        // handSlots[0] is drawn at handSlots[1], handSlots[2] - 16, so the wanted
                        // tile lands in the window.
                        for (int i = 0; i < game.handSlotCount; i++) {
                            short tileX = game.tileCoords[game.handSlots[3][i] << 1];
                            short tileY = game.tileCoords[(game.handSlots[3][i] << 1) + 1];
                            graphics.setClip(tileX, tileY - 16, 15, 20);
                            graphics.drawImage(tileImages[game.handSlots[0][i]], game.handSlots[1][i],
                                    game.handSlots[2][i] - 16, Graphics.TOP | Graphics.LEFT);
                        }
                        for (int i = 0; i < game.meldSlotCount; i++) {
                            // -1 in meldSlots[0] marks an empty slot, which is skipped.
                            if (game.meldSlots[0][i] != -1) {
                                short tileX = game.tileCoords[game.meldSlots[3][i] << 1];
                                short tileY = game.tileCoords[(game.meldSlots[3][i] << 1) + 1];
                                graphics.setClip(tileX, tileY - 16, 15, 19);
                                graphics.drawImage(tileImages[game.meldSlots[0][i]], game.meldSlots[1][i],
                                        game.meldSlots[2][i] - 16, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        for (int i = 0; i < game.opponentHandSlotCount; i++) {
                            // The opponent tiles' clip height is reduced by
                            // game.opponentTilesShown.
                            graphics.setClip(game.tileCoords[game.opponentHandSlots[3][i] << 1],
                                    game.tileCoords[(game.opponentHandSlots[3][i] << 1) + 1], 15, 20 - game.opponentTilesShown);
                            graphics.drawImage(tileImages[game.opponentHandSlots[0][i]], game.opponentHandSlots[1][i],
                                    game.opponentHandSlots[2][i], Graphics.TOP | Graphics.LEFT);
                        }
                        for (int i = 0; i < game.opponentMeldSlotCount; i++) {
                            if (game.opponentMeldSlots[0][i] != -1) {
                                graphics.setClip(game.tileCoords[game.opponentMeldSlots[3][i] << 1],
                                        game.tileCoords[(game.opponentMeldSlots[3][i] << 1) + 1], 15, 19);
                                graphics.drawImage(tileImages[game.opponentMeldSlots[0][i]], game.opponentMeldSlots[1][i],
                                        game.opponentMeldSlots[2][i], Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        for (int i = 0; i < game.discardCount; i++) {
                            graphics.setClip(game.tileCoords[game.discardSlots[3][i] << 1],
                                    game.tileCoords[(game.discardSlots[3][i] << 1) + 1], 15, 19);
                            graphics.drawImage(tileImages[game.discardSlots[0][i]], game.discardSlots[1][i],
                                    game.discardSlots[2][i], Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    }
                case 1:
                    switch (shopPage) {
                        case 0:
                            // The picture is reloaded from continueCount / 2 - 1 on every paint.
                            // Counts 2 and 3 give the first picture and 20 the tenth. Counts 0 and
                            // 1 give -1, which loads nothing and keeps whatever introImage holds.
                            introShowing = 1;
                            try {
                                switch (continueCount / 2 - 1) {
                                    case 0:
                                        this.introImage = Image.createImage("/res/level_intro1.png");
                                        break;
                                    case 1:
                                        this.introImage = Image.createImage("/res/level_intro2.png");
                                        break;
                                    case 2:
                                        this.introImage = Image.createImage("/res/level_intro3.png");
                                        break;
                                    case 3:
                                        this.introImage = Image.createImage("/res/level_intro4.png");
                                        break;
                                    case 4:
                                        this.introImage = Image.createImage("/res/level_intro5.png");
                                        break;
                                    case 5:
                                        this.introImage = Image.createImage("/res/level_intro6.png");
                                        break;
                                    case 6:
                                        this.introImage = Image.createImage("/res/level_intro7.png");
                                        break;
                                    case 7:
                                        this.introImage = Image.createImage("/res/level_intro8.png");
                                        break;
                                    case 8:
                                        this.introImage = Image.createImage("/res/level_intro9.png");
                                        break;
                                    case 9:
                                        this.introImage = Image.createImage("/res/level_intro10.png");
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ignored) {}
                            graphics.drawImage(this.introImage, 0, 0, 0);
                            graphics.setClip(0, 0, 176, 220);
                            graphics.setColor(255, 0, 0);
                            graphics.drawString("\u8acb\u63090\u952e\u7ee7\u7eed", getWidth() / 2, getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
                            break;
                        case 1:
                            {
                                introShowing = 0;
                                graphics.drawImage(shopBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                                graphics.drawImage(itemCursorImage, menuCursorX, menuCursorY, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(21, 29, 46, 106);
                                graphics.drawImage(itemNames, 21, shopListY, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Chip total on the bottom bar: cells at x 54 + 7*i, y 189. The clip is 5 wide when
            // the offset equals the cell x (glyph 1) and 7 wide otherwise.
            if (introShowing != 1) {
                for (int i = 0; i < chipDigits; i++) {
                    int digitX = 54 + 7 * i;
                    if (chipDigitOffsets[i] == digitX) {
                        graphics.setClip(digitX, 204 - 15, 5, 10);
                    } else {
                        graphics.setClip(digitX, 204 - 15, 7, 10);
                    }
                    graphics.drawImage(numberImage, chipDigitOffsets[i], 204 - 15, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Full-screen clip is restored so the state-specific drawing below is not cut off by
            // the last digit clip.
            graphics.setClip(0, 0, 176, 204);
        }
        // Dialog frame and soft keys. leftKeyY and rightKeyY pick which 21-pixel frame of each
        // button strip shows through its clip.
        if (this.state <= 4) {
            graphics.drawImage(midlet.dialog_bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 204 - 21, 31, 21);
            graphics.drawImage(midlet.dialog_btImage, 0, leftKeyY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(65, 204 - 21, 51, 21);
            graphics.drawImage(midlet.dialog_ttImage, 65, rightKeyY, Graphics.TOP | Graphics.LEFT);
        }
        switch (this.state) {
            case 1:
                {
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, 176, 204);
                    // aboutText is wrapped again on every paint and drawn in 22-pixel rows, offset
                    // by textOffsetY.
                    wrappedLines = TextWrap.wrapText(aboutText, getWidth() - 80);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 60 + i * 22 + textOffsetY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
            case 2:
                {
                    // resetScroll keeps textOffsetY at 0 while this screen is shown.
                    resetScroll();
                    if (buyCoinsMode) {
                        graphics.setClip(0, 0, 176, 220);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 176, 220);
                        if (offerShown) {
                            graphics.setColor(253, 244, 4);
                            graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u70b9\u51fb\u786e\u5b9a", getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u4e00\u5207\u90fd\u4e0d", getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u662f\u95ee\u9898", getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u8d2d\u4e70\u91d1\u5e01\u6bcf\u6b212\u5143", getWidth() / 2, 140, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.setColor(253, 244, 4);
                            graphics.drawString("\u606d\u559c\u60a8", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", getWidth() / 2, getHeight() / 2 + 10,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        graphics.drawString("\u786e\u5b9a", 10, getHeight() - 20, 0);
                        graphics.drawString("\u8fd4\u56de", getWidth() - 40, getHeight() - 20, 0);
                        if (blink) {
                            graphics.setColor(87, 70, 238);
                            graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160,
                                    Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        graphics.setColor(243, 183, 71);
                        graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    // Each switch slot is a 21-pixel square clip. The x values set in enterState
                    // and keyPressed choose which frame of optionImage shows.
                    graphics.setClip(48, 69, 21, 21);
                    graphics.drawImage(midlet.optionImage, musicOnX, 69, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(107, 69, 21, 21);
                    graphics.drawImage(midlet.optionImage, musicOffX, switchY, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 204 - 16);
                    graphics.setColor(224, 224, 0);
                    graphics.drawString("\u97f3 \u4e50 \u5f00 \u5173", getWidth() / 2, 31, Graphics.TOP | Graphics.HCENTER);
                    break;
                }
            case 3:
                {
                    // introText moves up as the tick loop lowers textOffsetY, clipped to the
                    // dialog window.
                    graphics.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
                    graphics.setColor(16777215);
                    wrappedLines = TextWrap.wrapText(introText, getWidth() - 100);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 60 + i * 20 + textOffsetY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
            case 4:
                {
                    resetScroll();
                    graphics.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
                    graphics.setColor(16777215);
                    // Draws rows from lineStart at lineY, 18 pixels and one row of characters
                    // apart, until the window bottom or textEnd.
                    while (this.lineY <= lineBottom && this.lineStart <= textEnd) {
                        // The last row may be shorter than a full row, so its count is whatever
                        // remains of the array.
                        int count = this.lineStart + midlet.dialog_chars_per_line > this.textChars.length
                                ? this.textChars.length - this.lineStart : midlet.dialog_chars_per_line;
                        graphics.drawChars(this.textChars, this.lineStart, count, 88, this.lineY, Graphics.TOP | Graphics.HCENTER);
                        this.lineY += 18;
                        this.lineStart += midlet.dialog_chars_per_line;
                    }
                    // lineY and lineStart are put back from the scroll fields, so painting never
                    // advances the scroll; only the tick loop does.
                    this.lineY = scrollY;
                    this.lineStart = scrollStart;
                    break;
                }
            case 5:
                {
                    resetScroll();
                    graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0);
                    // The line for the current level from levelIntros, in 20-pixel rows under the
                    // picture.
                    wrappedLines = TextWrap.wrapText(levelIntros[game.level], getWidth() - 20);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 159 + i * 20 + textOffsetY, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
            case 6:
                switch (gameMode) {
                    case 0:
                        // The ting image marks a ready player hand at y 111 and a ready opponent
                        // at y 51.
                        if (game.playerReady > 0) {
                            graphics.drawImage(tingImage, 160, 111, Graphics.TOP | Graphics.LEFT);
                        }
                        if (game.opponentReady > 0) {
                            graphics.drawImage(tingImage, 160, 51, Graphics.TOP | Graphics.LEFT);
                        }
                        if (game.currentPlayer == 0) {
                            switch (game.phase) {
                                // In phase 5 the blinking draw marker shows; in phase 6 the tile
                                // cursor over the selected slot.
                                case 5:
                                    {
                                        graphics.drawImage(drawMarker, 124, drawMarkerY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    }
                                case 6:
                                    {
                                        graphics.drawImage(tileCursor, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        break;
                    case 1:
                        switch (shopState) {
                            case 1:
                                {
                                    graphics.setClip(0, 0, 176, 204);
                                    // Buy panel: the item's name row shows in an 18-pixel clip at
                                    // y 48, its description is wrapped below, and its cost is
                                    // drawn in cells from x 106.
                                    graphics.drawImage(buyPanel, 23, 41, Graphics.TOP | Graphics.LEFT);
                                    graphics.setClip(30, 48, 46, 18);
                                    graphics.drawImage(itemNames, 30, buyIconY, Graphics.TOP | Graphics.LEFT);
                                    graphics.setClip(0, 0, 176, 220);
                                    graphics.setColor(0);
                                    wrappedLines = TextWrap.wrapText(itemDescriptions[itemDescIndex], getWidth() - 70);
                                    for (int i = 0; i < wrappedLines.length; i++) {
                                        graphics.drawString(wrappedLines[i], getWidth() / 2, 68 + i * 18, Graphics.TOP | Graphics.HCENTER);
                                    }
                                    while (this.lineY < 66 + shopTextTop + shopTextHeight && (this.lineStart + shopColumns > this.textChars.length
                                            ? this.textChars.length - this.lineStart : (int) shopColumns) >= 0) {
                                        this.lineY += 18;
                                        this.lineStart += shopColumns;
                                    }
                                    this.lineY = 66 + shopTextTop;
                                    this.lineStart = scrollStart;
                                    for (int i = 0; i < costDigits; i++) {
                                        int digitX = 106 + 7 * i;
                                        if (digitOffsets[i] == digitX) {
                                            graphics.setClip(digitX, 52, 5, 10);
                                        } else {
                                            graphics.setClip(digitX, 52, 7, 10);
                                        }
                                        graphics.drawImage(numberImage, digitOffsets[i], 52, Graphics.TOP | Graphics.LEFT);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Codes from 40 up show the NPC head for the level in a 40x40 clip and the level's
                // line from npcLines on a green band.
                if (game.messageCodes[messageIndex] >= 40) {
                    graphics.setClip(68, 39, 40, 40);
                    graphics.drawImage(npcHeads, npcX, npcY, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0, 105, 0);
                    graphics.fillRect(0, 98, 176, 43);
                    graphics.setColor(0);
                    wrappedLines = TextWrap.wrapText(npcLines[game.level], getWidth() - 60);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 102 + i * 19, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                }
                switch (game.messageCodes[messageIndex]) {
                    case 1:
                        {
                            // Bet screen. The left button shows the strip's first frame and the
                            // right one, drawn 17 pixels higher, its second. The five bet digits
                            // are drawn in 11-pixel cells from x 60.
                            graphics.drawImage(betImage, -2, 74, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(35, 107, 29, 17);
                            graphics.drawImage(messageButtons, 35, 107, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(106, 107, 29, 17);
                            graphics.drawImage(messageButtons, 106, 90, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(0, 0, 176, 204);
                            for (int i = 0; i < 5; i++) {
                                int digitX = 60 + 11 * i;
                                if (digitOffsets[i] == digitX) {
                                    graphics.setClip(digitX, 95, 5, 10);
                                } else {
                                    graphics.setClip(digitX, 95, 7, 10);
                                }
                                graphics.drawImage(numberImage, digitOffsets[i], 95, Graphics.TOP | Graphics.LEFT);
                            }
                            break;
                        }
                    case 3:
                        // Several codes show a fixed entry of resultTexts on a green band instead
                        // of textChars. Code 3 uses entry 1, codes 4 entry 0, 29 entry 3, 31 entry
                        // 5, 46 and 49 entry 6, 50 entry 7 and 51 entry 8.
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[1], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 4:
                        // On gated hands, before confirmation only a single text line is drawn;
                        // after it, the question band appears.
                        if ((game.handNumber + 1) % 2 == 0) {
                            if (!continueConfirmed) {
                                graphics.setColor(0);
                                graphics.drawString("\u6e38\u620f\u7ee7\u7eed\u6536\u8d392\u5143", getWidth() / 2, 65,
                                        Graphics.TOP | Graphics.HCENTER);
                                break;
                            }
                            graphics.setColor(0, 105, 0);
                            graphics.fillRect(0, 83, getWidth(), 53);
                            graphics.setColor(0);
                            wrappedLines = TextWrap.wrapText(resultTexts[0], getWidth() - 60);
                            for (int i = 0; i < wrappedLines.length; i++) {
                                graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                            }
                            break;
                        }
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[0], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 12:
                        {
                            graphics.drawImage(tieImage, 60, 87, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 16:
                        {
                            graphics.drawImage(huImage, 73, 87, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 17:
                        {
                            graphics.drawImage(selfDrawImage, 62, 87, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 27:
                        // Two rows of textChars, left-aligned in the message box clip. Each row's
                        // count is cut at the end of the array; an index error is caught so the
                        // frame still completes.
                        graphics.setClip(35 + messageOffsetX, 74 + messageOffsetY, messageWidth, messageHeight);
                        graphics.setColor(224, 224, 0);
                        try {
                            int count = this.lineStart + this.messageColumns > this.textChars.length
                                    ? this.textChars.length - this.lineStart : (int) this.messageColumns;
                            graphics.drawChars(this.textChars, this.lineStart, count, this.textX,
                                    74 + messageOffsetY + textYOffset, Graphics.TOP | Graphics.LEFT);
                            int nextCount = this.lineStart + (this.messageColumns << 1) > this.textChars.length
                                    ? this.textChars.length - (this.lineStart + this.messageColumns)
                                    : (int) this.messageColumns;
                            graphics.drawChars(this.textChars, this.lineStart + this.messageColumns, nextCount, this.textX,
                                    74 + messageOffsetY + 18, Graphics.TOP | Graphics.LEFT);
                        } catch (Exception ignored) {}
                        break;
                    case 29:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[3], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 31:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[5], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 46:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[6], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 49:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[6], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 50:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[7], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    case 51:
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 83, 176, 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrap.wrapText(resultTexts[8], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                    default:
                        // Any other code draws two rows of textChars centred on the green band, 10
                        // pixels lower than the box top.
                        graphics.setColor(224, 224, 0);
                        try {
                            int count = this.lineStart + this.messageColumns > this.textChars.length
                                    ? this.textChars.length - this.lineStart : (int) this.messageColumns;
                            graphics.setColor(0, 105, 0);
                            graphics.fillRect(0, 83, 176, 43);
                            graphics.setColor(0);
                            graphics.drawChars(this.textChars, this.lineStart, count, getWidth() / 2,
                                    74 + messageOffsetY + textYOffset + 10, Graphics.TOP | Graphics.HCENTER);
                            int nextCount = this.lineStart + (this.messageColumns << 1) > this.textChars.length
                                    ? this.textChars.length - (this.lineStart + this.messageColumns)
                                    : (int) this.messageColumns;
                            graphics.drawChars(this.textChars, this.lineStart + this.messageColumns, nextCount, getWidth() / 2,
                                    74 + messageOffsetY + 18 + 10, Graphics.TOP | Graphics.HCENTER);
                        } catch (Exception ignored) {}
                        break;
                }
                // Codes 2 to 4 are questions, so both buttons are drawn. The right one is drawn 34
                // pixels higher and shows the strip's third frame.
                if (game.messageCodes[messageIndex] >= 2 && game.messageCodes[messageIndex] <= 4) {
                    graphics.setClip(35, 107, 29, 17);
                    graphics.drawImage(messageButtons, 35, 107, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(106, 107, 29, 17);
                    graphics.drawImage(messageButtons, 106, 73, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 204);
                }
                break;
            case 8:
                switch (menuType) {
                    case 1:
                        {
                            // The call menu hangs at the right edge and the system menu at the
                            // left. The system cursor is drawn 14 pixels above menuCursorY.
                            graphics.drawImage(callMenu, 176 - 19, 204 - 100, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(callCursor, menuCursorX, menuCursorY, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 2:
                        {
                            graphics.drawImage(systemMenu, 0, 204 - 100, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(systemCursor, menuCursorX, this.menuCursorY + 2 - 16, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 3:
                        {
                            graphics.drawImage(itemMenu, 38, 30, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(itemCursorImage, 114, itemCursorY, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(49, 37, 46, itemListHeight);
                            graphics.drawImage(itemNames, 49, itemListY, Graphics.TOP | Graphics.LEFT);
                            // owned count of each visible item
                            for (byte row = 0; row < 5; row++) {
                                int divisor = 10;
                                int digitCount = 1;
                                while (game.itemCounts[row + itemScroll] / divisor > 0) {
                                    divisor *= 10;
                                    digitCount++;
                                }
                                for (int digit = 0; digit < digitCount; digit++) {
                                    int place = divisor / 10;
                                    for (int n = 0; n < digit; n++) {
                                        place /= 10;
                                    }
                                    int value = game.itemCounts[row + itemScroll] / place % 10;
                                    switch (value) {
                                        case 0:
                                            digitOffsets[digit] = 100 + (digit - 8) * 7 - 5;
                                            break;
                                        case 1:
                                            digitOffsets[digit] = 100 + 7 * digit;
                                            break;
                                        default:
                                            digitOffsets[digit] = 100 + (digit - (value - 2)) * 7 - 5;
                                            break;
                                    }
                                }
                                for (int digit = 0; digit < digitCount; digit++) {
                                    int digitX = 100 + 7 * digit;
                                    int digitY = 38 + 18 * row;
                                    if (digitOffsets[digit] == digitX) {
                                        graphics.setClip(digitX, digitY, 5, 10);
                                    } else {
                                        graphics.setClip(digitX, digitY, 7, 10);
                                    }
                                    graphics.drawImage(numberImage, digitOffsets[digit], digitY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            // In table mode both item menu buttons show. In the shop only the
                            // right one shows, with a different frame.
                            if (gameMode == 0) {
                                graphics.setClip(42, 124, 33, 22);
                                graphics.drawImage(itemMenuButtons, 40, 124, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(101, 124, 33, 22);
                                graphics.drawImage(itemMenuButtons, 103, 102, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            graphics.setClip(101, 124, 33, 22);
                            graphics.drawImage(itemMenuButtons, 103, 80, Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                    case 4:
                        graphics.setClip(0, 0, getWidth(), getHeight());
                        // Coin offer over the table background: the same texts, soft-key labels
                        // and blinking prompt as the coin screen in state 2.
                        graphics.drawImage(this.gameBackground, 0, 0, 0);
                        if (offerShown) {
                            graphics.setColor(253, 244, 4);
                            graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u70b9\u51fb\u786e\u5b9a", getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u4e00\u5207\u90fd\u4e0d", getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u662f\u95ee\u9898", getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u8d2d\u4e70\u91d1\u5e01\u6bcf\u6b212\u5143", getWidth() / 2, 140, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics.setColor(253, 244, 4);
                            graphics.drawString("\u606d\u559c\u60a8", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", getWidth() / 2, getHeight() / 2 + 10,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        graphics.drawString("\u786e\u5b9a", 10, getHeight() - 20, 0);
                        graphics.drawString("\u8fd4\u56de", getWidth() - 40, getHeight() - 20, 0);
                        if (blink) {
                            graphics.setColor(87, 70, 238);
                            graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160,
                                    Graphics.TOP | Graphics.HCENTER);
                            break;
                        }
                        graphics.setColor(243, 183, 71);
                        graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                        break;
                    case 5:
                        try {
                            // The gallery picture is reloaded on every paint from galleryIndex,
                            // with a black footer bar for the key labels.
                            switch (galleryIndex) {
                                case 0:
                                    this.introImage = Image.createImage("/res/level_intro1.png");
                                    break;
                                case 1:
                                    this.introImage = Image.createImage("/res/level_intro2.png");
                                    break;
                                case 2:
                                    this.introImage = Image.createImage("/res/level_intro3.png");
                                    break;
                                case 3:
                                    this.introImage = Image.createImage("/res/level_intro4.png");
                                    break;
                                case 4:
                                    this.introImage = Image.createImage("/res/level_intro5.png");
                                    break;
                                case 5:
                                    this.introImage = Image.createImage("/res/level_intro6.png");
                                    break;
                                case 6:
                                    this.introImage = Image.createImage("/res/level_intro7.png");
                                    break;
                                case 7:
                                    this.introImage = Image.createImage("/res/level_intro8.png");
                                    break;
                                case 8:
                                    this.introImage = Image.createImage("/res/level_intro9.png");
                                    break;
                                case 9:
                                    this.introImage = Image.createImage("/res/level_intro10.png");
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception ignored) {}
                        graphics.drawImage(this.introImage, 0, 0, 0);
                        graphics.setClip(0, getHeight() - 20, getWidth(), 20);
                        graphics.setColor(0);
                        graphics.fillRect(0, getHeight() - 20, getWidth(), 20);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("\u7ffb\u9875", 2, 184, 0);
                        graphics.drawString("\u8fd4\u56de", getWidth() - 30, 184, 0);
                        graphics.drawString("\u56fe\u7247\u6bcf\u5f202\u5143", getWidth() / 2, 184, Graphics.TOP | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Zeroes the pixel offset used by the about and intro screens and resets the text bounds. The
     * paint of states 2, 4 and 5 calls it, so textOffsetY stays 0 there.
     */
    void resetScroll() {
        textOffsetX = 0;
        textOffsetY = 0;
        textTop = 0;
        textBottom = 169;
    }
}
