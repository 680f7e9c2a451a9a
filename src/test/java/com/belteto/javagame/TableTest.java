package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TableTest {

	@Test
	public void thePlayerDrawsMovesTheCursorAndDiscardsThenTheOpponentPlays() throws Exception {
		start();
		newGame();
		MahjongGame game = game();
		int discards = game.selectedSlot;
		press(FIRE);
		assertEquals(14, game.handCountA);
		assertEquals(6, game.delay);
		press(RIGHT, RIGHT, UP);
		assertEquals(9, number("selectedIndex"));
		press(DOWN, LEFT);
		assertEquals(1, number("selectedIndex"));
		paint();
		press(FIRE);
		assertEquals(13, game.handCountA);
		assertEquals(discards + 1, game.selectedSlot);
		waitForTurn();
		assertEquals(discards + 2, game.selectedSlot);
		assertEquals(13, game.handCountB);
		paint();
	}
}
