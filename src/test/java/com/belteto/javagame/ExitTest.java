/*
 * From the first menu row, UP then FIRE ends the MIDlet, and the Config record store afterwards
 * yields "1" as the first entry of loadRMS("Config", 3).
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitSavesConfigAndEndsTheMIDlet() throws Exception {
		MainMIDlet midlet = start();
		menu();
		press(UP, FIRE);
		waitUntil("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet));
		assertEquals("1", midlet.gameEff.loadRMS("Config", 3)[0]);
	}
}
