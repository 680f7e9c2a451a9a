package com.belteto.javagame.main;

import com.belteto.javagame.GameContext;
import com.belteto.javagame.GameScreen;
import com.belteto.util.game.GameToolkit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

	static MainMIDlet instance;

	GameScreen menuScreen = null;
	GameContext gameCanvas = null;

	public GameToolkit config = null;
	public byte state;

	public final String[] musicFiles = {
		"m_01.mid",
		"m_02.mid"
	};

	public Image bgDialogImage = null;
	public Image optionImage = null;
	public Image btDialogImage = null;
	public Image ttDialogImage = null;

	public int scale = 6;
	/**
	 * Field initializers run in declaration order, so this is fixed at 16 * 6 = 96 and won't
	 * follow a later change to scale.
	 */
	public int cellSize = 16 * scale;

	public int panelHeight = 111;
	/**
	 * Integer division: 111 / 16 = 6 rows.
	 */
	public int panelRows = panelHeight / 16;
	public int panelWidth = 32;

	public String version = null;
	public String jarSize = null;
	public String jarName = null;

	public MainMIDlet() {
		instance = this;

		if (config == null) {
			config = new GameToolkit(musicFiles);
		}
		state = 0;
		if (menuScreen == null) {
			menuScreen = new GameScreen(this, 0);
		}

		version = instance.getAppProperty("MIDlet-Version");
		jarSize = instance.getAppProperty("MIDlet-Jar-Size");
		jarName = "WLChineseChess_sek700_tw" + ".jar";
		if (version == null) {
			version = "1.0.1";
		}
		if (jarSize == null) {
			jarSize = "unknow";
		}

		// Restore the stored option flag from the "Config" record
		String[] result = config.readRecord("Config", 3);
		if (result != null) {
			config.optionEnabled = result[0].equals("1");
		}
	}

	public void loadImages() {
		try {
			if (bgDialogImage == null) {
				bgDialogImage = Image.createImage("/res/bg_dialog.png");
			}
			if (optionImage == null) {
				optionImage = Image.createImage("/res/option.png");
			}
			if (btDialogImage == null) {
				btDialogImage = Image.createImage("/res/bt_dialog.png");
			}
			if (ttDialogImage == null) {
				ttDialogImage = Image.createImage("/res/tt_dialog.png");
			}
		} catch (Exception e) {
		}
	}

	public void showGame(int mode) {
		state = 1;
		menuScreen = null;
		// showMenu sets this to null, so each return to the game builds a new GameContext with the
		// given mode.
		if (gameCanvas == null) {
			gameCanvas = new GameContext(this, mode);
		}
		Display.getDisplay(this).setCurrent(gameCanvas);

		String[] result = config.readRecord("Config", 3);
		if (result != null) {
			config.optionEnabled = result[0].equals("1");
		}
	}

	public void showMenu() {
		state = 0;
		gameCanvas = null;
		if (menuScreen == null) {
			menuScreen = new GameScreen(this, 1);
		}
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	public void startApp() {
		// startApp also runs on resume after a pause, so it re-shows whichever screen state names
		// (0 menu, 1 game).
		switch (state) {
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

	public static void exitGame() {
		// Persist the option flag before shutting down
		String[] results = new String[]{instance.config.optionEnabled ? "1" : "0"};
		instance.config.writeRecord(results, 1, "Config");

		instance.config.release();
		instance.config.setMusic(-1);

		instance.bgDialogImage = null;
		instance.btDialogImage = null;
		instance.ttDialogImage = null;

		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Cleared last because the lines above still use it; calling exitGame again afterwards
		// throws NullPointerException.
		instance = null;
	}
}
