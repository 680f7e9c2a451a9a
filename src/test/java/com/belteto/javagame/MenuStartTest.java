/*
 * Starts the MIDlet and checks the loading screen: a GameScreen in state 2 with no track chosen,
 * so soundIndex is -1. Then the menu, where track 0 is selected and infMedia is 0.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;

public class MenuStartTest {

	@Test
	public void theLoadingScreenThenTheMenuWithItsMusic() throws Exception {
		MainMIDlet midlet = start();
		assertEquals(GameScreen.class, screen().getClass());
		assertEquals(2, state());
		assertEquals(-1, midlet.gameEff.soundIndex);
		paint();
		menu();
		paint();
		assertEquals(0, midlet.gameEff.soundIndex);
		assertEquals(0, get(midlet.gameEff, "infMedia"));
	}
}
