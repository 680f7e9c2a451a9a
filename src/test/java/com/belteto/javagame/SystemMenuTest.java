/*
 * Opens the in-game system menu (state 8, menuType 2) with the left soft key at the table and
 * tries each row. Back returns to the table, and help opens state 1 at the top. Options (state 2)
 * turns sound off with RIGHT. Quit ends the MIDlet, and Config must hold "0".
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SystemMenuTest {

	@Test
	public void backHelpOptionsAndQuit() throws Exception {
		MainMIDlet midlet = start();
		menu();
		press(FIRE);
		// Waiting until scrollY is negative leaves the story partly scrolled, so the help check
		// below proves the offset is reset rather than carried over.
		waitUntil("the story scrolls", () -> screen() instanceof GameContext && number("scrollY") < 0);
		toTable('1');
		press(LEFT_SOFT);
		waitFor(GameContext.class, "state", 8);
		assertEquals(2, number("menuType"));
		paint();
		press(FIRE); // back
		waitFor(GameContext.class, "state", 6);
		press(LEFT_SOFT, DOWN, FIRE); // help
		waitFor(GameContext.class, "state", 1);
		assertEquals(0, number("scrollY")); // the help text starts at its top, not where the story left off
		paint();
		press(LEFT_SOFT);
		waitFor(GameContext.class, "state", 8);
		press(DOWN, DOWN, FIRE); // options
		waitFor(GameContext.class, "state", 2);
		paint();
		press(RIGHT);
		assertFalse(midlet.gameEff.soundOn);
		press(LEFT_SOFT);
		waitFor(GameContext.class, "state", 8);
		press(DOWN, DOWN, DOWN, FIRE); // quit
		waitUntil("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet));
		assertEquals("0", midlet.gameEff.loadRMS("Config", 3)[0]);
	}
}
