/*
 * Drives MahjongGame directly, without its screens. Each test deals a fresh game, then overwrites
 * the tiles, the wall or private fields by reflection. It then calls applyMove, thinkAndDiscard or
 * useItem as a screen would. Tiles are shorts from 0 to 33, four of each in the 136-tile wall.
 * Hand 0 is the player and hand 1 the opponent. Outcomes are read from drawPos, which is 0 once a
 * hand is over, from the first queued message code, and from the tile and discard counts.
 */
package com.belteto.javagame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belteto.util.game.GameEffect;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MahjongGameTest {

	/** Ready: four runs and a single 13, waiting on 13. */
	static final short[] READY = {1, 2, 3, 4, 5, 6, 10, 11, 12, 19, 20, 21, 13};
	/** No set and no pair: no single tile makes it ready. */
	static final short[] LOOSE = {0, 2, 4, 7, 9, 13, 16, 18, 22, 25, 27, 29, 31};

	MahjongGame game;

	/**
	 * getDeclaredField looks only at the owner's own class, so private fields are reached but an
	 * inherited field throws NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	GameState hand(int i) throws Exception {
		return ((GameState[]) field(game, "hands"))[i];
	}

	short[] wall() throws Exception {
		return (short[]) field(game, "wall");
	}

	/** A new game, then its first hand dealt with the player to move. */
	@Before
	public void newGame() {
		game = new MahjongGame(new GameEffect(new String[] {"m_01.mid", "m_02.mid"}).getPosRes());
		game.initNewGame();
		game.deal();
	}

	void givePlayer(short[] tiles) throws Exception {
		// Only the first tiles.length slots are overwritten; handCount stays at the dealt 13
		// unless a test sets it.
		System.arraycopy(tiles, 0, hand(0).handTiles, 0, tiles.length);
	}

	@Test
	public void aNewGameDealsThirteenTilesToEachHandFromTheWall() throws Exception {
		assertEquals(13, game.handSlotCount);
		assertEquals(13, game.opponentHandSlotCount);
		// drawPos is the index of the last tile taken: the deal uses wall[0] to wall[25], and the
		// next draw takes wall[drawPos + 1], which is why later tests plant tiles at wall[26].
		assertEquals(25, game.drawPos);
		short[] wall = wall().clone();
		for (int i = 0; i < 2; i++) {
			// Hand i receives wall slots 13i to 13i+12 and stores them sorted.
			short[] dealt = Arrays.copyOfRange(wall, 13 * i, 13 * i + 13);
			Arrays.sort(dealt);
			assertArrayEquals(dealt, Arrays.copyOf(hand(i).handTiles, 13));
		}
		Arrays.sort(wall);
		for (int i = 0; i < 136; i++) {
			// Once sorted, the wall reads 0,0,0,0,1,… up to 33, so it holds four of each tile.
			assertEquals(i / 4, wall[i]);
		}
	}

	@Test
	public void aCompleteHandIsScoredIntoItsPatternsAndChips() throws Exception {
		givePlayer(READY);
		// With drawPos at 40, the draw takes wall[41], the 13 that completes READY.
		game.drawPos = 40;
		wall()[41] = 13;
		game.multiplier = 10;
		// Move 5 is the draw. Five patterns worth 2+1+1+1+1 = 6, times the multiplier of 10, give
		// 60 round points, which added to the starting 100 chips make 160.
		game.applyMove((byte) 5, (short) 0);
		// all runs (2), mixed triple run, all simples, concealed and self-drawn (1 each)
		assertArrayEquals(new byte[] {26, 27, 29, 33, 34}, Arrays.copyOf(game.patternCodes, game.patternCount));
		assertEquals(60, game.roundPoints);
		assertEquals(160, game.chips);
		assertEquals(0, game.drawPos);
		assertEquals(17, game.messageCodes[0]);
	}

	@Test
	public void aHandWithALongSecondSuitIsGroupedInThatSuitsPlaces() throws Exception {
		// 6-7-8 and 7-7-7 in the first suit, five of the second (a pair and three of a kind), and
		// a run of the third completed by the draw
		givePlayer(new short[] {6, 7, 7, 7, 7, 8, 9, 9, 16, 16, 16, 23, 24});
		wall()[26] = 25;
		game.applyMove((byte) 5, (short) 0);
		assertEquals(0, game.drawPos);
		assertEquals(17, game.messageCodes[0]);
	}

	@Test
	public void aReadyHandDeclaresAndOneThatIsNotDoesNot() throws Exception {
		givePlayer(LOOSE);
		// Move 3 declares ready; LOOSE has no waiting tile, so playerReady stays 0.
		game.applyMove((byte) 3, (short) -1);
		assertEquals(0, game.playerReady);
		givePlayer(READY);
		game.applyMove((byte) 3, (short) -1);
		assertEquals(1, game.playerReady);
		assertEquals(25, game.messageCodes[0]);
	}

	@Test
	public void aDiscardThatCompletesTheHandWinsAndOneThatDoesNotIsGivenBack() throws Exception {
		givePlayer(READY);
		setField(game, "selectedTile", Short.valueOf((short) 30));
		// Move 4 claims the tile in selectedTile. Tile 30 does not complete READY, so the hand
		// stays at 13 and play goes on. Tile 13 wins, queuing 16 rather than the self-drawn 17.
		game.applyMove((byte) 4, (short) -1);
		assertEquals(13, hand(0).handCount);
		assertEquals(25, game.drawPos);
		setField(game, "selectedTile", Short.valueOf((short) 13));
		game.applyMove((byte) 4, (short) -1);
		assertEquals(0, game.drawPos);
		assertEquals(16, game.messageCodes[0]);
	}

	@Test
	public void aDrawAndADiscardMoveATileAndHandTheTurnToTheOpponentWhoThenPlays() throws Exception {
		// Sets phase to 5 and passes it as the move in one expression; the draw leaves phase 6,
		// where the same call discards.
		game.applyMove(game.phase = 5, (short) 0);
		assertEquals(14, game.handSlotCount);
		assertEquals(6, game.phase);
		short discarded = hand(0).handTiles[0];
		// Move 0 in phase 6 discards slot 0, and that tile becomes selectedTile for the opponent
		// to claim.
		game.applyMove(game.phase, (short) 0);
		assertEquals(13, game.handSlotCount);
		assertEquals(1, game.currentPlayer);
		assertEquals(1, game.discardCount);
		assertEquals(discarded, ((Short) field(game, "selectedTile")).shortValue());
		// The opponent needs two calls: the first draws to 14 tiles, the second discards and
		// passes the turn back.
		game.thinkAndDiscard();
		assertEquals(14, game.opponentHandSlotCount);
		game.thinkAndDiscard();
		assertEquals(13, game.opponentHandSlotCount);
		assertEquals(0, game.currentPlayer);
		assertEquals(2, game.discardCount);
	}

	@Test
	public void anAddedSetOfFourTakesTheDrawnTileOutOfTheHandAndLeavesTheDiscardRow() throws Exception {
		// Ten concealed tiles beside an exposed triple of 5, whose fourth slot is -1; the drawn 5
		// lets move 2 turn the triple into a set of four.
		givePlayer(new short[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 30});
		hand(0).handCount = 10;
		System.arraycopy(new short[] {5, 5, 5, -1}, 0, hand(0).exposedTiles, 0, 4);
		hand(0).exposedCount = 4;
		wall()[26] = 5;
		int discards = game.discardCount;
		game.applyMove((byte) 5, (short) 0);
		game.applyMove((byte) 2, (short) 0);
		assertEquals(5, hand(0).exposedTiles[3]);
		// Only the drawn 5 leaves the hand; the ten original tiles stay, and the discard row is
		// not touched.
		assertArrayEquals(new short[] {0, 1, 2, 9, 10, 11, 18, 19, 20, 30}, Arrays.copyOf(hand(0).handTiles, hand(0).handCount));
		assertEquals(discards, game.discardCount);
	}

	@Test
	public void theSwapItemOnAHandWithNoWaitingTileLeavesTheDraw() throws Exception {
		givePlayer(new short[] {0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33, 33});
		game.itemCounts[1] = 1;
		game.playerReady = 1; // as a deal item leaves it
		// A first argument of 2 uses an item and 1 buys one; it returns 1 on success. playerReady
		// must already be 1, or the item is refused, as in the last test.
		assertEquals(1, game.useItem(2, 1));
		// Read before the draw: the hand has no waiting tile to swap in, so the drawn tile is
		// still wall[26] and lands in slot 13.
		short top = wall()[26];
		game.applyMove((byte) 5, (short) 0);
		assertEquals(14, game.handSlotCount);
		assertEquals(top, hand(0).handTiles[13]);
	}

	/** The opponent's turn: its hand, and the phase of it that thinkAndDiscard plays. */
	void opponent(short[] tiles, int subStep) throws Exception {
		System.arraycopy(tiles, 0, hand(1).handTiles, 0, tiles.length);
		hand(1).handCount = (byte) tiles.length;
		game.currentPlayer = 1;
		// In these tests, subStep 1 makes thinkAndDiscard discard after a draw, and subStep 0
		// starts a turn with 13 tiles, where a discard can be claimed.
		setField(game, "subStep", Byte.valueOf((byte) subStep));
	}

	@Test
	public void theOpponentDiscardsItsLoneDrawnTileAndNotOneOfASet() throws Exception {
		// Slot 13 holds the drawn tile, 0, which is the one thrown, leaving 13 tiles.
		opponent(new short[] {9, 10, 11, 18, 19, 20, 26, 27, 27, 27, 33, 33, 33, 0}, 1);
		game.thinkAndDiscard();
		assertEquals(0, ((Short) field(game, "selectedTile")).shortValue());
		assertEquals(13, game.opponentHandSlotCount);
	}

	@Test
	public void theOpponentThatWinsOnItsOwnTilesDiscardsNothing() throws Exception {
		short[] won = Arrays.copyOf(READY, 14);
		won[13] = 13;
		opponent(won, 1);
		game.opponentReady = 1;
		setField(game, "wallLimit", Short.valueOf((short) 0));
		// A complete 14-tile hand with opponentReady set wins on its own tiles: message 46 is
		// queued, all 14 tiles stay, and the turn does not pass.
		game.thinkAndDiscard();
		assertEquals(0, game.drawPos);
		assertEquals(46, game.messageCodes[0]);
		assertEquals(14, hand(1).handCount);
		assertEquals(1, game.currentPlayer);
	}

	@Test
	public void theOpponentClaimsADiscardThatItsOwnHandWaitsOn() throws Exception {
		givePlayer(new short[] {5, 5, 5, 27, 27, 27, 28, 28, 28, 29, 29, 29, 30});
		wall()[26] = 31;
		game.applyMove((byte) 5, (short) 0);
		game.applyMove((byte) 6, (short) 0); // a 5, which the player's own analysis does not wait on
		// The opponent holds 3 and 4, so the player's discarded 5 completes a run, which the
		// opponent exposes as 3-4-5.
		opponent(new short[] {3, 4, 10, 14, 18, 22, 26, 27, 28, 29, 30, 31, 32}, 0);
		setField(game, "drawsTaken", Byte.valueOf((byte) 5));
		game.thinkAndDiscard();
		assertArrayEquals(new short[] {3, 4, 5, -1}, Arrays.copyOf(hand(1).exposedTiles, 4));
	}

	@Test
	public void anItemIsBoughtWithEnoughChipsAndRefusedWithTooFew() {
		game.messageCount = 0; // the game screen has shown the deal's messages
		// At 100 chips, buying item 4 is refused with message 29. Item 3 costs 300, taking 1000
		// down to 700.
		assertEquals(-1, game.useItem(1, 4));
		assertEquals(29, game.messageCodes[0]);
		assertEquals(0, game.itemCounts[4]);
		assertEquals(100, game.chips);
		game.chips = 1000;
		assertEquals(1, game.useItem(1, 3));
		assertEquals(700, game.chips);
		assertEquals(1, game.itemCounts[3]);
	}

	@Test
	public void anItemUsedAtAMomentItCannotBeUsedIsRefused() {
		game.itemCounts[1] = 1;
		// Straight after the deal playerReady is 0, so using item 1 is refused with message 30 and
		// the count is kept.
		assertEquals(-1, game.useItem(2, 1));
		assertEquals(30, game.messageCodes[0]);
		assertEquals(1, game.itemCounts[1]);
	}
}
