/*
 * Runs a two-player mahjong game on a fixed 176 by 208 canvas. keyPressed turns keys into moves on
 * a MahjongGame and into state changes, run advances timers, scrolling text and the opponent's
 * turn about every 100 ms, and paint draws the layers the current state and mode call for. The
 * canvas and the game share state through the game's public fields: the game queues script codes
 * in messageCodes and messageCount and raises levelCleared, and paint reads chips, item counts and
 * the tile slot arrays directly. Each time the level screen loads, progress goes to the level,
 * chips and item records, and the constructor reads them back when levelNo is positive. Images
 * load lazily per state and are mostly dropped when their state is left.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the whole game as a byte state machine, ticked and repainted by its
 * own 100 ms thread. States 1 to 5 draw text and option screens over the MIDlet's shared
 * background images. State 6 is the table (mode 0) or the shop (mode 1), state 7 plays the message
 * script queued in game, and state 8 shows an overlay menu chosen by menuKind. changeState
 * always moves on from the current state and then lets loadStateResources prepare the new one, so
 * assigning state directly skips that loading.
 */
public class MahjongCanvas extends Canvas implements Runnable {

    private int textOffsetX;
    /**
     * Vertical shift, in pixels, of the wrapped text that paint draws in states 1, 3 and 5. run
     * lowers it by 3 per tick in state 3 until it passes -660, about 22 seconds of scrolling, and
     * resetScroll puts it back to 0.
     */
    private int scrollOffset;
    private int bannerX;
    private int bannerY;

    /**
     * Owning MIDlet. The canvas takes from it the dialog images and layout sizes shared with the
     * menu screens, the gameEff helper for sound, strings and record storage, and showMenu for
     * handing control back.
     */
    public MainMIDlet midlet;

    /**
     * Current screen. It is 0 only inside the constructor: changeState resolves it to 3 or 5
     * before the tick thread starts, so run never sees 0.
     */
    private byte state;
    /**
     * Game model. messageCodes and messageCount carry the script for state 7 and levelCleared ends
     * a level; the slot arrays and tileCoords place the tiles that paint draws.
     */
    private MahjongGame game;

    /**
     * Copy of game.gameMode: 0 is the table, 1 the shop. Besides the constructor, it is
     * refreshed only at script end and when leaving the shop, so it can lag a change made inside
     * game.
     */
    private byte gameMode;
    /**
     * Tick counter for animations. In state 6 it counts 0 to 2, so the draw hint moves every third
     * tick. In state 7 it counts 0 to 8, so a timed script page changes every ninth tick, 900 ms.
     */
    private byte animStep = 0;
    /**
     * Set by hideNotify. While it is true, run skips its tick work and the repaint, and paint
     * shows only the pause message. The next key press is used just to clear it and to restart the
     * looping track if sound is on.
     */
    private boolean paused;

    /**
     * Thread whose identity keeps run looping. releaseImages sets it to null, which makes the
     * loop's check fail after the current pass.
     */
    private Thread gameThread;
    /**
     * Cursor whose meaning depends on the screen: the selected hand tile on the table, the visible
     * row of the shop list, or the entry in a call or system menu. -1 marks a cancelled menu or a
     * declined prompt. When a script ends on code 4, changeState reads it to choose between the
     * item menu and the table.
     */
    private int menuIndex;
    /**
     * Gate for run's repaint. The constructor turns it on only after it has set the text layout
     * fields.
     */
    private boolean repaintEnabled;

    /**
     * Position in game.messageCodes of the action now shown in state 7.
     */
    private byte actionIndex;
    /**
     * Stake typed while script code 1 is shown, built one decimal digit at a time. A positive
     * value becomes game.multiplier when confirmed.
     */
    private int inputValue;
    /**
     * Which overlay state 8 shows: 1 the call menu, 2 the system menu, 3 the item menu, 4 the
     * screen that grants 1000 chips, 5 the screen that cycles the ten intro pictures. It is set
     * just before changeState and keeps its value afterwards, which lets states 1 and 2 come back
     * to the system menu.
     */
    private byte menuKind;
    /**
     * Scroll of the shop list. The selected item is menuIndex + shopOffset, with menuIndex 0 to 5
     * on screen and shopOffset 0 to 3, so the items run from 0 to 8.
     */
    private int shopOffset;
    /**
     * Row of the item menu marker, 0 to 4. itemCol + itemPage is the item index, 0 to 8.
     */
    private int itemCol;
    /**
     * How far the item menu has scrolled, 0 to 4. It moves only when the marker is already on the
     * first or last visible row.
     */
    private int itemPage;
    /**
     * Countdown in 100 ms ticks. -1 is idle; reaching 0 fires game.useItem(3, -1) once and
     * returns to -1.
     */
    private int timeoutTicks;

    /**
     * Characters of the text now shown or scrolled. Each screen that shows text replaces it, and
     * paint reads from it with charPos as the start of the current line.
     */
    private char[] textChars;
    /**
     * Reusable builder for texts made from several strings. Leaving states 3, 4 and 7 frees it,
     * and loading state 3, 4 or 7 creates it again.
     */
    private StringBuffer textBuffer;
    /**
     * Shop screen mode: 0 browses the list, 1 shows the buy panel for the chosen item.
     */
    private byte shopSubState;
    /**
     * Characters per line in the 100 by 50 script message box. The constructor computes (100 - 16)
     * / 16 = 5, and two lines, 10 characters, make one page.
     */
    private byte charsPerLine;
    /**
     * Characters per line in the shop detail box: (117 - 16) / 16 = 6, with lineCount = (73 - 16)
     * / 16 = 3 lines.
     */
    private byte shopCharsPerLine;
    private int lineCount;

    private Image introImage = null;
    private Image bgImage = null;
    private Image uiGameImage = null;
    private Image[] tileImages = null;
    private Image messageBtnImage = null;
    private Image pointSetImage = null;
    private Image uiItemImage = null;
    private Image uiItem1Image = null;
    private Image uiItem2Image = null;
    private Image npcHeadImage = null;
    private Image tileDrawImage = null;
    private Image tileChoiceImage = null;
    private Image callImage = null;
    private Image callIndexImage = null;
    private Image tingImage = null;
    private Image huImage = null;
    private Image tieImage = null;
    private Image selfDrawImage = null;
    private Image numberImage = null;
    private Image systemImage = null;
    private Image systemIndexImage = null;
    private Image shopBgImage = null;
    private Image langItemImage = null;
    private Image itemIndexImage = null;
    private Image buyImage = null;
    private Image itemMenuImage = null;
    private Image itemMenuBtnImage = null;

    /**
     * Offsets of the text area inside the script message box, which sits at x 35, y 74. paint adds
     * them to place both the clip and the text.
     */
    private int paddingY;
    private int paddingX;
    private int textWidth;
    private int textHeight;

    /**
     * Size and centring margins of the shop detail text area. Six by three characters give 96 by
     * 48 pixels, placed 10 and 12 pixels into the 117 by 73 box.
     */
    private int shopTextWidth;
    private int shopTextHeight;
    private int shopTextY;
    private int shopTextX;

    /**
     * Height of the item menu's name window: 90 pixels, five rows of 18. It also bounds how low
     * the row marker may go.
     */
    private int panelHeight;

    /**
     * Y at which the left and right soft key strips are drawn. paint clips each strip to the
     * 21-pixel band at y 187, so this value picks a cell: 166 shows the strip's second 21-pixel
     * cell, 145 the third and 124 the fourth.
     */
    private int leftBarY;
    private int rightBarY;
    /**
     * Scroll model for dialog text. charScroll and textSavedY keep the first character and the y
     * of the top line from one frame to the next. charPos and textY are working copies that paint
     * advances line by line and then resets from them. maxCharPos bounds charScroll, and
     * visibleChars is what one page holds.
     */
    private int textY;
    /**
     * Starting y of scrolled text. It is set to 14 plus the dialog clip height, so the first line
     * begins just below the visible window and rises into it. In state 4 paint stops drawing lines
     * once they go below this y.
     */
    private int textTopY;
    private int textSavedY;
    private int charPos;
    private int charScroll;
    private int maxCharPos;
    private int visibleChars;

    private int levelX;
    private int levelY;
    /**
     * Y of the draw hint in phase 5, bobbing between 147 and 146.
     */
    private int hintY;
    /**
     * Top-left of the tile choice marker, 21 pixels above the selected hand tile's slot.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Top-left of the selection marker in the shop list and in the call and system menus. Its row
     * step is 18 pixels in the shop and 15 in the menus.
     */
    private int choiceX;
    private int choiceY;

    /**
     * X at which the option image is drawn into the 21-pixel sound clips at x 48 and x 107.
     * Shifting the image 21 pixels left shows its second cell. With sound on, the left clip shows
     * the first cell and the right clip the second; turning sound off swaps them.
     */
    private int soundLeftX;
    private int soundRightX;
    /**
     * Y of the right sound image, 64. Drawn there, the image shows its row 21 pixels down in the
     * clip at y 85, while the left image, drawn at 85, shows its top row.
     */
    private int soundY;
    /**
     * Y of the shop's item name strip, 29 - 18 * shopOffset. Each scroll step moves the 18-pixel
     * rows up by one under the list clip.
     */
    private int shopListY;
    /**
     * Y of the name strip in the buy panel, 49 - 18 * item. That item's row then starts at y 49,
     * inside the 18-pixel clip at y 48.
     */
    private int shopDetailY;
    /**
     * Y of the item menu's name strip, 53 - 18 * itemPage, and of its row marker, 54 + 18 *
     * itemCol.
     */
    private int itemMenuY;
    private int itemRowY;

    /**
     * X at which the digit strip image is drawn for each digit, so that the wanted glyph falls
     * inside a fixed clip. It serves the stake (five digits at 60 + 11j), a shop price (at 106 +
     * 7j) and item counts (at 100 + 7j).
     */
    private int[] digitX;
    /**
     * Strip positions for the chip total, whose digit j is clipped at x 54 + 7j, y 193. Ten slots
     * allow up to ten digits.
     */
    private int[] chipDigitX;
    /**
     * Number of digits of the chip total and of the selected item's price. paint draws that many
     * entries of chipDigitX and digitX.
     */
    private int digitCount;
    private int shopDigitCount;

    /**
     * Left x and extra y drop of script text. Two-line texts start at 45, the left edge of the
     * text area. Single-line texts are centred by character count and dropped 8 pixels, half a
     * line, so they sit in the middle.
     */
    private int textStartX;
    private int lineOffset;

    /**
     * Scratch field array for record storage, nine entries. loadRMS may replace it with its own
     * result, null included, so each writer checks it for null first.
     */
    private String[] saveFields = null;

    private int messageIndex;
    private int screenWidth;

    /**
     * Chooses how the game starts. 0 always begins a new game at the story screen; a positive
     * value makes the constructor try to resume from the saved level.
     */
    private int levelNo;

