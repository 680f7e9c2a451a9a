/*
 * Runs the MIDlet with record stores kept in files under a fresh temporary user.home, so a second
 * start reads what the first one saved. On the options screen (fourth menu row), RIGHT and LEFT
 * switch the sound, and infMedia shows the music stopping at -1 and restarting at 0. Quitting from
 * the menu's third row writes the Config record. The next start must then come up with sound off.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belteto.javagame.main.MainMIDlet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SoundSettingTest {

	@Test
	public void leftAndRightSwitchSoundAndTheSettingIsReadBackAtTheNextStart() throws Exception {
		// A new directory each run means no earlier Config is found, so sound starts on.
		File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		MainMIDlet midlet = start("--rms", "file");
		assertTrue(midlet.gameEff.soundOn);
		menu();
		press(DOWN, DOWN, DOWN, FIRE);
		waitFor(GameScreen.class, "state", 5);
		paint();
		press(RIGHT);
		assertFalse(midlet.gameEff.soundOn);
		assertEquals(-1, get(midlet.gameEff, "infMedia"));
		press(LEFT);
		assertTrue(midlet.gameEff.soundOn);
		assertEquals(0, get(midlet.gameEff, "infMedia"));
		// LEFT switches the setting each time it is pressed, so a second LEFT turns sound back
		// off.
		press(LEFT);
		assertFalse(midlet.gameEff.soundOn);
		press(LEFT_SOFT);
		waitFor(GameScreen.class, "state", 4);
		press(DOWN, DOWN, FIRE);
		waitUntil("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet));
		// Only the first of Config's three fields is written; "0" stands for sound off.
		assertArrayEquals(new String[] {"0", null, null}, midlet.gameEff.loadRMS("Config", 3));

		MainMIDlet next = start("--rms", "file");
		assertFalse(next.gameEff.soundOn);
	}
}
