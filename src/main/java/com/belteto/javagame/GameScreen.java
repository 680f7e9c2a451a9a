/*
 * A full-screen canvas runs the front end shown before the game: a timed loading bar, a logo, a
 * six-entry main menu, a sound on/off screen and two text screens. The constructor starts a thread
 * that wakes every 100 ms, advances the two timed screens and repaints. advanceState picks the
 * next screen from the current state and menuIndex, then prepareState loads or frees images and
 * precomputes positions, so paint always finds its data ready. keyPressed, run and paint all share
 * the state byte along with menuIndex, scroll fields and the midlet's sound flag.
 */
package com.belteto.javagame;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game menu canvas
 */
public class GameScreen extends Canvas implements Runnable {
	/**
	 * Used only to centre the help headings; fixed at 176, matching the hard-coded screen
	 * rectangles in paint.
	 */
	private int width;
	public MainMIDlet midlet;
	/**
	 * timer counts 100 ms ticks in states 2 and 3 and also sets the loading-bar length.
	 */
	private byte state, timer;
	/**
	 * run loops only while this still refers to the running thread, so setting it to null ends the
	 * loop.
	 */
	private Thread thread;
	/**
	 * menuIndex is 0..5 once the menu shows and -1 before; state 6 also uses it to choose which
	 * text to build. helpPage picks one of four fixed pages for menuIndex 4.
	 */
	private int menuIndex, startOption, helpPage;
	private boolean repaintEnabled, inputLocked, paused;
	private StringBuffer helpText;
	/**
	 * Padded text for state 6, drawn in rows of midlet.dialog_chars_per_line chars.
	 */
	private char[] helpChars;
	private Image logoImage, bgImage, langImage, loadingImage,
			loadingBarImage;
	/**
	 * toggleX1/X2 shift the toggle images by 21 px to show on or off; scrollOffset is the first
	 * char drawn and scrollMax its limit; sectionAt9..11 hold where texts 9, 10 and 11 start in
	 * helpChars.
	 */
	private int cursorY, toggleX1, toggleX2, toggleY, iconY1, iconY2, textY,
			scrollStart, scrollOffset, scrollMax, sectionAt9, sectionAt10,
			sectionAt11;

	public GameScreen(MainMIDlet midlet, int option) {
		logoImage = bgImage = langImage = loadingImage = loadingBarImage = null;
		state = 0;
		timer = 0;
		setFullScreenMode(true);
		this.midlet = midlet;
		startOption = option;
		// The dialog images live on the midlet and are loaded only once; states 5 and 6 draw them.
		if (this.midlet.dialog_bgImage == null)
			midlet.loadDialogImage();
		timer = 0;
		width = 176;
		helpPage = 0;
		menuIndex = -1;
		// Moves from state 0 to 2, or to 4 when option is positive, and prepares it before the
		// thread begins painting.
		advanceState();
		repaintEnabled = true;
		inputLocked = false;
		paused = false;
		thread = new Thread(this);
		thread.start();
	}

	// states: 2 loading, 3 logo, 4 main menu, 5 sound option, 6 help text
	private void advanceState() {
		switch (state) {
		case 0:
			// A positive option skips the loading and logo screens.
			state = (byte) ((startOption > 0) ? 4 : 2);
			break;
		case 6:
			state = 4;
			break;
		case 5:
			state = 4;
			break;
		case 4:
			// Entries 0 and 1 start the game with that argument, 3 opens the sound screen, 5
			// exits, and 2 and 4 fall to default, which opens a text screen.
			switch (menuIndex) {
			case 5: {
				// exit: release resources and quit
				logoImage = null;
				bgImage = null;
				langImage = null;
				midlet.dialog_bgImage = null;
				midlet.dialog_btImage = null;
				midlet.dialog_ttImage = null;
				midlet.optionImage = null;
				helpText = null;
				helpChars = null;
				// Music is halted with the same stop and setInfinitySound(-1) pair used when sound
				// is switched off.
				midlet.gameEff.stop();
				midlet.gameEff.setInfinitySound(-1);
				MainMIDlet.quitApp();
				return;
			}
			case 3:
				state = 5;
				prepareState();
				return;
			case 1: {
				// Clearing thread ends the run loop before the midlet switches screens.
				thread = null;
				bgImage = null;
				langImage = null;
				midlet.showGame(1);
				return;
			}
			case 0: {
				thread = null;
				bgImage = null;
				langImage = null;
				midlet.showGame(0);
				return;
			}
			default:
				state = 6;
				prepareState();
				return;
			}
		case 3:
			state = 4;
			break;
		case 2:
			state = 3;
			break;
		}
		// Only the plain transitions reach here; every menu branch prepares or leaves on its own.
		prepareState();
	}

