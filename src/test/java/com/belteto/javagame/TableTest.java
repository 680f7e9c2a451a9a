/*
 * At the table, FIRE draws a fourteenth tile, the arrow keys move the cursor, and FIRE discards
 * the selected tile. The opponent's turn then adds a second discard and leaves it with 13 tiles.
 */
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
		int discards = game.discardCount;
		press(FIRE);
		assertEquals(14, game.handSlotCount);
		assertEquals(6, game.phase);
		press(RIGHT, RIGHT, UP);
		// Two RIGHTs from slot 0 give 2, and UP adds 7 to give 9; then DOWN takes away 7 to give
		// 2, and LEFT gives 1.
		assertEquals(9, number("selectedIndex"));
		press(DOWN, LEFT);
		assertEquals(1, number("selectedIndex"));
		paint();
		press(FIRE);
		assertEquals(13, game.handSlotCount);
		assertEquals(discards + 1, game.discardCount);
		waitForTurn();
		assertEquals(discards + 2, game.discardCount);
		assertEquals(13, game.opponentHandSlotCount);
		paint();
	}
}
