/*
 * Switches the display between a menu screen and a game canvas, and records which one is showing
 * in currentCanvas. The constructor builds the shared GameEffect and the first menu, reads the
 * MIDlet attributes with fallbacks, and restores the sound flag from the "Config" record. showGame
 * and showMenu each drop the other screen, so at most one is held at a time. quitApp saves the
 * flag and shuts down through the static instance.
 */
package com.belteto.javagame.main;

import com.belteto.javagame.GameContext;
import com.belteto.javagame.GameScreen;
import com.belteto.util.game.GameEffect;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

	/**
	 * Set in the constructor so that the static quitApp can reach this object; quitApp sets it
	 * back to null.
	 */
	static MainMIDlet instance;

	GameScreen menuScreen = null;
	GameContext gameCanvas = null;

	public GameEffect gameEff = null;
	public byte currentCanvas;

	public final String[] musicFiles = {
		"m_01.mid",
		"m_02.mid"
	};

	public Image dialog_bgImage = null;
	public Image optionImage = null;
	public Image dialog_btImage = null;
	public Image dialog_ttImage = null;

	public int dialog_chars_per_line = 6;
	/**
	 * Field initializers run in declaration order, so this is fixed at 16 * 6 = 96 and won't
	 * follow a later change to dialog_chars_per_line.
	 */
	public int dialog_clipW = 16 * dialog_chars_per_line;

	public int dialog_clipH = 111;
	/**
	 * Integer division: 111 / 16 gives 6 lines per page.
	 */
	public int dialog_lines_per_page = dialog_clipH / 16;
	public int opt_strX = 32;

	public String version = null;
	public String jarSize = null;
	public String jarName = null;

	public MainMIDlet() {
		instance = this;

		if (gameEff == null) {
			gameEff = new GameEffect(musicFiles);
		}
		currentCanvas = 0;
		if (menuScreen == null) {
			menuScreen = new GameScreen(this, 0);
		}

		version = instance.getAppProperty("MIDlet-Version");
		jarSize = instance.getAppProperty("MIDlet-Jar-Size");
		jarName = "WLChineseChess_sek700_tw" + ".jar";
		// getAppProperty returns null when the attribute is absent, so fixed fallback strings are
		// used instead.
		if (version == null) {
			version = "1.0.1";
		}
		if (jarSize == null) {
			jarSize = "unknow";
		}

		// Restore the stored option flag from the "Config" record
		String[] result = gameEff.loadRMS("Config", 3);
		if (result != null) {
			// Only the first stored field is read; "1" turns sound on and anything else turns it
			// off.
			gameEff.soundOn = result[0].equals("1");
		}
	}

	/**
	 * Each image is loaded only while its field is still null, so repeated calls cost nothing. An
	 * exception stops the remaining loads and leaves those fields null.
	 */
	public void loadDialogImage() {
		try {
			if (dialog_bgImage == null) {
				dialog_bgImage = Image.createImage("/res/bg_dialog.png");
			}
			if (optionImage == null) {
				optionImage = Image.createImage("/res/option.png");
			}
			if (dialog_btImage == null) {
				dialog_btImage = Image.createImage("/res/bt_dialog.png");
			}
			if (dialog_ttImage == null) {
				dialog_ttImage = Image.createImage("/res/tt_dialog.png");
			}
		} catch (Exception e) {
		}
	}

	public void showGame(int mode) {
		currentCanvas = 1;
		menuScreen = null;
		// When a canvas already exists it is reused, and mode is then ignored.
		if (gameCanvas == null) {
			gameCanvas = new GameContext(this, mode);
		}
		Display.getDisplay(this).setCurrent(gameCanvas);

		// The sound flag is reloaded from storage each time the game is shown.
		String[] result = gameEff.loadRMS("Config", 3);
		if (result != null) {
			gameEff.soundOn = result[0].equals("1");
		}
	}

	public void showMenu() {
		currentCanvas = 0;
		// The game canvas is dropped, so the next showGame creates a fresh one with its mode.
		gameCanvas = null;
		if (menuScreen == null) {
			menuScreen = new GameScreen(this, 1);
		}
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	public void startApp() {
		// startApp also runs on resume after a pause, so it re-shows whichever screen currentCanvas names
		// (0 menu, 1 game).
		switch (currentCanvas) {
			case 0:
				Display.getDisplay(this).setCurrent(menuScreen);
				break;
			case 1:
				Display.getDisplay(this).setCurrent(gameCanvas);
				break;
			default:
				break;
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	public static void quitApp() {
		// Persist the option flag before shutting down
		String[] results = new String[]{instance.gameEff.soundOn ? "1" : "0"};
		instance.gameEff.saveRMS(results, 1, "Config");

		instance.gameEff.stop();
		instance.gameEff.setInfinitySound(-1);

		instance.dialog_bgImage = null;
		instance.dialog_btImage = null;
		instance.dialog_ttImage = null;

		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Cleared last because the lines above still use it; calling quitApp again afterwards
		// throws NullPointerException.
		instance = null;
	}
}