	private void prepareState() {
		switch (state) {
		case 2:
			// Load failures are swallowed, leaving the image null.
			try {
				if (loadingImage == null)
					loadingImage = Image.createImage("/res/loading.png");
				if (loadingBarImage == null)
					loadingBarImage = Image.createImage("/res/loading_bar.png");
			} catch (Exception ex) {
				;
			}
			break;
		case 3:
			// The loading images are released once the logo shows.
			loadingImage = null;
			loadingBarImage = null;
			try {
				if (logoImage == null)
					logoImage = Image.createImage("/res/logo.png");
			} catch (Exception ex) {
				;
			}
			break;
		case 4:
			// Entering the menu restarts looping track 0.
			midlet.gameEff.setInfinitySound(0);
			midlet.gameEff.playSound(0);
			logoImage = null;
			try {
				if (bgImage == null)
					bgImage = Image.createImage("/res/bg_splash.png");
				if (langImage == null)
					langImage = Image.createImage("/res/lang_menu.png");
			} catch (Exception ex) {
				;
			}
			// The first entry turns -1 into 0; coming back from a sub-screen keeps the old choice.
			// menuIndex 2 gives cursorY 167 - 26 = 141.
			menuIndex = (menuIndex < 0) ? 0 : menuIndex;
			cursorY = 167 - (menuIndex * 13);
			break;
		case 5:
			// Sound on puts the toggles at 48 and 86, off at 27 and 107, so each 21-px clip in
			// paint shows another part of optionImage.
			toggleX1 = ((midlet.gameEff.soundOn) ? 48 : 48 - 21);
			toggleX2 = ((midlet.gameEff.soundOn) ? 107 - 21 : 107);
			toggleY = 69 - 21;
			// Both button strips start at y 183, which the 21-px clips in paint frame.
			iconY1 = 213 - 9 - 21;
			iconY2 = 213 - 9 - 21;
			break;
		case 6:
			if (helpText == null)
				helpText = new StringBuffer();
			// Each entry resets scrolling to the top and reuses the buffer.
			scrollOffset = scrollStart = helpPage = 0;
			helpText.delete(0, helpText.length());
			switch (menuIndex) {
			case 2:
				// each text starts on a new row; rows are padded with full-width spaces
				int offset = 0;
				// Texts 8 to 11 are joined; the starts of 9, 10 and 11 are kept so paint can add
				// an extra line after each one's first row.
				for (byte i = 8; i <= 11; i++) {
					switch (i) {
					case 9:
						sectionAt9 = offset;
						break;
					case 10:
						sectionAt10 = offset;
						break;
					case 11:
						sectionAt11 = offset;
						break;
					}
					helpText.append(midlet.gameEff.getString(i));
					int end = offset + midlet.gameEff.getString(i).length();
					// Pads each text to a multiple of midlet.dialog_chars_per_line chars. With dialog_chars_per_line 10, a 23-char
					// text gets 7 spaces and the next text starts at 30.
					int padding = midlet.dialog_chars_per_line - (end % midlet.dialog_chars_per_line);
					if (padding == midlet.dialog_chars_per_line)
						padding = 0;
					offset = end + padding;
					for (; padding > 0; padding--)
						helpText.append('　');
				}
				helpChars = helpText.toString().toCharArray();
				iconY2 = 213 - 9 - 105;
				// Last scroll offset: the length rounded down to a whole row, minus dialog_lines_per_page-2
				// rows. With dialog_chars_per_line 10, dialog_lines_per_page 8 and 130 chars this gives 70. Text within
				// dialog_lines_per_page rows gives 0.
				scrollMax = (helpChars.length > (midlet.dialog_chars_per_line * midlet.dialog_lines_per_page)) ? (helpChars.length - (helpChars.length % midlet.dialog_chars_per_line))
						- (midlet.dialog_chars_per_line * (midlet.dialog_lines_per_page - 2))
						: 0;
				break;
			case 4:
				for (byte j = 1; j <= 7; j++) {
					helpText.append(midlet.gameEff.getString(j));
					// Same row padding as above, measured on the whole buffer since no section
					// offsets are needed.
					int padding = midlet.dialog_chars_per_line - helpText.length() % midlet.dialog_chars_per_line;
					if (padding == midlet.dialog_chars_per_line)
						padding = 0;
					for (; padding > 0; padding--)
						helpText.append('　');
				}
				helpChars = helpText.toString().toCharArray();
				iconY2 = 213 - 9 - 42;
				// With 10 chars per line, 8 lines per page and 95 chars: 90 - 70 = 20, two scroll
				// steps. Shorter text gives a negative value, so scrolling down never moves.
				scrollMax = (helpChars.length - (helpChars.length % midlet.dialog_chars_per_line))
						- (midlet.dialog_chars_per_line * (midlet.dialog_lines_per_page - 1));
				break;
			}
			// The text top and the first strip's frame are shared by both text screens.
			textY = 14;
			iconY1 = 213 - 9 - 42;
			break;
		}
	}