    public static Font gameFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);

    /**
     * Story text for state 3, wrapped to the screen width minus 100 and moved up by scrollOffset.
     */
    private String storyText = "\u7ee7\u7eed\u6e38\u620f\u6536\u8d392\u5143                                    \u6c5f\u5357\u81ea\u53e4\u662f\u7f8e\u5973\u7684\u4ea7\u5730\uff0c\u5176\u4e2d\u6c5f\u5357\u67d0\u6821\u66f4\u662f\u7f8e\u5973\u4e91\u96c6\uff0c\u5176\u4e2d\u7684120\u53f7\u5973\u751f\u5bbf\u820d\u5c45\u4f4f\u768410\u4f4d\u5973\u751f\u53ef\u8c13\u201c\u6b64\u5973\u53ea\u5e94\u5929\u4e0a\u6709\uff0c\u4eba\u95f4\u4e0d\u5f97\u51e0\u56de\u95fb\uff01\u8be510\u5973\u81ea\u89c6\u751a\u9ad8\uff0c\u53ea\u6709\u5728\u5979\u4eec\u6700\u559c\u6b22\u4e5f\u6700\u81ea\u50b2\u7684\u9ebb\u5c06\u684c\u4e0a\u8d62\u5f97\u5979\u4eec\uff0c\u5373\u53ef\u4e00\u4eb2\u82b3\u6cfd";
    /**
     * Text shown in state 1, wrapped to the screen width minus 60.
     */
    private String gameIntroText = "\u6e38\u620f\u4e2d\u5404\u79cd\u98ce\u5473\u7684\u7f8e\u5973\u7b49\u7740\u4f60\u7684\u6311\u6218\uff0c\u6218\u80dc\u4ed6\u4eec\u5c31\u53ef\u4ee5\u6b23\u8d4f\u5230\u5979\u4eec\u7684\u50b2\u4eba\u8eab\u59ff";

    /**
     * Line shown under the picture in state 5. It is indexed by game.level, so the level must be 0
     * to 9 there.
     */
    private String[] levelTalks = new String[] {
        "\u563f\uff01\u5c0f\u6837\uff01\u54e5\u4eec\u6211\u5e05\u5427",
        "\u8bf6\uff01\u5927\u56db\u559c\u3002\u7ed9\u94b1\uff01\u7ed9\u94b1\uff01",
        "\u6700\u8fd1\u751f\u6d3b\u4e0d\u600e\u4e48\u6837\u554a\uff0c\u77a7\u6211\u53c8\u7626\u4e86",
        "\u6628\u665a\u7684\u5341\u516b\u5708\u90fd\u8ba9\u6211\u957f\u9ed1\u773c\u5708\u4e86",
        "\u542c\u8bf4\u94dc\u9523\u6e7e\u53c8\u65b0\u5f00\u4e86\u4e2a\u6210\u8863\u5e97\uff0c\u901b\u901b\uff1f",
        "\u62e3\u5230\u4e00\u5206\u94b1\u4e0a\u4ea4\u8b66\u5bdf\u53d4\u53d4\uff0c\u54b1\u662f\u597d\u4eba\uff01\uff01",
        "\u54b1\u8fd9\u8eab\u677f\uff0c\u8fd9\u8eab\u6750\u3002\u670d\u6c14\u554a\uff01",
        "\u77a7\u6211\uff0c\u6574\u4e2a\u4e00\u5927\u6b4c\u661f\uff0c\u591a\u591a\u6765\u6367\u573a\u54e6",
        "\u5509\uff01\u5c71\u9e21\u5c71\u9e21\uff0c\u6211\u5929\u5929\u5403\u9e21\u4e3a\u4ec0\u4e48\u5c31\u4e0d\u8865\u6211\u8fd9\u53ea\u9e21",
        "\u6211\u8fd9\u67b6\u52bf\u8c61\u4e2a\u8001\u5927\u5427"
    };

    private String[] seatNames = new String[] {
        "\u8f89\u54e5\u5750\u5e84",
        "\u6b23\u59d0\u5750\u5e84",
        "\u4e4c\u9e26\u5750\u5e84",
        "\u5c0f\u54c8\u59b9\u5750\u5e84",
        "\u5c0f\u5996\u9e21\u5750\u5e84",
        "\u53f8\u5f92\u5750\u5e84",
        "\u5927\u4f6c\u5750\u5e84",
        "\u5927\u5929\u4e8c\u5750\u5e84",
        "\u5c71\u9e21\u5750\u5e84",
        "\u9648\u6d69\u5357\u5750\u5e84"
    };

    /**
     * Line shown in state 7 for script codes of 40 and above, indexed by game.level.
     */
    private String[] winTalks = new String[] {
        "\u52a0\u6cb9\uff0c\u59d0\u59b9\u4eec\u7b49\u7740\u4f60\u54e6",
        "\u5e05\u54e5\uff0c\u6253\u8d62\u6211\u5c31\u966a\u4f60\u73a9",
        "\u54e5\u54e5\uff0c\u6253\u8d62\u6211\u6709\u7279\u6b8a\u5956\u52b1\u54e6",
        "\u54e6~\u554a\uff01\u5e05\u54e5\u3002\u3002\u52aa\u529b\u3002",
        "\u59d0\u513f\u6211\u6f02\u4eae\u5427",
        "\u52a0\u6cb9\u54e6~\u6211\u5feb\u8981\u8d62\u4e86",
        "\u54ce\u5440\uff0c\u6211\u597d\u5bc2\u5bde",
        "\u54e5\u54e5\uff0c\u6211\u6f02\u4eae\u5427",
        "\u4eca\u5929\u597d\u7d2f\uff0c\u665a\u4e0a\u597d\u597d\u7761\u4e00\u89c9\u653e\u677e\u653e\u677e",
        "\u8f93\u4e86\u7684\u8bdd\u4e0d\u966a\u4f60\u73a9\u55bd\u3002\u52a0\u6cb9\u54e6"
    };

    /**
     * Fixed messages for script results. paint shows entry 0 for code 4, 1 for code 3, 3 for 29, 4
     * for 30, 5 for 31, 6 for 46 and 49, 7 for 50 and 8 for 51.
     */
    private String[] resultTexts = new String[] {
        "\u4f7f\u7528\u5b9d\u7269?",
        "\u5e73\u624b!\u518d\u6218!",
        "\u518d\u8d4c\u4e00\u6b21",
        "\u94b1\u4e0d\u591f",
        "\u65e0\u6cd5\u4f7f\u7528",
        "\u6e38\u620f\u5931\u8d25",
        "\u54c8\u54c8\uff0c\u80e1\u724c",
        "\u522b\u5f97\u610f",
        "\u545c\uff01\u5927\u610f",
        "\u7b97\u4f60\u597d\u8fd0"
    };

    /**
     * Description of each of the nine shop items, indexed by detailIndex in the buy panel.
     */
    private String[] tipTexts = new String[] {
        "\u5f00\u5c40\u524d\u4f7f\u7528\uff0c\u4e00\u5f00\u59cb\u5c31\u542c\u724c\uff0c\u4ee5\u4e71\u6570\u51b3\u5b9a\u80e1\u724c\u7ec4\u5408",
        "\u4e00\u4f46\u542c\u724c\u5373\u53ef\u4f7f\u7528\uff0c\u5728\u4e94\u6b21\u53d6\u724c\u5185\u4f1a\u62ff\u5230\u8981\u7b49\u7684\u724c",
        "\u5728\u5f00\u5c40\u524d\u4f7f\u7528\u624d\u6709\u6548\uff0c\u62ff\u5230\u7684\u724c\u7ec4\u591a\u4ee5\u4e8c~\u56db\u6210\u5bf9\u7ec4\u6210",
        "\u53ef\u4ee5\u4f7f\u5bf9\u65b9\u7684\u724c\u663e\u793a\u51fa\u6765\uff0c\u6bcf\u6b21\u4f7f\u7528\u53ea\u80fd\u7ef4\u630110\u79d2",
        "\u8ba9\u53cc\u65b9\u7684\u724c\u5168\u90e8\u4e71\u6570\u91cd\u65b0\u7ec4\u5408",
        "\u8ba9\u5bf9\u65b9\u5931\u795e\u800c\u4e71\u6253\u724c",
        "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u6709\u5341\u5f20\u662f\u540c\u4e00\u4e2a\u82b1\u8272\u7684\u724c",
        "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e1c\u897f\u5357\u5317\u56db\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u5341\u5f20",
        "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e2d\u53d1\u767d\u4e09\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u516b\u5f20"
    };

    /**
     * Title shown by the default script page, indexed by game.handNumber.
     */
    private String[] levelTitles = new String[] {
        "\u7b2c\u4e00\u5c40", "\u7b2c\u4e8c\u5c40", "\u7b2c\u4e09\u5c40", "\u7b2c\u56db\u5c40",
        "\u7b2c\u4e94\u5c40", "\u7b2c\u516d\u5c40", "\u7b2c\u4e03\u5c40", "\u7b2c\u516b\u5c40",
        "\u7b2c\u4e5d\u5c40", "\u7b2c\u5341\u5c40"
    };

    /**
     * Scratch result of TextWrapper.wrap, rebuilt by each paint that draws wrapped text.
     */
    private String[] wrappedLines;
    /**
     * Shop item whose description is shown. The list keys move it together with menuIndex +
     * shopOffset, so the two stay equal within 0 to 8.
     */
    private int detailIndex = 0;

    public static int totalPlays = 0;
    /**
     * Checked at the start of every run pass. When it is false, the pass releases the images and
     * quits the application.
     */
    public static boolean running = true;
    /**
     * Shop screen phase. 0 shows the level's intro picture until KEY_NUM0 is pressed, and 1 shows
     * the item list. Leaving the shop resets it to 0.
     */
    public static int shopPhase = 0;
    /**
     * Picture shown by the menuKind 5 overlay, cycling from 0 to 9.
     */
    public static int introIndex = 0;
    /**
     * Chooses which variant state 2 shows: the chip grant screen when true, the sound option
     * screen when false. It is set by the system menu entry that opens the screen.
     */
    public static boolean bonusMode = false;
    /**
     * Alternates between the prompt and the confirmation on the chip grant screens. Chips are
     * added only on the press that leaves the prompt, and leaving the screen sets it back to true.
     */
    private boolean showPrompt = true;
    /**
     * Flipped on every run pass, so the blinking hint changes colour about every 100 ms.
     */
    private boolean blinkOn = true;
    private int cycleCount = 0;
    /**
     * Set to 1 while the shop draws the intro picture. While it is 1, the chip total is not drawn
     * over the picture.
     */
    private int introShown = 0;
    public static boolean bonusShown = false;
    /**
     * Counts the grants taken on the menuKind 4 overlay.
     */
    public static int bonusCount = 0;
    /**
     * Set by the first -6 on a code 4 prompt when handNumber is odd. While it is set, paint shows
     * the other prompt, and a further -6 or -7 proceeds instead of being held back.
     */
    private boolean awaitingAck = false;

    /**
     * Sets up the canvas for one session. levelNo 0 starts a new game; a positive value resumes
     * from the saved records when a level record is present. The tick thread starts last, after
     * the text layout fields exist.
     */
    public MahjongCanvas(MainMIDlet midlet, int levelNo) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.levelNo = levelNo;

        // Starting from state 0 makes changeState read the saved progress before anything is
        // drawn.
        state = 0;
        animStep = 0;
        // -1 in both means no menu choice and no running item timer.
        menuIndex = -1;
        timeoutTicks = -1;
        messageIndex = 0;
        screenWidth = getWidth();

        // game must exist before changeState, because the state 0 branch fills it.
        game = new MahjongGame(midlet.gameEff.getPosRes());
        gameMode = game.gameMode;
        paused = false;

        changeState();

        repaintEnabled = true;
        // Script box layout: 84 / 16 gives 5 characters per line, so the text area is 80 by 32
        // pixels. Because - binds tighter than >>, paddingY is (50 - 32) >> 1 = 9 and paddingX is
        // (100 - 80) >> 1 = 10.
        charsPerLine = (byte) ((100 - 16) / 16);
        textWidth = charsPerLine * 16;
        textHeight = 16 << 1;
        paddingY = 50 - textHeight >> 1;
        paddingX = 100 - textWidth >> 1;

        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Leaves the current state. It frees the images that state alone used and picks the next state
     * from the current one and from game, menuKind and menuIndex. It then runs the garbage
     * collector and calls loadStateResources for the new state. Cases that hand control away, to
     * the menu or to quitting, return before that loading. Callers set menuKind and menuIndex
     * first when they open or close an overlay.
     */
    private void changeState() {
        switch (state) {
        case 0:
            if (saveFields == null) {
                saveFields = new String[9];
            }
            // With a positive levelNo the level record is read. A missing record, a null result or
            // a field that does not parse leaves levelValue 0, which falls back to a new game.
            int levelValue = 0;
            if (this.levelNo > 0) {
                try {
                    saveFields = midlet.gameEff.loadRMS("level", saveFields.length);
                    if (saveFields != null) {
                        levelValue = Integer.parseInt(saveFields[0]);
                    }
                } catch (Exception e) {
                }
            }
            if (this.levelNo == 0 || levelValue == 0) {
                state = 3;
                break;
            }
            // initNewGame runs before the saved level, chips and item counts are put in, so it
            // does not overwrite them.
            game.initNewGame();
            state = 5;
            game.level = (byte) levelValue;
            // These reads are outside the try. Once a level record exists, they expect the chips
            // and item records to exist and to parse.
            saveFields = midlet.gameEff.loadRMS("chips", saveFields.length);
            if (saveFields != null) {
                game.chips = Integer.parseInt(saveFields[0]);
            }
            saveFields = midlet.gameEff.loadRMS("item", saveFields.length);
            // Each count is narrowed to a byte. The item record must hold at least itemCounts.length
            // fields.
            for (int j = 0; j < game.itemCounts.length; j++) {
                game.itemCounts[j] = (byte) Integer.parseInt(saveFields[j]);
            }
            break;
        case 1:
            // Leaving a menu-style screen drops the MIDlet's shared menu images. Screens that need
            // them reload them whenever midlet.dialog_bgImage is null.
            midlet.dialog_bgImage = null;
            midlet.dialog_btImage = null;
            midlet.dialog_ttImage = null;
            midlet.optionImage = null;
            // The intro text screen and the sound option screen are both opened from the system
            // menu, and menuKind is still 2. Going to state 8 therefore reopens that menu.
            state = 8;
            break;
        case 2:
            midlet.dialog_bgImage = null;
            midlet.dialog_btImage = null;
            midlet.dialog_ttImage = null;
            midlet.optionImage = null;
            state = 8;
            break;
        case 3:
            midlet.dialog_bgImage = null;
            midlet.dialog_btImage = null;
            midlet.dialog_ttImage = null;
            midlet.optionImage = null;
            textBuffer = null;
            // From the story screen to the table. Loading state 3 has already loaded the table
            // images and started a new game.
            state = 6;
            break;
        case 4:
            midlet.dialog_bgImage = null;
            midlet.dialog_btImage = null;
            midlet.dialog_ttImage = null;
            midlet.optionImage = null;
            textBuffer = null;
            // Leaving the final screen hands control back to the MIDlet's menu. The return skips
            // the garbage collection and the loading at the end.
            releaseImages();
            midlet.showMenu();
            return;
        case 5:
            // The level screen's picture is freed before the table loads.
            introImage = null;
            state = 6;
            break;
        case 6:
            // On the table the draw hint, choice marker and ready marker images are freed. Loading
            // state 6 reloads them when the table comes back.
            if (gameMode == 0) {
                tileDrawImage = null;
                tileChoiceImage = null;
                tingImage = null;
            }
            // A pending levelCleared takes priority over queued script actions. After level 10 it leads
            // to state 4, otherwise to the level screen, state 5.
            if (game.levelCleared > 0) {
                bgImage = null;
                uiGameImage = null;
                shopBgImage = null;
                buyImage = null;
                uiItemImage = null;
                numberImage = null;
                digitX = null;
                state = game.level == 10 ? (byte) 4 : (byte) 5;
                break;
            }
            // Otherwise any queued script codes take the canvas to state 7.
            if (game.messageCount > 0) {
                state = 7;
                break;
            }
            // With nothing queued, the canvas moves into the overlay named by menuKind, which the
            // key handler set just before the call.
            buyImage = null;
            digitX = null;
            state = 8;
            break;
        case 7:
            huImage = null;
            tieImage = null;
            selfDrawImage = null;
            npcHeadImage = null;
            pointSetImage = null;
            messageBtnImage = null;
            textBuffer = null;
            digitX = null;
            // processAction has already moved actionIndex past the last code when the script ends,
            // so actionIndex - 1 is that code. For a four-code script ending in 4, actionIndex is
            // 4 and code 4 is read at index 3. The guard keeps the index at 0 or more.
            int scriptIndex = actionIndex > 0 ? actionIndex - 1 : 0;
            switch (game.messageCodes[scriptIndex]) {
            case 2:
                // Code 2 goes to state 3, whose loading starts a new game.
                state = 3;
                break;
            case 4:
                // Code 4 is the prompt after a hand. Confirming leaves menuIndex at 0, which opens
                // the item menu; declining sets it to -1, which returns to the table.
                state = menuIndex >= 0 ? (byte) 8 : (byte) 6;
                break;
            default:
                state = 6;
                break;
            }
            break;
        case 8:
            // Closing an overlay returns to the table unless a system menu choice below picks
            // another state.
            state = 6;
            switch (menuKind) {
            case 1:
                callImage = null;
                callIndexImage = null;
                break;
            case 2:
                systemImage = null;
                systemIndexImage = null;
                // System menu entries: 0, or a cancel with -1, return to the table; 1 opens the
                // intro text, 2 the sound options, 3 quits and 4 opens the chip grant screen.
                switch (menuIndex) {
                case 1:
                    bgImage = null;
                    state = 1;
                    break;
                case 2:
                    bgImage = null;
                    bonusMode = false;
                    state = 2;
                    break;
                case 3:
                    releaseImages();
                    MainMIDlet.quitApp();
                    return;
                case 4:
                    bgImage = null;
                    bonusMode = true;
                    state = 2;
                    break;
                default:
                    break;
                }
                break;
            case 3:
                itemMenuBtnImage = null;
                itemMenuImage = null;
                // Closing the item menu settles only on the table, and only when game.drawPos is
                // 0.
                if (game.drawPos == 0 && gameMode == 0) {
                    game.deal();
                }
                break;
            }
            break;
        }
        // Gives the freed images a chance to be collected before the new state loads its own.
        System.gc();
        loadStateResources();
    }

    /**
     * Drops every image and text buffer. Clearing gameThread ends run's loop after its current
     * pass. Clearing game makes any later use of this canvas fail, so every caller is on its
     * way out.
     */
    private void releaseImages() {
        introImage = null;
        bgImage = null;
        uiGameImage = null;
        tileImages = null;
        messageBtnImage = null;
        pointSetImage = null;
        uiItemImage = null;
        uiItem1Image = null;
        uiItem2Image = null;
        npcHeadImage = null;
        tileDrawImage = null;
        tileChoiceImage = null;
        callImage = null;
        callIndexImage = null;
        tingImage = null;
        huImage = null;
        tieImage = null;
        selfDrawImage = null;
        numberImage = null;
        systemImage = null;
        systemIndexImage = null;
        shopBgImage = null;
        langItemImage = null;
        itemIndexImage = null;
        buyImage = null;
        itemMenuImage = null;
        itemMenuBtnImage = null;
        textBuffer = null;
        textChars = null;
        gameThread = null;
        game = null;
    }

    /**
     * Prepares the state that changeState has just chosen. It loads the images that state needs
     * and keeps any already loaded, sets the layout and scroll fields, and starts the looping
     * sound: track 0 for dialog screens and track 1 for the table and overlays. Image load
     * failures are swallowed, which leaves that image null.
     */
    private void loadStateResources() {
        switch (state) {
        case 1:
            if (midlet.dialog_bgImage == null) {
                midlet.loadDialogImage();
            }
            midlet.gameEff.setInfinitySound(0);
            midlet.gameEff.playSound(0);
            // 166 is 21 pixels above the key band, so both strips show their second cell.
            leftBarY = 208 - 21 - 21;
            rightBarY = 208 - 21 - 21;
            charPos = 0;
            textY = 14;
            scrollOffset = 0;
            charScroll = charPos;
            textChars = midlet.gameEff.getString(1).toCharArray();
            // Furthest first character the state 1 scroll keys may reach: the text rounded down to
            // whole lines, less one page. For example, 73 characters at 10 per line and 5 lines
            // per page give 73 - 3 - 50 = 20.
            maxCharPos = textChars.length - textChars.length % midlet.dialog_chars_per_line - midlet.dialog_chars_per_line * midlet.dialog_lines_per_page;
            break;
        case 2:
            if (midlet.dialog_bgImage == null) {
                midlet.loadDialogImage();
            }
            // The chip grant variant sets none of the option layout and starts no sound.
            if (!bonusMode) {
                midlet.gameEff.setInfinitySound(0);
                midlet.gameEff.playSound(0);
                soundLeftX = midlet.gameEff.soundOn ? 48 : 48 - 21;
                soundRightX = midlet.gameEff.soundOn ? 107 - 21 : 107;
                soundY = 85 - 21;
                leftBarY = 208 - 21;
                rightBarY = 208 - 21;
            }
            break;
        case 3:
            try {
                // The story screen loads every table image in advance, so the table that follows
                // finds them in place.
                if (tileImages == null) {
                    tileImages = new Image[9];
                }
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
                if (bgImage == null) {
                    bgImage = Image.createImage("/res/bg_game.png");
                }
                if (uiGameImage == null) {
                    uiGameImage = Image.createImage("/res/ui_game.png");
                }
                if (uiItemImage == null) {
                    uiItemImage = Image.createImage("/res/ui_item.png");
                }
                if (uiItem1Image == null) {
                    uiItem1Image = Image.createImage("/res/ui_item1.png");
                }
                if (uiItem2Image == null) {
                    uiItem2Image = Image.createImage("/res/ui_item2.png");
                }
                if (tileDrawImage == null) {
                    tileDrawImage = Image.createImage("/res/tile_draw.png");
                }
                if (tileChoiceImage == null) {
                    tileChoiceImage = Image.createImage("/res/tile_choice.png");
                }
                if (tingImage == null) {
                    tingImage = Image.createImage("/res/ting.png");
                }
            } catch (Exception e) {
            }
            if (midlet.dialog_bgImage == null) {
                midlet.loadDialogImage();
            }
            if (textBuffer == null) {
                textBuffer = new StringBuffer();
            }
            // A new game starts as soon as the story screen opens.
            game.initNewGame();
            leftBarY = 208 - 21 - 42;
            rightBarY = 208 - 21 - 42;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(midlet.gameEff.getString(12));
            int pad = midlet.dialog_chars_per_line - textBuffer.length() % midlet.dialog_chars_per_line;
            if (pad == midlet.dialog_chars_per_line) {
                pad = 0;
            }
            for (int i = pad; i > 0; i--) {
                textBuffer.append('\u3000');
            }
            textBuffer.append(midlet.gameEff.getString(13));
            textChars = textBuffer.toString().toCharArray();
            charPos = 0;
            charScroll = charPos;
            textTopY = 14 + midlet.dialog_clipH;
            textY = textTopY;
            textSavedY = textY;
            // maxCharPos is the start of the last partial line plus one, and visibleChars is one
            // page. A text shorter than a page uses maxCharPos as visibleChars, so run's scroll
            // test fails at once and the text does not scroll.
            maxCharPos = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
            visibleChars = midlet.dialog_chars_per_line * midlet.dialog_lines_per_page;
            if (charPos + visibleChars > textChars.length) {
                visibleChars = maxCharPos;
            }
            midlet.gameEff.setInfinitySound(0);
            midlet.gameEff.playSound(0);
            break;
        case 4:
            if (midlet.dialog_bgImage == null) {
                midlet.loadDialogImage();
            }
            if (textBuffer == null) {
                textBuffer = new StringBuffer();
            }
            leftBarY = 208 - 21 - 42;
            // Different strip cells here: the left strip shows its third cell and the right strip
            // its fourth.
            rightBarY = 208 - 84;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(midlet.gameEff.getString(121));
            textChars = textBuffer.toString().toCharArray();
            charPos = 0;
            charScroll = charPos;
            textTopY = 14 + midlet.dialog_clipH;
            textY = textTopY;
            textSavedY = textY;
            maxCharPos = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
            visibleChars = midlet.dialog_chars_per_line * midlet.dialog_lines_per_page;
            if (charPos + visibleChars > textChars.length) {
                visibleChars = maxCharPos;
            }
            midlet.gameEff.setInfinitySound(0);
            midlet.gameEff.playSound(0);
            break;
        case 5:
            levelX = 68 - (game.level % 4) * 40;
            levelY = 55 - (game.level >> 2) * 40;
            // The level's own text is string level + 14.
            textChars = midlet.gameEff.getString(game.level + 14).toCharArray();
            charPos = 0;
            charScroll = charPos;
            textTopY = 208;
            textY = textTopY;
            textSavedY = textY;
            maxCharPos = textChars.length - textChars.length % midlet.dialog_chars_per_line + 1;
            // A page is three lines, (208 - 150) / 16, and the text scrolls in the band from y 150
            // to the bottom.
            visibleChars = midlet.dialog_chars_per_line * ((208 - 150) / 16);
            if (charPos + visibleChars > textChars.length) {
                visibleChars = maxCharPos;
            }
            if (saveFields == null) {
                saveFields = new String[9];
            }
            // Saves progress on every entry to the level screen. The level, the chip count and
            // each item count go to their own records, one field per value. Save failures are
            // ignored.
            try {
                saveFields[0] = Integer.toString(game.level);
                midlet.gameEff.saveRMS(saveFields, 1, "level");
                saveFields[0] = Integer.toString(game.chips);
                midlet.gameEff.saveRMS(saveFields, 1, "chips");
                for (int j = 0; j < game.itemCounts.length; j++) {
                    saveFields[j] = Integer.toString(game.itemCounts[j]);
                }
                midlet.gameEff.saveRMS(saveFields, game.itemCounts.length, "item");
            } catch (Exception e) {
            }
            midlet.gameEff.setInfinitySound(0);
            midlet.gameEff.playSound(0);
            break;
        case 6:
            // Ten slots allow a chip total of up to ten digits.
            if (chipDigitX == null) {
                chipDigitX = new int[10];
            }
            // the shop's price digits; leaving a script or the table freed them
            if (digitX == null) {
                digitX = new int[5];
            }
            try {
                // The table and the shop use different image sets. Switching mode drops the other
                // set first, so the two sets are not held at the same time.
                switch (gameMode) {
                case 0:
                    shopBgImage = null;
                    langItemImage = null;
                    itemIndexImage = null;
                    buyImage = null;
                    if (tileImages == null) {
                        tileImages = new Image[9];
                    }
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
                    if (bgImage == null) {
                        bgImage = Image.createImage("/res/bg_game.png");
                    }
                    if (uiGameImage == null) {
                        uiGameImage = Image.createImage("/res/ui_game.png");
                    }
                    if (uiItemImage == null) {
                        uiItemImage = Image.createImage("/res/ui_item.png");
                    }
                    if (uiItem1Image == null) {
                        uiItem1Image = Image.createImage("/res/ui_item1.png");
                    }
                    if (uiItem2Image == null) {
                        uiItem2Image = Image.createImage("/res/ui_item2.png");
                    }
                    if (tileDrawImage == null) {
                        tileDrawImage = Image.createImage("/res/tile_draw.png");
                    }
                    if (tileChoiceImage == null) {
                        tileChoiceImage = Image.createImage("/res/tile_choice.png");
                    }
                    if (tingImage == null) {
                        tingImage = Image.createImage("/res/ting.png");
                    }
                    break;
                case 1:
                    bgImage = null;
                    uiGameImage = null;
                    uiItemImage = null;
                    tileDrawImage = null;
                    tileChoiceImage = null;
                    tingImage = null;
                    if (shopBgImage == null) {
                        shopBgImage = Image.createImage("/res/bg_shop.png");
                    }
                    if (langItemImage == null) {
                        langItemImage = Image.createImage("/res/lang_item.png");
                    }
                    if (itemIndexImage == null) {
                        itemIndexImage = Image.createImage("/res/item_index.png");
                    }
                    if (buyImage == null) {
                        buyImage = Image.createImage("/res/ui_buy.png");
                    }
                    break;
                }
                if (numberImage == null) {
                    numberImage = Image.createImage("/res/lang_number.png");
                }
            } catch (Exception e) {
            }
            System.gc();
            midlet.gameEff.setInfinitySound(1);
            midlet.gameEff.playSound(1);
            animStep = 0;
            switch (gameMode) {
            case 0:
                // The table starts with the cursor on the first hand tile.
                hintY = 147;
                menuIndex = 0;
                // tileCoords holds an x,y pair per slot, and handSlots[3] gives the slot of each hand
                // tile. The cursor sits 21 pixels (9 + 12) above the slot's y.
                cursorX = game.tileCoords[game.handSlots[3][menuIndex] << 1];
                cursorY = game.tileCoords[(game.handSlots[3][menuIndex] << 1) + 1] - 9 - 12;
                // x offsets into the digit strip for each digit of the chip count
                int powerOfTen = 10;
                digitCount = 1;
                // The loop counts the digits and leaves powerOfTen one place above the top digit.
                // For 305 chips it stops at 1000 with 3 digits, and the divisors 100, 10 and 1
                // then give the digits 3, 0 and 5.
                while (game.chips / powerOfTen > 0) {
                    powerOfTen *= 10;
                    digitCount++;
                }
                for (int j = 0; j < digitCount; j++) {
                    int divisor = powerOfTen / 10;
                    for (int step = 0; step < j; step++) {
                        divisor /= 10;
                    }
                    int value = game.chips / divisor % 10;
                    // Glyph layout of the digit strip as the offsets place it: 1 is 5 pixels wide
                    // at the left, 2 to 9 follow at 7 pixels each from offset 5, and 0 comes last
                    // at offset 61. A digit 3 in position j is therefore drawn at 54 + 7j - 12.
                    switch (value) {
                    case 0:
                        chipDigitX[j] = 54 + (j - 8) * 7 - 5;
                        break;
                    case 1:
                        chipDigitX[j] = 54 + 7 * j;
                        break;
                    default:
                        chipDigitX[j] = 54 + (j - (value - 2)) * 7 - 5;
                        break;
                    }
                }
                break;
            case 1:
                // The shop opens at the top of the list with the marker on the first row.
                shopSubState = 0;
                shopListY = 29;
                menuIndex = 0;
                shopOffset = 0;
                detailIndex = 0;
                choiceX = 67;
                choiceY = menuIndex * 17 + shopListY + 1;
                shopCharsPerLine = (byte) ((117 - 16) / 16);
                lineCount = (73 - 16) / 16;
                shopTextWidth = shopCharsPerLine * 16;
                shopTextHeight = lineCount * 16;
                shopTextY = 73 - shopTextHeight >> 1;
                shopTextX = 117 - shopTextWidth >> 1;
                break;
            }
            break;
        case 7:
            if (textBuffer == null) {
                textBuffer = new StringBuffer();
            }
            animStep = 0;
            // Each script plays from its first code.
            actionIndex = 0;
            inputValue = 0;
            if (game.messageCodes[actionIndex] == 1) {
                if (digitX == null) {
                    digitX = new int[5];
                }
                // A stake entry starts with all five digits showing 0: 60 + 11j - 61 puts the 0
                // glyph, at strip offset 61, under each digit's clip.
                for (int j = 0; j < 5; j++) {
                    digitX[j] = 60 + 11 * j - 5 - 56;
                }
            }
            // processAction prepares the images and text of the first code.
            processAction();
            break;
        case 8:
            midlet.gameEff.setInfinitySound(1);
            midlet.gameEff.playSound(1);
            // the item menu's count digits; leaving the table freed them
            if (digitX == null) {
                digitX = new int[5];
            }
            try {
                switch (menuKind) {
                case 1:
                    if (callImage == null) {
                        callImage = Image.createImage("/res/ui_call.png");
                    }
                    if (callIndexImage == null) {
                        callIndexImage = Image.createImage("/res/ui_call_index.png");
                    }
                    break;
                case 2:
                    if (systemImage == null) {
                        systemImage = Image.createImage("/res/ui_system.png");
                    }
                    if (systemIndexImage == null) {
                        systemIndexImage = Image.createImage("/res/ui_system_index.png");
                    }
                    break;
                case 3:
                    if (itemMenuBtnImage == null) {
                        itemMenuBtnImage = Image.createImage("/res/bt_item_menu.png");
                    }
                    if (itemMenuImage == null) {
                        itemMenuImage = Image.createImage("/res/ui_item_menu.png");
                    }
                    if (gameMode == 0) {
                        if (langItemImage == null) {
                            langItemImage = Image.createImage("/res/lang_item.png");
                        }
                        if (itemIndexImage == null) {
                            itemIndexImage = Image.createImage("/res/item_index.png");
                        }
                    }
                    break;
                }
                // The table background is also needed by the chip grant overlay, which draws it
                // full screen.
                if (bgImage == null) {
                    bgImage = Image.createImage("/res/bg_game.png");
                }
            } catch (Exception e) {
            }
            menuIndex = 0;
            switch (menuKind) {
            case 1:
                // Markers start on the first entry: at 159, 110 for the call menu and at 2, 125
                // for the system menu. These match the row formulas the key handler uses.
                choiceX = 176 - 19 + 2;
                choiceY = menuIndex * 15 + 208 - 100 + 2;
                break;
            case 2:
                choiceX = 2;
                choiceY = menuIndex * 15 + 208 - 85 + 2;
                break;
            case 3:
                // The item menu opens at the first item with no scroll.
                itemCol = 0;
                itemPage = 0;
                itemMenuY = 53 - 18 * itemPage;
                itemRowY = 55;
                panelHeight = 90;
                break;
            }
            break;
        }
    }

    /**
     * Prepares the script action at actionIndex: loads the images it draws, builds its text into
     * textChars and resets the text scroll. Once actionIndex reaches messageCount the script is
     * over and the state moves on.
     */
    private void processAction() {
        try {
            // Codes below 10 wait for keys and show buttons, and code 1 also needs the stake
            // panel. Codes of 40 and above show a head picture.
            if (game.messageCodes[actionIndex] < 40) {
                if (game.messageCodes[actionIndex] < 10) {
                    if (messageBtnImage == null) {
                        messageBtnImage = Image.createImage("/res/bt_message.png");
                    }
                    if (game.messageCodes[actionIndex] == 1 && pointSetImage == null) {
                        pointSetImage = Image.createImage("/res/lang_point_set.png");
                    }
                }
                if (game.messageCodes[actionIndex] == 16 && huImage == null) {
                    huImage = Image.createImage("/res/lang_hu.png");
                }
                if (game.messageCodes[actionIndex] == 17 && selfDrawImage == null) {
                    selfDrawImage = Image.createImage("/res/lang_self_draw.png");
                }
                if (game.messageCodes[actionIndex] == 12 && tieImage == null) {
                    tieImage = Image.createImage("/res/lang_tie.png");
                }
            } else if (npcHeadImage == null) {
                npcHeadImage = Image.createImage("/res/npc_head.png");
            }
        } catch (Exception e) {
        }
        // A difference of zero means every code has been shown and the script is over.
        switch (actionIndex - game.messageCount) {
        case 0:
            // Clearing messageCount stops run from entering state 7 again for the same script.
            game.messageCount = 0;
            gameMode = game.gameMode;
            // After code 48, 50, 51 or 12 on the table, the script goes on in place instead of
            // leaving state 7. With chips left it queues 20, which rotates the table and announces
            // the hand, then the code 4 prompt; with none it queues 31 then 2. messageCount was
            // just cleared, so these codes land at indexes 0 and 1 and play from actionIndex 0.
            if (game.messageCodes[actionIndex - 1] != 48 &&
                game.messageCodes[actionIndex - 1] != 50 &&
                game.messageCodes[actionIndex - 1] != 51 &&
                game.messageCodes[actionIndex - 1] != 12 ||
                game.gameMode != 0) {
                changeState();
            } else {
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
                actionIndex = 0;
                processAction();
            }
            break;
        default:
            // Default layout for a two-line page: the text starts at 45, the left edge of the text
            // area.
            textStartX = 35 + paddingX;
            charPos = 0;
            textBuffer.delete(0, textBuffer.length());
            lineOffset = 0;
            switch (game.messageCodes[actionIndex]) {
            case 2:
                textChars = midlet.gameEff.getString(109).toCharArray();
                // Paging goes on while charPos is below this: 23 characters at 5 per line give 13.
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 3:
                textChars = midlet.gameEff.getString(97).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 4:
                textChars = midlet.gameEff.getString(122).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 20: {
                // rotateTable runs before the text is built from game.handNumber.
                game.rotateTable();
                textBuffer.append(midlet.gameEff.getString(47)).append(midlet.gameEff.getString(37 + game.handNumber)).append(midlet.gameEff.getString(48));
                // Pads the hand announcement to whole lines. Even hands then add the level string,
                // 24 + level, and odd hands add string 49.
                int pad = charsPerLine - textBuffer.length() % charsPerLine;
                if (pad == charsPerLine) {
                    pad = 0;
                }
                for (int i = pad; i > 0; i--) {
                    textBuffer.append('\u3000');
                }
                switch (game.handNumber % 2) {
                case 0:
                    textBuffer.append(midlet.gameEff.getString(24 + game.level));
                    break;
                case 1:
                    textBuffer.append(midlet.gameEff.getString(49));
                    break;
                }
                textBuffer.append(midlet.gameEff.getString(50));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            }
            case 21:
                // Names the item just chosen in the item menu, string 111 + the item index.
                textBuffer.append(midlet.gameEff.getString(110)).append(midlet.gameEff.getString(111 + itemCol + itemPage));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 22:
                textBuffer.append(midlet.gameEff.getString(51));
                textChars = textBuffer.toString().toCharArray();
                // Single-line centring: with 4 characters, (100 - 64) >> 1 = 18, so the text
                // starts at x 53 and drops 8 pixels.
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 23:
                textBuffer.append(midlet.gameEff.getString(52));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 24:
                textBuffer.append(midlet.gameEff.getString(53));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 25:
                textBuffer.append(midlet.gameEff.getString(54));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 26:
                // Builds one block per winning pattern: the pattern's name, string 59 + code, then
                // a suffix picked by code range (up to 12, 13 to 14, 15 to 18, 19 to 26, above
                // 26), then padding so the next pattern begins a new line.
                for (int i = 0; i < game.patternCount; i++) {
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
                    int pad2 = charsPerLine - textBuffer.length() % charsPerLine;
                    if (pad2 == charsPerLine) {
                        pad2 = 0;
                    }
                    for (; pad2 > 0; pad2--) {
                        textBuffer.append('\u3000');
                    }
                }
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 27: {
                // score digits shown as full-width characters
                StringBuffer converted = new StringBuffer();
                textBuffer.append(game.roundPoints);
                // Only ASCII digits are mapped. Any other character of roundPoints, such as a
                // minus sign, has no case and is dropped.
                for (int i = 0; i < textBuffer.length(); i++) {
                    switch (textBuffer.charAt(i)) {
                    case 48:
                        converted.append('\uff10');
                        break;
                    case 49:
                        converted.append('\uff11');
                        break;
                    case 50:
                        converted.append('\uff12');
                        break;
                    case 51:
                        converted.append('\uff13');
                        break;
                    case 52:
                        converted.append('\uff14');
                        break;
                    case 53:
                        converted.append('\uff15');
                        break;
                    case 54:
                        converted.append('\uff16');
                        break;
                    case 55:
                        converted.append('\uff17');
                        break;
                    case 56:
                        converted.append('\uff18');
                        break;
                    case 57:
                        converted.append('\uff19');
                        break;
                    }
                }
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(midlet.gameEff.getString(95));
                // The heading, string 95, is padded to whole lines so the score starts a new line;
                // string 96 follows the score.
                int pad3 = charsPerLine - textBuffer.length() % charsPerLine;
                if (pad3 == charsPerLine) {
                    pad3 = 0;
                }
                for (int i = pad3; i > 0; i--) {
                    textBuffer.append('\u3000');
                }
                textBuffer.append(converted.toString()).append(midlet.gameEff.getString(96));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            }
            case 29:
                textChars = midlet.gameEff.getString(107).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 30:
                textChars = midlet.gameEff.getString(120).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 31:
                textChars = midlet.gameEff.getString(108).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 35:
                textChars = midlet.gameEff.getString(109).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 40:
                textBuffer.append(midlet.gameEff.getString(34)).append(midlet.gameEff.getString(24 + game.level)).append(midlet.gameEff.getString(35));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 41:
                textChars = midlet.gameEff.getString(36).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 42:
                textBuffer.append(midlet.gameEff.getString(51));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 43:
                textBuffer.append(midlet.gameEff.getString(52));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 44:
                textBuffer.append(midlet.gameEff.getString(53));
                textChars = textBuffer.toString().toCharArray();
                textStartX = 35 + (100 - textChars.length * 16 >> 1);
                lineOffset = 16 >> 1;
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 45:
                textBuffer.append(midlet.gameEff.getString(54)).append(midlet.gameEff.getString(55));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 46:
                textChars = midlet.gameEff.getString(56).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 47:
                // Same pattern list as code 26.
                for (int i = 0; i < game.patternCount; i++) {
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
                    int pad2 = charsPerLine - textBuffer.length() % charsPerLine;
                    if (pad2 == charsPerLine) {
                        pad2 = 0;
                    }
                    for (; pad2 > 0; pad2--) {
                        textBuffer.append('\u3000');
                    }
                }
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 48: {
                // Same full-width score text as code 27.
                StringBuffer converted = new StringBuffer();
                textBuffer.append(game.roundPoints);
                for (int i = 0; i < textBuffer.length(); i++) {
                    switch (textBuffer.charAt(i)) {
                    case 48:
                        converted.append('\uff10');
                        break;
                    case 49:
                        converted.append('\uff11');
                        break;
                    case 50:
                        converted.append('\uff12');
                        break;
                    case 51:
                        converted.append('\uff13');
                        break;
                    case 52:
                        converted.append('\uff14');
                        break;
                    case 53:
                        converted.append('\uff15');
                        break;
                    case 54:
                        converted.append('\uff16');
                        break;
                    case 55:
                        converted.append('\uff17');
                        break;
                    case 56:
                        converted.append('\uff18');
                        break;
                    case 57:
                        converted.append('\uff19');
                        break;
                    }
                }
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(midlet.gameEff.getString(95));
                int pad3 = charsPerLine - textBuffer.length() % charsPerLine;
                if (pad3 == charsPerLine) {
                    pad3 = 0;
                }
                for (int i = pad3; i > 0; i--) {
                    textBuffer.append('\u3000');
                }
                textBuffer.append(converted.toString()).append(midlet.gameEff.getString(96));
                textChars = textBuffer.toString().toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            }
            case 49:
                textChars = midlet.gameEff.getString(57).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 50:
                textChars = midlet.gameEff.getString(58).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            case 51:
                textChars = midlet.gameEff.getString(59).toCharArray();
                maxCharPos = textChars.length - (charsPerLine << 1);
                break;
            }
            break;
        }
    }

    /**
     * Routes a key by state. -1 and -2 act like KEY_NUM2 and KEY_NUM8, -3 and -4 like KEY_NUM4 and
     * KEY_NUM6, and -5 like KEY_NUM5, while -6 and -7 confirm or leave depending on the screen.
     * Most moves to another state go through changeState. Leaving the shop reloads state 6 in
     * place, and advancing a script stays within state 7.
     */
    public void keyPressed(int keyCode) {
        // The first key after a pause only resumes; it is not passed on.
        if (paused) {
            paused = false;
            if (midlet.gameEff.soundOn) {
                midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
                midlet.gameEff.playSound(midlet.gameEff.soundIndex);
            }
            return;
        }
        switch (state) {
        case 1:
            switch (keyCode) {
            case -6:
                changeState();
                break;
            case -2:
                // Scrolls the intro text a line at a time, between 0 and maxCharPos.
                if (charScroll < maxCharPos) {
                    charScroll += midlet.dialog_chars_per_line;
                }
                break;
            case -1:
                if (charScroll > 0) {
                    charScroll -= midlet.dialog_chars_per_line;
                }
                break;
            }
            break;
        case 2:
            if (bonusMode) {
                switch (keyCode) {
                case -6:
                    // Chips are added only on the press that leaves the prompt; the next press
                    // shows the prompt again.
                    if (showPrompt) {
                        game.chips += 1000;
                    }
                    showPrompt = !showPrompt;
                    break;
                case -7:
                    // changeState returns to the system menu, and the prompt is reset for the next
                    // visit.
                    changeState();
                    showPrompt = true;
                    break;
                }
            } else {
                switch (keyCode) {
                case -4:
                case -3:
                    // Either horizontal key toggles sound. It swaps the cells the two option
                    // images show and starts or stops the looping track.
                    soundLeftX = soundLeftX == 48 ? 48 - 21 : 48;
                    soundRightX = soundRightX == 107 ? 107 - 21 : 107;
                    midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
                    if (midlet.gameEff.soundOn) {
                        midlet.gameEff.setInfinitySound(0);
                        midlet.gameEff.playSound(0);
                    } else {
                        midlet.gameEff.stop();
                        midlet.gameEff.setInfinitySound(-1);
                    }
                    break;
                case -6:
                    changeState();
                    break;
                }
            }
            break;
        case 3:
            switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                // Clears any leftover levelCleared, so the table does not end the level on its
                // first tick.
                game.levelCleared = 0;
                changeState();
                messageIndex = 0;
                break;
            case -2:
            case KEY_NUM8:
                messageIndex++;
                if (messageIndex > 11) {
                    messageIndex = 11;
                }
                break;
            case -1:
            case KEY_NUM2:
                messageIndex--;
                if (messageIndex < 0) {
                    messageIndex = 0;
                }
                break;
            }
            break;
        case 4:
            switch (keyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                changeState();
                break;
            }
            break;
        case 5:
            switch (keyCode) {
            case -5:
            case KEY_NUM5:
                // Only select starts the level. levelCleared is cleared first, for the same reason
                // as on the story screen.
                game.levelCleared = 0;
                changeState();
                break;
            }
            break;
        case 6:
            switch (gameMode) {
            case 0:
                // The system menu opens even while tiles animate. Other keys are ignored until
                // game.currentPlayer is 0.
                if (keyCode == -6) {
                    menuKind = 2;
                    menuIndex = 0;
                    changeState();
                }
                if (game.currentPlayer == 0) {
                    switch (keyCode) {
                    case -7:
                        menuKind = 1;
                        menuIndex = 0;
                        changeState();
                        break;
                    case -5:
                        // Select applies the current phase's action to the selected tile index.
                        game.applyMove(game.phase, (short) menuIndex);
                        break;
                    case -4:
                        // Horizontal keys move the cursor only in phase 6 and wrap at both ends.
                        // With 14 slots, -4 at 13 gives 0 and -3 at 0 gives 13.
                        if (game.phase == 6) {
                            menuIndex = menuIndex < game.handSlotCount - 1 ? menuIndex + 1 : 0;
                        }
                        break;
                    case -3:
                        if (game.phase == 6) {
                            menuIndex = menuIndex > 0 ? menuIndex - 1 : game.handSlotCount - 1;
                        }
                        break;
                    case -2:
                        // Vertical keys jump between two rows of 7. From 10, -2 gives 3; from 3,
                        // -1 gives 10 only when handSlotCount is at least 11.
                        if (game.phase == 6 && menuIndex > 6 && menuIndex - 7 >= 0) {
                            menuIndex -= 7;
                        }
                        break;
                    case -1:
                        if (game.phase == 6 && menuIndex <= 6 && menuIndex + 7 <= game.handSlotCount - 1) {
                            menuIndex += 7;
                        }
                        break;
                    // KEY_POUND, KEY_STAR and KEY_NUM0 open the item menu, the chip grant overlay
                    // and the picture overlay.
                    case KEY_POUND:
                        menuKind = 3;
                        menuIndex = 0;
                        changeState();
                        break;
                    case KEY_STAR:
                        menuKind = 4;
                        menuIndex = 0;
                        changeState();
                        break;
                    case KEY_NUM0:
                        menuKind = 5;
                        menuIndex = 0;
                        changeState();
                        break;
                    case KEY_NUM2:
                        if (game.phase == 6 && menuIndex <= 6 && menuIndex + 7 <= game.handSlotCount - 1) {
                            menuIndex += 7;
                        }
                        break;
                    case KEY_NUM4:
                        if (game.phase == 6) {
                            menuIndex = menuIndex > 0 ? menuIndex - 1 : game.handSlotCount - 1;
                        }
                        break;
                    case KEY_NUM5:
                        game.applyMove(game.phase, (short) menuIndex);
                        break;
                    case KEY_NUM6:
                        if (game.phase == 6) {
                            menuIndex = menuIndex < game.handSlotCount - 1 ? menuIndex + 1 : 0;
                        }
                        break;
                    case KEY_NUM8:
                        if (game.phase == 6 && menuIndex > 6 && menuIndex - 7 >= 0) {
                            menuIndex -= 7;
                        }
                        break;
                    }
                    // In phase 6 the cursor follows menuIndex after every key handled.
                    if (game.phase == 6) {
                        cursorX = game.tileCoords[game.handSlots[3][menuIndex] << 1];
                        cursorY = game.tileCoords[(game.handSlots[3][menuIndex] << 1) + 1] - 9 - 12;
                    }
                }
                break;
            case 1:
                switch (shopSubState) {
                case 0:
                    switch (keyCode) {
                    // -7 opens the item menu over the shop. There, -6 does nothing, because items
                    // are used only on the table.
                    case -7:
                        menuKind = 3;
                        menuIndex = 0;
                        changeState();
                        break;
                    case -6:
                        // Leaving the shop: after hand 9 the game is settled; otherwise a [20, 4]
                        // script is queued. The first entry is written at messageCount, but the
                        // length is then forced to 1, so this assumes an empty script.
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
                        shopPhase = 0;
                        // The state stays 6, so loadStateResources is called directly. It swaps
                        // the shop images for the table's and resets the cursor and chip digits.
                        loadStateResources();
                        break;
                    case -2:
                        // Six rows are visible. On row 5 the list scrolls instead, until item 8 is
                        // reached; on row 0, moving up scrolls it back.
                        if (menuIndex + shopOffset < 8 && menuIndex == 5) {
                            shopOffset++;
                        }
                        if (menuIndex < 5) {
                            menuIndex++;
                        }
                        if (detailIndex < 8) {
                            detailIndex++;
                        }
                        break;
                    case -1:
                        if (menuIndex == 0 && menuIndex + shopOffset > 0) {
                            shopOffset--;
                        }
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                        if (detailIndex > 0) {
                            detailIndex--;
                        }
                        break;
                    case KEY_NUM0:
                        // Dismisses the intro picture and shows the list.
                        shopPhase = 1;
                        break;
                    case KEY_NUM2:
                        if (menuIndex == 0 && menuIndex + shopOffset > 0) {
                            shopOffset--;
                        }
                        if (menuIndex > 0) {
                            menuIndex--;
                        }
                        if (detailIndex > 0) {
                            detailIndex--;
                        }
                        break;
                    case KEY_NUM8:
                        if (menuIndex + shopOffset < 8 && menuIndex == 5) {
                            shopOffset++;
                        }
                        if (menuIndex < 5) {
                            menuIndex++;
                        }
                        if (detailIndex < 8) {
                            detailIndex++;
                        }
                        break;
                    }
                    if (keyCode == -5 || keyCode == KEY_NUM5) {
                        // Opens the buy panel for item menuIndex + shopOffset: its name row, its
                        // description from string 98 + item, and its price digits.
                        shopDetailY = 49 - (menuIndex + shopOffset) * 18;
                        textChars = midlet.gameEff.getString(98 + menuIndex + shopOffset).toCharArray();
                        textStartX = 30 + shopTextX;
                        // Scroll limit of the detail text: 0 if the text fits in 18 characters,
                        // otherwise whole lines less two. With 25 characters, 25 - 1 - 12 = 12,
                        // allowing scroll positions 0, 6 and 12.
                        maxCharPos = textChars.length >= shopCharsPerLine * lineCount ? textChars.length - textChars.length % shopCharsPerLine - shopCharsPerLine * (lineCount - 1) : 0;
                        charPos = 0;
                        charScroll = charPos;
                        int powerOfTen = 10;
                        shopDigitCount = 1;
                        // Same glyph layout as the chip total, based at x 106. A price must fit in
                        // digitX's 5 slots.
                        while (game.itemCosts[menuIndex + shopOffset] / powerOfTen > 0) {
                            powerOfTen *= 10;
                            shopDigitCount++;
                        }
                        for (int j = 0; j < shopDigitCount; j++) {
                            int divisor = powerOfTen / 10;
                            for (int step = 0; step < j; step++) {
                                divisor /= 10;
                            }
                            int value = game.itemCosts[menuIndex + shopOffset] / divisor % 10;
                            switch (value) {
                            case 0:
                                digitX[j] = 106 + (j - 8) * 7 - 5;
                                continue;
                            case 1:
                                digitX[j] = 106 + 7 * j;
                                continue;
                            default:
                                digitX[j] = 106 + (j - (value - 2)) * 7 - 5;
                                continue;
                            }
                        }
                        shopSubState = 1;
                    }
                    // The marker follows menuIndex at 18 pixels a row from y 29, raised to at
                    // least 30.
                    choiceY = menuIndex * 18 + 29;
                    shopListY = 29 - 18 * shopOffset;
                    if (choiceY < 30) {
                        choiceY = 30;
                    } else if (choiceY > 135) {
                        choiceY = 120;
                    }
                    break;
                case 1:
                    switch (keyCode) {
                    // -7 closes the panel without buying.
                    case -7:
                        shopSubState = 0;
                        break;
                    case -6:
                        // A positive result from useItem(1, item) rebuilds the chip digits.
                        if (game.useItem(1, menuIndex + shopOffset) > 0) {
                            int powerOfTen = 10;
                            digitCount = 1;
                            while (game.chips / powerOfTen > 0) {
                                powerOfTen *= 10;
                                digitCount++;
                            }
                            for (int j = 0; j < digitCount; j++) {
                                int divisor = powerOfTen / 10;
                                for (int step = 0; step < j; step++) {
                                    divisor /= 10;
                                }
                                int value = game.chips / divisor % 10;
                                switch (value) {
                                case 0:
                                    chipDigitX[j] = 54 + (j - 8) * 7 - 5;
                                    continue;
                                case 1:
                                    chipDigitX[j] = 54 + 7 * j;
                                    break;
                                default:
                                    chipDigitX[j] = 54 + (j - (value - 2)) * 7 - 5;
                                    break;
                                }
                            }
                        }
                        shopSubState = 0;
                        break;
                    case -2:
                        if (charScroll < maxCharPos) {
                            charScroll += shopCharsPerLine;
                        }
                        break;
                    case -1:
                        if (charScroll > 0) {
                            charScroll -= shopCharsPerLine;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        case 7:
            // Only codes 1 to 4 take keys. Other codes advance on run's timer.
            switch (game.messageCodes[actionIndex]) {
            case 1:
                switch (keyCode) {
                case -6:
                    // Confirming needs a positive stake. The stake becomes game.multiplier and the
                    // script moves on.
                    if (inputValue > 0) {
                        game.multiplier = inputValue;
                        actionIndex++;
                        processAction();
                    }
                    break;
                case -7:
                    inputValue = 0;
                    break;
                case KEY_NUM0:
                    // A digit is appended only while the current value is below chips / 10, and 0
                    // only after a nonzero digit. With 500 chips, keys 4, 7 and 3 give 473, after
                    // which further digits are refused.
                    if (inputValue > 0 && inputValue < game.chips / 10) {
                        inputValue *= 10;
                    }
                    break;
                case KEY_NUM1:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 1;
                    }
                    break;
                case KEY_NUM2:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 2;
                    }
                    break;
                case KEY_NUM3:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 3;
                    }
                    break;
                case KEY_NUM4:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 4;
                    }
                    break;
                case KEY_NUM5:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 5;
                    }
                    break;
                case KEY_NUM6:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 6;
                    }
                    break;
                case KEY_NUM7:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 7;
                    }
                    break;
                case KEY_NUM8:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 8;
                    }
                    break;
                case KEY_NUM9:
                    if (inputValue < game.chips / 10) {
                        inputValue = inputValue * 10 + 9;
                    }
                    break;
                }
                // Lays out five stake digits from the ten-thousands down, so 473 shows as 00473.
                // Value 1 sits at 60 + 11j, and other values are shifted along the strip in the
                // same pattern as the chip total.
                for (int j = 0; j < 5; j++) {
                    int place = 10000;
                    for (int step = 0; step < j; step++) {
                        place /= 10;
                    }
                    int value = inputValue / place % 10;
                    switch (value) {
                    case 0:
                        digitX[j] = 60 + 11 * j - 5 - 56;
                        break;
                    case 1:
                        digitX[j] = 60 + 11 * j;
                        break;
                    default:
                        digitX[j] = 60 + 11 * j - 5 - (value - 2) * 7;
                        break;
                    }
                }
                break;
            case 2:
                // -6 moves past this prompt; -7 releases everything and quits.
                switch (keyCode) {
                case -6:
                    actionIndex++;
                    processAction();
                    break;
                case -7:
                    releaseImages();
                    MainMIDlet.quitApp();
                    return;
                }
                break;
            case 3:
                switch (keyCode) {
                case -6:
                    // Steps the level back, sets handNumber 10 and settles before leaving the script.
                    game.level--;
                    game.handNumber = 10;
                    game.deal();
                    changeState();
                    break;
                case -7:
                    releaseImages();
                    MainMIDlet.quitApp();
                    return;
                }
                break;
            case 4:
                switch (keyCode) {
                case -6:
                    // When handNumber is odd, the first -6 only sets awaitingAck, which changes
                    // the prompt that paint shows. A -6 with awaitingAck set, or any -6 on an even
                    // hand, leaves menuIndex at 0 and moves on, which opens the item menu.
                    if ((game.handNumber + 1) % 2 == 0) {
                        if (awaitingAck) {
                            menuKind = 3;
                            menuIndex = 0;
                            // menuKind and menuIndex are set before processAction, because ending
                            // the script there calls changeState, which reads them.
                            actionIndex++;
                            processAction();
                            cycleCount++;
                            if (cycleCount > 20) {
                                cycleCount = 0;
                            }
                            awaitingAck = false;
                        }
                        awaitingAck = true;
                    } else {
                        menuKind = 3;
                        menuIndex = 0;
                        actionIndex++;
                        processAction();
                        cycleCount++;
                        if (cycleCount > 20) {
                            cycleCount = 0;
                        }
                    }
                    break;
                case -7:
                    // -7 declines. On an odd hand without awaitingAck it quits; otherwise
                    // menuIndex -1 and a deal send the canvas back to the table once the script
                    // ends.
                    if ((game.handNumber + 1) % 2 == 0) {
                        if (awaitingAck) {
                            menuIndex = -1;
                            game.deal();
                            actionIndex++;
                            processAction();
                            cycleCount++;
                            if (cycleCount > 20) {
                                cycleCount = 0;
                            }
                            awaitingAck = false;
                        } else {
                            releaseImages();
                            MainMIDlet.quitApp();
                        }
                    } else {
                        menuIndex = -1;
                        game.deal();
                        actionIndex++;
                        processAction();
                        cycleCount++;
                        if (cycleCount > 20) {
                            cycleCount = 0;
                        }
                    }
                    break;
                }
                break;
            }
            break;
        case 8:
            switch (menuKind) {
            case 1:
                switch (keyCode) {
                case -7:
                    menuIndex = -1;
                    changeState();
                    break;
                case -5:
                    // The call menu passes its entry as the first argument of applyMove. If that
                    // queues script codes, the overlay closes and run then plays them; otherwise
                    // the menu stays open.
                    game.applyMove((byte) menuIndex, (short) 0);
                    if (game.messageCount > 0) {
                        changeState();
                    }
                    break;
                case -2:
                    // Five entries, wrapping at both ends. The marker moves 15 pixels a row from y
                    // 110.
                    menuIndex = menuIndex < 4 ? menuIndex + 1 : 0;
                    break;
                case -1:
                    menuIndex = menuIndex > 0 ? menuIndex - 1 : 4;
                    break;
                }
                choiceY = menuIndex * 15 + 110;
                break;
            case 2:
                switch (keyCode) {
                // -6 cancels back to the table; -5 confirms the entry, which changeState acts on.
                case -6:
                    menuIndex = -1;
                    changeState();
                    break;
                case -5:
                    changeState();
                    break;
                case -2:
                    menuIndex = menuIndex < 4 ? menuIndex + 1 : 0;
                    break;
                case -1:
                    menuIndex = menuIndex > 0 ? menuIndex - 1 : 4;
                    break;
                }
                choiceY = menuIndex * 15 + 208 - 85 + 2;
                break;
            case 3:
                switch (keyCode) {
                case -7:
                    menuIndex = -1;
                    changeState();
                    return;
                case -6:
                    if (gameMode == 0) {
                        // Items are used only on the table. Item 3, when accepted, starts a
                        // 100-tick timer: 10 seconds at 100 ms per tick. run then calls
                        // useItem(3, -1).
                        if (game.useItem(2, itemCol + itemPage) > 0 && itemCol + itemPage == 3) {
                            timeoutTicks = 100;
                        }
                        menuIndex = -1;
                        changeState();
                    }
                    return;
                case -2:
                case KEY_NUM8:
                    // Five rows are visible. On the last row the list scrolls, up to item 8; on
                    // the first row, moving up scrolls it back.
                    if (itemCol + itemPage < 8 && itemCol == 4) {
                        itemPage++;
                    }
                    if (itemCol < 4) {
                        itemCol++;
                    }
                    break;
                case -1:
                case KEY_NUM2:
                    if (itemCol == 0 && itemCol + itemPage > 0) {
                        itemPage--;
                    }
                    if (itemCol > 0) {
                        itemCol--;
                    }
                    break;
                }
                // The row marker follows itemCol at 18 pixels a row from y 54, kept between 54 and
                // 126.
                itemRowY = itemCol * 18 + 46 + 8;
                itemMenuY = 53 - 18 * itemPage;
                if (itemRowY < 54) {
                    itemRowY = 54;
                } else if (itemRowY > 46 + panelHeight) {
                    itemRowY = 126;
                }
                break;
            case 4:
                switch (keyCode) {
                case -6:
                    // Each grant taken from the prompt adds 1000 chips and is counted in
                    // bonusCount.
                    if (showPrompt) {
                        bonusCount++;
                        game.chips += 1000;
                    }
                    showPrompt = !showPrompt;
                    break;
                case -7:
                    menuIndex = -1;
                    changeState();
                    showPrompt = true;
                    break;
                }
                break;
            case 5:
                switch (keyCode) {
                case -6:
                    introIndex++;
                    if (introIndex > 9) {
                        introIndex = 0;
                    }
                    break;
                case -7:
                    menuIndex = -1;
                    changeState();
                    // The picture is freed after changeState, so the table does not keep it.
                    introImage = null;
                    break;
                }
                break;
            }
            break;
        }
    }

    /**
     * Called when the canvas is hidden. Pauses the tick work; the sound player is closed only when
     * midlet.currentCanvas is 1.
     */
    protected void hideNotify() {
        paused = true;
        if (midlet.currentCanvas == 1) {
            midlet.gameEff.stop();
            midlet.gameEff.setInfinitySound(-1);
        }
    }

    /**
     * Tick loop, one pass about every 100 ms. Each pass flips blinkOn and sleeps; unless paused,
     * it then counts down the item timer, advances the current state's animation or scroll, and
     * repaints. serviceRepaints makes the pass wait until paint has run, so ticks and drawing do
     * not overlap. An exception ends only the current pass.
     */
    public void run() {
        Thread thread = Thread.currentThread();
        while (thread == gameThread) {
            blinkOn = !blinkOn;
            // When running is false, everything is released; because gameThread becomes null, the
            // loop ends after this pass.
            if (!running) {
                releaseImages();
                MainMIDlet.quitApp();
            }
            try {
                Thread.sleep(100L);
                if (!paused) {
                    if (timeoutTicks > 0) {
                        timeoutTicks--;
                    } else if (timeoutTicks == 0) {
                        timeoutTicks = -1;
                        game.useItem(3, -1);
                    }
                    switch (state) {
                    case 3:
                        // The story text rises 3 pixels per tick and stops after 220 ticks, at
                        // -660.
                        if (scrollOffset > -660) {
                            scrollOffset -= 3;
                        }
                        // Line scroll: textSavedY rises a pixel per tick. Once it would pass -2,
                        // it resets to 14 and charScroll moves on a line, so from 14 each line
                        // takes 16 ticks. Scrolling stops once a page past charPos would reach
                        // maxCharPos.
                        if (charPos + visibleChars < maxCharPos) {
                            if (textSavedY - 1 > 14 - 16) {
                                textSavedY--;
                            } else {
                                charScroll += midlet.dialog_chars_per_line;
                                textSavedY = 14;
                            }
                            charPos = charScroll;
                            textY = textSavedY;
                        }
                        break;
                    case 4:
                        if (charPos + visibleChars < maxCharPos) {
                            if (textSavedY - 1 > 14 - 16) {
                                textSavedY--;
                            } else {
                                charScroll += midlet.dialog_chars_per_line;
                                textSavedY = 14;
                            }
                            charPos = charScroll;
                            textY = textSavedY;
                        }
                        break;
                    case 5:
                        if (charPos + visibleChars < maxCharPos) {
                            // Same scroll in the band below y 150. textSavedY goes from 150 down
                            // to 135, then resets with a new line, 16 ticks per line.
                            if (textSavedY - 1 > 150 - 16) {
                                textSavedY--;
                            } else {
                                charScroll += midlet.dialog_chars_per_line;
                                textSavedY = 150;
                            }
                            charPos = charScroll;
                            textY = textSavedY;
                        }
                        break;
                    case 6:
                        // A queued script or a table levelCleared moves on. While waiting in phase 5, the
                        // draw hint bobs between y 147 and 146 every third tick.
                        if (game.messageCount > 0) {
                            changeState();
                        } else if (gameMode == 0 && game.levelCleared > 0) {
                            changeState();
                        } else if (game.currentPlayer == 0 && game.phase == 5) {
                            switch (animStep) {
                            case 2:
                                animStep = 0;
                                hintY = hintY == 147 ? 146 : 147;
                                break;
                            default:
                                animStep++;
                                break;
                            }
                        }
                        // game.thinkAndDiscard runs at most once per 100 ms of wall time, and only while
                        // currentPlayer is 1 and thinking is 0.
                        if (game.currentPlayer > 0 && game.thinking == 0 && System.currentTimeMillis() - game.lastTickTime >= 100L) {
                            game.thinkAndDiscard();
                        }
                        break;
                    case 7:
                        // Codes of 10 and above advance on their own every ninth tick. Codes from
                        // 20 up page through their text 10 characters at a time: with maxCharPos
                        // 13, charPos goes 0, 10, 20, and the third page ends the code after 2.7
                        // seconds. Codes 10 to 19 show for one 900 ms period.
                        if (game.messageCodes[actionIndex] >= 10) {
                            switch (animStep) {
                            case 8:
                                animStep = 0;
                                if (charPos < maxCharPos && game.messageCodes[actionIndex] >= 20) {
                                    charPos += charsPerLine << 1;
                                } else {
                                    actionIndex++;
                                    processAction();
                                }
                                break;
                            default:
                                animStep++;
                                break;
                            }
                        }
                        break;
                    }
                    if (repaintEnabled) {
                        repaint();
                        serviceRepaints();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws one frame on a fixed 176 by 208 area. It starts with a black fill, then draws the
     * table or shop layer with the chip total for states 6 to 8, or the dialog background and key
     * strips for states 1 to 4. The current state's own content goes on top. Later layers cover
     * earlier ones, so the order of the blocks matters.
     */
    protected void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        if (paused) {
            graphics.setColor(0xFFFFFF);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 88, 104, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (state >= 6) {
            switch (gameMode) {
            case 0:
                graphics.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(uiGameImage, 0, 208 - 21, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(uiItemImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(uiItem1Image, 0, 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(uiItem2Image, getWidth() - uiItem2Image.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                // handSlots[0] picks one of the nine tile strips and handSlots[1] and [2] give the strip's
                // draw position. handSlots[3] gives the slot whose 15 by 20 cell clips it; both are
                // drawn 12 pixels up.
                for (int i = 0; i < game.handSlotCount; i++) {
                    int px = game.tileCoords[game.handSlots[3][i] << 1];
                    int py = game.tileCoords[(game.handSlots[3][i] << 1) + 1];
                    graphics.setClip(px, py - 12, 15, 20);
                    graphics.drawImage(tileImages[game.handSlots[0][i]], game.handSlots[1][i], game.handSlots[2][i] - 12, Graphics.TOP | Graphics.LEFT);
                }
                // Meld slots whose first entry is -1 are empty and skipped. Meld and discard cells
                // are 19 pixels tall, one less than hand cells.
                for (int i = 0; i < game.meldSlotCount; i++) {
                    if (game.meldSlots[0][i] != -1) {
                        int px = game.tileCoords[game.meldSlots[3][i] << 1];
                        int py = game.tileCoords[(game.meldSlots[3][i] << 1) + 1];
                        graphics.setClip(px, py - 12, 15, 19);
                        graphics.drawImage(tileImages[game.meldSlots[0][i]], game.meldSlots[1][i], game.meldSlots[2][i] - 12, Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < game.opponentHandSlotCount; i++) {
                    // The clip height shrinks by opponentTilesShown, hiding the lower part of the tile.
                    graphics.setClip(game.tileCoords[game.opponentHandSlots[3][i] << 1], game.tileCoords[(game.opponentHandSlots[3][i] << 1) + 1], 15, 20 - game.opponentTilesShown);
                    graphics.drawImage(tileImages[game.opponentHandSlots[0][i]], game.opponentHandSlots[1][i], game.opponentHandSlots[2][i], Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < game.opponentMeldSlotCount; i++) {
                    if (game.opponentMeldSlots[0][i] != -1) {
                        graphics.setClip(game.tileCoords[game.opponentMeldSlots[3][i] << 1], game.tileCoords[(game.opponentMeldSlots[3][i] << 1) + 1], 15, 19);
                        graphics.drawImage(tileImages[game.opponentMeldSlots[0][i]], game.opponentMeldSlots[1][i], game.opponentMeldSlots[2][i], Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < game.discardCount; i++) {
                    graphics.setClip(game.tileCoords[game.discardSlots[3][i] << 1], game.tileCoords[(game.discardSlots[3][i] << 1) + 1], 15, 19);
                    graphics.drawImage(tileImages[game.discardSlots[0][i]], game.discardSlots[1][i], game.discardSlots[2][i], Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                switch (shopPhase) {
                // Phase 0 creates the intro picture chosen by MahjongGame.introImageIndex again on
                // every paint. It sets introShown, so the chip total is not drawn over the
                // picture.
                case 0:
                    introShown = 1;
                    try {
                        switch (MahjongGame.introImageIndex) {
                        case 0:
                            introImage = Image.createImage("/res/level_intro1.png");
                            break;
                        case 1:
                            introImage = Image.createImage("/res/level_intro2.png");
                            break;
                        case 2:
                            introImage = Image.createImage("/res/level_intro3.png");
                            break;
                        case 3:
                            introImage = Image.createImage("/res/level_intro4.png");
                            break;
                        case 4:
                            introImage = Image.createImage("/res/level_intro5.png");
                            break;
                        case 5:
                            introImage = Image.createImage("/res/level_intro6.png");
                            break;
                        case 6:
                            introImage = Image.createImage("/res/level_intro7.png");
                            break;
                        case 7:
                            introImage = Image.createImage("/res/level_intro8.png");
                            break;
                        case 8:
                            introImage = Image.createImage("/res/level_intro9.png");
                            break;
                        case 9:
                            introImage = Image.createImage("/res/level_intro10.png");
                            break;
                        }
                    } catch (Exception e) {
                    }
                    graphics.drawImage(introImage, 0, 0, 0);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("\u8acb\u63090\u952e\u7ee7\u7eed", getWidth() / 2, getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    introShown = 0;
                    graphics.drawImage(shopBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(itemIndexImage, choiceX, choiceY, Graphics.TOP | Graphics.LEFT);
                    // The name list shows through a 46 by 106 window at (21, 29), and shopListY
                    // slides the 18-pixel rows under it.
                    graphics.setClip(21, 29, 46, 106);
                    graphics.drawImage(langItemImage, 21, shopListY, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                break;
            }
            if (introShown != 1) {
                for (int i = 0; i < digitCount; i++) {
                    // Digit 1 is 5 pixels wide on the strip and the others 7, so the clip width
                    // follows the offset chosen for each digit.
                    if (chipDigitX[i] == 54 + 7 * i) {
                        graphics.setClip(54 + 7 * i, 208 - 15, 5, 10);
                    } else {
                        graphics.setClip(54 + 7 * i, 208 - 15, 7, 10);
                    }
                    graphics.drawImage(numberImage, chipDigitX[i], 208 - 15, Graphics.TOP | Graphics.LEFT);
                }
            }
            graphics.setClip(0, 0, 176, 208);
        }
        // Dialog screens draw the shared background and the two key strips, each clipped to the
        // 21-pixel band at the bottom.
        if (state <= 4) {
            graphics.drawImage(midlet.dialog_bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 208 - 21, 31, 21);
            graphics.drawImage(midlet.dialog_btImage, 0, leftBarY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(65, 208 - 21, 51, 21);
            graphics.drawImage(midlet.dialog_ttImage, 65, rightBarY, Graphics.TOP | Graphics.LEFT);
        }
        switch (state) {
        case 1:
            graphics.setColor(0xFFFFFF);
            graphics.setClip(0, 0, 176, 208);
            // Wraps the intro text on every frame. run does not change scrollOffset in this state,
            // so the text stays put.
            wrappedLines = TextWrapper.wrap(gameIntroText, getWidth() - 60);
            for (int i = 0; i < wrappedLines.length; i++) {
                graphics.drawString(wrappedLines[i], getWidth() / 2, 60 + i * 20 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case 2:
            // resetScroll runs on every frame here and pins scrollOffset to 0.
            resetScroll();
            // The chip grant variant covers the whole screen and skips the sound options below.
            if (bonusMode) {
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                if (showPrompt) {
                    graphics.setColor(253, 244, 4);
                    graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a", getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u4e00\u5207\u90fd\u4e0d", getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u662f\u95ee\u9898", getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u4f60\u5c06\u662f\u660e\u65e5\u7684\u738b\u8005", getWidth() / 2, 130, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setColor(253, 244, 4);
                    graphics.drawString("\u606d\u559c\u60a8", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", getWidth() / 2, getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawString("\u786e\u5b9a", 10, getHeight() - 20, 0);
                graphics.drawString("\u8fd4\u56de", getWidth() - 40, getHeight() - 20, 0);
                // blinkOn alternates the hint between its two colours each tick.
                if (blinkOn) {
                    graphics.setColor(87, 70, 238);
                    graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setColor(243, 183, 71);
                    graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            graphics.setClip(48, 85, 21, 21);
            graphics.drawImage(midlet.optionImage, soundLeftX, 85, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(107, 85, 21, 21);
            graphics.drawImage(midlet.optionImage, soundRightX, soundY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 208 - 12);
            graphics.setColor(224, 224, 0);
            graphics.drawString("\u97f3 \u4e50 \u5f00 \u5173", getWidth() / 2, 47, Graphics.TOP | Graphics.HCENTER);
            break;
        case 3:
            graphics.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
            graphics.setColor(0xFFFFFF);
            // The story text is clipped to the dialog window and moved by scrollOffset, which run
            // lowers each tick.
            wrappedLines = TextWrapper.wrap(storyText, getWidth() - 100);
            for (int i = 0; i < wrappedLines.length; i++) {
                graphics.drawString(wrappedLines[i], getWidth() / 2, 60 + i * 20 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case 4:
            resetScroll();
            graphics.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
            graphics.setColor(0xFFFFFF);
            // Draws whole lines from charPos down the window while they stay above textTopY and
            // within maxCharPos. It then restores the working cursor from the saved scroll
            // position for the next frame.
            while (textY <= textTopY && charPos <= maxCharPos) {
                int lineLen = charPos + midlet.dialog_chars_per_line > textChars.length ? textChars.length - charPos : midlet.dialog_chars_per_line;
                graphics.drawChars(textChars, charPos, lineLen, 19, textY, Graphics.TOP | Graphics.LEFT);
                textY += 16;
                charPos += midlet.dialog_chars_per_line;
            }
            textY = textSavedY;
            charPos = charScroll;
            break;
        case 5:
            resetScroll();
            graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0);
            // The level line is drawn in black over the lower part of the picture, starting at y
            // 159.
            wrappedLines = TextWrapper.wrap(levelTalks[game.level], getWidth() - 20);
            for (int i = 0; i < wrappedLines.length; i++) {
                graphics.drawString(wrappedLines[i], getWidth() / 2, 159 + i * 20 + scrollOffset, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case 6:
            switch (gameMode) {
            case 0:
                // Ready markers for the player and for the opponent.
                if (game.playerReady > 0) {
                    graphics.drawImage(tingImage, 148, 127, Graphics.TOP | Graphics.LEFT);
                }
                if (game.opponentReady > 0) {
                    graphics.drawImage(tingImage, 160, 51, Graphics.TOP | Graphics.LEFT);
                }
                // Shown only on the player's turn: the bobbing draw hint in phase 5 and the tile
                // choice marker in phase 6.
                if (game.currentPlayer == 0) {
                    switch (game.phase) {
                    case 5:
                        graphics.drawImage(tileDrawImage, 124, hintY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        graphics.drawImage(tileChoiceImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
                break;
            case 1:
                switch (shopSubState) {
                case 1:
                    // Buy panel: the item's name row clipped at (30, 48) and its description
                    // wrapped below. The price digits follow at y 52, with the same clip widths as
                    // the chip total.
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawImage(buyImage, 23, 41, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(30, 48, 46, 18);
                    graphics.drawImage(langItemImage, 30, shopDetailY, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 176, 220);
                    graphics.setColor(0);
                    wrappedLines = TextWrapper.wrap(tipTexts[detailIndex], getWidth() - 80);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 68 + i * 18, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.setClip(30 + shopTextX, 66 + shopTextY, shopTextWidth, shopTextHeight);
                    graphics.setColor(0);
                    while (textY < 66 + shopTextY + shopTextHeight) {
                        int lineLen = charPos + shopCharsPerLine > textChars.length ? textChars.length - charPos : shopCharsPerLine;
                        if (lineLen < 0) {
                            break;
                        }
                        textY += 16;
                        charPos += shopCharsPerLine;
                    }
                    textY = 66 + shopTextY;
                    charPos = charScroll;
                    for (int i = 0; i < shopDigitCount; i++) {
                        if (digitX[i] == 106 + 7 * i) {
                            graphics.setClip(106 + 7 * i, 52, 5, 10);
                        } else {
                            graphics.setClip(106 + 7 * i, 52, 7, 10);
                        }
                        graphics.drawImage(numberImage, digitX[i], 52, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(0, 0, 176, 208);
                    break;
                }
            }
            break;
        case 7:
            // Codes of 40 and above show a head picture and the level's line instead of the
            // regular message, and skip everything after it.
            if (game.messageCodes[actionIndex] >= 40) {
                graphics.setClip(66, 55, 40, 40);
                // Heads are 40 by 40 cells, four to a row. Level 5 draws the sheet at (26, 15), so
                // column 1, row 1 lands in the clip at (66, 55).
                if (game.level < 4) {
                    graphics.drawImage(npcHeadImage, 66 - game.level * 40, 55, 0);
                }
                if (game.level > 3 && game.level < 8) {
                    graphics.drawImage(npcHeadImage, 66 - game.level % 4 * 40, 15, 0);
                }
                if (game.level > 7 && game.level < 10) {
                    graphics.drawImage(npcHeadImage, 66 - game.level % 4 * 40, -25, 0);
                }
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 98, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(winTalks[game.level], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 102 + i * 19, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
            switch (game.messageCodes[actionIndex]) {
            case 1:
                // Stake panel: both buttons come from messageBtnImage, one drawn level and one 17
                // pixels up, so they show its first and second 17-pixel cells. Five digits follow
                // at y 95.
                graphics.drawImage(pointSetImage, -2, 74, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(35, 107, 29, 17);
                graphics.drawImage(messageBtnImage, 35, 107, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(106, 107, 29, 17);
                graphics.drawImage(messageBtnImage, 106, 90, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 176, 208);
                for (int i = 0; i < 5; i++) {
                    if (digitX[i] == 60 + 11 * i) {
                        graphics.setClip(60 + 11 * i, 95, 5, 10);
                    } else {
                        graphics.setClip(60 + 11 * i, 95, 7, 10);
                    }
                    graphics.drawImage(numberImage, digitX[i], 95, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[1], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 4:
                // On odd hands the prompt depends on awaitingAck; even hands show resultTexts[0]
                // at once.
                if ((game.handNumber + 1) % 2 == 0) {
                    if (awaitingAck) {
                        graphics.setColor(0, 105, 0);
                        graphics.fillRect(0, 86, getWidth(), 43);
                        graphics.setColor(0);
                        wrappedLines = TextWrapper.wrap(resultTexts[0], getWidth() - 60);
                        for (int i = 0; i < wrappedLines.length; i++) {
                            graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.drawString("\u6e38\u620f\u7ee7\u7eed\u6536\u8d392\u5143", getWidth() / 2, 65, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    graphics.setColor(0, 105, 0);
                    graphics.fillRect(0, 83, 176, 43);
                    graphics.setColor(0);
                    wrappedLines = TextWrapper.wrap(resultTexts[0], getWidth() - 60);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                    }
                }
                break;
            case 12:
                graphics.drawImage(tieImage, 60, 87, Graphics.TOP | Graphics.LEFT);
                break;
            case 16:
                graphics.drawImage(huImage, 73, 87, Graphics.TOP | Graphics.LEFT);
                break;
            case 17:
                graphics.drawImage(selfDrawImage, 62, 87, Graphics.TOP | Graphics.LEFT);
                break;
            case 27:
                // Two lines of the score text through the 80 by 32 text area at (45, 83): the
                // first from charPos, the second from charPos + 5.
                graphics.setClip(35 + paddingX, 74 + paddingY, textWidth, textHeight);
                graphics.setColor(224, 224, 0);
                try {
                    int len1 = charPos + charsPerLine > textChars.length ? textChars.length - charPos : charsPerLine;
                    graphics.drawChars(textChars, charPos, len1, textStartX, 74 + paddingY + lineOffset, Graphics.TOP | Graphics.LEFT);
                    int len2 = charPos + (charsPerLine << 1) > textChars.length ? textChars.length - (charPos + charsPerLine) : charsPerLine;
                    graphics.drawChars(textChars, charPos + charsPerLine, len2, textStartX, 74 + paddingY + 16, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                }
                break;
            case 29:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[3], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 30:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[4], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 31:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[5], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 46:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[6], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 49:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[6], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 50:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[7], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 51:
                graphics.setColor(0, 105, 0);
                graphics.fillRect(0, 83, 176, 43);
                graphics.setColor(0);
                wrappedLines = TextWrapper.wrap(resultTexts[8], getWidth() - 60);
                for (int i = 0; i < wrappedLines.length; i++) {
                    graphics.drawString(wrappedLines[i], getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            default:
                graphics.setColor(224, 224, 0);
                // Other codes show the hand's title from levelTitles at y 98 plus lineOffset.
                try {
                    int len1 = charPos + charsPerLine > textChars.length ? textChars.length - charPos : charsPerLine;
                    graphics.setColor(0, 105, 0);
                    graphics.fillRect(0, 83, 176, 43);
                    graphics.setColor(0);
                    // game.handNumber indexes levelTitles, so it must stay below 10 here.
                    wrappedLines = TextWrapper.wrap(levelTitles[game.handNumber], getWidth() - 60);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        graphics.drawString(wrappedLines[i], 88, 74 + paddingY + lineOffset + 15, Graphics.TOP | Graphics.HCENTER);
                    }
                    int len2 = charPos + (charsPerLine << 1) > textChars.length ? textChars.length - (charPos + charsPerLine) : charsPerLine;
                } catch (Exception e) {
                }
                break;
            }
            // Codes 2 to 4 wait for a key and show two buttons. The right one is drawn 34 pixels
            // up, so it shows the image's third cell.
            if (game.messageCodes[actionIndex] >= 2 && game.messageCodes[actionIndex] <= 4) {
                graphics.setClip(35, 107, 29, 17);
                graphics.drawImage(messageBtnImage, 35, 107, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(106, 107, 29, 17);
                graphics.drawImage(messageBtnImage, 106, 73, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 176, 208);
            }
            break;
        case 8:
            switch (menuKind) {
            case 1:
                // The call menu sits at the right edge, 19 pixels wide from x 157, and the system
                // menu at the left. Both start at y 108.
                graphics.drawImage(callImage, 176 - 19, 208 - 100, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(callIndexImage, choiceX, choiceY, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.drawImage(systemImage, 0, 208 - 100, Graphics.TOP | Graphics.LEFT);
                // The system menu marker is drawn 14 pixels above choiceY.
                graphics.drawImage(systemIndexImage, choiceX, choiceY + 2 - 16, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // Item menu panel at (38, 46). The names show through a 46-pixel window at (49,
                // 53), panelHeight tall.
                graphics.drawImage(itemMenuImage, 38, 46, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(itemIndexImage, 114, itemRowY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(49, 53, 46, panelHeight);
                graphics.drawImage(langItemImage, 49, itemMenuY, Graphics.TOP | Graphics.LEFT);
                // item counts, one row per visible item
                for (byte col = 0; col < 5; col++) {
                    int powerOfTen = 10;
                    int itemDigits = 1;
                    // Reads itemCounts[col + itemPage], so itemPage up to 4 needs at least 9 items.
                    // Each count must fit the 5 slots of digitX.
                    while (game.itemCounts[col + itemPage] / powerOfTen > 0) {
                        powerOfTen *= 10;
                        itemDigits++;
                    }
                    // digitX is reused for each row, so a row's digits are laid out and drawn
                    // before the next row overwrites them. The count glyphs sit at 100 + 7j, 18
                    // pixels per row from y 54.
                    for (int j = 0; j < itemDigits; j++) {
                        int divisor = powerOfTen / 10;
                        for (int step = 0; step < j; step++) {
                            divisor /= 10;
                        }
                        int value = game.itemCounts[col + itemPage] / divisor % 10;
                        switch (value) {
                        case 0:
                            digitX[j] = 100 + (j - 8) * 7 - 5;
                            continue;
                        case 1:
                            digitX[j] = 100 + 7 * j;
                            continue;
                        default:
                            digitX[j] = 100 + (j - (value - 2)) * 7 - 5;
                            continue;
                        }
                    }
                    for (int j = 0; j < itemDigits; j++) {
                        if (digitX[j] == 100 + 7 * j) {
                            graphics.setClip(100 + 7 * j, 54 + 18 * col, 5, 10);
                        } else {
                            graphics.setClip(100 + 7 * j, 54 + 18 * col, 7, 10);
                        }
                        graphics.drawImage(numberImage, digitX[j], 54 + 18 * col, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // On the table both buttons show, the right one from the strip's second cell. In
                // the shop only the right one shows, from the third cell.
                if (gameMode == 0) {
                    graphics.setClip(42, 140, 33, 22);
                    graphics.drawImage(itemMenuBtnImage, 40, 140, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(101, 140, 33, 22);
                    graphics.drawImage(itemMenuBtnImage, 103, 118, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(101, 140, 33, 22);
                    graphics.drawImage(itemMenuBtnImage, 103, 96, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                // Chip grant overlay over the table background, with the same prompt and
                // confirmation as the chip grant variant of state 2.
                graphics.setClip(0, 0, getWidth(), getHeight());
                graphics.drawImage(bgImage, 0, 0, 0);
                if (showPrompt) {
                    graphics.setColor(253, 244, 4);
                    graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a", getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u4e00\u5207\u90fd\u4e0d", getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u662f\u95ee\u9898", getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u4f60\u5c06\u662f\u660e\u65e5\u7684\u738b\u8005", getWidth() / 2, 130, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setColor(253, 244, 4);
                    graphics.drawString("\u606d\u559c\u60a8", getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", getWidth() / 2, getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
                }
                graphics.drawString("\u786e\u5b9a", 10, getHeight() - 20, 0);
                graphics.drawString("\u8fd4\u56de", getWidth() - 40, getHeight() - 20, 0);
                if (blinkOn) {
                    graphics.setColor(87, 70, 238);
                    graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.setColor(243, 183, 71);
                    graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 5:
                try {
                    // Creates the picture for introIndex again on each frame, and covers the
                    // bottom 20 pixels with a black bar for the key labels.
                    switch (introIndex) {
                    case 0:
                        introImage = Image.createImage("/res/level_intro1.png");
                        break;
                    case 1:
                        introImage = Image.createImage("/res/level_intro2.png");
                        break;
                    case 2:
                        introImage = Image.createImage("/res/level_intro3.png");
                        break;
                    case 3:
                        introImage = Image.createImage("/res/level_intro4.png");
                        break;
                    case 4:
                        introImage = Image.createImage("/res/level_intro5.png");
                        break;
                    case 5:
                        introImage = Image.createImage("/res/level_intro6.png");
                        break;
                    case 6:
                        introImage = Image.createImage("/res/level_intro7.png");
                        break;
                    case 7:
                        introImage = Image.createImage("/res/level_intro8.png");
                        break;
                    case 8:
                        introImage = Image.createImage("/res/level_intro9.png");
                        break;
                    case 9:
                        introImage = Image.createImage("/res/level_intro10.png");
                        break;
                    }
                } catch (Exception e) {
                }
                graphics.drawImage(introImage, 0, 0, 0);
                graphics.setClip(0, getHeight() - 20, getWidth(), 20);
                graphics.setColor(0);
                graphics.fillRect(0, getHeight() - 20, getWidth(), 20);
                graphics.setColor(255, 255, 255);
                graphics.drawString("\u786e\u5b9a", 2, getHeight() - 20, 0);
                graphics.drawString("\u8fd4\u56de", getWidth() - 30, getHeight() - 20, 0);
                graphics.drawString("\u56fe\u7247\u6bcf\u5f202\u5143", getWidth() / 2, getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            break;
        }
    }

    /**
     * Zeroes the text scroll offsets. It is called on each frame of states 2, 4 and 5, so their
     * wrapped text never scrolls.
     */
    void resetScroll() {
        textOffsetX = 0;
        scrollOffset = 0;
        bannerX = 0;
        bannerY = 169;
    }
}
