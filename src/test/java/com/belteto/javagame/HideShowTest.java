package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belteto.javagame.main.MainMIDlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class HideShowTest {

	@Test
	public void hidingSavesTheSoundSettingAndShowingReadsItBackAndResumesTheMusic() throws Exception {
		MainMIDlet midlet = start();
		menu();
		Displayable menu = screen();
		display().setCurrent(new Form("incoming call"));
		waitUntil("the menu is hidden", () -> (Boolean) get(menu, "paused"));
		assertEquals("1", midlet.gameEff.loadRMS("Config", 3)[0]);
		assertEquals(-1, get(midlet.gameEff, "infMedia"));
		midlet.gameEff.soundOn = false;
		display().setCurrent(menu);
		waitUntil("the menu is shown", () -> !(Boolean) get(menu, "paused"));
		assertTrue(midlet.gameEff.soundOn);
		assertEquals(0, get(midlet.gameEff, "infMedia"));
	}
}