	public void keyPressed(int keyCode) {
		if (inputLocked)
			return;
		switch (state) {
		case 5:
			switch (keyCode) {
			// Key code -6 returns to the menu, since advanceState maps state 5 to 4.
			case -6:
				advanceState();
				break;
			case -3:
			case -4:
				// Each press flips both toggles between the two positions set in prepareState and
				// starts or stops the music to match.
				toggleX1 = ((toggleX1 == 48) ? 48 - 21 : 48);
				toggleX2 = ((toggleX2 == 107) ? 107 - 21 : 107);
				midlet.gameEff.soundOn = !midlet.gameEff.soundOn;
				if (midlet.gameEff.soundOn){
					midlet.gameEff.setInfinitySound(0);
					midlet.gameEff.playSound(0);
				}else{
					midlet.gameEff.stop();
					midlet.gameEff.setInfinitySound(-1);
				}
				break;
			}
			break;
		case 6:
			switch (keyCode) {
			case -6:
				advanceState();
				break;
			case -5:
				advanceState();
				break;
			case -1:
			case '2':
				// Scrolling moves one row of midlet.dialog_chars_per_line chars, so scrollOffset stays a multiple
				// of it.
				if (scrollOffset > 0)
					scrollOffset -= midlet.dialog_chars_per_line;
				// helpPage stays within 0..3 and matters only for menuIndex 4; the other screen
				// keeps it at 0.
				if (menuIndex == 4) {
					helpPage--;
					if (helpPage < 0)
						helpPage = 0;
				} else
					helpPage = 0;
				break;
			case -2:
			case '8':
				if (scrollOffset < scrollMax)
					scrollOffset += midlet.dialog_chars_per_line;
				if (menuIndex == 4) {
					helpPage++;
					if (helpPage > 3)
						helpPage = 3;
				} else
					helpPage = 0;
				break;
			}
			break;
		case 4:
			switch (keyCode) {
			case -5:
				advanceState();
				break;
			case KEY_NUM5:
				advanceState();
				break;
			case -1:
				// Both directions wrap: up from 0 goes to 5 and down from 5 goes to 0.
				menuIndex = (menuIndex > 0) ? menuIndex - 1 : 5;
				break;
			case -2:
				menuIndex = (menuIndex < 5) ? menuIndex + 1 : 0;
				break;
			}
			// Recomputed after every key in the menu, even ones not handled.
			cursorY = 167 - (menuIndex * 13);
			break;
		}
	}

