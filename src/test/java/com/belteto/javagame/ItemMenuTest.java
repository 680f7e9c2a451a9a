/*
 * Saves a level-1 profile with 500 chips and one of item 3, starts that level, and opens the
 * in-game menu with the pound key. It then uses the item on the fourth row. The item's count must
 * drop to zero and opponentTilesShown must turn on. The flag must stay on through the next turn
 * while delayTimer is still between 0 and 100, then clear on its own.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;

public class ItemMenuTest {

	@Test
	public void aHeldItemIsUsedAndItemThreeShowsTheOpponentsTilesForItsHundredTicks() throws Exception {
		MainMIDlet midlet = start();
		midlet.gameEff.saveRMS(new String[] {"1"}, 1, "level");
		midlet.gameEff.saveRMS(new String[] {"500"}, 1, "chips");
		// Nine counts, one per item index; only index 3 holds one.
		midlet.gameEff.saveRMS(new String[] {"0", "0", "0", "1", "0", "0", "0", "0", "0"}, 9, "item");
		menu();
		press(DOWN, FIRE);
		waitFor(GameContext.class, "state", 5);
		toTable('1');
		MahjongGame game = game();
		assertEquals(1, game.itemCounts[3]);
		press(POUND);
		waitFor(GameContext.class, "state", 8);
		paint();
		press(DOWN, DOWN, DOWN, LEFT_SOFT);
		assertEquals(0, game.itemCounts[3]);
		assertEquals(1, game.opponentTilesShown);
		waitForMessage(21);
		waitForTurn();
		paint();
		assertEquals(1, game.opponentTilesShown);
		int left = number("delayTimer");
		assertTrue("ticks left " + left, left > 0 && left < 100);
		waitUntil("the opponent's tiles are hidden again", () -> game.opponentTilesShown == 0);
	}
}
