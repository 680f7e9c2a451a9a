/*
 * Runs a full-screen game screen as a state machine keyed on gameStatus, from dialogs and level
 * intros through play, notices and menus. keyPressed and a background thread that ticks every 100
 * ms both call updateModel, which frees the images of the state being left and picks the next
 * state. updateModel then calls initStatus, which loads the new state's images on demand and sets
 * up its text and layout for paint. Game data such as tiles, the notice queue, chips and items
 * lives in CoreEngine and is read or changed directly. Text paging is shared through charArray,
 * charIndex and initCharIndex, which paint walks and then restores. The level, chips and items are
 * saved to record stores at each level intro and read back on start when load is nonzero.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run() executes on the thread the constructor starts, and it keeps
 * looping only while the thread field still refers to that same thread.
 */
public class MainCanvas extends Canvas implements Runnable {

	/*
	 * Game states, key codes and screen positions.
	 */
	private static final byte HELP = 1, OPTION = 2, INTRO = 3, COMPLETE = 4,
			LEVEL_INTRO = 5, GAMING = 6, ACT_NOTICE = 7, MENU = 8, FIRE = -5,
			UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7,
			NUM_0 = KEY_NUM0, NUM_1 = KEY_NUM1, NUM_2 = KEY_NUM2,
			NUM_3 = KEY_NUM3, NUM_4 = KEY_NUM4, NUM_5 = KEY_NUM5,
			NUM_6 = KEY_NUM6, NUM_7 = KEY_NUM7, NUM_8 = KEY_NUM8,
			NUM_9 = KEY_NUM9, MSG1X = 30, NPC_HEADCLIPX = 100,
			NPC_HEADCLIPY = 111, UI_BUYX = 30, ITEM_W = 46, ITEM_H = 18,
			ITEM_LISTX = 70, ITEM_LISTY = 102,
			LANG_ITEMY = 75, LANG_ITEMX = 45, LANG_ITEMCLIPW = 46;
	/**
	 * Kept as short because several of these positions, such as 228, do not fit in a byte.
	 */
	private static final short MSG1Y = 124, TINGX = 228, TINGY = 220,
			TINGX2 = 228, TINGY2 = 51, TILE_DRAWX = 192, TILE_DRAWY = 223,
			UI_BUYY = 70, LANG_ITEMCLIPH = 191, LVINTRO_STRCLIPY = 180;

	/**
	 * Text-box geometry for the notice box and the shop description panel, computed once in the
	 * constructor and in the shop setup of initStatus.
	 */
	private int msg_strClipW, msg_strClipH, shop_strClipW,
			shop_strClipH, shop_lines_per_page,
			shop_strYOff, shop_strXOff;
	private byte msg_chars_per_line, shop_chars_per_line;

	/**
	 * Source of shared dialog images, strings, sounds and record-store access.
	 */
	public MainMIDlet midlet;
	private CoreEngine engine;
	/**
	 * run() keeps looping only while this still holds the running thread, so quit() setting it to
	 * null ends the loop at the next check.
	 */
	private Thread thread;
	/**
	 * Nonzero asks updateModel to try resuming from the saved level.
	 */
	private int load;
	/**
	 * game_mode mirrors engine.game_mode: 0 draws the tile table and 1 draws the shop screen.
	 * aniStep is a per-tick counter for small animations, and shop_mode 1 means the buy panel is
	 * open.
	 */
	private byte gameStatus, aniStep, game_mode, shop_mode;
	/**
	 * isPaused is set by hideNotify and cleared by showNotify, and while it is set run() skips all
	 * updates and repaints.
	 */
	private boolean isPaused, needRepainted;

	// common UI images
	private Image bgImage = null;
	private Image uiImage = null;
	private Image level_introImage = null;

	/**
	 * Alternates between TILE_DRAWY and one pixel above it to bob the draw prompt.
	 */
	private int tile_drawY;

	// UI in game
	private Image[] tileImage = null;
	/**
	 * For each digit of the chip count, the x at which the shared number strip image is drawn so
	 * that the right glyph falls inside that digit's clip; there is room for 10 digits.
	 */
	private int[] chipsImageX;

	// message
	private Image message1Image = null;
	private Image bt_msgImage = null;
	private Image lang_ptSetImage = null;
	/**
	 * Five digit offsets in the number strip, reused for the points-input display, the shop price
	 * and the item counts.
	 */
	private int[] numImageX;
	private Image ui_itemImage = null;
	private Image message2Image = null;
	private Image npcHeadImage = null;
	/**
	 * Offsets that shift the head sheet so the portrait for the current level lands in the 40x40
	 * clip.
	 */
	private int npc_headImageX, npc_headImageY;

	// tile selection
	private Image tile_drawImage = null;
	private Image tile_choiceImage = null;
	/**
	 * Position of the tile cursor, taken from engine.tilePos for the currently selected tile slot.
	 */
	private int tile_choiceImageX, tile_choiceImageY;

	// call menu
	private Image ui_callImage = null;
	private Image ui_call_indexImage = null;

	// widget
	private Image tingImage = null;
	private Image lang_huImage = null;
	private Image lang_tieImage = null;
	private Image lang_self_drawImage = null;
	private Image lang_numberImage = null;
	private Image ui_systemImage = null, ui_system_indexImage = null;
	/**
	 * initCharIndex is the first character of the top visible line, and scroll_strInitY is that
	 * line's y. paint advances charIndex and scroll_strY as it draws and then resets them to these
	 * starting values.
	 */
	private int scroll_strY, initCharIndex, scroll_clipMaxY,
			scroll_strInitY, charIndex, strX, strYOffset,
			strXOff, strYOff;

	/**
	 * menuId picks the overlay menu: 1 for the call list, 2 for the system list and 3 for the item
	 * list. noticeIndex is the position in engine.notice being shown, and strIndex counts the text
	 * pages already shown in the COMPLETE and LEVEL_INTRO states.
	 */
	private byte menuId, noticeIndex, strIndex;
	/**
	 * A menuIndex of -1 marks that no menu is chosen; updateModel reads this after notice 4 to
	 * decide between MENU and GAMING. dialog_maxCharIndex is the paging limit for the current
	 * text.
	 */
	private int menuIndex, dialog_btImageY, dialog_ttImageY,
			dialog_maxCharIndex, run_maxCharIndex,
			optionONImageX, optionOFFImageX, optionOFFImageY, ui_menu_indexX,
			ui_menu_indexY, init_menuIndex;

	// numberInput used by notices
	private int numberInput;

	// text being displayed
	private StringBuffer buf;
	/**
	 * Text shown by the current state, paged by character index and one screen line at a time.
	 */
	private char[] charArray;

	/**
	 * Countdown in run() ticks. -1 means idle, and when the count reaches 0 run() calls
	 * engine.itemHandler(3, -1) once and returns it to -1.
	 */
	private int transparent_step;

	// ui_shop
	private Image bg_shopImage = null;
	private Image lang_itemImage = null;
	/**
	 * Scroll offsets for the item-label strip images, the digit count of the shown price and of
	 * the chips, and the cursor and scroll state of the item list.
	 */
	private int lang_itemImageY, lang_buy_itemImageY, max_price_digit,
			max_chips_digit, init_menuIndex2, menuIndex2,
			ui_menu_indexY2, lang_list_itemImageY, item_listClipH;
	private Image item_indexImage = null;
	private Image ui_buyImage = null;
	private Image ui_item_menuImage = null;
	private Image bt_item_menuImage = null;
	/**
	 * Nine reusable slots for saving and loading the level, chips and items; for the item save
	 * only the first player_item.length entries are written.
	 */
	private String RMS_string[] = null;

