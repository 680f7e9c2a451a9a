/*
 * Starts a game with '9' as the prompt answer. After the first win, message 4 is agreed to and no
 * item is taken. After the second win the shop opens (state 6, gameMode 1). Item 3 is bought for
 * 300, and then item 4 at 200 is refused because the chips fall short.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

	@Test
	public void afterTheSecondHandAnItemIsBoughtAndWithTooFewChipsTheNoticeShows() throws Exception {
		start();
		newGame('9');
		MahjongGame game = game();
		winHand();
		// The 100 starting chips plus 13 × 9 = 117 for the win give 217.
		assertEquals(100 + 13 * 9, game.chips);
		waitForMessage(4); // the second hand is paid for: agree, then no item
		press(LEFT_SOFT, RIGHT_SOFT);
		waitForTurn();
		assertEquals(0, number("gameMode"));
		winHand();
		waitUntil("the shop opens", () -> state() == 6 && number("gameMode") == 1);
		paint();
		int chips = game.chips;
		// Two wins give 100 + 234 = 334. After item 3 costs 300, only 34 remain, below item 4's
		// price of 200.
		assertEquals(100 + 26 * 9, chips);
		press(DOWN, DOWN, DOWN, FIRE); // item 3
		waitFor(GameContext.class, "subMenuMode", 1);
		paint();
		press(LEFT_SOFT);
		assertEquals(1, game.itemCounts[3]);
		assertEquals(chips - 300, game.chips);
		press(DOWN, FIRE, LEFT_SOFT); // item 4 costs 200
		waitForMessage(29);
		paint();
		assertEquals(0, game.itemCounts[4]);
		assertEquals(chips - 300, game.chips);
		waitUntil("back in the shop", () -> state() == 6 && number("gameMode") == 1);
		// back on the first row, with the first item's description
		assertEquals(0, number("selectedIndex"));
		assertEquals(0, number("tileCursor"));
	}
}
