package com.belteto.javagame.main;

import com.belteto.javagame.MainCanvas;
import com.belteto.javagame.SplashCanvas;
import com.belteto.util.game.GameEffect;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
	static MainMIDlet instance;
	MainCanvas MC = null;
	SplashCanvas SP = null;
	public byte currentCanvas;	

	public final static short SCREEN_WIDTH = 240;
	public final static short SCREEN_HEIGHT = 320;
	public final static byte SCREEN_YOFFSET = 0;

	public static final byte FONT_HEIGHT = 20;
	public final static byte GRAPHICANCHOR = 20;

	public static final int COLOR_FG = 0xffffff;
	public static final int COLOR_BG = 0;
	
	public final static byte RTMS = 100;	
	
	public GameEffect gameEff = null;
	public final String[] soundPath = {"m_01.mid","m_02.mid"};
	
	public static final byte DLG_TT_CLIPX = 97;
	public static final byte DLG_STRX = 19;
	public static final byte DLG_STRY = 14;
	public static final byte DLG_OPTY = 104;
	public final static short OPT_CLIPY = 142;
	public final static byte OPT_ON_CLIPX = 77;
	public final static short OPT_OFF_CLIPX = 136;
	
	public Image dialog_bgImage = null;
	public Image optionImage = null;
	public Image dialog_btImage = null;
	public Image dialog_ttImage = null;
	public String version = null;
	public String size = null;
	public String fileName = null;
	public int opt_strX;
	
	/**
	 * Cells are GRAPHICANCHOR (20) pixels wide and tall: 240 / 20 - 2 = 10 chars per line, clip
	 * width 200, clip height 271, 271 / 20 = 13 lines per page.
	 */
	public int dialog_chars_per_line = (SCREEN_WIDTH / GRAPHICANCHOR) - 2;
	public int dialog_clipW = GRAPHICANCHOR * (dialog_chars_per_line);
	public int dialog_clipH = SCREEN_HEIGHT - 49;
	public int dialog_lines_per_page = dialog_clipH / GRAPHICANCHOR;
	
	public MainMIDlet() {
		super();
		this.opt_strX = 80;
		instance = this;
		
		if (gameEff == null) {
			gameEff = new GameEffect(this.soundPath);
		}
		
		currentCanvas = 0;
		if(SP == null){
			SP = new SplashCanvas(this,0);
		}
		
		// These JAD/manifest attributes may be absent, so the defaults below stand in for display.
		this.version = instance.getAppProperty("MIDlet-Version");
		this.size = instance.getAppProperty("MIDlet-Jar-Size");
		this.fileName = "WLChineseChess_sek700_tw.jar";
		
		if(version == null)
			version = "1.0.1";
		
		if(size == null)
			size = "unknow";
		
		// Only element 0 is used; quitApp stores a single entry, so the other slots stay null.
		String[] RMS_data = gameEff.loadRMS("Config", 3);
		if(RMS_data != null){
			gameEff.soundOn = RMS_data[0].equals("1") ? true : false;
		}
	}

	public void destroyApp(boolean unconditional) {
	}
	
	public void loadDialogImage(){
		try {
			if(dialog_bgImage == null)
				dialog_bgImage = Image.createImage("/res/bg_dialog.png");
			
			if(optionImage == null)
				optionImage = Image.createImage("/res/option.png");
			
			if(dialog_btImage == null)
				dialog_btImage = Image.createImage("/res/bt_dialog.png");
			
			if(dialog_ttImage == null)
				dialog_ttImage = Image.createImage("/res/tt_dialog.png");
			
		} catch (Exception e) {
		}
	}

	public void pauseApp() {
	}

	/**
	 * Saves the sound setting first, then stops audio. infMedia is reset to -1 so an END_OF_MEDIA
	 * event cannot restart the looping track while exiting. instance is null afterwards, so a
	 * second call throws.
	 */
	public static void quitApp() {
		String[] RMS_String = new String[1];	
		RMS_String[0] = instance.gameEff.soundOn ? "1" : "0";
		instance.gameEff.saveRMS(RMS_String,1,"Config");
		
		instance.gameEff.stop();
		instance.gameEff.setInfinitySound(-1);
		
		instance.dialog_bgImage = null;
		instance.dialog_btImage = null;
		instance.dialog_ttImage = null;
				
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Also runs on resume after pauseApp; currentCanvas decides which canvas is shown again.
	 */
	public void startApp() {
		switch (currentCanvas) {
		case 0:
			Display.getDisplay(this).setCurrent(SP);
			break;
		case 1:
			Display.getDisplay(this).setCurrent(MC);

			break;
		}
	}
	
	public void switchToMain(int load) {
		currentCanvas = 1;		
		// Drops the splash canvas so it can be collected; an existing MainCanvas is reused.
		SP = null;
		if(MC == null){
			MC = new MainCanvas(this, load);
		}
		Display.getDisplay(this).setCurrent(MC);
		
		// Reloads the stored sound setting each time the main canvas is entered.
		String[] RMS_data = gameEff.loadRMS("Config", 3);
		
		if(RMS_data != null){
			gameEff.soundOn = RMS_data[0].equals("1") ? true : false;
		}
	}
	
	/**
	 * 切換至開場畫面
	 */
	public void switchToSplash() {
		currentCanvas = 0;		
		MC = null;
		if( SP == null ){
			SP = new SplashCanvas(this,1);
		}	
		Display.getDisplay(this).setCurrent(SP);
	}
}
