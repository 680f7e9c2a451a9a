/*
 * Runs a mahjong screen (the player against one opponent) on a full-screen MIDP Canvas as a state
 * machine with states 0 to 8. advanceState picks the next state from the current one, the
 * MahjongGame flags and the player's choices, then enterState loads that state's images, text and
 * layout. A background thread ticks about every 100 ms: it counts down the item timer, scrolls
 * text, lets the opponent play, paces queued messages and repaints. keyPressed handles input for
 * each state and often calls advanceState itself. paint only draws from the shared fields, so a
 * state's layout must be set by enterState before its first frame; progress is saved and loaded as
 * records through midlet.gameEff.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The states: 0 picks resume or new game, 1 shows tipText, 2 is the sound toggle or (with
 * gameOver) the coin screen, 3 scrolls introText, 4 shows string 121 and then returns to the menu,
 * 5 saves progress and shows the level text, 6 is the table, 7 plays the queued message codes, and
 * 8 draws an overlay menu chosen by menuType.
 */
public class GameContext extends Canvas implements Runnable {
   private int scrollOffset;
   /**
    * Vertical offset added to the wrapped text lines in states 1, 3 and 5. run lowers it by 3 px
    * per tick in state 3, down to -660. resetScroll sets it back to 0.
    */
   private int scrollY;
   private int scrollTimer;
   private int pauseLimit;
   public MainMIDlet midlet;
   /**
    * Only advanceState assigns this field, and each assignment that is not followed by a return
    * goes on to enterState for the new value.
    */
   private byte state;
   private MahjongGame game;
   private GameOptions options;
   /**
    * Cached copy of game.gameMode. 0 draws the table and 1 the shop screen. It is refreshed in the
    * constructor, in layoutDialog when the message queue runs out, and when the shop is left, so
    * paint and keyPressed see a change made inside game only after one of those points.
    */
   private byte gameMode;
   /**
    * Tick counter reused per state. In state 6 it cycles 0 to 2 to pace the draw hint; in state 7
    * it cycles 0 to 8 to pace automatic messages.
    */
   private byte animStep = 0;
   /**
    * Set by hideNotify and cleared by showNotify. While it is set, run skips all tick work and
    * paint shows only the pause text on black.
    */
   private boolean paused;
   /**
    * run keeps looping only while this field still refers to the running thread, so
    * releaseResources, which nulls it, ends the loop at its next check.
    */
   private Thread gameThread;
   /**
    * Multi-purpose selection. It holds the hand slot on the table in phase 6, the entry in menus 1
    * and 2, and the visible shop row. A value of -1 marks a cancel, which advanceState reads after
    * message code 4 to choose between the table and the menu.
    */
   private int selectedIndex;
   private boolean running;
   /**
    * Position of the current message in game.messageCodes. When it equals game.messageCount, the
    * queue is finished and layoutDialog ends the sequence.
    */
   private byte dialogIndex;
   /**
    * Digits typed at the bet prompt (message code 1); on confirm the value is copied to
    * game.multiplier.
    */
   private int betAmount;
   /**
    * Chooses the overlay in state 8: 1 the call menu (5 entries), 2 the system menu (5 entries), 3
    * the item menu, 4 the coin screen, 5 the picture pages. Case 8 of advanceState also reads it
    * when the overlay closes.
    */
   private byte menuType;
   /**
    * Number of shop rows scrolled off the top. Six rows are visible over nine items, so it ranges
    * from 0 to 3.
    */
   private int shopOffset;
   /**
    * itemCol is the visible item-menu row (0 to 4) and itemPage the scroll; their sum is the item
    * index, 0 to 8.
    */
   private int itemCol;
   private int itemPage;
   /**
    * Item-effect timer in ticks. -1 means idle; it is set to 100 when item 3 is used, and run
    * counts it down.
    */
   private int delayTimer;
   /**
    * Characters of the text now on screen, rebuilt by enterState, layoutDialog or the shop detail
    * view.
    */
   private char[] textChars;
   /**
    * Reused builder for composed messages. It is cleared before each use, and releaseResources
    * nulls it.
    */
   private StringBuffer textBuffer;
   /**
    * Shop sub-view: 0 is the item list and 1 the detail and buy panel.
    */
   private byte subMenuMode;
   /**
    * Glyphs per message-box line, computed from messageImage's width in enterState(6);
    * layoutDialog pads and pages in units of this value.
    */
   private byte charsPerLine;
   /**
    * Shop description box, measured in 16 px glyphs: 6 characters per line and 3 lines, both set
    * in enterState(6).
    */
   private byte shopCharsPerLine;
   private int shopLinesPerPage;
   private Image levelIntroImage = null;
   private Image bgImage = null;
   private Image uiImage = null;
   private Image[] tileImages = null;
   private Image messageImage = null;
   private Image btMessageImage = null;
   private Image pointSetImage = null;
   private Image itemImage = null;
   private Image itemImage1 = null;
   private Image itemImage2 = null;
   private Image message2Image = null;
   private Image npcHeadImage = null;
   private Image drawTileImage = null;
   private Image choiceTileImage = null;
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
   private Image itemLangImage = null;
   private Image itemIndexImage = null;
   private Image buyImage = null;
   private Image itemMenuImage = null;
   private Image btItemMenuImage = null;
   /**
    * Position and size of the two-line text block, centred inside messageImage.
    */
   private int textTop;
   private int textLeft;
   private int textWidth;
   private int textHeight;
   /**
    * Size and centring offsets of the shop description block, derived in enterState(6).
    */
   private int shopTextWidth;
   private int shopTextHeight;
   private int shopTextY;
   private int shopTextX;
   /**
    * Clip height of the item-menu name strip, set to 90 in enterState(8). It also bounds itemRowY.
    */
   private int menuHeight;
   /**
    * Vertical draw offsets for the two bottom bar images. The bar clip sits at y 199, so an offset
    * of 199 - 21k shows that image's band k, 21 px high.
    */
   private int leftBarY;
   private int rightBarY;
   /**
    * lineY and textPosStart are the working y and character cursors during a paint; lineYStart and
    * textPos hold where the next frame starts; lineYLimit is the lowest y that still gets a line.
    */
   private int lineY;
   private int lineYLimit;
   private int lineYStart;
   private int textPosStart;
   private int textPos;
   /**
    * Last character index the text may scroll or page to; each screen derives it in its own way.
    */
   private int maxTextPos;
   /**
    * Characters in one full page of scrolling text; run compares textPosStart + pageChars with
    * maxTextPos to decide whether to keep scrolling.
    */
   private int pageChars;
   /**
    * Draw offsets into npcHeadImage that bring the current level's head cell under the 40 x 40
    * clip.
    */
   private int npcX;
   private int npcY;
   /**
    * y of the draw hint; run toggles it between 159 and 158.
    */
   private int hintY;
   /**
    * Position of the tile-choice marker, taken from tileCoords for the selected hand slot and
    * lifted 9 px.
    */
   private int handX;
   private int handY;
   /**
    * Position of the list or menu index marker.
    */
   private int cursorX;
   private int cursorY;
   /**
    * Draw offsets for the two sound icons, each clipped to a 21 px window on midlet.optionImage.
    */
   private int soundIconX1;
   private int soundIconX2;
   private int soundIconY;
   /**
    * shopListY scrolls the shop name strip; shopDetailY picks one name row for the detail panel.
    */
   private int shopListY;
   private int shopDetailY;
   /**
    * itemMenuY scrolls the item-menu name strip; itemRowY places the item marker.
    */
   private int itemMenuY;
   private int itemRowY;
   /**
    * Per-digit draw x into numberImage. digitX (5 entries) is shared scratch for bet, cost and
    * item-count digits; chipDigitX (10 entries) is used only for the chip total.
    */
   private int[] digitX;
   private int[] chipDigitX;
   /**
    * Number of digits laid out in chipDigitX and in digitX for the shop cost.
    */
   private int digitCount;
   private int shopDigitCount;
   /**
    * Left x and extra y offset for the message text, changed by layoutDialog for centred single
    * lines.
    */
   private int textX;
   private int textYOffset;
   /**
    * Scratch array of 9 strings. It is the size passed to loadRMS and the buffer written by
    * saveRMS.
    */
   private String[] records = null;
   /**
    * A positive value makes state 0 try to resume from the saved "level" record.
    */
   private int resumeMode;
   /**
    * Cursor kept between 0 and 11 by the up and down keys in state 3, and reset to 0 when state 3
    * is left.
    */
   private int menuCursor;
   private int canvasWidth;
   public static Font gameFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
   /**
    * Wrapped to the canvas width minus 100 and drawn in state 3, moved by scrollY.
    */
   private String introText = "\u7ee7\u7eed\u6e38\u620f\u6536\u8d392\u5143                              \u6c5f\u5357\u81ea\u53e4\u662f\u7f8e\u5973\u7684\u4ea7\u5730\uff0c\u5176\u4e2d\u6c5f\u5357\u67d0\u6821\u66f4\u662f\u7f8e\u5973\u4e91\u96c6\uff0c\u5176\u4e2d\u7684120\u53f7\u5973\u751f\u5bbf\u820d\u5c45\u4f4f\u768410\u4f4d\u5973\u751f\u53ef\u8c13\u201c\u6b64\u5973\u53ea\u5e94\u5929\u4e0a\u6709\uff0c\u4eba\u95f4\u4e0d\u5f97\u51e0\u56de\u95fb\uff01\u8be510\u5973\u81ea\u89c6\u751a\u9ad8\uff0c\u53ea\u6709\u5728\u5979\u4eec\u6700\u559c\u6b22\u4e5f\u6700\u81ea\u50b2\u7684\u9ebb\u5c06\u684c\u4e0a\u8d62\u5f97\u5979\u4eec\uff0c\u5373\u53ef\u4e00\u4eb2\u82b3\u6cfd";
   /**
    * Wrapped and drawn centred in state 1.
    */
   private String tipText = "\u6e38\u620f\u4e2d\u5404\u79cd\u98ce\u5473\u7684\u7f8e\u5973\u7b49\u7740\u4f60\u7684\u6311\u6218\uff0c\u6218\u80dc\u4ed6\u4eec\u5c31\u53ef\u4ee5\u6b23\u8d4f\u5230\u5979\u4eec\u7684\u50b2\u4eba\u8eab\u59ff";
   /**
    * Indexed by game.level in state 5, so it needs an entry for every level that reaches that
    * state.
    */
   private String[] levelTexts = new String[]{"\u563f\uff01\u5c0f\u6837\uff01\u54e5\u4eec\u6211\u5e05\u5427",
         "\u8bf6\uff01\u5927\u56db\u559c\u3002\u7ed9\u94b1\uff01\u7ed9\u94b1\uff01",
         "\u6700\u8fd1\u751f\u6d3b\u4e0d\u600e\u4e48\u6837\u554a\uff0c\u77a7\u6211\u53c8\u7626\u4e86",
         "\u6628\u665a\u7684\u5341\u516b\u5708\u90fd\u8ba9\u6211\u957f\u9ed1\u773c\u5708\u4e86",
         "\u542c\u8bf4\u94dc\u9523\u6e7e\u53c8\u65b0\u5f00\u4e86\u4e2a\u6210\u8863\u5e97\uff0c\u901b\u901b\uff1f",
         "\u62e3\u5230\u4e00\u5206\u94b1\u4e0a\u4ea4\u8b66\u5bdf\u53d4\u53d4\uff0c\u54b1\u662f\u597d\u4eba\uff01\uff01",
         "\u54b1\u8fd9\u8eab\u677f\uff0c\u8fd9\u8eab\u6750\u3002\u670d\u6c14\u554a\uff01",
         "\u77a7\u6211\uff0c\u6574\u4e2a\u4e00\u5927\u6b4c\u661f\uff0c\u591a\u591a\u6765\u6367\u573a\u54e6",
         "\u5509\uff01\u5c71\u9e21\u5c71\u9e21\uff0c\u6211\u5929\u5929\u5403\u9e21\u4e3a\u4ec0\u4e48\u5c31\u4e0d\u8865\u6211\u8fd9\u53ea\u9e21",
         "\u6211\u8fd9\u67b6\u52bf\u8c61\u4e2a\u8001\u5927\u5427"};
   private String[] seatNames = new String[]{"\u8f89\u54e5\u5750\u5e84", "\u6b23\u59d0\u5750\u5e84", "\u4e4c\u9e26\u5750\u5e84",
         "\u5c0f\u54c8\u59b9\u5750\u5e84", "\u5c0f\u5996\u9e21\u5750\u5e84", "\u53f8\u5f92\u5750\u5e84",
         "\u5927\u4f6c\u5750\u5e84", "\u5927\u5929\u4e8c\u5750\u5e84", "\u5c71\u9e21\u5750\u5e84",
         "\u9648\u6d69\u5357\u5750\u5e84"};
   /**
    * Indexed by game.level and drawn for message codes 40 and above.
    */
   private String[] winTexts = new String[]{"\u52a0\u6cb9\uff0c\u59d0\u59b9\u4eec\u7b49\u7740\u4f60\u54e6",
         "\u5e05\u54e5\uff0c\u6253\u8d62\u6211\u5c31\u966a\u4f60\u73a9",
         "\u54e5\u54e5\uff0c\u6253\u8d62\u6211\u6709\u7279\u6b8a\u5956\u52b1\u54e6",
         "\u54e6~\u554a\uff01\u5e05\u54e5\u3002\u3002\u52aa\u529b\u3002", "\u59d0\u513f\u6211\u6f02\u4eae\u5427",
         "\u52a0\u6cb9\u54e6~\u6211\u5feb\u8981\u8d62\u4e86", "\u54ce\u5440\uff0c\u6211\u597d\u5bc2\u5bde",
         "\u54e5\u54e5\uff0c\u6211\u6f02\u4eae\u5427",
         "\u4eca\u5929\u597d\u7d2f\uff0c\u665a\u4e0a\u597d\u597d\u7761\u4e00\u89c9\u653e\u677e\u653e\u677e",
         "\u8f93\u4e86\u7684\u8bdd\u4e0d\u966a\u4f60\u73a9\u55bd\u3002\u52a0\u6cb9\u54e6"};
   /**
    * Index used by paint for each message code: code 4 uses 0, 3 uses 1, 29 uses 3, 30 uses 4, 31
    * uses 5, 46 and 49 use 6, 50 uses 7, 51 uses 8.
    */
   private String[] messageTexts = new String[]{"\u4f7f\u7528\u5b9d\u7269?", "\u5e73\u624b!\u518d\u6218!", "\u518d\u8d4c\u4e00\u6b21",
         "\u94b1\u4e0d\u591f", "\u65e0\u6cd5\u4f7f\u7528", "\u6e38\u620f\u5931\u8d25",
         "\u54c8\u54c8\uff0c\u80e1\u724c", "\u522b\u5f97\u610f", "\u545c\uff01\u5927\u610f",
         "\u7b97\u4f60\u597d\u8fd0"};
   /**
    * Indexed by tileCursor (0 to 8) in the shop detail panel, so it must hold one entry per shop
    * item.
    */
   private String[] ruleTexts = new String[]{"\u5f00\u5c40\u524d\u4f7f\u7528\uff0c\u4e00\u5f00\u59cb\u5c31\u542c\u724c\uff0c\u4ee5\u4e71\u6570\u51b3\u5b9a\u80e1\u724c\u7ec4\u5408",
         "\u4e00\u4f46\u542c\u724c\u5373\u53ef\u4f7f\u7528\uff0c\u5728\u4e94\u6b21\u53d6\u724c\u5185\u4f1a\u62ff\u5230\u8981\u7b49\u7684\u724c",
         "\u5728\u5f00\u5c40\u524d\u4f7f\u7528\u624d\u6709\u6548\uff0c\u62ff\u5230\u7684\u724c\u7ec4\u591a\u4ee5\u4e8c~\u56db\u6210\u5bf9\u7ec4\u6210",
         "\u53ef\u4ee5\u4f7f\u5bf9\u65b9\u7684\u724c\u663e\u793a\u51fa\u6765\uff0c\u6bcf\u6b21\u4f7f\u7528\u53ea\u80fd\u7ef4\u630110\u79d2",
         "\u8ba9\u53cc\u65b9\u7684\u724c\u5168\u90e8\u4e71\u6570\u91cd\u65b0\u7ec4\u5408",
         "\u8ba9\u5bf9\u65b9\u5931\u795e\u800c\u4e71\u6253\u724c",
         "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u6709\u5341\u5f20\u662f\u540c\u4e00\u4e2a\u82b1\u8272\u7684\u724c",
         "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e1c\u897f\u5357\u5317\u56db\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u5341\u5f20",
         "\u5f00\u5c40\u73a9\u5bb6\u62ff\u5230\u7684\u724c\u4e2d\u53d1\u767d\u4e09\u79cd\u82b1\u8272\u7684\u724c\u5360\u4e86\u516b\u5f20"};
   /**
    * Scratch result of TextWrapper.wrap, rebuilt on every frame that draws wrapped text.
    */
   private String[] wrappedLines;
   /**
    * Absolute shop row, 0 to 8, kept alongside selectedIndex + shopOffset for the ruleTexts
    * lookup.
    */
   private int tileCursor = 0;
   public static int frameCounter = 0;
   /**
    * When false, each tick of run frees resources and calls quitApp. It is separate from
    * midlet.gameEff.soundOn, which the sound toggle changes.
    */
   public static boolean soundOn = true;
   /**
    * In shop mode, 0 shows the intro picture and 1 the shop list. KEY_NUM0 sets it to 1, and
    * leaving the shop sets it back to 0.
    */
   public static int tipShown = 0;
   /**
    * Page 0 to 9 of the picture overlay (menuType 5); it wraps after 9.
    */
   public static int introPage = 0;
   /**
    * In state 2, true shows the coin screen instead of the sound toggle.
    */
   public static boolean gameOver = false;
   /**
    * Switches the coin screen between its two texts; the press that leaves the first text also
    * starts the purchase task and adds chips.
    */
   private boolean showFirstMessage = true;
   /**
    * Flipped every tick, including paused ones, to blink the prompt colour.
    */
   private boolean blinkOn = true;
   /**
    * Counts code 4 choices, wrapping from 21 back to 0.
    */
   private int menuCursorAlt = 0;
   /**
    * Set by paint: 1 while the shop intro picture shows, which hides the chip digits.
    */
   private int introState = 0;
   public static boolean flagOn = false;
   /**
    * Incremented by each constructor; nothing here decrements it.
    */
   public static int instanceCount = 0;
   /**
    * Two-step guard for the code 4 prompt on odd hands; it also decides which text paint shows.
    */
   private boolean buyFlag = false;

