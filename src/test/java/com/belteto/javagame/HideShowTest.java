/*
 * Hides the menu by making a Form current, then checks three things: the sound setting was written
 * to the Config record and the music stopped. After soundOn is cleared by hand, the menu is shown
 * again, and the music must restart and the setting must come back from the store. Only a real
 * read can restore soundOn to true.
 */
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
		// hideNotify sets paused first, then stores the setting and stops the music: wait for the last step
		waitUntil("the menu is hidden and its music stopped", () -> (Boolean) get(menu, "paused") && (Integer) get(midlet.gameEff, "infMedia") == -1);
		// The first of Config's three fields holds "1" while sound is on.
		assertEquals("1", midlet.gameEff.loadRMS("Config", 3)[0]);
		// Cleared here so that the later assertion proves showNotify reloaded the stored value.
		midlet.gameEff.soundOn = false;
		display().setCurrent(menu);
		waitUntil("the menu is shown and its music resumed", () -> !(Boolean) get(menu, "paused") && (Integer) get(midlet.gameEff, "infMedia") == 0);
		assertTrue(midlet.gameEff.soundOn);
	}
}
