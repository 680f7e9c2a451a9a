/*
 * Follows a new game from the menu. First comes the story in state 3, then a prompt answered with
 * '1', which sets multiplier 1. Next are the opponent's introduction (message 40) and the hand's
 * announcement (message 20), paged two rows at a time. Message 4 is dismissed with the right soft
 * key, leaving the table in state 6 with thirteen tiles in each hand.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void theStoryTheLevelIntroductionThenTheTableWithThirteenTiles() throws Exception {
		start();
		menu();
		press(FIRE);
		waitFor(GameContext.class, "state", 3);
		paint();
		press(FIRE);
		waitForMessage(1);
		press('1', LEFT_SOFT);
		assertEquals(1, game().multiplier);
		// the level's opponent introduces itself
		waitForMessage(40);
		paint();
		// the hand's announcement shows two rows a page, and pages through to its last
		waitForMessage(20);
		int[] secondRow = new int[96 * 12];
		// The 96×12 band at x 40, y 100 covers the second text row; an opaque black pixel there
		// means text was drawn on it.
		paint().getRGB(secondRow, 0, 96, 40, 100, 96, 12);
		assertTrue("text on the second row", Arrays.stream(secondRow).anyMatch(pixel -> pixel == 0xff000000));
		// textPosStart reaching 20 marks the last page of this announcement.
		waitUntil("the last page shows", () -> message() == 20 && number("textPosStart") == 20);
		waitForMessage(4);
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 6);
		assertEquals(0, game().level);
		waitForTurn();
		assertEquals(13, game().handSlotCount);
		assertEquals(13, game().opponentHandSlotCount);
		paint();
	}
}
