package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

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
		waitForMessage(4);
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 6);
		assertEquals(0, game().round);
		waitForTurn();
		assertEquals(13, game().handCountA);
		assertEquals(13, game().handCountB);
		paint();
	}
}
