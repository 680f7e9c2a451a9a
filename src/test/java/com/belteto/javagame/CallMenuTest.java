/*
 * Opens the call menu on a drawn winning hand and tries a chow that cannot be made, then the win.
 * The refused call must leave everything as it was.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CallMenuTest {

	@Test
	public void aCallTheHandAllowsIsMadeAndOneItDoesNotChangesNothing() throws Exception {
		start();
		newGame();
		MahjongGame game = game();
		short[] hand = drawCompletingTile();
		short[] before = hand.clone();
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 8);
		paint();
		press(FIRE); // chow: no discard to claim now
		assertEquals(8, state());
		assertEquals(0, game.messageCount);
		// hand is the game's own array, so this compares the live hand.
		assertArrayEquals(before, hand);
		press(DOWN, DOWN, DOWN, DOWN, FIRE); // win
		waitForMessage(16);
		paint();
		// a win within the first eight draws with no melds on the table: 13 times the bet of 1
		assertArrayEquals(new byte[] {2}, Arrays.copyOf(game.patternCodes, game.patternCount));
		// 100 starting chips plus the 13 won.
		assertEquals(113, game.chips);
	}
}
