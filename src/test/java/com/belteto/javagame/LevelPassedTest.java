/*
 * Forces the ninth hand of a set with five wins and wins it, passing the level. After the pass
 * from level 0, the level introduction must show level 1, and the level, chips and item records
 * must hold the new values. Passing level 9, the tenth, leads instead to the ending, state 4, and
 * FIRE returns to the menu.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import com.belteto.javagame.main.MainMIDlet;

import org.junit.Test;

public class LevelPassedTest {

	/** The last hand of a set, with five of its nine hands won: one more win passes the level. */
	static void lastHandOfTheSet(int level) throws Exception {
		MahjongGame game = game();
		game.level = (byte) level;
		game.handNumber = 9;
		game.winCount = 5;
		winHand();
		waitUntil("the shop opens", () -> state() == 6 && number("gameMode") == 1);
		press(LEFT_SOFT); // leave the shop: the next set is dealt
	}

	@Test
	public void theNextLevelsIntroductionShowsTheGameIsSavedAndAfterTheTenthTheEndingThenTheMenu() throws Exception {
		MainMIDlet midlet = start();
		newGame();
		// Two of item 8, so the item record's last field can be checked after the pass.
		game().itemCounts[8] = 2;
		lastHandOfTheSet(0);
		waitFor(GameContext.class, "state", 5);
		paint();
		MahjongGame game = game();
		assertEquals(1, game.level);
		assertEquals("1", midlet.gameEff.loadRMS("level", 1)[0]);
		assertEquals(Integer.toString(game.chips), midlet.gameEff.loadRMS("chips", 1)[0]);
		assertEquals("2", midlet.gameEff.loadRMS("item", 9)[8]);
		toTable('1');

		// Counting from 0, level 9 is the last, so this pass goes to state 4 rather than to a new
		// introduction.
		lastHandOfTheSet(9);
		waitFor(GameContext.class, "state", 4);
		paint();
		press(FIRE);
		menu();
	}
}
