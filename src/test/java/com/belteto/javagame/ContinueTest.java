/*
 * Checks the menu's second row. With nothing saved it starts a new game at level 0. With level,
 * chips and item records saved, it resumes with those values and keeps the level after the bet.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void aSavedGameResumesAtItsLevelWithItsChipsAndItemsAndWithoutOneANewGameStarts() throws Exception {
		MainMIDlet midlet = start();
		menu();
		press(DOWN, FIRE);
		waitFor(GameContext.class, "state", 3);
		assertEquals(0, game().level);

		// back to the menu as the game screen goes there, with a game saved
		midlet.gameEff.saveRMS(new String[] {"3"}, 1, "level");
		midlet.gameEff.saveRMS(new String[] {"1234"}, 1, "chips");
		midlet.gameEff.saveRMS(new String[] {"0", "1", "0", "2", "0", "0", "0", "0", "3"}, 9, "item");
		midlet.showMenu();
		waitFor(GameScreen.class, "state", 4);
		press(DOWN, FIRE);
		// State 5 here, not the new game's 3.
		waitFor(GameContext.class, "state", 5);
		paint();
		assertEquals(3, game().level);
		assertEquals(1234, game().chips);
		assertArrayEquals(new byte[] {0, 1, 0, 2, 0, 0, 0, 0, 3}, game().itemCounts);
		press(FIRE);
		waitForMessage(1);
		press('1', LEFT_SOFT);
		waitForMessage(40);
		assertEquals(3, game().level);
	}
}
