/*
 * Drives CoreEngine directly, without a screen. Each test starts from a freshly initialised game,
 * plants tiles into a hand, the wall or private fields, then calls playerAction or ai and reads
 * fields back. Action 5 is the draw, as the tests' own comments show.
 */
package com.belteto.javagame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belteto.util.game.GameEffect;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The first edition's engine, behind MainCanvas: the same rules as MahjongGame under its own names. */
public class CoreEngineTest {

	CoreEngine engine;

	/**
	 * Reads the engine's players array through MahjongGameTest.field on every call, so it sees the
	 * current objects.
	 */
	GameState player(int i) throws Exception {
		return ((GameState[]) MahjongGameTest.field(engine, "players"))[i];
	}

	short[] wall() throws Exception {
		return (short[]) MahjongGameTest.field(engine, "wall");
	}

	/** Hand i holds tiles, on its turn at step actStep. */
	void hand(int i, short[] tiles, int actStep) throws Exception {
		// Only the first tiles.length slots are overwritten; later slots keep old values but fall
		// outside handCount.
		System.arraycopy(tiles, 0, player(i).handTiles, 0, tiles.length);
		player(i).handCount = (byte) tiles.length;
		engine.turn = (byte) i;
		MahjongGameTest.setField(engine, "actStep", Byte.valueOf((byte) actStep));
	}

	@Before
	public void newGame() {
		engine = new CoreEngine(new GameEffect(new String[] {"m_01.mid", "m_02.mid"}).getPosRes());
		// initGame then initPlay leave each test a game ready for its first action.
		engine.initGame();
		engine.initPlay();
	}

	@Test
	public void anAddedKongTakesTheDrawnTileOutOfTheHandAndScoresItsReplacementDraw() throws Exception {
		hand(0, new short[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 30}, 0);
		// A pung of 5 is already exposed, with its fourth slot -1 until a kong fills it; with 10
		// in hand that makes 13 tiles.
		System.arraycopy(new short[] {5, 5, 5, -1}, 0, player(0).exposedTiles, 0, 4);
		player(0).exposedCount = 4;
		// The next draw is the fourth 5, so the kong can be added.
		wall()[engine.drawIndex + 1] = 5;
		int discards = engine.num_discard;
		engine.playerAction((byte) 5, (short) 0);
		engine.playerAction((byte) 2, (short) 0);
		assertEquals(5, player(0).exposedTiles[3]);
		assertArrayEquals(new short[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 30}, Arrays.copyOf(player(0).handTiles, player(0).handCount));
		// The kong is not a discard, so num_discard stays.
		assertEquals(discards, engine.num_discard);
		engine.playerAction((byte) 5, (short) 0); // the replacement draw
		assertEquals(2, ((Byte) MahjongGameTest.field(engine, "act")).byteValue());
	}

	@Test
	public void luckyWaterOnAHandWithNoWaitingTileLeavesTheDraw() throws Exception {
		hand(0, new short[] {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 33}, 0);
		// With lucky_water set but no waiting tile, the draw proceeds normally: 13 + 1 = 14 tiles,
		// with the wall's top last.
		MahjongGameTest.setField(engine, "lucky_water", Byte.valueOf((byte) 1));
		short top = wall()[engine.drawIndex + 1];
		engine.playerAction((byte) 5, (short) 0);
		assertEquals(14, player(0).handCount);
		assertEquals(top, player(0).handTiles[13]);
	}

	@Test
	public void theAiDiscardsItsLoneDrawnTileAndNotOneOfASet() throws Exception {
		hand(1, new short[] {9, 10, 11, 18, 19, 20, 26, 27, 27, 27, 33, 33, 33, 0}, 1);
		engine.ai();
		assertEquals(0, ((Short) MahjongGameTest.field(engine, "tile_discard")).shortValue());
	}

	@Test
	public void theAiThatWinsOnItsOwnTilesDiscardsNothing() throws Exception {
		short[] won = Arrays.copyOf(MahjongGameTest.READY, 14);
		won[13] = 13;
		hand(1, won, 1);
		engine.ting2 = 1;
		MahjongGameTest.setField(engine, "ai_start_ting", Short.valueOf((short) 0));
		// A nonzero drawIndex shows the win: ai sets it to 0 and discards nothing, leaving 14
		// tiles.
		engine.drawIndex = 40;
		engine.ai();
		assertEquals(0, engine.drawIndex);
		assertEquals(14, player(1).handCount);
	}

	@Test
	public void theAiClaimsADiscardThatItsOwnHandWaitsOn() throws Exception {
		hand(0, new short[] {5, 5, 5, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30}, 0);
		wall()[engine.drawIndex + 1] = 31;
		engine.playerAction((byte) 5, (short) 0);
		engine.playerAction((byte) 6, (short) 0); // a 5, which the player's own analysis does not wait on
		// Player 1 holds 3 and 4, so the discarded 5 lets it chow.
		hand(1, new short[] {3, 4, 10, 14, 18, 22, 26, 27, 28, 29, 30, 31, 32}, 0);
		MahjongGameTest.setField(engine, "ai_num_draw", Byte.valueOf((byte) 5));
		engine.ai();
		assertArrayEquals(new short[] {3, 4, 5, -1}, Arrays.copyOf(player(1).exposedTiles, 4));
	}
}