	/**
	 * Builds the engine and enters the first state before the thread starts, so run() never sees
	 * gameStatus 0.
	 */
	public MainCanvas(MainMIDlet ml, int load) {
		super();
		setFullScreenMode(true);
		midlet = ml;
		this.load = load;
		gameStatus = 0;
		aniStep = 0;
		// -1 here means no menu is chosen, which the ACT_NOTICE branch of updateModel reads later.
		menuIndex = -1;
		transparent_step = -1;
		engine = new CoreEngine(midlet.gameEff.getPosRes());
		game_mode = engine.game_mode;
		isPaused = false;
		// From gameStatus 0, this picks INTRO or LEVEL_INTRO from the saved level and runs
		// initStatus for that state.
		updateModel();
		needRepainted = true;

		// Fits 8 characters of 20 px into a 180 px box with a 10 px margin on each side: (180 -
		// 20) / 20 = 8, which gives a 160 px wide clip and a 50 px high clip for two lines.
		msg_chars_per_line = (byte) ((180 - 20) / 20);
		msg_strClipW = msg_chars_per_line * 20;
		msg_strClipH = (20 << 1) + 10;
		// The shift binds after the subtraction, so this is (72 - 50) >> 1 = 11, and the x offset
		// is (180 - 160) >> 1 = 10; both center the clip inside the message box.
		strYOff = 72 - msg_strClipH >> 1;
		strXOff = 180 - msg_strClipW >> 1;

		// Started last, so the first tick already sees the engine and the initial state set up.
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Loads only the images the current notice code needs: codes under 40 use the first message
	 * box, codes under 10 also get soft-key buttons, and codes 40 and up use the second box with a
	 * portrait. Any load failure is swallowed, so the matching image stays null.
	 */
	private void getNoticeStr() {
		try {
			if (engine.notice[noticeIndex] < 40) {
				if (message1Image == null)
					message1Image = Image.createImage("/res/message1.png");
				if (engine.notice[noticeIndex] < 10) {
					if (bt_msgImage == null)
						bt_msgImage = Image.createImage("/res/bt_message.png");
					if (engine.notice[noticeIndex] == 1
							&& lang_ptSetImage == null)
						lang_ptSetImage = Image
								.createImage("/res/lang_point_set.png");
				}
				if (engine.notice[noticeIndex] == 16 && lang_huImage == null)
					lang_huImage = Image.createImage("/res/lang_hu.png");
				if (engine.notice[noticeIndex] == 17
						&& lang_self_drawImage == null)
					lang_self_drawImage = Image
							.createImage("/res/lang_self_draw.png");
				if (engine.notice[noticeIndex] == 12 && lang_tieImage == null)
					lang_tieImage = Image.createImage("/res/lang_tie.png");
			} else {
				if (message2Image == null)
					message2Image = Image.createImage("/res/message2.png");
				if (npcHeadImage == null)
					npcHeadImage = Image.createImage("/res/npc_head.png");
			}
		} catch (Exception e) {
		}

		// A difference of 0 means every queued notice has been shown, and any other value prepares
		// the text for engine.notice[noticeIndex].
		switch (noticeIndex - engine.num_notice) {
		case 0:
			// all queued notices have been shown
			engine.num_notice = 0;

			// Picks up any mode change the engine made while the notices ran.
			game_mode = engine.game_mode;

			// After notices 48, 50, 51 or 12 in table mode, two follow-up notices are queued from
			// slot 0: 20 and 4 when chips remain, or 31 and 2 when none do. Showing then restarts
			// at index 0 through recursion; in every other case the notice state is left through
			// updateModel.
			if ((engine.notice[noticeIndex - 1] == 48 || engine.notice[noticeIndex - 1] == 50
					|| engine.notice[noticeIndex - 1] == 51 || engine.notice[noticeIndex - 1] == 12)
					&& engine.game_mode == 0) {
				if (engine.chips > 0) {
					engine.notice[engine.num_notice] = 20;
					engine.num_notice++;
					engine.notice[engine.num_notice] = 4;
					engine.num_notice++;
				} else {
					engine.notice[engine.num_notice] = 31;
					engine.num_notice++;
					engine.notice[engine.num_notice] = 2;
					engine.num_notice++;
				}
				noticeIndex = 0;
				getNoticeStr();
			} else
				updateModel();
			break;

		default:
			// Resets the page to the left edge of the box. buf must already exist here, and the
			// ACT_NOTICE setup in initStatus creates it before this runs.
			strX = strXOff + MSG1X;
			charIndex = 0;
			buf.delete(0, buf.length());
			strYOffset = 0;
			switch (engine.notice[noticeIndex]) {
			case 2:
			case 35:
				charArray = midlet.gameEff.getString(109).toCharArray();
				// Text length less the 16 chars of a two-line box, for example 40 chars give 24.
				// run() pages on while charIndex is below this, then moves on to the next notice.
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 3:
				charArray = midlet.gameEff.getString(97).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 4:
				charArray = midlet.gameEff.getString(123).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 20: {
				// Resets the engine's tiles before the text for the next round is built.
				engine.resetTiles();

				buf.append(midlet.gameEff.getString(47))
						.append(midlet.gameEff.getString(37 + engine.playID))
						.append(midlet.gameEff.getString(48));

				// Pads with ideographic spaces to the next line boundary. With 8 per line and 13
				// characters, 8 - 13 % 8 = 3 spaces are added to reach 16; an exact multiple
				// yields 8, which is turned into 0.
				int space = msg_chars_per_line - buf.length()
						% msg_chars_per_line;
				if (space == msg_chars_per_line)
					space = 0;
				while (space > 0) {
					buf.append('\u3000');
					space--;
				}

				// An even playID appends the string for the current level, and an odd playID
				// appends a fixed string.
				switch (engine.playID % 2) {
				case 0:
					buf.append(midlet.gameEff.getString(24 + engine.level));
					break;

				case 1:
					buf.append(midlet.gameEff.getString(49));
					break;
				}

				buf.append(midlet.gameEff.getString(50));

				charArray = buf.toString().toCharArray();

				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;
			}
			case 21:
				// The second string is picked by the selected item's absolute index, menuIndex2 +
				// init_menuIndex2, from the item menu.
				buf.append(midlet.gameEff.getString(110))
						.append(midlet.gameEff.getString(111 + menuIndex2
								+ init_menuIndex2));
				charArray = buf.toString().toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 22:
			case 42:
				buf.append(midlet.gameEff.getString(51));
				charArray = buf.toString().toCharArray();
				// Centers a short one-line message. With 4 characters, 30 + ((180 - 80) >> 1) =
				// 80. strYOffset moves the line down half a row inside the two-line box.
				strX = MSG1X + (180 - charArray.length * 20 >> 1);
				strYOffset = 20 >> 1;
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 23:
			case 43:
				buf.append(midlet.gameEff.getString(52));
				charArray = buf.toString().toCharArray();
				strX = MSG1X + (180 - charArray.length * 20 >> 1);
				strYOffset = 20 >> 1;
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 24:
			case 44:
				buf.append(midlet.gameEff.getString(53));
				charArray = buf.toString().toCharArray();
				strX = MSG1X + (180 - charArray.length * 20 >> 1);
				strYOffset = 20 >> 1;
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 25:
				buf.append(midlet.gameEff.getString(54));
				charArray = buf.toString().toCharArray();
				strX = MSG1X + (180 - charArray.length * 20 >> 1);
				strYOffset = 20 >> 1;
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 26:
			case 47:
				// One entry per engine.hu_points value: a name string offset by that value, then
				// one of five fixed suffixes picked by the thresholds 12, 14, 18 and 26. The
				// padding then makes each entry start on a new line.
				for (int i = 0; i < engine.num_hu_points; i++) {
					buf.append(midlet.gameEff.getString(59
							+ engine.hu_points[i]));
					if (engine.hu_points[i] <= 12)
						buf.append("＋　１３");
					else if (engine.hu_points[i] <= 14)
						buf.append("＋　８");
					else if (engine.hu_points[i] <= 18)
						buf.append("＋　４");
					else if (engine.hu_points[i] <= 26)
						buf.append("＋　２");
					else
						buf.append("＋　１");
					int space = msg_chars_per_line - buf.length()
							% msg_chars_per_line;
					if (space == msg_chars_per_line)
						space = 0;
					while (space > 0) {
						buf.append('\u3000');
						space--;
					}
				}
				charArray = buf.toString().toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 27:
			case 48: {
				// convert the won chips to full-width digits
				final StringBuffer temp = new StringBuffer();
				// Writes chips_win in decimal, and the loop rebuilds it digit by digit as
				// full-width digits U+FF10 to U+FF19; 305, for example, becomes three full-width
				// characters.
				buf.append(engine.chips_win);
				for (int i = 0; i < buf.length(); i++)
					switch (buf.charAt(i)) {
					case '0':
						temp.append('\uff10');
						break;
					case '1':
						temp.append('\uff11');
						break;
					case '2':
						temp.append('\uff12');
						break;
					case '3':
						temp.append('\uff13');
						break;
					case '4':
						temp.append('\uff14');
						break;
					case '5':
						temp.append('\uff15');
						break;
					case '6':
						temp.append('\uff16');
						break;
					case '7':
						temp.append('\uff17');
						break;
					case '8':
						temp.append('\uff18');
						break;
					case '9':
						temp.append('\uff19');
						break;
					}

				// buf is cleared and then rebuilt as the heading, padded so the full-width number
				// starts on its own line, followed by a closing string.
				buf.delete(0, buf.length());
				buf.append(midlet.gameEff.getString(95));
				int space = msg_chars_per_line - buf.length()
						% msg_chars_per_line;
				if (space == msg_chars_per_line)
					space = 0;
				while (space > 0) {
					buf.append('\u3000');
					space--;
				}
				buf.append(temp.toString()).append(
						midlet.gameEff.getString(96));

				charArray = buf.toString().toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
			}
				break;

			case 29:
				charArray = midlet.gameEff.getString(107).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 30:
				charArray = midlet.gameEff.getString(120).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 31:
				charArray = midlet.gameEff.getString(108).toCharArray();
				// Unlike the other notices, this stores the length rounded down to a multiple of
				// 16, so 40 gives 32.
				dialog_maxCharIndex = charArray.length
						- (charArray.length % (msg_chars_per_line << 1));
				break;

			case 40:
				buf.append(midlet.gameEff.getString(34));
				charArray = buf.toString().toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 41:
				charArray = midlet.gameEff.getString(36).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 45:
				buf.append(midlet.gameEff.getString(54))
						.append(midlet.gameEff.getString(55));
				charArray = buf.toString().toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 46:
				charArray = midlet.gameEff.getString(56).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 49:
				charArray = midlet.gameEff.getString(57).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 50:
				charArray = midlet.gameEff.getString(58).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;

			case 51:
				charArray = midlet.gameEff.getString(59).toCharArray();
				dialog_maxCharIndex = charArray.length
						- (msg_chars_per_line << 1);
				break;
			}
			break;
		}
	}

	/**
	 * Pauses the tick loop and saves the sound flag as "1" or "0" in the "Config" store. The
	 * looping sound is stopped only when the midlet's current canvas is 1.
	 */
	protected void hideNotify() {
		isPaused = true;
		String[] string = new String[1];
		string[0] = midlet.gameEff.soundOn ? 1 + "" : 0 + "";
		midlet.gameEff.saveRMS(string, 1, "Config");
		if (midlet.currentCanvas == 1) {
			midlet.gameEff.stop();
			midlet.gameEff.setInfinitySound(-1);
		}
	}

	// load dynamic resources(UIs etc.) into memory here
	private void initStatus() {
		switch (gameStatus) {
		// Each of the dialog states reloads the shared dialog images if an earlier updateModel
		// released them.
		case HELP:
			if (midlet.dialog_bgImage == null)
				midlet.loadDialogImage();

			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			// paint clips the button strip to a 21 px band starting at y 299, so drawing the strip
			// at 278 exposes its second 21 px row (299 - 278 = 21).
			dialog_btImageY = 320 - 21 - 21;
			dialog_ttImageY = 320 - 21 - 21;
			charIndex = 0;
			scroll_strY = 14;
			initCharIndex = charIndex;
			if (buf == null)
				buf = new StringBuffer();
			// The help text is strings 1 to 7, each padded to a full line, then string 13 on its
			// own line, then nine lines pairing strings 111 to 119 with the string 13 indices
			// before each, joined by a full-width colon.
			for (int i = 1; i <= 7; i++) {
				buf.append(midlet.gameEff.getString(i));
				int space = midlet.dialog_chars_per_line - buf.length()
						% midlet.dialog_chars_per_line;
				if (space == midlet.dialog_chars_per_line)
					space = 0;
				while (space > 0) {
					buf.append('\u3000');
					space--;
				}
			}

			int space = midlet.dialog_chars_per_line - buf.length()
					% midlet.dialog_chars_per_line;
			if (space == midlet.dialog_chars_per_line)
				space = 0;
			while (space > 0) {
				buf.append('\u3000');
				space--;
			}

			buf.append(midlet.gameEff.getString(13));
			space = midlet.dialog_chars_per_line - buf.length()
					% midlet.dialog_chars_per_line;
			if (space == midlet.dialog_chars_per_line)
				space = 0;
			while (space > 0) {
				buf.append('\u3000');
				space--;
			}

			for (int i = 111; i < 120; i++) {
				buf.append(midlet.gameEff.getString(i)).append('\uff1a')
						.append(midlet.gameEff.getString(i - 13));

				space = midlet.dialog_chars_per_line - buf.length()
						% midlet.dialog_chars_per_line;
				if (space == midlet.dialog_chars_per_line)
					space = 0;
				while (space > 0) {
					buf.append('\u3000');
					space--;
				}
			}

			charArray = buf.toString().toCharArray();

			dialog_ttImageY = 320 - 42;

			// The start index of the last full page, used as DOWN's scroll limit: the length
			// rounded down to whole lines, less all but one page. With 100 characters, 10 per line
			// and 6 lines per page, the result is 100 - 0 - 50 = 50.
			dialog_maxCharIndex = charArray.length
					- charArray.length
					% midlet.dialog_chars_per_line
					- midlet.dialog_chars_per_line
					* (midlet.dialog_lines_per_page - 1);
			break;

		case OPTION:
			if (midlet.dialog_bgImage == null)
				midlet.loadDialogImage();
			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			// Moves the two-cell option strip so that the fixed clips at x 77 and x 136 show the
			// on or off cell for each control.
			optionONImageX = midlet.gameEff.soundOn ? 77 : 77 - 21;
			optionOFFImageX = midlet.gameEff.soundOn ? 136 - 21 : 136;
			optionOFFImageY = 142 - 21;
			dialog_btImageY = 320 - 21;
			dialog_ttImageY = 320 - 21;
			break;

		case INTRO:
			if (midlet.dialog_bgImage == null)
				midlet.loadDialogImage();

			if (buf == null)
				buf = new StringBuffer();

			// The game is initialized as the intro starts, so the later level intro reads fresh
			// engine state.
			engine.initGame();
			dialog_btImageY = 320 - 21 - 42;
			dialog_ttImageY = 320 - 21 - 42;
			buf.delete(0, buf.length());
			buf.append(midlet.gameEff.getString(12));
			charArray = buf.toString().toCharArray();
			charIndex = 0;

			initCharIndex = charIndex;
			scroll_clipMaxY = 14 + midlet.dialog_clipH;
			// The text starts at the bottom edge of the clip, so run() scrolls it up into view.
			scroll_strY = scroll_clipMaxY;
			scroll_strInitY = scroll_strY;

			// Rounds the length down to whole lines and adds 1, so the draw loops' charIndex <=
			// test still reaches the final partial line. With 45 characters and 10 per line, this
			// gives 41, and the line that starts at 40 is drawn.
			dialog_maxCharIndex = charArray.length
					- (charArray.length % midlet.dialog_chars_per_line)
					+ 1;
			run_maxCharIndex = midlet.dialog_chars_per_line
					* midlet.dialog_lines_per_page;
			// When the text is shorter than one page, the page size is replaced by the limit, so
			// the end test in run() and keyPressed succeeds at once.
			if (charIndex + run_maxCharIndex > charArray.length)
				run_maxCharIndex = dialog_maxCharIndex;

			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			break;

		case COMPLETE:
			if (midlet.dialog_bgImage == null)
				midlet.loadDialogImage();

			if (buf == null)
				buf = new StringBuffer();

			dialog_btImageY = 320 - 21 - 42;
			dialog_ttImageY = 320 - 84;
			buf.delete(0, buf.length());
			buf.append(midlet.gameEff.getString(121));
			charArray = buf.toString().toCharArray();
			charIndex = 0;
			strIndex = 0;

			initCharIndex = charIndex;
			scroll_clipMaxY = 14 + midlet.dialog_clipH;
			// Unlike the intro, the completion text starts at the top of the clip and is paged by
			// keys, not scrolled.
			scroll_strY = 14;
			scroll_strInitY = scroll_strY;

			dialog_maxCharIndex = charArray.length
					- (charArray.length % midlet.dialog_chars_per_line)
					+ 1;
			run_maxCharIndex = midlet.dialog_chars_per_line
					* midlet.dialog_lines_per_page;
			if (charIndex + run_maxCharIndex > charArray.length)
				run_maxCharIndex = dialog_maxCharIndex;

			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			break;

		case LEVEL_INTRO:
			if (tileImage == null)
				tileImage = new Image[9];
			try {
				if (level_introImage == null) {
					// Levels 0 to 4 each have their own picture, and any other level leaves the
					// image null.
					switch (engine.level) {
					case 0:
						level_introImage = Image
								.createImage("/res/level_intro1.png");
						break;

					case 1:
						level_introImage = Image
								.createImage("/res/level_intro2.png");
						break;

					case 2:
						level_introImage = Image
								.createImage("/res/level_intro3.png");
						break;

					case 3:
						level_introImage = Image
								.createImage("/res/level_intro4.png");
						break;

					case 4:
						level_introImage = Image
								.createImage("/res/level_intro5.png");
						break;
					}
				}

				if (tileImage[0] == null)
					tileImage[0] = Image.createImage("/res/tile_circle.png");
				if (tileImage[1] == null)
					tileImage[1] = Image.createImage("/res/tile_bamboo.png");
				if (tileImage[2] == null)
					tileImage[2] = Image
							.createImage("/res/tile_character.png");

				if (tileImage[3] == null)
					tileImage[3] = Image
							.createImage("/res/tile_wind_dragon.png");

				if (tileImage[4] == null)
					tileImage[4] = Image.createImage("/res/tile_circle2.png");
				if (tileImage[5] == null)
					tileImage[5] = Image.createImage("/res/tile_bamboo2.png");
				if (tileImage[6] == null)
					tileImage[6] = Image
							.createImage("/res/tile_character2.png");

				if (tileImage[7] == null)
					tileImage[7] = Image
							.createImage("/res/tile_wind_dragon2.png");

				if (tileImage[8] == null)
					tileImage[8] = Image
							.createImage("/res/tile_facedown.png");
			} catch (Exception e) {
			}

			// Portraits sit in a grid of 40 px cells, with level % 4 as the column and level / 4
			// as the row. For level 5 the sheet is drawn at 100 - 40 = 60 and 111 - 40 = 71.
			npc_headImageX = NPC_HEADCLIPX - (engine.level % 4) * 40;
			npc_headImageY = NPC_HEADCLIPY - (engine.level >> 2) * 40;
			// Each level owns two consecutive strings starting at level * 2 + 14; keyPressed shows
			// the second one after the first.
			charArray = midlet.gameEff.getString((engine.level << 1) + 14)
					.toCharArray();
			charIndex = 0;
			strIndex = 0;

			initCharIndex = charIndex;
			scroll_clipMaxY = 320 - 10;
			scroll_strY = LVINTRO_STRCLIPY;
			scroll_strInitY = scroll_strY;

			dialog_maxCharIndex = charArray.length
					- (charArray.length % midlet.dialog_chars_per_line)
					+ 1;
			// Only (320 - 180) / 20 = 7 lines fit below the picture.
			run_maxCharIndex = midlet.dialog_chars_per_line
					* ((320 - LVINTRO_STRCLIPY) / 20);
			if (charIndex + run_maxCharIndex > charArray.length)
				run_maxCharIndex = dialog_maxCharIndex;
			if (RMS_string == null)
				RMS_string = new String[9];
			// Progress is written every time a level intro starts, and any failure to save is
			// ignored.
			try {
				RMS_string[0] = Integer.toString(engine.level);
				midlet.gameEff.saveRMS(RMS_string, 1, "level");
				RMS_string[0] = Integer.toString(engine.chips);
				midlet.gameEff.saveRMS(RMS_string, 1, "chips");
				for (int i = 0; i < engine.player_item.length; i++) {
					RMS_string[i] = Integer.toString(engine.player_item[i]);
				}
				midlet.gameEff.saveRMS(RMS_string, engine.player_item.length,
						"item");
			} catch (Exception e) {
			}

			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			break;

		case GAMING:
			if (chipsImageX == null)
				chipsImageX = new int[10];
			try {
				// Only one screen's image set is held at a time: entering table mode drops the
				// shop images and entering shop mode drops the table images. The garbage collector
				// is then requested.
				switch (game_mode) {
				case 0:
					bg_shopImage = null;
					lang_itemImage = null;
					item_indexImage = null;
					ui_buyImage = null;
					if (bgImage == null)
						bgImage = Image.createImage("/res/bg_game.png");
					if (uiImage == null)
						uiImage = Image.createImage("/res/ui_game.png");
					if (ui_itemImage == null)
						ui_itemImage = Image.createImage("/res/ui_item.png");
					if (tile_drawImage == null)
						tile_drawImage = Image.createImage("/res/tile_draw.png");
					if (tile_choiceImage == null)
						tile_choiceImage = Image
								.createImage("/res/tile_choice.png");
					if (tingImage == null)
						tingImage = Image.createImage("/res/ting.png");
					break;

				case 1:
					bgImage = null;
					uiImage = null;
					ui_itemImage = null;
					tile_drawImage = null;
					tile_choiceImage = null;
					tingImage = null;
					if (bg_shopImage == null)
						bg_shopImage = Image.createImage("/res/bg_shop.png");
					if (lang_itemImage == null)
						lang_itemImage = Image.createImage("/res/lang_item.png");
					if (item_indexImage == null)
						item_indexImage = Image
								.createImage("/res/item_index.png");
					if (ui_buyImage == null)
						ui_buyImage = Image.createImage("/res/ui_buy.png");
					if (numImageX == null)
						numImageX = new int[5];
					break;

				default:
					break;
				}

				if (lang_numberImage == null)
					lang_numberImage = Image.createImage("/res/lang_number.png");
			} catch (Exception e) {
			}
			System.gc();
			midlet.gameEff.setInfinitySound(1);
			midlet.gameEff.playSound(1);

			aniStep = 0;

			switch (game_mode) {
			case 0:
				tile_drawY = TILE_DRAWY;
				menuIndex = 0;
				// tilePos stores an x,y pair per slot at index 2 * slot, and the cursor starts on
				// the first tile in the fourth tile2Paint_pfd row. The -9 + 83 places it just
				// above the tile, which is drawn 89 px lower.
				tile_choiceImageX = engine.tilePos[engine.tile2Paint_pfd[3][menuIndex] << 1];
				tile_choiceImageY = engine.tilePos[(engine.tile2Paint_pfd[3][menuIndex] << 1) + 1]
						- 9 + 83;

				// Counts the digits of the chip total. For 305, multiple grows to 1000 and the
				// count reaches 3, and the loop below divides by 100, 10 and 1 to get 3, 0 and 5,
				// most significant first.
				int multiple = 10;
				max_chips_digit = 1;
				while (engine.chips / multiple > 0) {
					multiple *= 10;
					max_chips_digit++;
				}

				int multiple2, digit = 0;
				for (int i = 0; i < max_chips_digit; i++) {
					multiple2 = multiple / 10;

					for (int j = 0; j < i; j++)
						multiple2 /= 10;

					// The number strip holds the glyphs in the order 1 (5 px wide), 2 to 9, then
					// 0, each after the first 7 px wide. So digit 1 draws at the clip's own x, a
					// digit d of 2 or more shifts left by 5 + (d - 2) * 7, and 0 shifts left by
					// 61.
					digit = engine.chips / multiple2 % 10;
					switch (digit) {
					case 0: {
						chipsImageX[i] = 54 + (i - 8) * 7 - 5;
						break;
					}
					case 1: {
						chipsImageX[i] = 54 + 7 * i;
						break;
					}
					default: {
						chipsImageX[i] = 54 + (i - (digit - 2)) * 7 - 5;
						break;
					}
					}
				}
				break;

			case 1:
				shop_mode = 0;
				lang_itemImageY = LANG_ITEMY;
				menuIndex = 0;
				init_menuIndex = 0;
				ui_menu_indexX = 150 - 59;
				ui_menu_indexY = menuIndex * (ITEM_H - 1) + lang_itemImageY + 1;

				// Shop panel text: (168 - 20) / 20 = 7 characters by (125 - 20) / 20 = 5 lines
				// gives a 140 by 100 clip, which is centered with offsets (168 - 140) >> 1 = 14
				// and (125 - 100) >> 1 = 12.
				shop_chars_per_line = (byte) ((168 - 20) / 20);
				shop_lines_per_page = (125 - 20) / 20;
				shop_strClipW = shop_chars_per_line * 20;
				shop_strClipH = shop_lines_per_page * 20;
				shop_strYOff = 125 - shop_strClipH >> 1;
				shop_strXOff = 168 - shop_strClipW >> 1;
				break;

			default:
				break;
			}
			break;

		case ACT_NOTICE:
			if (buf == null)
				buf = new StringBuffer();
			aniStep = 0;
			noticeIndex = 0;
			numberInput = 0;

			// The points-input notice starts its five digit cells showing 0, using the same strip
			// shift that keyPressed applies to digit 0.
			if (engine.notice[noticeIndex] == 1) {
				if (numImageX == null)
					numImageX = new int[5];
				for (int i = 0; i < 5; i++)
					numImageX[i] = 95 + 11 * i - 5 - 56;
			}
			// Sets up the text for the first queued notice, or leaves the state at once if the
			// queue is empty.
			getNoticeStr();
			break;

		case MENU:
			midlet.gameEff.setInfinitySound(1);
			midlet.gameEff.playSound(1);
			try {
				switch (menuId) {
				case 1:
					if (ui_callImage == null)
						ui_callImage = Image.createImage("/res/ui_call.png");
					if (ui_call_indexImage == null)
						ui_call_indexImage = Image
								.createImage("/res/ui_call_index.png");
					break;

				case 2:
					if (ui_systemImage == null)
						ui_systemImage = Image.createImage("/res/ui_system.png");
					if (ui_system_indexImage == null)
						ui_system_indexImage = Image
								.createImage("/res/ui_system_index.png");
					break;

				case 3:
					if (bt_item_menuImage == null)
						bt_item_menuImage = Image
								.createImage("/res/bt_item_menu.png");
					if (ui_item_menuImage == null)
						ui_item_menuImage = Image
								.createImage("/res/ui_item_menu.png");
					if (numImageX == null)
						numImageX = new int[5];
					if (game_mode == 0) {
						if (lang_itemImage == null)
							lang_itemImage = Image
									.createImage("/res/lang_item.png");
						if (item_indexImage == null)
							item_indexImage = Image
									.createImage("/res/item_index.png");
					}
					break;
				}
				// The table background is reloaded here because the HELP and OPTION transitions
				// clear it.
				if (bgImage == null)
					bgImage = Image.createImage("/res/bg_game.png");
			} catch (Exception e) {
			}
			menuIndex = 0;
			switch (menuId) {
			case 1:
				ui_menu_indexX = 240 - 19 + 2;
				ui_menu_indexY = menuIndex * 15 + 320 - 100 + 2;
				break;

			case 2:
				ui_menu_indexX = 2;
				ui_menu_indexY = menuIndex * 15 + 320 - 85 + 2;
				break;

			case 3:
				menuIndex2 = 0;
				init_menuIndex2 = 0;
				// The label strip starts at y 109, with 18 px rows; scrolling down by one item
				// raises it by 18.
				lang_list_itemImageY = 109 - ITEM_H * init_menuIndex2;
				ui_menu_indexY2 = ITEM_LISTY + 9;
				item_listClipH = 90;
				break;
			}
			break;
		}
	}

	/**
	 * Each key is read according to the current state. Many branches end in updateModel, which
	 * changes the state and runs the new state's setup before returning.
	 */
	public void keyPressed(final int keyCode) {
		switch (gameStatus) {
		case HELP:
			switch (keyCode) {
			case LSK:
				updateModel();
				break;

			case UP:
				// Scrolls by one line and stops within 0 to dialog_maxCharIndex, since both values
				// are whole multiples of the line length.
				if (initCharIndex > 0)
					initCharIndex -= midlet.dialog_chars_per_line;
				break;

			case DOWN:
				if (initCharIndex < dialog_maxCharIndex)
					initCharIndex += midlet.dialog_chars_per_line;
				break;
			}
			break;

		case OPTION:
			switch (keyCode) {
			case LSK:
				updateModel();
				break;

			case LEFT:
			case RIGHT:
				// Each press swaps both strip offsets and flips the sound flag, then starts or
				// stops the looping sound to match.
				optionONImageX = optionONImageX == 77 ? 77 - 21 : 77;
				optionOFFImageX = optionOFFImageX == 136 ? 136 - 21 : 136;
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

		case INTRO:
			if (keyCode == FIRE || keyCode == NUM_5 || keyCode == LSK)
				updateModel();
			break;

		case COMPLETE:
			// Any key pages forward while text remains. The first time the end is reached, string
			// 122 is loaded as a second page; the second time, the state ends.
			if (charIndex + run_maxCharIndex < dialog_maxCharIndex) {
				initCharIndex += run_maxCharIndex;
				charIndex += initCharIndex;
			} else {
				if (strIndex > 0) {
					updateModel();
				} else {
					strIndex++;
					charArray = midlet.gameEff.getString(122).toCharArray();
					charIndex = 0;

					initCharIndex = charIndex;
					scroll_strY = 14;
					scroll_strInitY = scroll_strY;

					dialog_maxCharIndex = charArray.length
							- (charArray.length % midlet.dialog_chars_per_line)
							+ 1;
					run_maxCharIndex = midlet.dialog_chars_per_line
							* midlet.dialog_lines_per_page;
					if (charIndex + run_maxCharIndex > charArray.length)
						run_maxCharIndex = dialog_maxCharIndex;

					// Returns without going through updateModel, so the completion state stays
					// active with the new page.
					return;
				}
			}
			break;

		case LEVEL_INTRO:
			if (charIndex + run_maxCharIndex < dialog_maxCharIndex) {
				initCharIndex += run_maxCharIndex;
				charIndex += initCharIndex;
			} else {
				if (strIndex > 0) {
					// Clearing levelPassed before leaving stops the next GAMING tick in run() from
					// ending the level again at once.
					engine.levelPassed = 0;
					updateModel();
				} else {
					strIndex++;
					charArray = midlet.gameEff.getString(
							(engine.level << 1) + 14 + 1).toCharArray();
					charIndex = 0;
					initCharIndex = charIndex;
					scroll_clipMaxY = 320 - 10;
					scroll_strY = LVINTRO_STRCLIPY;
					scroll_strInitY = scroll_strY;

					dialog_maxCharIndex = charArray.length
							- (charArray.length % midlet.dialog_chars_per_line)
							+ 1;
					run_maxCharIndex = midlet.dialog_chars_per_line
							* ((320 - LVINTRO_STRCLIPY) / 20);
					if (charIndex + run_maxCharIndex > charArray.length)
						run_maxCharIndex = dialog_maxCharIndex;
				}
			}
			break;

		case GAMING:
			switch (game_mode) {
			case 0:
				// LSK opens the system menu even while it is not the player's turn.
				if (keyCode == LSK) {
					menuId = 2;

					menuIndex = 0;
					updateModel();
				}
				if (engine.turn == 0) {
					int value;
					switch (keyCode) {
					case UP:
					case NUM_2:
						// Action 6 lets the player pick a tile. UP moves the cursor from the first
						// row of seven to the matching spot in the second, and only when that spot
						// holds a tile.
						if (engine.actToDo == 6) {
							if (menuIndex <= 6
									&& menuIndex + 7 <= engine.tile_num_pfd - 1)
								menuIndex += 7;
						}
						break;
					case DOWN:
					case NUM_8:
						if (engine.actToDo == 6)
							if (menuIndex > 6 && menuIndex - 7 >= 0)
								menuIndex -= 7;
						break;

					case LEFT:
					case NUM_4:
						if (engine.actToDo == 6) {
							// After the hand shrinks the cursor can sit past the last tile, so
							// LEFT lands on the second to last tile. From 0 it wraps to the end;
							// with 14 tiles, 0 goes to 13.
							if (menuIndex > engine.tile_num_pfd - 1)
								menuIndex = engine.tile_num_pfd - 2;
							else
								menuIndex = menuIndex > 0 ? menuIndex - 1
										: engine.tile_num_pfd - 1;
						}
						break;
					case RIGHT:
					case NUM_6:
						if (engine.actToDo == 6)
							menuIndex = menuIndex < engine.tile_num_pfd - 1 ? menuIndex + 1
									: 0;
						break;
					case FIRE:
					case NUM_5:
						// Clamps the selection to the last tile before sending the pending action,
						// and after a pick the cursor moves to the last slot.
						value = menuIndex > engine.tile_num_pfd - 1 ? engine.tile_num_pfd - 1
								: menuIndex;
						engine.playerAction(engine.actToDo, (short) value);
						if (engine.actToDo == 6)
							menuIndex = engine.tile_num_pfd - 1;
						break;

					case RSK:
						menuId = 1;
						menuIndex = 0;
						updateModel();
						break;

					case NUM_0:
						menuId = 3;
						menuIndex = 0;
						updateModel();
						break;
					}
					// The cursor position is recomputed after every key, so it follows changes the
					// engine made during playerAction.
					if (engine.actToDo == 6) {
						tile_choiceImageX = engine.tilePos[engine.tile2Paint_pfd[3][menuIndex] << 1];
						tile_choiceImageY = engine.tilePos[(engine.tile2Paint_pfd[3][menuIndex] << 1) + 1]
								- 9 + 83;
					}
				}
				break;

			case 1:
				switch (shop_mode) {
				case 0:
					switch (keyCode) {
					case UP:
					case NUM_2:
						if (menuIndex > 0)
							menuIndex--;
						break;

					case DOWN:
					case NUM_8:
						// The shop list has nine entries, 0 to 8.
						if (menuIndex < 8)
							menuIndex++;
						break;

					case RSK:
						menuId = 3;
						menuIndex = 0;
						updateModel();
						break;

					// Leaves the shop for the table. When playID is above 9 a new play starts;
					// otherwise notices 20 and 4 are queued. initStatus is called directly to
					// reload the table images, and the next run() tick sees the queued notices and
					// moves to ACT_NOTICE.
					case LSK:
						game_mode = engine.game_mode = 0;
						if (engine.playID > 9) {
							engine.initPlay();
						} else {
							engine.notice[engine.num_notice] = 20;
							engine.num_notice = 1;
							engine.notice[engine.num_notice] = 4;
							engine.num_notice++;
						}
						initStatus();
						break;
					}
					if (keyCode == FIRE || keyCode == NUM_5) {
						// Moves the label strip so that the chosen item's 18 px row lands at y 77;
						// item 2 draws the strip at 77 - 36 = 41.
						lang_buy_itemImageY = 77 - (menuIndex + init_menuIndex)
								* ITEM_H;
						charArray = midlet.gameEff.getString(
								98 + menuIndex + init_menuIndex)
								.toCharArray();

						strX = 37 + shop_strXOff;
						// Scrolling is allowed only when the description fills a page. The limit
						// is then the start of the last full page, and otherwise it is 0.
						if (charArray.length >= shop_chars_per_line
								* shop_lines_per_page)
							dialog_maxCharIndex = charArray.length
									- charArray.length % shop_chars_per_line
									- shop_chars_per_line
									* (shop_lines_per_page - 1);
						else
							dialog_maxCharIndex = 0;
						charIndex = 0;
						initCharIndex = charIndex;

						// Splits the price into digits with the same strip-offset scheme as the
						// chips, based at x 164.
						int multiple2 = 10;
						max_price_digit = 1;
						while (engine.item_price[menuIndex + init_menuIndex]
								/ multiple2 > 0) {
							multiple2 *= 10;
							max_price_digit++;
						}

						int multiple3, digit = 0;
						for (int i = 0; i < max_price_digit; i++) {
							multiple3 = multiple2 / 10;

							for (int j = 0; j < i; j++)
								multiple3 /= 10;

							digit = engine.item_price[menuIndex + init_menuIndex]
									/ multiple3 % 10;
							switch (digit) {
							case 0: {
								numImageX[i] = 164 + (i - 8) * 7 - 5;
								break;
							}
							case 1: {
								numImageX[i] = 164 + 7 * i;
								break;
							}
							default: {
								numImageX[i] = 164 + (i - (digit - 2)) * 7 - 5;
								break;
							}
							}
						}
						shop_mode = 1;
					}

					// Places the cursor on the selected 18 px row below the list top.
					ui_menu_indexY = menuIndex * ITEM_H + lang_itemImageY;
					if (ui_menu_indexY < lang_itemImageY + 1) {
						ui_menu_indexY = lang_itemImageY + 1;
					} else if (ui_menu_indexY > 266) {
						ui_menu_indexY = 166;
					}
					break;

				case 1:
					switch (keyCode) {
					case LSK:
						// A positive result from itemHandler means the purchase went through, so
						// the chip digits are rebuilt for the new balance; either way the panel
						// closes.
						if (engine.itemHandler(1, menuIndex + init_menuIndex) > 0) {
							int multiple = 10;
							max_chips_digit = 1;
							while (engine.chips / multiple > 0) {
								multiple *= 10;
								max_chips_digit++;
							}

							int multiple2, digit = 0;
							for (int i = 0; i < max_chips_digit; i++) {
								multiple2 = multiple / 10;

								for (int j = 0; j < i; j++)
									multiple2 /= 10;

								digit = engine.chips / multiple2 % 10;
								switch (digit) {
								case 0: {
									chipsImageX[i] = 54 + (i - 8) * 7 - 5;
									break;
								}
								case 1: {
									chipsImageX[i] = 54 + 7 * i;
									break;
								}
								default: {
									chipsImageX[i] = 54 + (i - (digit - 2))
											* 7 - 5;
									break;
								}
								}
							}
						}
						shop_mode = 0;
						break;

					case RSK:
						shop_mode = 0;
						break;

					case DOWN:
						// Scrolls the description one shop line at a time, within 0 to its limit.
						if (initCharIndex < dialog_maxCharIndex)
							initCharIndex += shop_chars_per_line;
						break;

					case UP:
						if (initCharIndex > 0)
							initCharIndex -= shop_chars_per_line;
						break;
					}
					break;
				}
				break;
			}
			break;

		case ACT_NOTICE:
			switch (engine.notice[noticeIndex]) {
			case 2:
				switch (keyCode) {
				case LSK:
					noticeIndex++;
					getNoticeStr();
					break;

				case RSK:
					quit();
					MainMIDlet.quitApp();
					return;
				}
				break;

			case 1:
				switch (keyCode) {
				case LSK:
					// Zero is rejected, so a points value must be entered before moving on.
					if (numberInput > 0) {
						engine.chipsPerPoint = numberInput;
						noticeIndex++;
						getNoticeStr();
					}
					break;

				case RSK:
					numberInput = 0;
					break;

				case NUM_1:
					// Appends a digit only while the value is under 10000, so 1234 followed by 5
					// becomes 12345 and further digits are ignored.
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 1;
					break;

				case NUM_2:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 2;
					break;

				case NUM_3:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 3;
					break;

				case NUM_4:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 4;
					break;

				case NUM_5:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 5;
					break;

				case NUM_6:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 6;
					break;

				case NUM_7:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 7;
					break;

				case NUM_8:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 8;
					break;

				case NUM_9:
					if (numberInput < 10000)
						numberInput = 10 * numberInput + 9;
					break;

				case NUM_0:
					// 0 is accepted only after a nonzero digit, so the value never gains leading
					// zeros.
					if (numberInput > 0 && numberInput < 10000)
						numberInput *= 10;
					break;
				}

				// Redraws all five cells with leading zeros, dividing 12 by 10000, 1000, 100, 10
				// and 1 to get 0, 0, 0, 1, 2. It uses the same strip shifts as the chips, on an 11
				// px pitch from x 95.
				int multiple, digit = 0;
				for (int i = 0; i < 5; i++) {
					multiple = 10000;

					for (int j = 0; j < i; j++)
						multiple /= 10;

					digit = numberInput / multiple % 10;
					switch (digit) {
					case 0: {
						numImageX[i] = 95 + 11 * i - 5 - 56;
						break;
					}
					case 1: {
						numImageX[i] = 95 + 11 * i;
						break;
					}
					default: {
						numImageX[i] = 95 + 11 * i - 5 - (digit - 2) * 7;
						break;
					}
					}
				}
				break;

			case 4:
				switch (keyCode) {
				case RSK:
					// RSK starts the next play and marks that no menu is chosen, so updateModel
					// later returns straight to GAMING.
					menuIndex = -1;
					engine.initPlay();

					noticeIndex++;
					getNoticeStr();
					break;

				case LSK:
					// LSK sets menuIndex to 0, so once the notices end updateModel opens the item
					// menu (menuId 3) instead of the game.
					menuId = 3;
					menuIndex = 0;

					noticeIndex++;
					getNoticeStr();
					break;
				}
				break;

			case 3:
				switch (keyCode) {
				case RSK:
					quit();
					MainMIDlet.quitApp();
					return;

				case LSK:
					// LSK lowers the level and sets playID to 10 before starting a new play, then
					// calls updateModel.
					engine.level--;
					engine.playID = 10;
					engine.initPlay();

					updateModel();
					break;
				}
				break;
			}
			break;

		case MENU:
			switch (menuId) {
			case 3:
				switch (keyCode) {
				case LSK:
					if (game_mode == 0) {
						// In table mode, LSK uses the selected item. A successful use of item 3
						// starts a 100-tick countdown, about ten seconds at 100 ms per tick, after
						// which run() calls itemHandler(3, -1).
						if (engine.itemHandler(2, menuIndex2 + init_menuIndex2) > 0) {
							if (menuIndex2 + init_menuIndex2 == 3)
								transparent_step = 100;
						}
						menuIndex = -1;
						updateModel();
					}
					return;

				case RSK:
					menuIndex = -1;
					updateModel();
					return;

				case UP:
				case NUM_2:
					// The list shows five rows (menuIndex2 0 to 4) over a window that begins at
					// init_menuIndex2. Pressing UP on the top row scrolls the window instead of
					// moving the cursor.
					if (menuIndex2 == 0 && menuIndex2 + init_menuIndex2 > 0) {
						init_menuIndex2--;
					}
					if (menuIndex2 > 0) {
						menuIndex2--;
					}
					break;

				case DOWN:
				case NUM_8:
					// Scrolls only when the cursor is already on row 4 before the press and the
					// absolute index is still under 8.
					if (menuIndex2 + init_menuIndex2 < 8 && menuIndex2 == 4) {
						init_menuIndex2++;
					}
					if (menuIndex2 < 4) {
						menuIndex2++;
					}
					break;
				}

				// The cursor's row y and the label strip offset are both recomputed from the row
				// and window after each key.
				ui_menu_indexY2 = menuIndex2 * 18 + ITEM_LISTY + 8;
				lang_list_itemImageY = 109 - ITEM_H * init_menuIndex2;
				if (ui_menu_indexY2 < ITEM_LISTY + 8) {
					ui_menu_indexY2 = ITEM_LISTY + 8;
				} else if (ui_menu_indexY2 > ITEM_LISTY + item_listClipH) {
					ui_menu_indexY2 = 182;
				}
				break;

			case 1: {
				switch (keyCode) {
				case RSK:
					menuIndex = -1;
					updateModel();
					break;

				case FIRE:
					// The highlighted option becomes the engine action, and the menu closes only
					// if the action queued notices.
					engine.playerAction((byte) menuIndex, (short) 0);
					if (engine.num_notice > 0)
						updateModel();
					break;

				case DOWN:
					// Five options that wrap around between 0 and 4.
					menuIndex = menuIndex < 4 ? menuIndex + 1 : 0;
					break;

				case UP:
					menuIndex = menuIndex > 0 ? menuIndex - 1 : 4;
					break;
				}

				ui_menu_indexY = menuIndex * 15 + 320 - 100 + 2;
				break;
			}

			case 2: {
				switch (keyCode) {
				case LSK:
					menuIndex = -1;
					updateModel();
					break;

				case FIRE:
					// FIRE hands the choice to updateModel: option 0 returns to the game, 1 opens
					// help, 2 opens options, and 3 quits.
					updateModel();
					break;

				case DOWN:
					menuIndex = menuIndex < 3 ? menuIndex + 1 : 0;
					break;

				case UP:
					menuIndex = menuIndex > 0 ? menuIndex - 1 : 3;
					break;
				}

				ui_menu_indexY = menuIndex * 15 + 320 - 85 + 2;
				break;
			}
			}
			break;
		}
	}

	/**
	 * Draws in layers. A table or shop background is drawn for GAMING and the states above it, so
	 * notices and menus appear over the game; then the chip count, the dialog frame for the states
	 * up to COMPLETE, and finally the state's own content.
	 */
	protected void paint(Graphics g) {
		g.setColor(0x000000);
		// The drawing assumes a fixed 240 by 320 screen.
		g.fillRect(0, 0, 240, 320);

		if (gameStatus >= GAMING)
			switch (game_mode) {
			case 0:
				g.drawImage(bgImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(uiImage, 0, 320 - 21,
						Graphics.LEFT | Graphics.TOP);
				g.drawImage(ui_itemImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				int paintId = 0;

				// Each tile2Paint row set holds the sheet id, the draw x, the draw y and the
				// tilePos slot. The slot gives the 23 by 31 clip, and the sheet is positioned so
				// the right tile face falls inside it. The pfd and pfu groups are drawn 89 px
				// lower.
				for (int i = 0; i < engine.tile_num_pfd; i++) {
					paintId = engine.tile2Paint_pfd[0][i];

					g.setClip(engine.tilePos[engine.tile2Paint_pfd[3][i] << 1],
							engine.tilePos[(engine.tile2Paint_pfd[3][i] << 1) + 1]
									+ 89, 23, 31);

					g.drawImage(tileImage[paintId], engine.tile2Paint_pfd[1][i],
							engine.tile2Paint_pfd[2][i] + 89,
							Graphics.LEFT | Graphics.TOP);
				}
				for (int i = 0; i < engine.tile_num_pfu; i++) {
					paintId = engine.tile2Paint_pfu[0][i];
					// A paint id of -1 marks an empty slot, which is skipped.
					if (paintId == -1)
						continue;

					g.setClip(engine.tilePos[engine.tile2Paint_pfu[3][i] << 1],
							engine.tilePos[(engine.tile2Paint_pfu[3][i] << 1) + 1]
									+ 89, 23, 31);

					g.drawImage(tileImage[paintId], engine.tile2Paint_pfu[1][i],
							engine.tile2Paint_pfu[2][i] + 89,
							Graphics.LEFT | Graphics.TOP);
				}
				for (int i = 0; i < engine.tile_num_nfd; i++) {
					paintId = engine.tile2Paint_nfd[0][i];

					g.setClip(engine.tilePos[engine.tile2Paint_nfd[3][i] << 1],
							engine.tilePos[(engine.tile2Paint_nfd[3][i] << 1) + 1],
							23, 31);

					g.drawImage(tileImage[paintId], engine.tile2Paint_nfd[1][i],
							engine.tile2Paint_nfd[2][i], Graphics.LEFT
									| Graphics.TOP);
				}
				for (int i = 0; i < engine.tile_num_nfu; i++) {
					paintId = engine.tile2Paint_nfu[0][i];
					if (paintId == -1)
						continue;

					g.setClip(engine.tilePos[engine.tile2Paint_nfu[3][i] << 1],
							engine.tilePos[(engine.tile2Paint_nfu[3][i] << 1) + 1],
							23, 31);

					g.drawImage(tileImage[paintId], engine.tile2Paint_nfu[1][i],
							engine.tile2Paint_nfu[2][i], Graphics.LEFT
									| Graphics.TOP);
				}
				for (int i = 0; i < engine.num_discard; i++) {
					paintId = engine.tile2Paint_discard[0][i];

					g.setClip(
							engine.tilePos[engine.tile2Paint_discard[3][i] << 1],
							engine.tilePos[(engine.tile2Paint_discard[3][i] << 1) + 1],
							23, 31);

					g.drawImage(tileImage[paintId],
							engine.tile2Paint_discard[1][i],
							engine.tile2Paint_discard[2][i], Graphics.LEFT
									| Graphics.TOP);
				}
				break;

			case 1:
				g.drawImage(bg_shopImage, 0, 0, Graphics.LEFT | Graphics.TOP);

				g.drawImage(item_indexImage, ui_menu_indexX, ui_menu_indexY,
						Graphics.LEFT | Graphics.TOP);
				break;
			}

		if (gameStatus >= GAMING) {
			// Each digit draws the number strip through a 7 px clip at 54 + 7 * i. The clip
			// narrows to 5 px when the offset shows that the digit is 1.
			for (int i = 0; i < max_chips_digit; i++) {
				if (chipsImageX[i] == 54 + 7 * i)
					// the digit 1 is narrower
					g.setClip(54 + 7 * i, 320 - 15, 5, 10);

				else
					g.setClip(54 + 7 * i, 320 - 15, 7, 10);

				g.drawImage(lang_numberImage, chipsImageX[i], 320 - 15,
						Graphics.LEFT | Graphics.TOP);
			}
			// The clip is reset so the overlays that follow are not cut off.
			g.setClip(0, 0, 240, 320);
		}

		if (gameStatus <= COMPLETE) {
			g.drawImage(midlet.dialog_bgImage, 0, 0, Graphics.LEFT
					| Graphics.TOP);
			// Draws the button and title strips through 21 px bands, and their y offsets set in
			// initStatus choose which row of each strip is shown.
			g.setClip(0, 320 - 21, 31, 21);
			g.drawImage(midlet.dialog_btImage, 0, dialog_btImageY,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(97, 320 - 21, 51, 21);
			g.drawImage(midlet.dialog_ttImage, 97, dialog_ttImageY,
					Graphics.LEFT | Graphics.TOP);
		}

		int buf_used = 0;
		switch (gameStatus) {
		case HELP:
			g.setColor(0xFFFFFF);
			/* draw text area here */
			g.setClip(0, 0, 240, 320);
			// Draws lines down to the bottom of the text area, stopping early once charIndex
			// passes the end, where buf_used becomes negative.
			while (scroll_strY < 14 + midlet.dialog_clipH) {
				buf_used = charIndex + midlet.dialog_chars_per_line > charArray.length ? charArray.length - charIndex
						: midlet.dialog_chars_per_line;
				if (buf_used < 0)
					break;
				else
					g.drawChars(charArray, charIndex, buf_used, 19,
							scroll_strY, Graphics.LEFT | Graphics.TOP);

				scroll_strY += 20;
				charIndex += midlet.dialog_chars_per_line;
			}

			// paint advanced the scroll fields as it drew, so they are restored to let the next
			// repaint start from the same top line.
			scroll_strY = 14;
			charIndex = initCharIndex;
			break;

		case OPTION:
			g.setClip(77, 142, 21, 21);
			g.drawImage(midlet.optionImage, optionONImageX, 142,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(136, 142, 21, 21);
			g.drawImage(midlet.optionImage, optionOFFImageX, optionOFFImageY,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, 240, 320);
			g.setColor(224, 224, 0);
			g.drawString(midlet.gameEff.getString(0), midlet.opt_strX, 104,
					Graphics.LEFT | Graphics.TOP);
			break;

		case INTRO:

			g.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
			g.setColor(0xFFFFFF);
			/* draw text area here */
			while (scroll_strY <= scroll_clipMaxY
					&& charIndex <= dialog_maxCharIndex) {
				buf_used = charIndex + midlet.dialog_chars_per_line > charArray.length ? charArray.length - charIndex
						: midlet.dialog_chars_per_line;

				g.drawChars(charArray, charIndex, buf_used, 19,
						scroll_strY, Graphics.LEFT | Graphics.TOP);

				scroll_strY += 20;
				charIndex += midlet.dialog_chars_per_line;
			}

			scroll_strY = scroll_strInitY;
			charIndex = initCharIndex;
			break;

		case COMPLETE:
			g.setClip(19, 14, midlet.dialog_clipW, midlet.dialog_clipH);
			g.setColor(0xFFFFFF);
			while (scroll_strY <= scroll_clipMaxY
					&& charIndex <= dialog_maxCharIndex) {
				buf_used = charIndex + midlet.dialog_chars_per_line > charArray.length ? charArray.length - charIndex
						: midlet.dialog_chars_per_line;

				g.drawChars(charArray, charIndex, buf_used, 19,
						scroll_strY, Graphics.LEFT | Graphics.TOP);

				scroll_strY += 20;
				charIndex += midlet.dialog_chars_per_line;
			}

			scroll_strY = scroll_strInitY;
			charIndex = initCharIndex;
			break;

		case LEVEL_INTRO:
			g.drawImage(level_introImage, 0, 0,
					Graphics.LEFT | Graphics.TOP);

			g.setClip(19, LVINTRO_STRCLIPY,
					midlet.dialog_clipW, 320 - LVINTRO_STRCLIPY);
			// The level intro text is drawn in black over the level picture, starting at y 180.
			g.setColor(0x000000);
			/* draw text area here */
			while (scroll_strY <= scroll_clipMaxY
					&& charIndex <= dialog_maxCharIndex) {
				buf_used = charIndex + midlet.dialog_chars_per_line > charArray.length ? charArray.length - charIndex
						: midlet.dialog_chars_per_line;

				g.drawChars(charArray, charIndex, buf_used, 19,
						scroll_strY, Graphics.LEFT | Graphics.TOP);

				scroll_strY += 20;
				charIndex += midlet.dialog_chars_per_line;
			}

			scroll_strY = scroll_strInitY;
			charIndex = initCharIndex;
			break;

		case GAMING:
			switch (game_mode) {
			case 0:
				// A marker is drawn near each side of the table when the engine's matching ting
				// value is positive.
				if (engine.ting1 > 0)
					g.drawImage(tingImage, TINGX, TINGY, Graphics.LEFT
							| Graphics.TOP);
				if (engine.ting2 > 0)
					g.drawImage(tingImage, TINGX2, TINGY2, Graphics.LEFT
							| Graphics.TOP);

				// On the player's turn, action 5 shows the bobbing draw prompt and action 6 shows
				// the tile cursor.
				if (engine.turn == 0)
					switch (engine.actToDo) {
					case 5:
						g.drawImage(tile_drawImage, TILE_DRAWX, tile_drawY,
								Graphics.LEFT | Graphics.TOP);
						break;

					case 6:
						g.drawImage(tile_choiceImage, tile_choiceImageX,
								tile_choiceImageY, Graphics.LEFT | Graphics.TOP);
						break;
					default:
						break;
					}
				break;

			case 1:
				int i = 0;
				switch (shop_mode) {
				case 0:
					break;

				case 1: {
					g.setClip(0, 0, 240, 320);
					g.drawImage(ui_buyImage, UI_BUYX, UI_BUYY,
							Graphics.LEFT | Graphics.TOP);
					// Only the chosen item's row of the label strip is shown, at x 37 and y 77.
					g.setClip(37, 77, LANG_ITEMCLIPW, ITEM_H);
					g.drawImage(lang_itemImage, 37,
							lang_buy_itemImageY, Graphics.LEFT | Graphics.TOP);

					g.setClip(37 + shop_strXOff, 95 + shop_strYOff,
							shop_strClipW, shop_strClipH);

					g.setColor(0x000000);

					// Draws the description page from initCharIndex in 20 px rows inside the shop
					// text clip, then restores the scroll fields for the next paint.
					while (scroll_strY < 95 + shop_strYOff + shop_strClipH) {

						buf_used = charIndex + shop_chars_per_line > charArray.length ? charArray.length - charIndex
								: shop_chars_per_line;
						if (buf_used < 0)
							break;

						g.drawChars(charArray, charIndex, buf_used, strX,
								scroll_strY, Graphics.LEFT | Graphics.TOP);

						scroll_strY += 20;
						charIndex += shop_chars_per_line;
					}
					scroll_strY = 95 + shop_strYOff;
					charIndex = initCharIndex;
					// draw price of items
					for (i = 0; i < max_price_digit; i++) {
						if (numImageX[i] == 164 + 7 * i)
							g.setClip(164 + 7 * i, 81, 5, 10);
						else
							g.setClip(164 + 7 * i, 81, 7, 10);
						g.drawImage(lang_numberImage, numImageX[i], 81,
								Graphics.LEFT | Graphics.TOP);
					}

					g.setClip(0, 0, 240, 320);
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

		case ACT_NOTICE:
			// Codes 40 and up use the portrait box at y 150; lower codes use the first message
			// box.
			if (engine.notice[noticeIndex] >= 40) {
				g.drawImage(message2Image, MSG1X, 150,
						Graphics.LEFT | Graphics.TOP);

				g.setClip(NPC_HEADCLIPX, NPC_HEADCLIPY, 40, 40);
				g.drawImage(npcHeadImage, npc_headImageX, npc_headImageY,
						Graphics.LEFT | Graphics.TOP);

				g.setClip(MSG1X + strXOff, 150 + strYOff,
						msg_strClipW, msg_strClipH);
				try {
					// Draws two lines of up to 8 characters. If the text ends on the first line,
					// the second count is negative and drawChars throws, and the catch then skips
					// the rest of this block.
					buf_used = charIndex + msg_chars_per_line > charArray.length ? charArray.length - charIndex
							: msg_chars_per_line;
					g.drawChars(charArray, charIndex, buf_used, strX,
							150 + strYOff, Graphics.LEFT
									| Graphics.TOP);

					buf_used = charIndex + (msg_chars_per_line << 1) > charArray.length ? charArray.length - (charIndex + msg_chars_per_line)
							: msg_chars_per_line;
					g.drawChars(charArray, charIndex + msg_chars_per_line, buf_used, strX,
							150 + strYOff + 20, Graphics.LEFT
							| Graphics.TOP);
				} catch (Exception e) {
				}
			} else {
				g.drawImage(message1Image, MSG1X, MSG1Y, Graphics.LEFT
						| Graphics.TOP);
				switch (engine.notice[noticeIndex]) {
				case 1:
					// The points-input notice draws both soft-key buttons, its label image and
					// five digit cells 11 px apart at y 156.
					g.setClip(30, MSG1Y + 55, 29, 17);
					g.drawImage(bt_msgImage, 30, MSG1Y + 55, Graphics.LEFT
							| Graphics.TOP);
					g.setClip(180 + 1, MSG1Y + 55, 29, 17);
					g.drawImage(bt_msgImage, 180 + 1, MSG1Y + 38, Graphics.LEFT
							| Graphics.TOP);
					g.setClip(0, 0, 240, 320);
					g.drawImage(lang_ptSetImage, 64 + 30, 141, Graphics.LEFT
							| Graphics.TOP);
					int i;
					for (i = 0; i < 5; i++) {
						if (numImageX[i] == 95 + 11 * i)
							g.setClip(95 + 11 * i, 156, 5, 10);
						else
							g.setClip(95 + 11 * i, 156, 7, 10);
						g.drawImage(lang_numberImage, numImageX[i], 156,
								Graphics.LEFT | Graphics.TOP);
					}
					break;

				// Codes 16, 17 and 12 show only a label image and draw no text.
				case 16:
					g.drawImage(lang_huImage, 30 + 78, MSG1Y + 24, Graphics.LEFT
							| Graphics.TOP);
					break;

				case 17:
					g.drawImage(lang_self_drawImage, 30 + 67,
							MSG1Y + 24, Graphics.LEFT | Graphics.TOP);
					break;

				case 12:
					g.drawImage(lang_tieImage, 30 + 65, MSG1Y + 24,
							Graphics.LEFT | Graphics.TOP);
					break;

				default:
					g.setClip(MSG1X + strXOff, MSG1Y + strYOff, msg_strClipW,
							msg_strClipH);
					g.setColor(224, 224, 0);
					try {
						buf_used = charIndex + msg_chars_per_line > charArray.length ? charArray.length - charIndex
								: msg_chars_per_line;
						// The first line is lowered by strYOffset, so centered one-line messages
						// sit in the middle of the box.
						g.drawChars(charArray, charIndex, buf_used, strX, MSG1Y + strYOff + strYOffset, Graphics.LEFT
								| Graphics.TOP);
						buf_used = charIndex + (msg_chars_per_line << 1) > charArray.length ? charArray.length - (charIndex + msg_chars_per_line)
								: msg_chars_per_line;
						g.drawChars(charArray, charIndex + msg_chars_per_line, buf_used, strX,
								MSG1Y + strYOff + 20, Graphics.LEFT
								| Graphics.TOP);
					} catch (Exception e) {
					}
					break;
				}

				// Notices 2 to 4 wait for a soft key, so both buttons are drawn for them.
				if (engine.notice[noticeIndex] >= 2
						&& engine.notice[noticeIndex] <= 4) {
					// draw the soft key buttons
					g.setClip(MSG1X, MSG1Y + 55, 29, 17);
					g.drawImage(bt_msgImage, 30, MSG1Y + 55, Graphics.LEFT
							| Graphics.TOP);
					g.setClip(180 + MSG1X - 30 + 1, MSG1Y + 55, 29, 17);
					g.drawImage(bt_msgImage, 180 + MSG1X - 30 + 1, MSG1Y + 21,
							Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0, 240, 320);
				}
			}
			break;

		case MENU:
			switch (menuId) {
			case 1:
				g.drawImage(ui_callImage, 240 - 19, 320 - 100, Graphics.LEFT
						| Graphics.TOP);
				g.drawImage(ui_call_indexImage, ui_menu_indexX, ui_menu_indexY,
						Graphics.LEFT | Graphics.TOP);
				break;

			case 2:
				g.drawImage(ui_systemImage, 0, 320 - 85,
						Graphics.LEFT | Graphics.TOP);
				g.drawImage(ui_system_indexImage, ui_menu_indexX, ui_menu_indexY,
						Graphics.LEFT | Graphics.TOP);
				break;

			case 3:
				int i = 0, j = 0, digit = 0;
				g.drawImage(ui_item_menuImage, ITEM_LISTX, ITEM_LISTY,
						Graphics.LEFT | Graphics.TOP);
				g.drawImage(item_indexImage, ITEM_LISTX + 76, ui_menu_indexY2,
						Graphics.LEFT | Graphics.TOP);
				g.setClip(ITEM_LISTX + 11, ITEM_LISTY + 7,
						LANG_ITEMCLIPW, item_listClipH);

				g.drawImage(lang_itemImage, ITEM_LISTX + 11, lang_list_itemImageY,
						Graphics.LEFT | Graphics.TOP);

				// For each of the five visible rows, counts the digits of that row's item count
				// and draws them with the number-strip shifts based at x 132. Each row is 18 px
				// lower than the one above it.
				for (byte k = 0; k < 5; k++) {
					int max_digit_tmp = 1;
					int multiple_temp = 10;
					while (engine.player_item[k + init_menuIndex2] / multiple_temp > 0) {
						multiple_temp *= 10;
						max_digit_tmp++;
					}
					for (i = 0; i < max_digit_tmp; i++) {
						int multiple2 = multiple_temp / 10;

						for (j = 0; j < i; j++) {
							multiple2 /= 10;
						}

						digit = engine.player_item[k + init_menuIndex2] / multiple2 % 10;
						switch (digit) {
						case 0: {
							numImageX[i] = ITEM_LISTX + 11 + 51 + (i - 8) * 7 - 5;
							break;
						}
						case 1: {
							numImageX[i] = ITEM_LISTX + 11 + 51 + 7 * i;
							break;
						}
						default: {
							numImageX[i] = ITEM_LISTX + 11 + 51
									+ (i - (digit - 2)) * 7 - 5;
							break;
						}
						}
					}

					for (i = 0; i < max_digit_tmp; i++) {
						if (numImageX[i] == ITEM_LISTX + 11 + 51 + 7 * i)
							g.setClip(ITEM_LISTX + 11 + 51 + 7 * i, ITEM_LISTY + 8
									+ ITEM_H * k, 5, 10);
						else
							g.setClip(ITEM_LISTX + 11 + 51 + 7 * i, ITEM_LISTY + 8
									+ ITEM_H * k, 7, 10);
						g.drawImage(lang_numberImage, numImageX[i], ITEM_LISTY + 8
										+ ITEM_H * k, Graphics.LEFT | Graphics.TOP);
					}
				}

				// Table mode shows two buttons. The shop shows only one, because LSK there does
				// not use an item.
				if (game_mode == 0) {
					g.setClip(74, 196, 33, 22);
					g.drawImage(bt_item_menuImage, 72, 196, Graphics.LEFT
							| Graphics.TOP);
					g.setClip(133, 196, 33, 22);
					g.drawImage(bt_item_menuImage, 135, 174,
							Graphics.LEFT | Graphics.TOP);
				} else {
					g.setClip(133, 196, 33, 22);
					g.drawImage(bt_item_menuImage, 135, 152,
							Graphics.LEFT | Graphics.TOP);
				}

				break;
			}
			break;
		}
	}

	/* releases the loaded resources and stops the animation thread */
	private void quit() {
		// References are dropped so the images can be collected. Clearing thread ends run() at its
		// next loop check, and clearing engine makes any later use of it fail.
		level_introImage = null;
		bgImage = null;
		uiImage = null;
		tileImage = null;
		message1Image = null;
		bt_msgImage = null;
		lang_ptSetImage = null;
		ui_itemImage = null;
		message2Image = null;
		npcHeadImage = null;
		tile_drawImage = null;
		tile_choiceImage = null;
		ui_callImage = null;
		ui_call_indexImage = null;
		tingImage = null;
		lang_huImage = null;
		lang_tieImage = null;
		lang_self_drawImage = null;
		lang_numberImage = null;
		ui_systemImage = null;
		ui_system_indexImage = null;
		bg_shopImage = null;
		lang_itemImage = null;
		item_indexImage = null;
		ui_buyImage = null;
		ui_item_menuImage = null;
		bt_item_menuImage = null;

		buf = null;
		charArray = null;
		thread = null;
		engine = null;
	}

	/**
	 * Ticks every 100 ms while this thread is current. Each tick runs the item countdown and the
	 * state's timed logic, then repaints and waits for the repaint to finish. Exceptions are
	 * swallowed so that one bad tick does not stop the loop.
	 */
	public void run() {
		Thread t = Thread.currentThread();
		while (t == thread) {
			try {
				Thread.sleep(100L);
				if (!isPaused) {
					// counts down the item effect, one step per frame
					if (transparent_step > 0)
						transparent_step--;
					else if (transparent_step == 0) {
						transparent_step = -1;
						// Runs once when the count reaches zero.
						engine.itemHandler(3, -1);
					}

					switch (gameStatus) {
					case INTRO:
						// scroll the intro text upwards one pixel per frame
						if (charIndex + run_maxCharIndex >= dialog_maxCharIndex
								&& scroll_strInitY == 14)
							break;
						// The top line rises one pixel per tick until it reaches y -5. On the next
						// tick the window moves down one line and the top resets to 14, so the
						// text climbs one 20 px line about every 2 seconds.
						if (scroll_strInitY - 1 > 14 - 20)
							scroll_strInitY--;
						else {
							initCharIndex += midlet.dialog_chars_per_line;
							scroll_strInitY = 14;
						}
						charIndex = initCharIndex;
						scroll_strY = scroll_strInitY;
						break;

					case GAMING:
						// Queued notices or a passed level hand control to updateModel. Otherwise,
						// while the draw prompt is showing, it moves by a pixel every third tick.
						if (engine.num_notice > 0) {
							updateModel();
						} else if (game_mode == 0 && engine.levelPassed > 0) {
							updateModel();
						} else if (engine.turn == 0 && engine.actToDo == 5) {
							switch (aniStep) {
							case 2: {
								aniStep = 0;
								tile_drawY = tile_drawY == TILE_DRAWY ? TILE_DRAWY - 1
										: TILE_DRAWY;
								break;
							}
							default:
								aniStep++;
								break;
							}
						}

						if (engine.turn > 0) {
							// The engine's opponent logic runs only when it is not already marked
							// as called and at least 100 ms have passed since the engine's last
							// move.
							if (engine.ai_called == 0)
								if (System.currentTimeMillis() - engine.timeOfLastMovement >= 100)
									engine.ai();
						}
						break;

					case ACT_NOTICE:
						// Notices 10 and above advance on their own every nine ticks, while lower
						// codes wait for a key. Codes 20 and above first page through their text
						// two lines at a time until charIndex reaches dialog_maxCharIndex.
						if (engine.notice[noticeIndex] >= 10) {
							switch (aniStep) {
							case 8:
								aniStep = 0;
								if (charIndex < dialog_maxCharIndex
										&& engine.notice[noticeIndex] >= 20) {
									charIndex += msg_chars_per_line << 1;
								} else {
									noticeIndex++;
									getNoticeStr();
								}
								break;

							default:
								aniStep++;
								break;
							}
						}
						break;

					default:
						break;
					}

					if (needRepainted) {
						repaint();
						serviceRepaints();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the pause, restores the sound flag from the "Config" store when it can be read, and
	 * restarts the current looping sound if sound is on.
	 */
	protected void showNotify() {
		isPaused = false;
		String temp[] = midlet.gameEff.loadRMS("Config", 3);
		if (temp != null) {
			midlet.gameEff.soundOn = temp[0].equals("1") ? true : false;

		}

		if (midlet.gameEff.soundOn) {
			midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
			midlet.gameEff.playSound(midlet.gameEff.soundIndex);
		}
	}

	/**
	 * Leaves the current state by releasing its images and choosing the next gameStatus, then asks
	 * for garbage collection and runs initStatus for the new state. The branches that quit or
	 * leave the canvas return before that setup.
	 */
	private void updateModel() {
		switch (gameStatus) {
		case 0:
			if (RMS_string == null)
				RMS_string = new String[9];
			int s = 0;
			// resume a saved game
			if (load > 0) {
				try {
					RMS_string = midlet.gameEff.loadRMS("level",
							RMS_string.length);
					if (RMS_string != null)
						s = Integer.parseInt(RMS_string[0]);
				} catch (Exception e) {
				}
			}
			if (load != 0 && s != 0) {
				// The saved level, chips and items are assigned after initGame, so they replace
				// whatever it set.
				engine.initGame();
				gameStatus = LEVEL_INTRO;
				engine.level = (byte) s;
				RMS_string = midlet.gameEff.loadRMS("chips", RMS_string.length);
				if (RMS_string != null)
					engine.chips = Integer.parseInt(RMS_string[0]);
				RMS_string = midlet.gameEff.loadRMS("item", RMS_string.length);
				for (int i = 0; i < engine.player_item.length; i++) {
					engine.player_item[i] = (byte) Integer
							.parseInt(RMS_string[i]);
				}
				break;
			}
			gameStatus = INTRO;
			break;

		case HELP:
			midlet.dialog_bgImage = null;
			midlet.dialog_btImage = null;
			midlet.dialog_ttImage = null;
			midlet.optionImage = null;
			// menuId is unchanged, so this reopens the system menu that led into help or options.
			gameStatus = MENU;
			break;

		case OPTION:
			midlet.dialog_bgImage = null;
			midlet.dialog_btImage = null;
			midlet.dialog_ttImage = null;
			midlet.optionImage = null;
			gameStatus = MENU;
			break;

		case INTRO:
			midlet.dialog_bgImage = null;
			midlet.dialog_btImage = null;
			midlet.dialog_ttImage = null;
			midlet.optionImage = null;
			buf = null;
			gameStatus = LEVEL_INTRO;
			break;

		case COMPLETE:
			midlet.dialog_bgImage = null;
			midlet.dialog_btImage = null;
			midlet.dialog_ttImage = null;
			midlet.optionImage = null;
			buf = null;
			// The canvas is finished, so its resources are released and control goes back to the
			// midlet's menu without running initStatus.
			quit();
			midlet.showMenu();
			return;

		case LEVEL_INTRO:
			level_introImage = null;
			gameStatus = GAMING;
			break;

		case GAMING:
			switch (game_mode) {
			case 0:
				tile_drawImage = null;
				tile_choiceImage = null;
				tingImage = null;
				break;
			}
			if (engine.levelPassed > 0) {
				// prepare for LEVELPASSED
				bgImage = null;
				uiImage = null;

				bg_shopImage = null;
				ui_buyImage = null;
				ui_itemImage = null;
				lang_numberImage = null;
				numImageX = null;

				// After a passed level, level 5 leads to the completion screen and any other level
				// to the next level intro.
				gameStatus = engine.level == 5 ? COMPLETE : LEVEL_INTRO;
				break;
			}

			if (engine.num_notice > 0) {
				gameStatus = ACT_NOTICE;
				break;
			}

			ui_buyImage = null;
			numImageX = null;

			// With no level end and no notices pending, leaving GAMING means a key has already set
			// menuId, so the menu opens.
			gameStatus = MENU;
			break;

		case ACT_NOTICE:
			message1Image = null;
			message2Image = null;
			lang_huImage = null;
			lang_tieImage = null;
			lang_self_drawImage = null;
			npcHeadImage = null;
			lang_ptSetImage = null;
			bt_msgImage = null;
			buf = null;
			numImageX = null;
			// The next state is chosen from the last notice shown, or from slot 0 when none was
			// shown: notice 2 restarts at the intro, and notice 4 opens the menu only if menuIndex
			// was set to 0.
			int notice = noticeIndex > 0 ? noticeIndex - 1 : 0;
			switch (engine.notice[notice]) {
			case 2:
				gameStatus = INTRO;
				break;

			case 4:
				gameStatus = menuIndex >= 0 ? MENU : GAMING;
				break;

			default:
				gameStatus = GAMING;
				break;
			}
			break;

		case MENU:
			gameStatus = GAMING;
			switch (menuId) {
			case 1:
				ui_callImage = null;
				ui_call_indexImage = null;
				break;

			case 2:
				ui_systemImage = null;
				ui_system_indexImage = null;
				// Option 0 keeps the GAMING state already set above, while options 1 and 2 drop
				// the table background before opening help or options.
				switch (menuIndex) {
				case 1:
					bgImage = null;
					gameStatus = HELP;
					break;

				case 2:
					bgImage = null;
					gameStatus = OPTION;
					break;

				case 3:
					quit();
					MainMIDlet.quitApp();
					return;
				}
				break;

			case 3:
				bt_item_menuImage = null;
				ui_item_menuImage = null;
				if (game_mode == 0) {
					lang_itemImage = null;
					item_indexImage = null;
				}

				// In table mode, a new play starts when the engine's drawIndex is 0.
				if (engine.drawIndex == 0 && game_mode == 0)
					engine.initPlay();
				break;
			}
			break;
		}

		System.gc();
		// Runs the setup for whichever state was chosen above.
		initStatus();
	}
}