   /**
    * Builds the model from midlet.gameEff.getPosRes(), runs the first transition out of state 0,
    * and only then starts the tick thread. The first tick therefore finds a state whose assets and
    * layout enterState has already set.
    */
   public GameContext(MainMIDlet midlet, int resumeMode) {
      this.setFullScreenMode(true);
      this.options = new GameOptions();
      this.midlet = midlet;
      this.resumeMode = resumeMode;
      this.state = 0;
      this.animStep = 0;
      this.selectedIndex = -1;
      this.delayTimer = -1;
      this.menuCursor = 0;
      this.canvasWidth = this.getWidth();
      this.game = new MahjongGame(midlet.gameEff.getPosRes());
      this.options = new GameOptions();
      // The buffer has to exist before advanceState below, because entering state 3 clears and
      // refills it.
      if (this.textBuffer == null) {
         this.textBuffer = new StringBuffer();
      }

      this.gameMode = this.game.gameMode;
      this.paused = false;
      // From state 0 this either resumes a saved level (state 5) or starts the intro text (state
      // 3), and then runs enterState for it.
      this.advanceState();
      this.running = true;
      ++instanceCount;
      this.resetScroll();
      // The thread runs run(); it stays alive while gameThread still refers to it.
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Picks the next state from the current one, the model's flags and the player's last choice,
    * then calls enterState. Three paths skip enterState: state 4 frees everything and hands over
    * to midlet.showMenu, the system menu's quit entry exits the app, and its coin-screen entry
    * returns early.
    */
   private void advanceState() {
      switch(this.state) {
      case 0:
         // Allocated once and reused for both loading and saving; its length of 9 is passed to
         // loadRMS as the field count.
         if (this.records == null) {
            this.records = new String[9];
         }

         int savedLevel = 0;
         // Only a positive resumeMode reads the saved level. A missing record, an unparsable value
         // or any other exception leaves savedLevel at 0, and that counts as no save.
         if (this.resumeMode > 0) {
            try {
               this.records = this.midlet.gameEff.loadRMS("level", this.records.length);
               if (this.records != null) {
                  savedLevel = Integer.parseInt(this.records[0]);
               }
            } catch (Exception e) {
            }
         }

         // Resuming needs both a resume request and a non-zero stored level. initNewGame runs
         // first, so the level, chips and item counts restored below are written after it.
         if (this.resumeMode != 0 && savedLevel != 0) {
            this.game.initNewGame();
            this.state = 5;
            this.game.level = (byte)savedLevel;
            this.records = this.midlet.gameEff.loadRMS("chips", this.records.length);
            if (this.records != null) {
               this.game.chips = Integer.parseInt(this.records[0]);
            }

            // Item counts are parsed back in index order and narrowed to bytes, matching the order
            // in which enterState(5) writes them.
            this.records = this.midlet.gameEff.loadRMS("item", this.records.length);

            for(int index = 0; index < this.game.itemCounts.length; ++index) {
               this.game.itemCounts[index] = (byte)Integer.parseInt(this.records[index]);
            }
         } else {
            this.state = 3;
         }
         break;
      // States 1 and 2 are both opened from the system menu, so leaving either one returns to
      // state 8 with menuType still 2.
      case 1:
         this.state = 8;
         break;
      case 2:
         this.state = 8;
         break;
      case 3:
         this.state = 6;
         break;
      // The ending text is the last screen: everything is released and control passes back to the
      // midlet's menu.
      case 4:
         this.releaseResources();
         this.midlet.showMenu();
         return;
      case 5:
         this.state = 6;
         break;
      case 6:
         // On leaving the table: a cleared level goes to the next level's intro, or to the ending
         // text at level 10. Queued messages go to state 7, and anything else means a menu was
         // requested (state 8). For example, levelCleared > 0 at level 3 leads to state 5.
         if (this.game.levelCleared > 0) {
            if (this.game.level != 10) {
               this.state = 5;
            } else {
               this.state = 4;
            }
         } else if (this.game.messageCount > 0) {
            this.state = 7;
         } else {
            this.state = 8;
         }
         break;
      case 7:
         // layoutDialog resets messageCount before calling here but leaves messageCodes intact, so
         // index dialogIndex - 1 still holds the last message shown. That code decides where to go
         // next.
         int lastIndex = this.dialogIndex > 0 ? this.dialogIndex - 1 : 0;
         switch(this.game.messageCodes[lastIndex]) {
         case 2:
            // Code 2 starts over at the intro text, which also begins a new game in enterState(3).
            this.state = 3;
            break;
         case 4:
            // After code 4, the -6 path sets selectedIndex to 0 with menuType 3, which opens the
            // item menu; the -7 path sets it to -1, which returns to the table.
            if (this.selectedIndex >= 0) {
               this.state = 8;
            } else {
               this.state = 6;
            }
            break;
         default:
            this.state = 6;
         }
         break;
      case 8:
         // Closing any menu returns to the table by default. Only the system menu (menuType 2)
         // uses selectedIndex to pick another screen; 0 and the cancel value -1 fall through to
         // state 6.
         this.state = 6;
         switch(this.menuType) {
         case 2:
            switch(this.selectedIndex) {
            case 1:
               this.state = 1;
               break;
            case 2:
               this.state = 2;
               gameOver = false;
               break;
            case 3:
               this.releaseResources();
               MainMIDlet.quitApp();
               return;
            case 4:
               // Unlike entry 2, this returns before enterState, so the music restart and the bar
               // and icon layout are skipped. The coin screen needs only gameOver.
               this.state = 2;
               gameOver = true;
               return;
            default:
               break;
            }
            break;
         case 3:
            // Closing the item menu on the table deals again when game.drawPos is 0.
            if (this.game.drawPos == 0 && this.gameMode == 0) {
               this.game.deal();
            }
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      // Every path that did not return reaches this line, so the new state's assets and layout are
      // ready before the next paint.
      this.enterState();
   }

   /**
    * Drops every image, the text buffers, the model and the thread reference. Nulling gameThread
    * ends the run loop at its next check. Nothing here is usable afterwards, which is why every
    * caller in this class goes straight on to showMenu or quitApp.
    */
   private void releaseResources() {
      this.levelIntroImage = null;
      this.bgImage = null;
      this.uiImage = null;
      this.tileImages = null;
      this.messageImage = null;
      this.btMessageImage = null;
      this.pointSetImage = null;
      this.itemImage = null;
      this.itemImage1 = null;
      this.itemImage2 = null;
      this.message2Image = null;
      this.npcHeadImage = null;
      this.drawTileImage = null;
      this.choiceTileImage = null;
      this.callImage = null;
      this.callIndexImage = null;
      this.tingImage = null;
      this.huImage = null;
      this.tieImage = null;
      this.selfDrawImage = null;
      this.numberImage = null;
      this.systemImage = null;
      this.systemIndexImage = null;
      this.shopBgImage = null;
      this.itemLangImage = null;
      this.itemIndexImage = null;
      this.buyImage = null;
      this.itemMenuImage = null;
      this.btItemMenuImage = null;
      this.textBuffer = null;
      this.textChars = null;
      this.gameThread = null;
      this.game = null;
   }

   /**
    * Sets up the current state: picks the music, loads its images, builds its text and computes
    * cursor and layout values. It only reads state, so calling it again runs the same setup
    * without a transition, as the shop exit does for state 6.
    */
   private void enterState() {
      switch(this.state) {
      case 1:
         // Sound 0 is chosen for the text screens (states 1 to 5) and sound 1 for the table and
         // menus (states 6 and 8).
         this.midlet.gameEff.setInfinitySound(0);
         this.midlet.gameEff.playSound(0);
         // 220 - 42 = 178 puts each bar image 21 px above the clip at y 199, so rows 21 to 41 (the
         // second band) show. Other states use 199, 157 and 136 for the first, third and fourth
         // bands.
         this.leftBarY = 220 - 21 - 21;
         this.rightBarY = 220 - 21 - 21;
         this.textPosStart = 0;
         this.lineY = 14;
         this.scrollY = 0;
         this.textPos = this.textPosStart;
         this.textChars = this.midlet.gameEff.getString(1).toCharArray();
         // Last line start that still fills a whole page. With 95 characters, 10 per line and 5
         // lines it is 95 - 5 - 50 = 40, so paging down stops once textPos reaches 40.
         this.maxTextPos = this.textChars.length - this.textChars.length % this.midlet.dialog_chars_per_line - this.midlet.dialog_chars_per_line * this.midlet.dialog_lines_per_page;
         break;
      case 2:
         if (!gameOver) {
            this.midlet.gameEff.setInfinitySound(0);
            this.midlet.gameEff.playSound(0);
            // Each icon is a 21 px window on optionImage, and moving the draw x by 21 swaps the
            // cell it shows. The first icon uses 48 or 27 under a clip at 48, the second 86 or 107
            // under a clip at 107, so the two always show opposite cells.
            this.soundIconX1 = this.midlet.gameEff.soundOn ? 48 : 48 - 21;
            this.soundIconX2 = this.midlet.gameEff.soundOn ? 107 - 21 : 107;
            // The second icon is drawn 21 px above its clip at y 85, so it shows the image's
            // second row of cells.
            this.soundIconY = 85 - 21;
            this.leftBarY = 220 - 21;
            this.rightBarY = 220 - 21;
         }
         break;
      case 3:
         // The intro starts a fresh model, so a later table always begins from a new game.
         this.game.initNewGame();
         this.leftBarY = 220 - 21 - 42;
         this.rightBarY = 220 - 21 - 42;
         // Rebuilds the text from string 12, padded to a full line, and then string 13, so string
         // 13 begins on its own line.
         this.textBuffer.delete(0, this.textBuffer.length());
         this.textBuffer.append(this.midlet.gameEff.getString(12));

         // Pad with full-width spaces to the end of the line
         int padding = this.midlet.dialog_chars_per_line - this.textBuffer.length() % this.midlet.dialog_chars_per_line;
         // For example, with 10 characters per line and 23 characters, 10 - 3 = 7 spaces are
         // added. An exact multiple gives 10, which is reset to 0 so no blank line is added.
         if (padding == this.midlet.dialog_chars_per_line) {
            padding = 0;
         }

         for(; padding > 0; --padding) {
            this.textBuffer.append('\u3000');
         }

         this.textBuffer.append(this.midlet.gameEff.getString(13));
         this.textChars = this.textBuffer.toString().toCharArray();
         this.textPosStart = 0;
         this.textPos = this.textPosStart;
         // Text starts just below the clip area at 14 + clipH, and run raises lineYStart by 1 px
         // per tick to scroll it into view.
         this.lineYLimit = 14 + this.midlet.dialog_clipH;
         this.lineY = this.lineYLimit;
         this.lineYStart = this.lineY;
         // Start of the last partial line, plus one. With 47 characters and 10 per line it is 47 -
         // 7 + 1 = 41; run keeps scrolling only while textPosStart + pageChars is below it.
         this.maxTextPos = this.textChars.length - this.textChars.length % this.midlet.dialog_chars_per_line + 1;
         this.pageChars = this.midlet.dialog_chars_per_line * this.midlet.dialog_lines_per_page;
         // Text shorter than one page makes pageChars equal to maxTextPos, so the scroll condition
         // in run is false from the start and the text stays still.
         if (this.textPosStart + this.pageChars > this.textChars.length) {
            this.pageChars = this.maxTextPos;
         }

         this.midlet.gameEff.setInfinitySound(0);
         this.midlet.gameEff.playSound(0);
         break;
      case 4:
         // The ending text scrolls the same way as the intro. The bars show the left image's third
         // band (157) and the right image's fourth band (136).
         this.leftBarY = 220 - 21 - 42;
         this.rightBarY = 220 - 84;
         this.textBuffer.delete(0, this.textBuffer.length());
         this.textBuffer.append(this.midlet.gameEff.getString(121));
         this.textChars = this.textBuffer.toString().toCharArray();
         this.textPosStart = 0;
         this.textPos = this.textPosStart;
         this.lineYLimit = 14 + this.midlet.dialog_clipH;
         this.lineY = this.lineYLimit;
         this.lineYStart = this.lineY;
         this.maxTextPos = this.textChars.length - this.textChars.length % this.midlet.dialog_chars_per_line + 1;
         this.pageChars = this.midlet.dialog_chars_per_line * this.midlet.dialog_lines_per_page;
         if (this.textPosStart + this.pageChars > this.textChars.length) {
            this.pageChars = this.maxTextPos;
         }

         this.midlet.gameEff.setInfinitySound(0);
         this.midlet.gameEff.playSound(0);
         break;
      case 5:
         // The level text is string level + 14, so level 1 reads string 15.
         this.textChars = this.midlet.gameEff.getString(this.game.level + 14).toCharArray();
         this.textPosStart = 0;
         this.textPos = this.textPosStart;
         // This text starts at the bottom edge (220), and run wraps its lines at y 150. That
         // leaves (220 - 150) / 16 = 4 lines per page.
         this.lineYLimit = 220;
         this.lineY = this.lineYLimit;
         this.lineYStart = this.lineY;
         this.maxTextPos = this.textChars.length - this.textChars.length % this.midlet.dialog_chars_per_line + 1;
         this.pageChars = this.midlet.dialog_chars_per_line * ((220 - 150) / 16);
         if (this.textPosStart + this.pageChars > this.textChars.length) {
            this.pageChars = this.maxTextPos;
         }

         if (this.records == null) {
            this.records = new String[9];
         }

         // Save level, chips and items
         try {
            // records is reused as the write buffer: slot 0 carries the level, then the chips, and
            // then the item loop overwrites slots from 0 up. An exception skips the saves that
            // remain. This runs on every level intro, and state 0 reads the result back when
            // resuming.
            this.records[0] = Integer.toString(this.game.level);
            this.midlet.gameEff.saveRMS(this.records, 1, "level");
            this.records[0] = Integer.toString(this.game.chips);
            this.midlet.gameEff.saveRMS(this.records, 1, "chips");

            for(int index = 0; index < this.game.itemCounts.length; ++index) {
               this.records[index] = Integer.toString(this.game.itemCounts[index]);
            }

            this.midlet.gameEff.saveRMS(this.records, this.game.itemCounts.length, "item");
         } catch (Exception e) {
         }

         this.midlet.gameEff.setInfinitySound(0);
         this.midlet.gameEff.playSound(0);
         break;
      case 6:
         this.midlet.gameEff.setInfinitySound(1);
         this.midlet.gameEff.playSound(1);
         // The digit arrays are allocated once. digitX's five entries limit costs, bets and counts
         // laid out through it to five digits; chipDigitX allows ten.
         if (this.digitX == null) {
            this.digitX = new int[5];
         }

         if (this.chipDigitX == null) {
            this.chipDigitX = new int[10];
         }

         if (this.tileImages == null) {
            this.tileImages = new Image[9];
         }

         // The intro picture is released when the table is set up; the shop and picture screens
         // reload it when they draw.
         this.levelIntroImage = null;

         try {
            // Every table and shop image loads inside one try block, and any image already loaded
            // is skipped. An exception stops the loads that remain, and those fields stay null
            // until state 6 is entered again.
            if (this.tileImages[0] == null) {
               this.tileImages[0] = Image.createImage("/res/tile_circle.png");
            }

            if (this.tileImages[1] == null) {
               this.tileImages[1] = Image.createImage("/res/tile_bamboo.png");
            }

            if (this.tileImages[2] == null) {
               this.tileImages[2] = Image.createImage("/res/tile_character.png");
            }

            if (this.tileImages[3] == null) {
               this.tileImages[3] = Image.createImage("/res/tile_wind_dragon.png");
            }

            if (this.tileImages[4] == null) {
               this.tileImages[4] = Image.createImage("/res/tile_circle2.png");
            }

            if (this.tileImages[5] == null) {
               this.tileImages[5] = Image.createImage("/res/tile_bamboo2.png");
            }

            if (this.tileImages[6] == null) {
               this.tileImages[6] = Image.createImage("/res/tile_character2.png");
            }

            if (this.tileImages[7] == null) {
               this.tileImages[7] = Image.createImage("/res/tile_wind_dragon2.png");
            }

            if (this.tileImages[8] == null) {
               this.tileImages[8] = Image.createImage("/res/tile_facedown.png");
            }

            if (this.bgImage == null) {
               this.bgImage = Image.createImage("/res/bg_game.png");
            }

            if (this.uiImage == null) {
               this.uiImage = Image.createImage("/res/ui_game.png");
            }

            if (this.messageImage == null) {
               this.messageImage = Image.createImage("/res/message1.png");
            }

            if (this.btMessageImage == null) {
               this.btMessageImage = Image.createImage("/res/bt_message.png");
            }

            if (this.pointSetImage == null) {
               this.pointSetImage = Image.createImage("/res/lang_point_set.png");
            }

            if (this.itemImage == null) {
               this.itemImage = Image.createImage("/res/ui_item.png");
            }

            if (this.itemImage1 == null) {
               this.itemImage1 = Image.createImage("/res/ui_item1.png");
            }

            if (this.itemImage2 == null) {
               this.itemImage2 = Image.createImage("/res/ui_item2.png");
            }

            if (this.message2Image == null) {
               this.message2Image = Image.createImage("/res/message2.png");
            }

            if (this.npcHeadImage == null) {
               this.npcHeadImage = Image.createImage("/res/npc_head.png");
            }

            if (this.drawTileImage == null) {
               this.drawTileImage = Image.createImage("/res/tile_draw.png");
            }

            if (this.choiceTileImage == null) {
               this.choiceTileImage = Image.createImage("/res/tile_choice.png");
            }

            if (this.tingImage == null) {
               this.tingImage = Image.createImage("/res/ting.png");
            }

            if (this.huImage == null) {
               this.huImage = Image.createImage("/res/lang_hu.png");
            }

            if (this.selfDrawImage == null) {
               this.selfDrawImage = Image.createImage("/res/lang_self_draw.png");
            }

            if (this.tieImage == null) {
               this.tieImage = Image.createImage("/res/lang_tie.png");
            }

            if (this.numberImage == null) {
               this.numberImage = Image.createImage("/res/lang_number.png");
            }

            if (this.shopBgImage == null) {
               this.shopBgImage = Image.createImage("/res/bg_shop.png");
            }

            if (this.itemLangImage == null) {
               this.itemLangImage = Image.createImage("/res/lang_item.png");
            }

            if (this.itemIndexImage == null) {
               this.itemIndexImage = Image.createImage("/res/item_index.png");
            }

            if (this.buyImage == null) {
               this.buyImage = Image.createImage("/res/ui_buy.png");
            }

            if (this.itemMenuImage == null) {
               this.itemMenuImage = Image.createImage("/res/ui_item_menu.png");
            }
         } catch (Exception e) {
         }

         this.animStep = 0;
         // The draw hint starts at y 159. The marker starts on hand slot 0, placed from tileCoords
         // (x at index slot*2, y at slot*2 + 1) and lifted 9 px, so the hand needs at least one
         // slot here.
         this.hintY = 159;
         this.selectedIndex = 0;
         this.handX = this.game.tileCoords[this.game.handSlots[3][this.selectedIndex] << 1];
         this.handY = this.game.tileCoords[(this.game.handSlots[3][this.selectedIndex] << 1) + 1] - 9;
         // npcHeadImage is a grid of 40 px cells, four per row, shown through a 40 x 40 clip at
         // (68, 55). Level 5 gives npcX = 68 - 40 = 28 and npcY = 55 - 40 = 15, so column 1, row 1
         // shows.
         this.npcX = 68 - this.game.level % 4 * 40;
         this.npcY = 55 - this.game.level / 4 * 40;
         // Counts the digits of chips. For 1234 the divisor goes 10, 100, 1000, 10000 and the loop
         // stops with digitCount 4 and divisor 10000.
         int divisor = 10;
         this.digitCount = 1;

         while(this.game.chips / divisor > 0) {
            divisor *= 10;
            ++this.digitCount;
         }

         // Shift the digit strip so the wanted glyph falls inside the clip
         for(int pos = 0; pos < this.digitCount; ++pos) {
            // place starts at the highest power of ten and drops one power per position, so for
            // 1234 positions 0 to 3 read 1, 2, 3 and 4.
            int place = divisor / 10;

            for(int step = 0; step < pos; ++step) {
               place /= 10;
            }

            int digit = this.game.chips / place % 10;
            // Each window at 54 + 7*pos shows one glyph. Digit 1 sits at strip offset 0 and gets a
            // 5 px clip, digits 2 to 9 sit at 5 + 7*(d - 2), and 0 sits at 61. For a 3 at pos 2, x
            // = 54 + 7 - 5 = 56, so the window at 68 starts 12 px into the strip.
            switch(digit) {
            case 0:
               this.chipDigitX[pos] = 54 + (pos - 8) * 7 - 5;
               break;
            case 1:
               this.chipDigitX[pos] = 54 + 7 * pos;
               break;
            default:
               this.chipDigitX[pos] = 54 + (pos - (digit - 2)) * 7 - 5;
               break;
            }
         }

         // The shop opens on its list, with row 0 selected, no scroll and the marker beside row 0.
         this.subMenuMode = 0;
         this.shopListY = 29;
         this.selectedIndex = 0;
         this.shopOffset = 0;
         this.tileCursor = 0;
         this.cursorX = 67;
         this.cursorY = this.selectedIndex * 17 + this.shopListY + 1;
         // charsPerLine is the number of 16 px glyphs that fit in messageImage less 16 px of
         // margin. The two-line block is centred in the image. A 128 px wide image would give (128
         // - 16) / 16 = 7 characters and a 112 px block starting 8 px in.
         int width = this.messageImage.getWidth();
         this.charsPerLine = (byte)((width - 16) / 16);
         this.textWidth = this.charsPerLine * 16;
         this.textHeight = 16 << 1;
         this.textTop = this.messageImage.getHeight() - this.textHeight >> 1;
         this.textLeft = this.messageImage.getWidth() - this.textWidth >> 1;
         // Shop description box: (117 - 16) / 16 = 6 characters per line and (73 - 16) / 16 = 3
         // lines. That makes a 96 x 48 block, centred at x offset (117 - 96) / 2 = 10 and y offset
         // (73 - 48) / 2 = 12.
         this.shopCharsPerLine = (byte)((117 - 16) / 16);
         this.shopLinesPerPage = (73 - 16) / 16;
         this.shopTextWidth = this.shopCharsPerLine * 16;
         this.shopTextHeight = this.shopLinesPerPage * 16;
         this.shopTextY = 73 - this.shopTextHeight >> 1;
         this.shopTextX = 117 - this.shopTextWidth >> 1;
         break;
      case 7:
         // Each message sequence starts at the first queued code, with the pacing counter and the
         // bet cleared.
         this.animStep = 0;
         this.dialogIndex = 0;
         this.betAmount = 0;
         // For a bet prompt, all five digit windows start on the 0 glyph (strip offset 61),
         // matching a bet of 0 before any key is pressed.
         if (this.game.messageCodes[this.dialogIndex] == 1) {
            for(int pos = 0; pos < 5; ++pos) {
               this.digitX[pos] = 60 + 11 * pos - 5 - 56;
            }
         }

         // Lays out the first queued message. If nothing was queued, this ends the sequence at
         // once.
         this.layoutDialog();
         break;
      case 8:
         this.midlet.gameEff.setInfinitySound(1);
         this.midlet.gameEff.playSound(1);

         try {
            // Menu images load on the first visit. As on the table, one failure stops the loads
            // that remain.
            if (this.callImage == null) {
               this.callImage = Image.createImage("/res/ui_call.png");
            }

            if (this.callIndexImage == null) {
               this.callIndexImage = Image.createImage("/res/ui_call_index.png");
            }

            if (this.systemImage == null) {
               this.systemImage = Image.createImage("/res/ui_system.png");
            }

            if (this.systemIndexImage == null) {
               this.systemIndexImage = Image.createImage("/res/ui_system_index.png");
            }

            if (this.btItemMenuImage == null) {
               this.btItemMenuImage = Image.createImage("/res/bt_item_menu.png");
            }
         } catch (Exception e) {
         }

         // Every menu opens on entry 0. Menus 1 and 2 step their marker 15 px per entry from their
         // own top; the item menu starts unscrolled, showing five rows through a 90 px clip.
         this.selectedIndex = 0;
         switch(this.menuType) {
         case 1:
            this.cursorX = 176 - 19 + 2;
            this.cursorY = this.selectedIndex * 15 + 220 - 100 + 2;
            return;
         case 2:
            this.cursorX = 2;
            this.cursorY = this.selectedIndex * 15 + 220 - 85 + 2;
            return;
         case 3:
            this.itemCol = 0;
            this.itemPage = 0;
            this.itemMenuY = 53 - 18 * this.itemPage;
            this.itemRowY = 55;
            this.menuHeight = 90;
            return;
         default:
            return;
         }
      default:
         break;
      }

   }

   /**
    * Lays out the message at dialogIndex into textChars, textX and maxTextPos, or ends the
    * sequence once dialogIndex has reached messageCount. maxTextPos is two lines short of the end
    * because paint shows two lines at a time; callers move dialogIndex on before calling.
    */
   private void layoutDialog() {
      switch(this.dialogIndex - this.game.messageCount) {
      case 0:
         // The queue is spent: messageCount goes to 0, but messageCodes keeps its values for
         // advanceState to read through dialogIndex - 1.
         this.game.messageCount = 0;
         this.gameMode = this.game.gameMode;
         // After codes 48, 50, 51 or 12 on the table, a follow-up pair is queued: with chips left,
         // code 20 and then the code 4 prompt; with none, code 31 and then code 2, which leads
         // back to the intro.
         if ((this.game.messageCodes[this.dialogIndex - 1] == 48 || this.game.messageCodes[this.dialogIndex - 1] == 50 || this.game.messageCodes[this.dialogIndex - 1] == 51 || this.game.messageCodes[this.dialogIndex - 1] == 12) && this.game.gameMode == 0) {
            if (this.game.chips > 0) {
               this.game.messageCodes[this.game.messageCount] = 20;
               ++this.game.messageCount;
               this.game.messageCodes[this.game.messageCount] = 4;
               ++this.game.messageCount;
            } else {
               this.game.messageCodes[this.game.messageCount] = 31;
               ++this.game.messageCount;
               this.game.messageCodes[this.game.messageCount] = 2;
               ++this.game.messageCount;
            }

            // Restarting at 0 and recursing lays out the first new code. The recursion cannot
            // repeat this branch, because messageCount is now 2 and the difference is -2.
            this.dialogIndex = 0;
            this.layoutDialog();
         } else {
            this.advanceState();
         }
         break;
      default:
         // Default layout: text starts 35 px plus the box margin from the left, on the first line,
         // with no vertical offset. The centred single-line cases below change these.
         this.textX = 35 + this.textLeft;
         this.textPosStart = 0;
         this.textBuffer.delete(0, this.textBuffer.length());
         this.textYOffset = 0;
         int padding;
         int length;
         switch(this.game.messageCodes[this.dialogIndex]) {
         case 2:
            this.textChars = this.midlet.gameEff.getString(109).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 3:
            this.textChars = this.midlet.gameEff.getString(97).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 4:
            this.textChars = this.midlet.gameEff.getString(122).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 20:
            // The table rotates while the message is being laid out, so this happens once for each
            // code 20 in the queue.
            this.game.rotateTable();
            this.textBuffer.append(this.midlet.gameEff.getString(47)).append(this.midlet.gameEff.getString(37 + this.game.handNumber)).append(this.midlet.gameEff.getString(48));

            // Pads the first part to a full line so the second part starts on a new line. With 7
            // characters per line and 10 characters, 7 - 3 = 4 spaces are added.
            padding = this.charsPerLine - this.textBuffer.length() % this.charsPerLine;
            if (padding == this.charsPerLine) {
               padding = 0;
            }

            for(; padding > 0; --padding) {
               this.textBuffer.append('\u3000');
            }

            // Even hands add string 24 + level; odd hands add string 49.
            switch(this.game.handNumber % 2) {
            case 0:
               this.textBuffer.append(this.midlet.gameEff.getString(24 + this.game.level));
               break;
            case 1:
               this.textBuffer.append(this.midlet.gameEff.getString(49));
               break;
            default:
               break;
            }

            this.textBuffer.append(this.midlet.gameEff.getString(50));
            this.textChars = this.textBuffer.toString().toCharArray();
            // Two lines show at once, so paging stops two lines before the end. With 7 characters
            // per line, a 20-character text gives 20 - 14 = 6, and the tick loop pages once, from
            // 0 to 14, before moving to the next code.
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 21:
            // Names the item just chosen: string 111 plus the index itemCol + itemPage.
            this.textBuffer.append(this.midlet.gameEff.getString(110)).append(this.midlet.gameEff.getString(111 + this.itemCol + this.itemPage));
            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 22:
            this.textBuffer.append(this.midlet.gameEff.getString(51));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            // Single short lines are centred in a 100 px band and dropped half a line by
            // textYOffset 8. A 4-character text gives 35 + (100 - 64) / 2 = 53; a text wider than
            // 100 px starts left of 35.
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 23:
            this.textBuffer.append(this.midlet.gameEff.getString(52));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 24:
            this.textBuffer.append(this.midlet.gameEff.getString(53));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 25:
            this.textBuffer.append(this.midlet.gameEff.getString(54));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 26:
            // Lists each scoring pattern: the name is string 59 + code, followed by a suffix
            // chosen by the code's range. Read with the same full-width digit mapping case 27
            // uses, the suffixes are 13, 8, 4, 2 and 1 for the ranges up to 12, 13 to 14, 15 to
            // 18, 19 to 26, and above. Each entry is padded to whole lines.
            for(int fan = 0; fan < this.game.patternCount; ++fan) {
               this.textBuffer.append(this.midlet.gameEff.getString(59 + this.game.patternCodes[fan]));
               if (this.game.patternCodes[fan] <= 12) {
                  this.textBuffer.append("\uff0b\u3000\uff11\uff13");
               } else if (this.game.patternCodes[fan] <= 14) {
                  this.textBuffer.append("\uff0b\u3000\uff18");
               } else if (this.game.patternCodes[fan] <= 18) {
                  this.textBuffer.append("\uff0b\u3000\uff14");
               } else if (this.game.patternCodes[fan] <= 26) {
                  this.textBuffer.append("\uff0b\u3000\uff12");
               } else {
                  this.textBuffer.append("\uff0b\u3000\uff11");
               }

               int linePadding = this.charsPerLine - this.textBuffer.length() % this.charsPerLine;
               if (linePadding == this.charsPerLine) {
                  linePadding = 0;
               }

               for(; linePadding > 0; --linePadding) {
                  this.textBuffer.append('\u3000');
               }
            }

            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 27:
            // Convert the score to full-width digits
            StringBuffer digits = new StringBuffer();
            // Any character other than a digit, such as a minus sign, falls into the default
            // branch and is dropped, so -120 would be shown as 120.
            this.textBuffer.append(this.game.roundPoints);

            for(int index = 0; index < this.textBuffer.length(); ++index) {
               switch(this.textBuffer.charAt(index)) {
               case '0':
                  digits.append('\uff10');
                  break;
               case '1':
                  digits.append('\uff11');
                  break;
               case '2':
                  digits.append('\uff12');
                  break;
               case '3':
                  digits.append('\uff13');
                  break;
               case '4':
                  digits.append('\uff14');
                  break;
               case '5':
                  digits.append('\uff15');
                  break;
               case '6':
                  digits.append('\uff16');
                  break;
               case '7':
                  digits.append('\uff17');
                  break;
               case '8':
                  digits.append('\uff18');
                  break;
               case '9':
                  digits.append('\uff19');
                  break;
               default:
                  break;
               }
            }

            // The buffer is rebuilt as string 95, padded to the line end, then the full-width
            // digits and string 96, so the number begins the second line.
            this.textBuffer.delete(0, this.textBuffer.length());
            this.textBuffer.append(this.midlet.gameEff.getString(95));

            padding = this.charsPerLine - this.textBuffer.length() % this.charsPerLine;
            if (padding == this.charsPerLine) {
               padding = 0;
            }

            for(; padding > 0; --padding) {
               this.textBuffer.append('\u3000');
            }

            this.textBuffer.append(digits.toString()).append(this.midlet.gameEff.getString(96));
            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 29:
            this.textChars = this.midlet.gameEff.getString(107).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 30:
            this.textChars = this.midlet.gameEff.getString(120).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 31:
            this.textChars = this.midlet.gameEff.getString(108).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 35:
            this.textChars = this.midlet.gameEff.getString(109).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 40:
            // String 24 + level puts the current level's string between strings 34 and 35.
            this.textBuffer.append(this.midlet.gameEff.getString(34)).append(this.midlet.gameEff.getString(24 + this.game.level)).append(this.midlet.gameEff.getString(35));
            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 41:
            this.textChars = this.midlet.gameEff.getString(36).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 42:
            // Codes 42 to 44 repeat the text and centring of 22 to 24. They differ only in paint,
            // where codes 40 and above draw the opponent's head and win text instead.
            this.textBuffer.append(this.midlet.gameEff.getString(51));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 43:
            this.textBuffer.append(this.midlet.gameEff.getString(52));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 44:
            this.textBuffer.append(this.midlet.gameEff.getString(53));
            this.textChars = this.textBuffer.toString().toCharArray();
            length = this.textChars.length;
            this.textX = 35 + (100 - length * 16 >> 1);
            this.textYOffset = 16 >> 1;
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 45:
            // Joins strings 54 and 55 without centring, unlike code 25, which centres string 54
            // alone.
            this.textBuffer.append(this.midlet.gameEff.getString(54)).append(this.midlet.gameEff.getString(55));
            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 46:
            this.textChars = this.midlet.gameEff.getString(56).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 47:
            // Same pattern listing as code 26; only the paint branch differs.
            for(int fan = 0; fan < this.game.patternCount; ++fan) {
               this.textBuffer.append(this.midlet.gameEff.getString(59 + this.game.patternCodes[fan]));
               if (this.game.patternCodes[fan] <= 12) {
                  this.textBuffer.append("\uff0b\u3000\uff11\uff13");
               } else if (this.game.patternCodes[fan] <= 14) {
                  this.textBuffer.append("\uff0b\u3000\uff18");
               } else if (this.game.patternCodes[fan] <= 18) {
                  this.textBuffer.append("\uff0b\u3000\uff14");
               } else if (this.game.patternCodes[fan] <= 26) {
                  this.textBuffer.append("\uff0b\u3000\uff12");
               } else {
                  this.textBuffer.append("\uff0b\u3000\uff11");
               }

               int linePadding = this.charsPerLine - this.textBuffer.length() % this.charsPerLine;
               if (linePadding == this.charsPerLine) {
                  linePadding = 0;
               }

               for(; linePadding > 0; --linePadding) {
                  this.textBuffer.append('\u3000');
               }
            }

            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 48:
            // Same full-width conversion as code 27, used for code 48, which also triggers the
            // follow-up prompt in case 0.
            StringBuffer scoreDigits = new StringBuffer();
            this.textBuffer.append(this.game.roundPoints);

            for(int index = 0; index < this.textBuffer.length(); ++index) {
               switch(this.textBuffer.charAt(index)) {
               case '0':
                  scoreDigits.append('\uff10');
                  break;
               case '1':
                  scoreDigits.append('\uff11');
                  break;
               case '2':
                  scoreDigits.append('\uff12');
                  break;
               case '3':
                  scoreDigits.append('\uff13');
                  break;
               case '4':
                  scoreDigits.append('\uff14');
                  break;
               case '5':
                  scoreDigits.append('\uff15');
                  break;
               case '6':
                  scoreDigits.append('\uff16');
                  break;
               case '7':
                  scoreDigits.append('\uff17');
                  break;
               case '8':
                  scoreDigits.append('\uff18');
                  break;
               case '9':
                  scoreDigits.append('\uff19');
                  break;
               default:
                  break;
               }
            }

            this.textBuffer.delete(0, this.textBuffer.length());
            this.textBuffer.append(this.midlet.gameEff.getString(95));

            padding = this.charsPerLine - this.textBuffer.length() % this.charsPerLine;
            if (padding == this.charsPerLine) {
               padding = 0;
            }

            for(; padding > 0; --padding) {
               this.textBuffer.append('\u3000');
            }

            this.textBuffer.append(scoreDigits.toString()).append(this.midlet.gameEff.getString(96));
            this.textChars = this.textBuffer.toString().toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 49:
            this.textChars = this.midlet.gameEff.getString(57).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 50:
            this.textChars = this.midlet.gameEff.getString(58).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         case 51:
            this.textChars = this.midlet.gameEff.getString(59).toCharArray();
            this.maxTextPos = this.textChars.length - (this.charsPerLine << 1);
            break;
         default:
            break;
         }
         break;
      }

   }

   /**
    * Handles a key according to state, and inside each state by mode, menu or message code. The
    * negative codes are matched by value: -5 and KEY_NUM5 usually confirm, -1 pairs with KEY_NUM2
    * and -2 with KEY_NUM8, and -6 and -7 carry each screen's two main actions. Many branches call
    * advanceState, which can switch screens before the method returns.
    */
   public void keyPressed(int key) {
      switch(this.state) {
      case 1:
         switch(key) {
         case -6:
            this.advanceState();
            break;
         case -2:
            // Moves textPos one line at a time, keeping it within 0 and maxTextPos.
            if (this.textPos < this.maxTextPos) {
               this.textPos += this.midlet.dialog_chars_per_line;
            }
            break;
         case -1:
            if (this.textPos > 0) {
               this.textPos -= this.midlet.dialog_chars_per_line;
            }
            break;
         default:
            break;
         }
         break;
      case 2:
         // On the coin screen, -7 returns to the system menu and rearms the first text. -6 toggles
         // between the two texts; only the press made while the first text shows starts a
         // SubscribeCanvas task on its own thread and adds 1000 chips.
         if (gameOver) {
            switch(key) {
            case -7:
               this.advanceState();
               this.showFirstMessage = true;
               break;
            case -6:
               if (this.showFirstMessage) {
                  SubscribeCanvas task = new SubscribeCanvas(this);
                  (new Thread(task)).start();
                  this.game.chips += 1000;
               }

               this.showFirstMessage = !this.showFirstMessage;
               break;
            default:
               break;
            }
            break;
         }

         // -6 returns to the menu. -4 and -3 both flip the sound setting, swap the icon cells, and
         // start or stop the music to match.
         switch(key) {
         case -6:
            this.advanceState();
            break;
         case -4:
            this.soundIconX1 = this.soundIconX1 == 48 ? 48 - 21 : 48;
            this.soundIconX2 = this.soundIconX2 == 107 ? 107 - 21 : 107;
            this.midlet.gameEff.soundOn = !this.midlet.gameEff.soundOn;
            if (this.midlet.gameEff.soundOn) {
               this.midlet.gameEff.setInfinitySound(0);
               this.midlet.gameEff.playSound(0);
            } else {
               this.midlet.gameEff.stop();
               this.midlet.gameEff.setInfinitySound(-1);
            }
            break;
         case -3:
            this.soundIconX1 = this.soundIconX1 == 48 ? 48 - 21 : 48;
            this.soundIconX2 = this.soundIconX2 == 107 ? 107 - 21 : 107;
            this.midlet.gameEff.soundOn = !this.midlet.gameEff.soundOn;
            if (this.midlet.gameEff.soundOn) {
               this.midlet.gameEff.setInfinitySound(0);
               this.midlet.gameEff.playSound(0);
            } else {
               this.midlet.gameEff.stop();
               this.midlet.gameEff.setInfinitySound(-1);
            }
            break;
         default:
            break;
         }
         break;
      case 3:
         switch(key) {
         // Any confirm key leaves the intro for the table. levelCleared is cleared first, so the
         // table's first tick does not jump to a level intro; a SubscribeCanvas task is then
         // started on its own thread.
         case -6:
         case -5:
         case 53:
            this.game.levelCleared = 0;
            this.advanceState();
            this.menuCursor = 0;
            SubscribeCanvas task = new SubscribeCanvas(this);
            (new Thread(task)).start();
            break;
         case -2:
         case KEY_NUM8:
            ++this.menuCursor;
            if (this.menuCursor > 11) {
               this.menuCursor = 11;
            }
            break;
         case -1:
         case KEY_NUM2:
            --this.menuCursor;
            if (this.menuCursor < 0) {
               this.menuCursor = 0;
            }
            break;
         default:
            break;
         }
         break;
      case 4:
         // The ending text closes on -5, KEY_NUM5 or -6, which frees everything and returns to the
         // midlet's menu.
         if (key != -5 && key != KEY_NUM5 && key != -6) {
            break;
         }

         this.advanceState();
         break;
      case 5:
         if (key != -5 && key != KEY_NUM5) {
            break;
         }

         // Clearing levelCleared before advancing keeps state 6 from going straight back to the
         // level intro on its first tick.
         this.game.levelCleared = 0;
         this.advanceState();
         break;
      case 6:
         switch(this.gameMode) {
         case 0:
            // -6 opens the system menu on the table at any time, even during the opponent's turn.
            // The switch below still runs with the same key, but it has no -6 case.
            if (key == -6) {
               this.menuType = 2;
               this.selectedIndex = 0;
               this.advanceState();
            }

            // All other table keys act only on the player's turn, currentPlayer 0.
            if (this.game.currentPlayer == 0) {
               switch(key) {
               case -7:
                  this.menuType = 1;
                  this.selectedIndex = 0;
                  this.advanceState();
                  break;
               case -5:
                  // Confirm passes the current phase and the chosen slot to applyMove. Any
                  // messages it queues are picked up by the next tick's messageCount check.
                  this.game.applyMove(this.game.phase, (short)this.selectedIndex);
                  break;
               case -4:
                  // Left and right wrap around the hand and move only in phase 6: the previous key
                  // from slot 0 goes to handSlotCount - 1.
                  if (this.game.phase == 6) {
                     this.selectedIndex = this.selectedIndex < this.game.handSlotCount - 1 ? this.selectedIndex + 1 : 0;
                  }
                  break;
               case -3:
                  if (this.game.phase == 6) {
                     this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : this.game.handSlotCount - 1;
                  }
                  break;
               case -2:
                  // The hand is handled as two rows of seven. -2 and KEY_NUM8 move from slot 7 or
                  // higher back by 7 (10 becomes 3); -1 and KEY_NUM2 move forward by 7 only when
                  // that slot exists.
                  if (this.game.phase == 6 && this.selectedIndex > 6 && this.selectedIndex - 7 >= 0) {
                     this.selectedIndex -= 7;
                  }
                  break;
               case -1:
                  if (this.game.phase == 6 && this.selectedIndex <= 6 && this.selectedIndex + 7 <= this.game.handSlotCount - 1) {
                     this.selectedIndex += 7;
                  }
                  break;
               // KEY_POUND opens the item menu, KEY_STAR the coin screen and KEY_NUM0 the picture
               // pages, each as a state 8 overlay.
               case KEY_POUND:
                  this.menuType = 3;
                  this.selectedIndex = 0;
                  this.advanceState();
                  break;
               case KEY_STAR:
                  this.menuType = 4;
                  this.selectedIndex = 0;
                  this.advanceState();
                  break;
               case KEY_NUM0:
                  this.menuType = 5;
                  this.selectedIndex = 0;
                  this.advanceState();
                  break;
               case KEY_NUM2:
                  if (this.game.phase == 6 && this.selectedIndex <= 6 && this.selectedIndex + 7 <= this.game.handSlotCount - 1) {
                     this.selectedIndex += 7;
                  }
                  break;
               case KEY_NUM4:
                  if (this.game.phase == 6) {
                     this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : this.game.handSlotCount - 1;
                  }
                  break;
               case KEY_NUM5:
                  this.game.applyMove(this.game.phase, (short)this.selectedIndex);
                  break;
               case KEY_NUM6:
                  if (this.game.phase == 6) {
                     this.selectedIndex = this.selectedIndex < this.game.handSlotCount - 1 ? this.selectedIndex + 1 : 0;
                  }
                  break;
               case KEY_NUM8:
                  if (this.game.phase == 6 && this.selectedIndex > 6 && this.selectedIndex - 7 >= 0) {
                     this.selectedIndex -= 7;
                  }
                  break;
               default:
                  break;
               }

               // After any key in phase 6, the marker is placed again over the selected slot, 9 px
               // above its tileCoords position.
               if (this.game.phase == 6) {
                  this.handX = this.game.tileCoords[this.game.handSlots[3][this.selectedIndex] << 1];
                  this.handY = this.game.tileCoords[(this.game.handSlots[3][this.selectedIndex] << 1) + 1] - 9;
               }
            }
            break;
         case 1:
            switch(this.subMenuMode) {
            case 0:
               switch(key) {
               case -7:
                  this.menuType = 3;
                  this.selectedIndex = 0;
                  this.advanceState();
                  break;
               // Leaving the shop returns to the table. Past hand 9 a new deal starts; otherwise
               // code 20 is written at the current messageCount, the count is set to 1, and code 4
               // follows, so the next tick opens the message sequence. enterState runs the table
               // setup again, and tipShown 0 makes the next shop visit start on the picture.
               case -6:
                  this.game.gameMode = 0;
                  this.gameMode = this.game.gameMode;
                  if (this.game.handNumber > 9) {
                     this.game.deal();
                  } else {
                     this.game.messageCodes[this.game.messageCount] = 20;
                     this.game.messageCount = 1;
                     this.game.messageCodes[this.game.messageCount] = 4;
                     ++this.game.messageCount;
                  }

                  this.enterState();
                  tipShown = 0;
                  break;
               case -2:
                  // Six rows are visible over nine items. On the bottom row, a down press scrolls
                  // shopOffset instead, up to 3, so selectedIndex + shopOffset stays within 0 to
                  // 8. tileCursor tracks the same absolute index.
                  if (this.selectedIndex + this.shopOffset < 8 && this.selectedIndex == 5) {
                     ++this.shopOffset;
                  }

                  if (this.selectedIndex < 5) {
                     ++this.selectedIndex;
                  }

                  if (this.tileCursor < 8) {
                     ++this.tileCursor;
                  }
                  break;
               case -1:
                  if (this.selectedIndex == 0 && this.selectedIndex + this.shopOffset > 0) {
                     --this.shopOffset;
                  }

                  if (this.selectedIndex > 0) {
                     --this.selectedIndex;
                  }

                  if (this.tileCursor > 0) {
                     --this.tileCursor;
                  }
                  break;
               case KEY_NUM0:
                  // KEY_NUM0 switches from the intro picture to the shop list.
                  tipShown = 1;
                  break;
               case KEY_NUM2:
                  if (this.selectedIndex == 0 && this.selectedIndex + this.shopOffset > 0) {
                     --this.shopOffset;
                  }

                  if (this.selectedIndex > 0) {
                     --this.selectedIndex;
                  }

                  if (this.tileCursor > 0) {
                     --this.tileCursor;
                  }
                  break;
               case KEY_NUM8:
                  if (this.selectedIndex + this.shopOffset < 8 && this.selectedIndex == 5) {
                     ++this.shopOffset;
                  }

                  if (this.selectedIndex < 5) {
                     ++this.selectedIndex;
                  }

                  if (this.tileCursor < 8) {
                     ++this.tileCursor;
                  }
                  break;
               default:
                  break;
               }

               if (key == -5 || key == KEY_NUM5) {
                  // Confirm opens the detail view for item selectedIndex + shopOffset. shopDetailY
                  // slides the name strip up 18 px per item under the 18 px clip at y 48, and
                  // textChars takes string 98 plus the index.
                  this.shopDetailY = 49 - (this.selectedIndex + this.shopOffset) * 18;
                  this.textChars = this.midlet.gameEff.getString(98 + this.selectedIndex + this.shopOffset).toCharArray();
                  this.textX = 30 + this.shopTextX;
                  // A description of at least one page (6 x 3 = 18 characters) can scroll until
                  // its last page starts on the final line: 25 characters give 25 - 1 - 12 = 12.
                  // Shorter ones get 0 and do not scroll.
                  if (this.textChars.length >= this.shopCharsPerLine * this.shopLinesPerPage) {
                     this.maxTextPos = this.textChars.length - this.textChars.length % this.shopCharsPerLine - this.shopCharsPerLine * (this.shopLinesPerPage - 1);
                  } else {
                     this.maxTextPos = 0;
                  }

                  this.textPosStart = 0;
                  this.textPos = this.textPosStart;
                  int divisor = 10;
                  this.shopDigitCount = 1;

                  // Same digit counting and glyph scheme as the chip total, with windows at 106 +
                  // 7*pos. digitX has five entries, so a cost must stay below 100000.
                  while(this.game.itemCosts[this.selectedIndex + this.shopOffset] / divisor > 0) {
                     divisor *= 10;
                     ++this.shopDigitCount;
                  }

                  for(int pos = 0; pos < this.shopDigitCount; ++pos) {
                     int place = divisor / 10;

                     for(int step = 0; step < pos; ++step) {
                        place /= 10;
                     }

                     int digit = this.game.itemCosts[this.selectedIndex + this.shopOffset] / place % 10;
                     switch(digit) {
                     case 0:
                        this.digitX[pos] = 106 + (pos - 8) * 7 - 5;
                        break;
                     case 1:
                        this.digitX[pos] = 106 + 7 * pos;
                        break;
                     default:
                        this.digitX[pos] = 106 + (pos - (digit - 2)) * 7 - 5;
                        break;
                     }
                  }

                  this.subMenuMode = 1;
               }

               // The marker follows the visible row, 18 px apart from y 29, and is kept at 30 or
               // below no lower than that; shopListY scrolls the name strip 18 px per row
               // scrolled.
               this.cursorY = this.selectedIndex * 18 + 29;
               this.shopListY = 29 - 18 * this.shopOffset;
               if (this.cursorY < 30) {
                  this.cursorY = 30;
               } else if (this.cursorY > 135) {
                  this.cursorY = 120;
               }
               break;
            case 1:
               switch(key) {
               case -7:
                  this.subMenuMode = 0;
                  break;
               case -6:
                  // Buying calls useItem(1, index). A positive result means chips changed, so the
                  // chip digits are laid out again as in enterState. Either way the view returns
                  // to the list.
                  if (this.game.useItem(1, this.selectedIndex + this.shopOffset) > 0) {
                     int divisor = 10;
                     this.digitCount = 1;

                     while(this.game.chips / divisor > 0) {
                        divisor *= 10;
                        ++this.digitCount;
                     }

                     for(int pos = 0; pos < this.digitCount; ++pos) {
                        int place = divisor / 10;

                        for(int step = 0; step < pos; ++step) {
                           place /= 10;
                        }

                        int digit = this.game.chips / place % 10;
                        switch(digit) {
                        case 0:
                           this.chipDigitX[pos] = 54 + (pos - 8) * 7 - 5;
                           break;
                        case 1:
                           this.chipDigitX[pos] = 54 + 7 * pos;
                           break;
                        default:
                           this.chipDigitX[pos] = 54 + (pos - (digit - 2)) * 7 - 5;
                           break;
                        }
                     }
                  }

                  this.subMenuMode = 0;
                  break;
               case -2:
                  // Scrolls the description one shop line at a time, within 0 and maxTextPos.
                  if (this.textPos < this.maxTextPos) {
                     this.textPos += this.shopCharsPerLine;
                  }
                  break;
               case -1:
                  if (this.textPos > 0) {
                     this.textPos -= this.shopCharsPerLine;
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
         default:
            break;
         }
         break;
      case 7:
         // Keys act on the current message code. Only codes 1 to 4 react; codes 10 and up are
         // advanced by the tick loop.
         switch(this.game.messageCodes[this.dialogIndex]) {
         case 1:
            switch(key) {
            case -7:
               this.betAmount = 0;
               break;
            case -6:
               // -6 commits a non-zero bet as game.multiplier and moves to the next message. -7
               // clears the digits typed so far.
               if (this.betAmount > 0) {
                  this.game.multiplier = this.betAmount;
                  ++this.dialogIndex;
                  this.layoutDialog();
               }
               break;
            case KEY_NUM0:
               // A digit is appended while the amount so far is below chips / 10, so the result
               // can exceed that bound. With 5000 chips the bound is 500: 45 becomes 456 and then
               // 4561, after which digits are refused. A 0 also needs a non-zero amount, so a bet
               // never starts with 0.
               if (this.betAmount > 0 && this.betAmount < this.game.chips / 10) {
                  this.betAmount *= 10;
               }
               break;
            case KEY_NUM1:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 1;
               }
               break;
            case KEY_NUM2:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 2;
               }
               break;
            case KEY_NUM3:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 3;
               }
               break;
            case KEY_NUM4:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 4;
               }
               break;
            case KEY_NUM5:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 5;
               }
               break;
            case KEY_NUM6:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 6;
               }
               break;
            case KEY_NUM7:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 7;
               }
               break;
            case KEY_NUM8:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 8;
               }
               break;
            case KEY_NUM9:
               if (this.betAmount < this.game.chips / 10) {
                  this.betAmount = this.betAmount * 10 + 9;
               }
               break;
            default:
               break;
            }

            // Lays out the five bet windows again, from the 10000s place down to the units,
            // showing leading zeros. Digits above the fifth are not shown.
            for(int pos = 0; pos < 5; ++pos) {
               int place = 10000;

               for(int step = 0; step < pos; ++step) {
                  place /= 10;
               }

               int digit = this.betAmount / place % 10;
               switch(digit) {
               case 0:
                  this.digitX[pos] = 60 + 11 * pos - 5 - 56;
                  break;
               case 1:
                  this.digitX[pos] = 60 + 11 * pos;
                  break;
               default:
                  this.digitX[pos] = 60 + 11 * pos - 5 - (digit - 2) * 7;
                  break;
               }
            }
            break;
         case 2:
            // -7 quits the app; -6 moves to the next message.
            switch(key) {
            case -7:
               this.releaseResources();
               MainMIDlet.quitApp();
               return;
            case -6:
               ++this.dialogIndex;
               this.layoutDialog();
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(key) {
            case -7:
               this.releaseResources();
               MainMIDlet.quitApp();
               return;
            // -6 sets the level back by one and handNumber to 10, deals again, and then leaves the
            // sequence through advanceState.
            case -6:
               --this.game.level;
               this.game.handNumber = 10;
               this.game.deal();
               this.advanceState();
               break;
            default:
               break;
            }
            break;
         case 4:
            switch(key) {
            case -7:
               // On odd hands, (handNumber + 1) % 2 == 0 holds. There, -7 quits unless buyFlag is
               // set; with buyFlag set it deals and continues. Each continue sets selectedIndex to
               // -1 so advanceState returns to the table, and counts menuCursorAlt up to 20 before
               // wrapping to 0.
               if ((this.game.handNumber + 1) % 2 == 0) {
                  if (!this.buyFlag) {
                     this.releaseResources();
                     MainMIDlet.quitApp();
                     break;
                  }

                  this.selectedIndex = -1;
                  this.game.deal();
                  ++this.dialogIndex;
                  this.layoutDialog();
                  ++this.menuCursorAlt;
                  if (this.menuCursorAlt > 20) {
                     this.menuCursorAlt = 0;
                  }

                  this.buyFlag = false;
                  break;
               }

               this.selectedIndex = -1;
               this.game.deal();
               ++this.dialogIndex;
               this.layoutDialog();
               ++this.menuCursorAlt;
               if (this.menuCursorAlt > 20) {
                  this.menuCursorAlt = 0;
               }
               break;
            case -6:
               // On an odd hand, a press without buyFlag only sets it, which changes the painted
               // text. A press with buyFlag set moves on to the item menu. buyFlag is true when
               // this branch ends in both cases.
               if ((this.game.handNumber + 1) % 2 == 0) {
                  if (this.buyFlag) {
                     this.menuType = 3;
                     this.selectedIndex = 0;
                     ++this.dialogIndex;
                     this.layoutDialog();
                     ++this.menuCursorAlt;
                     if (this.menuCursorAlt > 20) {
                        this.menuCursorAlt = 0;
                     }

                     this.buyFlag = false;
                  }

                  this.buyFlag = true;
                  break;
               }

               // On even hands, -6 goes straight to the item menu: selectedIndex 0 and menuType 3
               // make advanceState open state 8.
               this.menuType = 3;
               this.selectedIndex = 0;
               ++this.dialogIndex;
               this.layoutDialog();
               ++this.menuCursorAlt;
               if (this.menuCursorAlt > 20) {
                  this.menuCursorAlt = 0;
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
         switch(this.menuType) {
         case 1:
            switch(key) {
            case -7:
               this.selectedIndex = -1;
               this.advanceState();
               break;
            case -5:
               // The chosen call entry goes to applyMove as its first argument, with 0 as the
               // slot. The menu closes only if messages were queued; advanceState then returns to
               // the table, whose next tick opens them.
               this.game.applyMove((byte)this.selectedIndex, (short)0);
               if (this.game.messageCount > 0) {
                  this.advanceState();
               }
               break;
            case -2:
               this.selectedIndex = this.selectedIndex < 4 ? this.selectedIndex + 1 : 0;
               break;
            case -1:
               this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : 4;
               break;
            default:
               break;
            }

            // 122 is enterState's 220 - 100 + 2 for entry 0, plus 15 px per entry.
            this.cursorY = this.selectedIndex * 15 + 122;
            break;
         case 2:
            switch(key) {
            case -6:
               this.selectedIndex = -1;
               this.advanceState();
               break;
            case -5:
               // Confirm keeps selectedIndex on the chosen entry, and advanceState reads it to
               // pick the next screen.
               this.advanceState();
               break;
            case -2:
               this.selectedIndex = this.selectedIndex < 4 ? this.selectedIndex + 1 : 0;
               break;
            case -1:
               this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : 4;
               break;
            default:
               break;
            }

            this.cursorY = this.selectedIndex * 15 + 220 - 85 + 2;
            break;
         case 3:
            switch(key) {
            case -7:
               this.selectedIndex = -1;
               this.advanceState();
               return;
            case -6:
               // Items can be used only on the table. The index itemCol + itemPage goes to
               // useItem(2, ...), and the menu then closes with selectedIndex -1.
               if (this.gameMode == 0) {
                  // Item 3 stays active for 100 ticks
                  if (this.game.useItem(2, this.itemCol + this.itemPage) > 0 && this.itemCol + this.itemPage == 3) {
                     this.delayTimer = 100;
                  }

                  this.selectedIndex = -1;
                  this.advanceState();
               }

               return;
            case -2:
               // Five rows are visible over items 0 to 8. On row 4, a down press scrolls itemPage
               // instead, up to 4.
               if (this.itemCol + this.itemPage < 8 && this.itemCol == 4) {
                  ++this.itemPage;
               }

               if (this.itemCol < 4) {
                  ++this.itemCol;
               }
               break;
            case -1:
               if (this.itemCol == 0 && this.itemCol + this.itemPage > 0) {
                  --this.itemPage;
               }

               if (this.itemCol > 0) {
                  --this.itemCol;
               }
               break;
            case KEY_NUM2:
               if (this.itemCol == 0 && this.itemCol + this.itemPage > 0) {
                  --this.itemPage;
               }

               if (this.itemCol > 0) {
                  --this.itemCol;
               }
               break;
            case KEY_NUM8:
               if (this.itemCol + this.itemPage < 8 && this.itemCol == 4) {
                  ++this.itemPage;
               }

               if (this.itemCol < 4) {
                  ++this.itemCol;
               }
               break;
            default:
               break;
            }

            // The marker steps 18 px per row from y 54, and the name strip scrolls 18 px per page.
            this.itemRowY = this.itemCol * 18 + 46 + 8;
            this.itemMenuY = 53 - 18 * this.itemPage;
            if (this.itemRowY < 54) {
               this.itemRowY = 54;
            } else if (this.itemRowY > 46 + this.menuHeight) {
               this.itemRowY = 126;
            }
            break;
         case 4:
            switch(key) {
            case -7:
               this.selectedIndex = -1;
               this.advanceState();
               this.showFirstMessage = true;
               break;
            case -6:
               // Same two-text coin screen as state 2: the press made while the first text shows
               // starts the purchase task and adds 1000 chips.
               if (this.showFirstMessage) {
                  SubscribeCanvas task = new SubscribeCanvas(this);
                  (new Thread(task)).start();
                  this.game.chips += 1000;
               }

               this.showFirstMessage = !this.showFirstMessage;
               break;
            default:
               break;
            }
            break;
         case 5:
            switch(key) {
            case -7:
               this.selectedIndex = -1;
               this.advanceState();
               break;
            case -6:
               // -6 starts a SubscribeCanvas task and turns to the next of ten pictures, wrapping
               // after 9.
               SubscribeCanvas task = new SubscribeCanvas(this);
               (new Thread(task)).start();
               ++introPage;
               if (introPage > 9) {
                  introPage = 0;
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
      default:
         break;
      }

   }

   /**
    * Called when the canvas is hidden. It pauses the ticks, stores the sound setting as a
    * one-field Config record ("1" or "0"), and stops the music while midlet.currentCanvas is 1.
    */
   protected void hideNotify() {
      this.paused = true;
      String[] values = new String[]{this.midlet.gameEff.soundOn ? "1" : "0"};
      this.midlet.gameEff.saveRMS(values, 1, "Config");
      if (this.midlet.currentCanvas == 1) {
         this.midlet.gameEff.stop();
         this.midlet.gameEff.setInfinitySound(-1);
      }

   }

   /**
    * Resumes the ticks and restores the sound setting from Config; a missing record keeps the
    * current value. Music restarts at gameEff.soundIndex only when sound is on.
    */
   protected void showNotify() {
      this.paused = false;
      String[] values = this.midlet.gameEff.loadRMS("Config", 3);
      if (values != null) {
         this.midlet.gameEff.soundOn = values[0].equals("1");
      }

      if (this.midlet.gameEff.soundOn) {
         this.midlet.gameEff.setInfinitySound(this.midlet.gameEff.soundIndex);
         this.midlet.gameEff.playSound(this.midlet.gameEff.soundIndex);
      }

   }

   /**
    * Tick loop on gameThread, about every 100 ms plus the time the work takes. It updates the item
    * timer and each state's animation, then repaints and waits in serviceRepaints, so each frame
    * is drawn before the next tick changes state. Paused ticks do nothing but blink; an exception
    * skips only the rest of that tick.
    */
   public void run() {
      Thread current = Thread.currentThread();

      // The loop ends once gameThread no longer refers to this thread, which happens after
      // releaseResources.
      while(current == this.gameThread) {
         if (!soundOn) {
            this.releaseResources();
            MainMIDlet.quitApp();
         }

         // Flips on every tick, paused or not, so the coin-screen prompt alternates colours.
         this.blinkOn = !this.blinkOn;

         try {
            Thread.sleep(100L);
            if (!this.paused) {
               // Count down the timed item effect
               if (this.delayTimer > 0) {
                  --this.delayTimer;
               } else if (this.delayTimer == 0) {
                  this.delayTimer = -1;
                  this.game.useItem(3, -1);
               }

               switch(this.state) {
               case 3:
                  // The intro text rises 3 px per tick until -660, which takes 220 ticks.
                  if (this.scrollY > -660) {
                     this.scrollY -= 3;
                  }

                  // While text remains past the current page, the top line rises 1 px per tick.
                  // When it would pass 14 - 16, textPos moves on one line and the top resets to
                  // 14. textPosStart and lineY are the working copies that paint walks from.
                  if (this.textPosStart + this.pageChars < this.maxTextPos) {
                     if (this.lineYStart - 1 > 14 - 16) {
                        --this.lineYStart;
                     } else {
                        this.textPos += this.midlet.dialog_chars_per_line;
                        this.lineYStart = 14;
                     }

                     this.textPosStart = this.textPos;
                     this.lineY = this.lineYStart;
                  }
                  break;
               case 4:
                  if (this.textPosStart + this.pageChars < this.maxTextPos) {
                     if (this.lineYStart - 1 > 14 - 16) {
                        --this.lineYStart;
                     } else {
                        this.textPos += this.midlet.dialog_chars_per_line;
                        this.lineYStart = 14;
                     }

                     this.textPosStart = this.textPos;
                     this.lineY = this.lineYStart;
                  }
                  break;
               case 5:
                  if (this.textPosStart + this.pageChars < this.maxTextPos) {
                     // Same line scroll as states 3 and 4, but the top line wraps at y 150, inside
                     // the lower text area.
                     if (this.lineYStart - 1 > 150 - 16) {
                        --this.lineYStart;
                     } else {
                        this.textPos += this.midlet.dialog_chars_per_line;
                        this.lineYStart = 150;
                     }

                     this.textPosStart = this.textPos;
                     this.lineY = this.lineYStart;
                  }
                  break;
               case 6:
                  // Queued messages take priority, then a cleared level on the table. Either one
                  // leaves the table through advanceState.
                  if (this.game.messageCount > 0) {
                     this.advanceState();
                  } else if (this.gameMode == 0 && this.game.levelCleared > 0) {
                     this.advanceState();
                  } else if (this.game.currentPlayer == 0 && this.game.phase == 5) {
                     switch(this.animStep) {
                     case 2:
                        this.animStep = 0;
                        this.hintY = this.hintY == 159 ? 158 : 159;
                        break;
                     default:
                        ++this.animStep;
                        break;
                     }
                  }

                  // The opponent plays by itself: when it is its turn, game.thinking is 0 and at
                  // least 100 ms have passed since lastTickTime, thinkAndDiscard runs.
                  if (this.game.currentPlayer > 0 && this.game.thinking == 0 && System.currentTimeMillis() - this.game.lastTickTime >= 100L) {
                     this.game.thinkAndDiscard();
                  }
                  break;
               case 7:
                  // Codes 10 and up advance without keys. Every ninth tick, codes 20 and up page
                  // two lines while text remains before maxTextPos; otherwise the next message is
                  // laid out, which may end the sequence.
                  if (this.game.messageCodes[this.dialogIndex] >= 10) {
                     switch(this.animStep) {
                     case 8:
                        this.animStep = 0;
                        if (this.textPosStart < this.maxTextPos && this.game.messageCodes[this.dialogIndex] >= 20) {
                           this.textPosStart += this.charsPerLine << 1;
                           break;
                        }

                        ++this.dialogIndex;
                        this.layoutDialog();
                        break;
                     default:
                        ++this.animStep;
                        break;
                     }
                  }
                  break;
               default:
                  break;
               }

               if (this.running) {
                  this.repaint();
                  this.serviceRepaints();
               }
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * Draws a frame from the shared fields: the table layer for states 6 and up, the dialog
    * background and bars for states up to 4, then the state's own overlay. Besides scratch fields,
    * resetScroll and loading pictures, it changes no game or state data.
    */
   protected void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 220);
      // While paused, only the text on black is drawn. anchor 0 is treated as TOP | LEFT, so the
      // text starts at the screen centre.
      if (this.paused) {
         graphics.setColor(16777215);
         graphics.drawString("\u6e38\u620f\u6682\u505c", 88, 104, 0);
         return;
      }

      if (this.state >= 6) {
         switch(this.gameMode) {
         case 0:
            graphics.drawImage(this.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.uiImage, 0, 220 - 21, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.itemImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.itemImage1, 0, 20, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.itemImage2, this.getWidth() - this.itemImage2.getWidth(), 0, Graphics.TOP | Graphics.LEFT);

            // Each tile is drawn through a 15 x 20 clip at its slot's tileCoords position. Row 0
            // of handSlots picks the sheet in tileImages, rows 1 and 2 place the sheet so the
            // wanted face falls inside the clip, and row 3 is the coordinate slot.
            for(int tile = 0; tile < this.game.handSlotCount; ++tile) {
               graphics.setClip(this.game.tileCoords[this.game.handSlots[3][tile] << 1], this.game.tileCoords[(this.game.handSlots[3][tile] << 1) + 1], 15, 20);
               graphics.drawImage(this.tileImages[this.game.handSlots[0][tile]], this.game.handSlots[1][tile], this.game.handSlots[2][tile], Graphics.TOP | Graphics.LEFT);
            }

            for(int tile = 0; tile < this.game.meldSlotCount; ++tile) {
               // Meld entries with sheet -1 are empty and skipped. Melds and discards use a 19 px
               // clip height.
               if (this.game.meldSlots[0][tile] != -1) {
                  graphics.setClip(this.game.tileCoords[this.game.meldSlots[3][tile] << 1], this.game.tileCoords[(this.game.meldSlots[3][tile] << 1) + 1], 15, 19);
                  graphics.drawImage(this.tileImages[this.game.meldSlots[0][tile]], this.game.meldSlots[1][tile], this.game.meldSlots[2][tile], Graphics.TOP | Graphics.LEFT);
               }
            }

            for(int tile = 0; tile < this.game.opponentHandSlotCount; ++tile) {
               // The opponent's hand clip is shortened by opponentTilesShown pixels.
               graphics.setClip(this.game.tileCoords[this.game.opponentHandSlots[3][tile] << 1], this.game.tileCoords[(this.game.opponentHandSlots[3][tile] << 1) + 1], 15, 20 - this.game.opponentTilesShown);
               graphics.drawImage(this.tileImages[this.game.opponentHandSlots[0][tile]], this.game.opponentHandSlots[1][tile], this.game.opponentHandSlots[2][tile], Graphics.TOP | Graphics.LEFT);
            }

            for(int tile = 0; tile < this.game.opponentMeldSlotCount; ++tile) {
               if (this.game.opponentMeldSlots[0][tile] != -1) {
                  graphics.setClip(this.game.tileCoords[this.game.opponentMeldSlots[3][tile] << 1], this.game.tileCoords[(this.game.opponentMeldSlots[3][tile] << 1) + 1], 15, 19);
                  graphics.drawImage(this.tileImages[this.game.opponentMeldSlots[0][tile]], this.game.opponentMeldSlots[1][tile], this.game.opponentMeldSlots[2][tile], Graphics.TOP | Graphics.LEFT);
               }
            }

            for(int tile = 0; tile < this.game.discardCount; ++tile) {
               graphics.setClip(this.game.tileCoords[this.game.discardSlots[3][tile] << 1], this.game.tileCoords[(this.game.discardSlots[3][tile] << 1) + 1], 15, 19);
               graphics.drawImage(this.tileImages[this.game.discardSlots[0][tile]], this.game.discardSlots[1][tile], this.game.discardSlots[2][tile], Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 1:
            // In shop mode, tipShown 0 shows the intro picture and 1 shows the shop list.
            switch(tipShown) {
            case 0:
               this.introState = 1;

               try {
                  // The picture is loaded again from MahjongGame.introImageIndex on every frame.
                  // An index outside 0 to 9, or a failed load, leaves the previous image in place.
                  switch(MahjongGame.introImageIndex) {
                  case 0:
                     this.levelIntroImage = Image.createImage("/res/level_intro1.png");
                     break;
                  case 1:
                     this.levelIntroImage = Image.createImage("/res/level_intro2.png");
                     break;
                  case 2:
                     this.levelIntroImage = Image.createImage("/res/level_intro3.png");
                     break;
                  case 3:
                     this.levelIntroImage = Image.createImage("/res/level_intro4.png");
                     break;
                  case 4:
                     this.levelIntroImage = Image.createImage("/res/level_intro5.png");
                     break;
                  case 5:
                     this.levelIntroImage = Image.createImage("/res/level_intro6.png");
                     break;
                  case 6:
                     this.levelIntroImage = Image.createImage("/res/level_intro7.png");
                     break;
                  case 7:
                     this.levelIntroImage = Image.createImage("/res/level_intro8.png");
                     break;
                  case 8:
                     this.levelIntroImage = Image.createImage("/res/level_intro9.png");
                     break;
                  case 9:
                     this.levelIntroImage = Image.createImage("/res/level_intro10.png");
                     break;
                  default:
                     break;
                  }
               } catch (Exception e) {
               }

               graphics.drawImage(this.levelIntroImage, 0, 0, 0);
               graphics.setClip(0, 0, 176, 220);
               graphics.setColor(255, 0, 0);
               graphics.drawString("\u8acb\u63090\u952e\u7ee7\u7eed", this.getWidth() / 2, this.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
               break;
            case 1:
               this.introState = 0;
               graphics.drawImage(this.shopBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
               graphics.drawImage(this.itemIndexImage, this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
               // The shop name strip shows through a 46 x 106 window and is scrolled by shopListY.
               graphics.setClip(21, 29, 46, 106);
               graphics.drawImage(this.itemLangImage, 21, this.shopListY, Graphics.TOP | Graphics.LEFT);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // The chip total is drawn at y 205 through 7 px windows from x 54, or 5 px ones for the
         // narrow 1 glyph; chipDigitX equals the window x only for digit 1.
         if (this.introState != 1) {
            for(int pos = 0; pos < this.digitCount; ++pos) {
               int clipX = 54 + 7 * pos;
               if (this.chipDigitX[pos] == clipX) {
                  graphics.setClip(clipX, 220 - 15, 5, 10);
               } else {
                  graphics.setClip(clipX, 220 - 15, 7, 10);
               }

               graphics.drawImage(this.numberImage, this.chipDigitX[pos], 220 - 15, Graphics.TOP | Graphics.LEFT);
            }
         }

         graphics.setClip(0, 0, 176, 220);
      }

      // Text screens draw the shared dialog background and two bar images. The bar offsets set in
      // enterState choose which 21 px band shows in each.
      if (this.state <= 4) {
         graphics.drawImage(this.midlet.dialog_bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(0, 220 - 21, 31, 21);
         graphics.drawImage(this.midlet.dialog_btImage, 0, this.leftBarY, Graphics.TOP | Graphics.LEFT);
         graphics.setClip(65, 220 - 21, 51, 21);
         graphics.drawImage(this.midlet.dialog_ttImage, 65, this.rightBarY, Graphics.TOP | Graphics.LEFT);
      }

      switch(this.state) {
      case 1:
         graphics.setColor(16777215);
         graphics.setClip(0, 0, 176, 220);
         this.wrappedLines = TextWrapper.wrap(this.tipText, this.getWidth() - 20);

         for(int line = 0; line < this.wrappedLines.length; ++line) {
            graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 60 + line * 20 + this.scrollY, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 2:
         // Calling resetScroll on every frame keeps scrollY at 0 here, so states 2, 4 and 5 never
         // move by scrollY.
         this.resetScroll();
         if (gameOver) {
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 220);
            graphics.drawImage(this.bgImage, 0, 0, 0);
            // The first text offers the purchase; after -6 the second text confirms the 1000
            // chips.
            if (this.showFirstMessage) {
               graphics.setColor(253, 244, 4);
               graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", this.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", this.getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", this.getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u70b9\u51fb\u786e\u5b9a", this.getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u4e00\u5207\u90fd\u4e0d", this.getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u662f\u95ee\u9898", this.getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u8d2d\u4e70\u91d1\u5e01\u6bcf\u6b212\u5143", this.getWidth() / 2, 130, Graphics.TOP | Graphics.HCENTER);
            } else {
               graphics.setColor(253, 244, 4);
               graphics.drawString("\u606d\u559c\u60a8", this.getWidth() / 2, this.getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", this.getWidth() / 2, this.getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
            }

            graphics.drawString("\u786e\u5b9a", 10, this.getHeight() - 20, 0);
            graphics.drawString("\u8fd4\u56de", this.getWidth() - 40, this.getHeight() - 20, 0);
            if (this.blinkOn) {
               graphics.setColor(87, 70, 238);
            } else {
               graphics.setColor(243, 183, 71);
            }

            graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", this.getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
         } else {
            // The two sound icons are drawn through 21 px windows at x 48 and 107, using the
            // offsets the toggle keys swap.
            graphics.setClip(48, 85, 21, 21);
            graphics.drawImage(this.midlet.optionImage, this.soundIconX1, 85, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(107, 85, 21, 21);
            graphics.drawImage(this.midlet.optionImage, this.soundIconX2, this.soundIconY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 220 + 0);
            graphics.setColor(224, 224, 0);
            graphics.drawString("\u97f3 \u4e50 \u5f00 \u5173", this.midlet.opt_strX, 47, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 3:
         graphics.setClip(19, 14, this.midlet.dialog_clipW, this.midlet.dialog_clipH);
         graphics.setColor(16777215);
         // The intro text is wrapped on every frame and moved up by the scrollY that run lowers.
         this.wrappedLines = TextWrapper.wrap(this.introText, this.getWidth() - 100);

         for(int line = 0; line < this.wrappedLines.length; ++line) {
            graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 60 + line * 20 + this.scrollY, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 4:
         this.resetScroll();
         graphics.setClip(19, 14, this.midlet.dialog_clipW, this.midlet.dialog_clipH);
         graphics.setColor(16777215);

         // Draws whole lines of textChars 16 px apart from textPosStart until past lineYLimit or
         // maxTextPos. The working cursors are then restored, so the next frame starts again from
         // textPos and lineYStart.
         while(this.lineY <= this.lineYLimit && this.textPosStart <= this.maxTextPos) {
            int count = this.textPosStart + this.midlet.dialog_chars_per_line > this.textChars.length ? this.textChars.length - this.textPosStart : this.midlet.dialog_chars_per_line;
            graphics.drawChars(this.textChars, this.textPosStart, count, 19, this.lineY, Graphics.TOP | Graphics.LEFT);
            this.lineY += 16;
            this.textPosStart += this.midlet.dialog_chars_per_line;
         }

         this.lineY = this.lineYStart;
         this.textPosStart = this.textPos;
         break;
      case 5:
         this.resetScroll();
         graphics.setClip(0, 0, 176, 220);
         graphics.setColor(0);
         // The level text is wrapped to the canvas width minus 20 and drawn from y 159.
         this.wrappedLines = TextWrapper.wrap(this.levelTexts[this.game.level], this.getWidth() - 20);

         for(int line = 0; line < this.wrappedLines.length; ++line) {
            graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 159 + line * 20 + this.scrollY, Graphics.TOP | Graphics.HCENTER);
         }
         break;
      case 6:
         switch(this.gameMode) {
         case 0:
            // tingImage marks the player and the opponent while playerReady or opponentReady is
            // positive.
            if (this.game.playerReady > 0) {
               graphics.drawImage(this.tingImage, 148, 127, Graphics.TOP | Graphics.LEFT);
            }

            if (this.game.opponentReady > 0) {
               graphics.drawImage(this.tingImage, 160, 51, Graphics.TOP | Graphics.LEFT);
            }

            // On the player's turn, phase 5 shows the bobbing draw hint and phase 6 the marker
            // over the selected tile.
            if (this.game.currentPlayer == 0) {
               switch(this.game.phase) {
               case 5:
                  graphics.drawImage(this.drawTileImage, 124, this.hintY, Graphics.TOP | Graphics.LEFT);
                  break;
               case 6:
                  graphics.drawImage(this.choiceTileImage, this.handX, this.handY, Graphics.TOP | Graphics.LEFT);
                  break;
               default:
                  break;
               }
            }
            break;
         case 1:
            switch(this.subMenuMode) {
            case 1:
               graphics.setClip(0, 0, 176, 220);
               // Detail panel: the buy panel, the item's name row through an 18 px clip, and the
               // ruleTexts entry for tileCursor.
               graphics.drawImage(this.buyImage, 23, 41, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(30, 48, 46, 18);
               graphics.drawImage(this.itemLangImage, 30, this.shopDetailY, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(0, 0, 176, 220);
               graphics.setColor(0);
               this.wrappedLines = TextWrapper.wrap(this.ruleTexts[this.tileCursor], this.getWidth() - 60);

               for(int line = 0; line < this.wrappedLines.length; ++line) {
                  graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 68 + line * 18, Graphics.TOP | Graphics.HCENTER);
               }

               // Step through the description lines without drawing them
               while(this.lineY < 66 + this.shopTextY + this.shopTextHeight && (this.textPosStart + this.shopCharsPerLine > this.textChars.length ? this.textChars.length - this.textPosStart : this.shopCharsPerLine) >= 0) {
                  this.lineY += 16;
                  this.textPosStart += this.shopCharsPerLine;
               }

               this.lineY = 66 + this.shopTextY;
               this.textPosStart = this.textPos;

               // The item cost is drawn with the shared digit scheme, through windows from x 106
               // at y 52.
               for(int pos = 0; pos < this.shopDigitCount; ++pos) {
                  int clipX = 106 + 7 * pos;
                  if (this.digitX[pos] == clipX) {
                     graphics.setClip(clipX, 52, 5, 10);
                  } else {
                     graphics.setClip(clipX, 52, 7, 10);
                  }

                  graphics.drawImage(this.numberImage, this.digitX[pos], 52, Graphics.TOP | Graphics.LEFT);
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
         // Codes 40 and above show the opponent's head and the level's win text, then leave the
         // switch, so no message text or buttons are drawn for them.
         if (this.game.messageCodes[this.dialogIndex] >= 40) {
            graphics.setClip(68, 55, 40, 40);
            graphics.drawImage(this.npcHeadImage, this.npcX, this.npcY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 220);
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 98, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.winTexts[this.game.level], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 102 + line * 19, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         }

         switch(this.game.messageCodes[this.dialogIndex]) {
         case 1:
            graphics.setClip(0, 0, 176, 220);
            // btMessageImage holds 17 px button cells stacked vertically. The left window shows
            // the top cell; the right window draws the image 17 px higher (y 90) to show the
            // second cell. Codes 2 to 4 below draw it 34 px higher for the third cell.
            graphics.drawImage(this.pointSetImage, -2, 72, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(35, 107, 29, 17);
            graphics.drawImage(this.btMessageImage, 35, 107, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(106, 107, 29, 17);
            graphics.drawImage(this.btMessageImage, 106, 90, Graphics.TOP | Graphics.LEFT);

            // The five bet digits are drawn through windows 11 px apart from x 60, using the
            // offsets laid out in keyPressed.
            for(int pos = 0; pos < 5; ++pos) {
               int clipX = 60 + 11 * pos;
               if (this.digitX[pos] == clipX) {
                  graphics.setClip(clipX, 95, 5, 10);
               } else {
                  graphics.setClip(clipX, 95, 7, 10);
               }

               graphics.drawImage(this.numberImage, this.digitX[pos], 95, Graphics.TOP | Graphics.LEFT);
            }
            break;
         case 3:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[1], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 4:
            // An odd hand without buyFlag draws only a single line at y 65, without the green
            // band.
            if ((this.game.handNumber + 1) % 2 == 0) {
               if (!this.buyFlag) {
                  graphics.setColor(0);
                  graphics.drawString("\u6e38\u620f\u7ee7\u7eed\u6536\u8d392\u5143", this.getWidth() / 2, 65, Graphics.TOP | Graphics.HCENTER);
                  break;
               }

               graphics.setColor(0, 105, 0);
               graphics.fillRect(0, 83, 176, 43);
               graphics.setColor(0);
               this.wrappedLines = TextWrapper.wrap(this.messageTexts[0], this.getWidth() - 60);

               for(int line = 0; line < this.wrappedLines.length; ++line) {
                  graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
               }
               break;
            }

            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[0], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 12:
            graphics.drawImage(this.tieImage, 60, 87, Graphics.TOP | Graphics.LEFT);
            break;
         case 16:
            graphics.drawImage(this.huImage, 73, 87, Graphics.TOP | Graphics.LEFT);
            break;
         case 17:
            graphics.drawImage(this.selfDrawImage, 62, 87, Graphics.TOP | Graphics.LEFT);
            break;
         case 27:
            // Two lines in the message box: the first at textYOffset, the second 16 px lower and
            // one line further on. A second count that is negative or out of range makes drawChars
            // throw, and the catch skips the rest of this text.
            graphics.setClip(35 + this.textLeft, 74 + this.textTop, this.textWidth, this.textHeight);
            graphics.setColor(224, 224, 0);

            try {
               int count = this.textPosStart + this.charsPerLine > this.textChars.length ? this.textChars.length - this.textPosStart : this.charsPerLine;
               graphics.drawChars(this.textChars, this.textPosStart, count, this.textX, 74 + this.textTop + this.textYOffset, Graphics.TOP | Graphics.LEFT);
               int secondCount = this.textPosStart + (this.charsPerLine << 1) > this.textChars.length ? this.textChars.length - (this.textPosStart + this.charsPerLine) : this.charsPerLine;
               graphics.drawChars(this.textChars, this.textPosStart + this.charsPerLine, secondCount, this.textX, 74 + this.textTop + 16, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
            break;
         case 29:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[3], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 30:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[4], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 31:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[5], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 46:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[6], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 49:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[6], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 50:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[7], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         case 51:
            graphics.setColor(0, 105, 0);
            graphics.fillRect(0, 83, 176, 43);
            graphics.setColor(0);
            this.wrappedLines = TextWrapper.wrap(this.messageTexts[8], this.getWidth() - 60);

            for(int line = 0; line < this.wrappedLines.length; ++line) {
               graphics.drawString(this.wrappedLines[line], this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
            }
            break;
         default:
            // Other codes draw two centred lines of textChars over the green band, the same way
            // code 27 lays out its text.
            graphics.setColor(224, 224, 0);

            try {
               int count = this.textPosStart + this.charsPerLine > this.textChars.length ? this.textChars.length - this.textPosStart : this.charsPerLine;
               graphics.setColor(0, 105, 0);
               graphics.fillRect(0, 83, 176, 43);
               graphics.setColor(0);
               graphics.drawChars(this.textChars, this.textPosStart, count, this.getWidth() / 2, 74 + this.textTop + this.textYOffset, Graphics.TOP | Graphics.HCENTER);
               int secondCount = this.textPosStart + (this.charsPerLine << 1) > this.textChars.length ? this.textChars.length - (this.textPosStart + this.charsPerLine) : this.charsPerLine;
               graphics.drawChars(this.textChars, this.textPosStart + this.charsPerLine, secondCount, this.getWidth() / 2, 74 + this.textTop + 16, Graphics.TOP | Graphics.HCENTER);
            } catch (Exception e) {
            }
            break;
         }

         // Codes 2 to 4 wait for a key, so they get both buttons, with the right one showing the
         // third cell.
         if (this.game.messageCodes[this.dialogIndex] >= 2 && this.game.messageCodes[this.dialogIndex] <= 4) {
            graphics.setClip(35, 107, 29, 17);
            graphics.drawImage(this.btMessageImage, 35, 107, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(106, 107, 29, 17);
            graphics.drawImage(this.btMessageImage, 106, 73, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 176, 220);
         }
         break;
      case 8:
         switch(this.menuType) {
         case 1:
            graphics.drawImage(this.callImage, 176 - 19, 220 - 100, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.callIndexImage, this.cursorX, this.cursorY, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            graphics.drawImage(this.systemImage, 0, 220 - 100, Graphics.TOP | Graphics.LEFT);
            // The system-menu marker is drawn 14 px above cursorY.
            graphics.drawImage(this.systemIndexImage, this.cursorX, this.cursorY + 2 - 16, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            graphics.drawImage(this.itemMenuImage, 38, 46, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(this.itemIndexImage, 114, this.itemRowY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(49, 53, 46, this.menuHeight);
            graphics.drawImage(this.itemLangImage, 49, this.itemMenuY, Graphics.TOP | Graphics.LEFT);

            // For each of the five visible rows, the count of item row + itemPage is laid out with
            // the shared digit scheme at x 100 and drawn on that row, 18 px apart from y 54.
            // digitX is overwritten for every row.
            for(byte row = 0; row < 5; ++row) {
               int divisor = 10;
               int count = 1;

               while(this.game.itemCounts[row + this.itemPage] / divisor > 0) {
                  divisor *= 10;
                  ++count;
               }

               for(int pos = 0; pos < count; ++pos) {
                  int place = divisor / 10;

                  for(int step = 0; step < pos; ++step) {
                     place /= 10;
                  }

                  int digit = this.game.itemCounts[row + this.itemPage] / place % 10;
                  switch(digit) {
                  case 0:
                     this.digitX[pos] = 100 + (pos - 8) * 7 - 5;
                     break;
                  case 1:
                     this.digitX[pos] = 100 + 7 * pos;
                     break;
                  default:
                     this.digitX[pos] = 100 + (pos - (digit - 2)) * 7 - 5;
                     break;
                  }
               }

               for(int pos = 0; pos < count; ++pos) {
                  int clipX = 100 + 7 * pos;
                  int clipY = 54 + 18 * row;
                  if (this.digitX[pos] == clipX) {
                     graphics.setClip(clipX, clipY, 5, 10);
                  } else {
                     graphics.setClip(clipX, clipY, 7, 10);
                  }

                  graphics.drawImage(this.numberImage, this.digitX[pos], clipY, Graphics.TOP | Graphics.LEFT);
               }
            }

            // On the table both item-menu buttons show. Elsewhere only the right one shows, drawn
            // at y 96 instead of 118 to pick another cell.
            if (this.gameMode == 0) {
               graphics.setClip(42, 140, 33, 22);
               graphics.drawImage(this.btItemMenuImage, 40, 140, Graphics.TOP | Graphics.LEFT);
               graphics.setClip(101, 140, 33, 22);
               graphics.drawImage(this.btItemMenuImage, 103, 118, Graphics.TOP | Graphics.LEFT);
               break;
            }

            graphics.setClip(101, 140, 33, 22);
            graphics.drawImage(this.btItemMenuImage, 103, 96, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            graphics.drawImage(this.bgImage, 0, 0, 0);
            if (this.showFirstMessage) {
               graphics.setColor(253, 244, 4);
               graphics.drawString("\u91d1\u5e01\u4e0d\u591f?", this.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u770b\u4e0d\u5230\u7f8e\u5973?", this.getWidth() / 2, 30, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u8fd0\u6c14\u592a\u80cc?", this.getWidth() / 2, 50, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u70b9\u51fb\u786e\u5b9a", this.getWidth() / 2, 70, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u4e00\u5207\u90fd\u4e0d", this.getWidth() / 2, 90, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u662f\u95ee\u9898", this.getWidth() / 2, 110, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u8d2d\u4e70\u91d1\u5e01\u6bcf\u6b212\u5143", this.getWidth() / 2, 130, Graphics.TOP | Graphics.HCENTER);
            } else {
               graphics.setColor(253, 244, 4);
               graphics.drawString("\u606d\u559c\u60a8", this.getWidth() / 2, this.getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);
               graphics.drawString("\u83b7\u5f971\u5343\u91d1\u5e01", this.getWidth() / 2, this.getHeight() / 2 + 10, Graphics.TOP | Graphics.HCENTER);
            }

            graphics.drawString("\u786e\u5b9a", 10, this.getHeight() - 20, 0);
            graphics.drawString("\u8fd4\u56de", this.getWidth() - 40, this.getHeight() - 20, 0);
            if (this.blinkOn) {
               graphics.setColor(87, 70, 238);
            } else {
               graphics.setColor(243, 183, 71);
            }

            graphics.drawString("\u6309\u3010\u786e\u5b9a\u3011\u952e\u7ee7\u7eed", this.getWidth() / 2, 160, Graphics.TOP | Graphics.HCENTER);
            break;
         case 5:
            try {
               // The picture for introPage is loaded again on every frame. An index outside 0 to
               // 9, or a failed load, keeps the previous image.
               switch(introPage) {
               case 0:
                  this.levelIntroImage = Image.createImage("/res/level_intro1.png");
                  break;
               case 1:
                  this.levelIntroImage = Image.createImage("/res/level_intro2.png");
                  break;
               case 2:
                  this.levelIntroImage = Image.createImage("/res/level_intro3.png");
                  break;
               case 3:
                  this.levelIntroImage = Image.createImage("/res/level_intro4.png");
                  break;
               case 4:
                  this.levelIntroImage = Image.createImage("/res/level_intro5.png");
                  break;
               case 5:
                  this.levelIntroImage = Image.createImage("/res/level_intro6.png");
                  break;
               case 6:
                  this.levelIntroImage = Image.createImage("/res/level_intro7.png");
                  break;
               case 7:
                  this.levelIntroImage = Image.createImage("/res/level_intro8.png");
                  break;
               case 8:
                  this.levelIntroImage = Image.createImage("/res/level_intro9.png");
                  break;
               case 9:
                  this.levelIntroImage = Image.createImage("/res/level_intro10.png");
                  break;
               default:
                  break;
               }
            } catch (Exception e) {
            }

            graphics.drawImage(this.levelIntroImage, 0, 0, 0);
            // The bottom 20 px are blacked out and overlaid with the page, back and price labels.
            graphics.setClip(0, this.getHeight() - 20, this.getWidth(), 20);
            graphics.setColor(0);
            graphics.fillRect(0, this.getHeight() - 20, this.getWidth(), 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("\u7ffb\u9875", 2, this.getHeight() - 20, 0);
            graphics.drawString("\u8fd4\u56de", this.getWidth() - 30, this.getHeight() - 20, 0);
            graphics.drawString("\u56fe\u7247\u6bcf\u5f202\u5143", this.getWidth() / 2, this.getHeight() - 20, Graphics.TOP | Graphics.HCENTER);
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
    * Zeros the scroll offsets and timer and sets pauseLimit to 169. It is called from the
    * constructor and from paint in states 2, 4 and 5.
    */
   void resetScroll() {
      this.scrollOffset = 0;
      this.scrollY = 0;
      this.scrollTimer = 0;
      this.pauseLimit = 169;
   }
}