	protected void hideNotify() {
		// While paused, run neither ticks timers nor repaints.
		paused = true;
		// Persists the sound flag each time the canvas is hidden. Music stops only when
		// midlet.currentCanvas is 0.
		String[] data = {(midlet.gameEff.soundOn) ? "1" : "0"};
		midlet.gameEff.saveRMS(data, 1, "Config");
		if (midlet.currentCanvas == 0) {
			midlet.gameEff.stop();
			midlet.gameEff.setInfinitySound(-1);
		}
	}

	protected void showNotify() {
		paused = false;
		// When no data comes back, the current soundOn value stays.
		String[] data = midlet.gameEff.loadRMS("Config", 3);
		if (data != null){
			midlet.gameEff.soundOn = data[0].equals("1");
		}
		if (midlet.gameEff.soundOn) {
			// Resumes the track held in soundIndex rather than always track 0.
			midlet.gameEff.setInfinitySound(midlet.gameEff.soundIndex);
			midlet.gameEff.playSound(midlet.gameEff.soundIndex);
		}
	}

	public void run() {
		Thread currentThread = Thread.currentThread();
		while (currentThread == thread) {
			try {
				// State 2 advances on the 11th tick (timer 0 to 10), about 1.1 s; state 3 on the
				// 16th, about 1.6 s.
				Thread.sleep(100);
				if (!paused) {
					switch (state) {
					case 3:
						if (timer == 15) {
							timer = 0;
							advanceState();
						} else
							timer++;
						break;
					case 2:
						if (timer == 10) {
							timer = 0;
							advanceState();
						} else
							timer++;
						break;
					}
					// serviceRepaints waits for paint to finish before the next sleep.
					if (repaintEnabled) {
						repaint();
						serviceRepaints();
					}
					continue;
				}
			} catch (Exception ex) {
				// An exception in a tick is swallowed and the loop keeps running.
				;
			}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 176, 204);
		// States 5 and 6 share the dialog background and two button strips; each strip shows
		// through a 21-px-high clip, and its y offset picks which band of the image is visible.
		if (state >= 5) {
			g.drawImage(midlet.dialog_bgImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			g.setClip(0, 213 - 9 - 21, 31, 21);
			g.drawImage(midlet.dialog_btImage, 0, iconY1, Graphics.TOP
					| Graphics.LEFT);
			g.setClip(65, 213 - 9 - 21, 51, 21);
			g.drawImage(midlet.dialog_ttImage, 65, iconY2, Graphics.TOP
					| Graphics.LEFT);
		}
		switch (state) {
		case 4:
			g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// Only one 13-px row of langImage shows; drawing it at cursorY-4 slides row menuIndex
			// into the window, e.g. index 2 puts the image top at 137.
			g.setClip(8, 163, 70, 13);
			g.drawImage(langImage, 8, cursorY - 4, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 2: {
			g.drawImage(loadingImage, 60, 77, Graphics.TOP | Graphics.LEFT);
			g.setClip(63, 103, 50, 4);
			// One image copy is drawn per pixel of progress, timer*5 px; at timer 10 the 50-px
			// clip is full.
			for (int j = 0; j < timer * 5; j++)
				g.drawImage(loadingBarImage, 63 + j, 103, Graphics.TOP
						| Graphics.LEFT);
			break;
		}
		case 3:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 204);
			g.drawImage(logoImage, 88, 38, Graphics.TOP | Graphics.HCENTER);
			break;
		case 5:
			g.setClip(48, 69, 21, 21);
			g.drawImage(midlet.optionImage, toggleX1, 69, Graphics.TOP
					| Graphics.LEFT);
			g.setClip(107, 69, 21, 21);
			g.drawImage(midlet.optionImage, toggleX2, toggleY, Graphics.TOP
					| Graphics.LEFT);
			g.setClip(0, 0, 176, 204);
			g.setColor(224, 224, 0);
			g.drawString("音 乐 开 关", midlet.opt_strX, 31, Graphics.TOP
					| Graphics.LEFT);
			break;
		case 6:
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0xFFFFFF);
			// Widens the clip left over from the button strips.
			g.setClip(0, 0, 176, 220);
			// menuIndex 2 draws the scrollable text; menuIndex 4 draws the fixed page chosen by
			// helpPage.
			if (menuIndex == 2) {
				g.setColor(0x00FF00);
				g.setClip(19, textY, midlet.dialog_clipW, midlet.dialog_clipH);
				// Rows of dialog_chars_per_line chars from the scroll offset, 16 px apart, down to
				// the clip bottom. After the first row of texts 9, 10 and 11 one extra line is drawn.
				for (int y = textY, row = scrollOffset; y < textY + midlet.dialog_clipH && row < helpChars.length; row += midlet.dialog_chars_per_line) {
					// The last row may hold fewer than dialog_chars_per_line chars.
					int len = (row + midlet.dialog_chars_per_line > helpChars.length) ? helpChars.length - row : midlet.dialog_chars_per_line;
					g.drawChars(helpChars, row, len, 19, y, Graphics.TOP | Graphics.LEFT);
					y += 16;
					// Each extra line pushes later rows down 16 px, so fewer rows fit while a
					// section start is on screen.
					String extra = (row == sectionAt9) ? "000-0-0000-0000" : (row == sectionAt10) ? midlet.gameEff.getString(124)
							: (row == sectionAt11) ? midlet.gameEff.getString(125) : null;
					if (extra != null) {
						g.drawString(extra, 19, y, Graphics.TOP | Graphics.LEFT);
						y += 16;
					}
				}
				break;
			}
			if (menuIndex == 4) {
				// Each page is a fixed set of strings centred at width/2.
				switch (helpPage) {
				case 0:
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.setColor(255, 255, 0);
					g.drawString("游 戏 说 明", width / 2, 10, Graphics.HCENTER
							| Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setColor(0x00FF00);
					g.drawString("游戏中各种风味", width / 2, 35, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("的美女等着你的", width / 2, 55, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("挑战，战胜他们", width / 2, 75, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("就可以欣赏到她", width / 2, 95, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("们的傲人身姿", width / 2, 115, Graphics.HCENTER
							| Graphics.TOP);
					break;
				case 1:
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.setColor(255, 255, 0);
					g.drawString("游 戏 说 明", width / 2, 10, Graphics.HCENTER
							| Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setColor(0x00FF00);
					g.drawString("需要经历十关方", width / 2, 35, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("可胜利", width / 2, 55, Graphics.HCENTER
							| Graphics.TOP);
					break;
				case 2:
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.setColor(255, 255, 0);
					g.drawString("按 键 说 明", width / 2, 10, Graphics.HCENTER
							| Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setColor(0x00FF00);
					g.drawString("上、下方向键或2、", width / 2, 35, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("8键可卷动画面。", width / 2, 55, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("左、右方向键或4、", width / 2, 75, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("6键可移动选框。", width / 2, 95, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("按方向键中间键、", width / 2, 115, Graphics.HCENTER
							| Graphics.TOP);
					break;
				case 3:
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
					g.setColor(255, 255, 0);
					g.drawString("按 键 说 明", width / 2, 10, Graphics.HCENTER
							| Graphics.TOP);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
					g.setColor(0x00FF00);
					g.drawString("5键为出牌。按0键", width / 2, 35, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("可以启动实物选单", width / 2, 55, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("在游戏中按左软键", width / 2, 75, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("可以启动系统选单", width / 2, 95, Graphics.HCENTER
							| Graphics.TOP);
					g.drawString("右软键启动指令选单。", width / 2, 115, Graphics.HCENTER
							| Graphics.TOP);
					break;
				}
			}
			break;
		}
	}
}
