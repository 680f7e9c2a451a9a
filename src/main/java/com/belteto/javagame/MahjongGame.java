/*
 * Runs a two-hand game over a wall of 136 tiles, four copies of each kind 0 to 33, and keeps
 * screen slot data for every visible tile. deal shuffles the wall, lets a pending item rearrange
 * it and gives 13 tiles to each hand. Each turn then goes through applyMove: first a draw (5) or a
 * claim of the last discard (0, 1, 2), then a discard (6), and subStep reaching 2 passes the turn
 * in advanceTurn. analyzeHand rebuilds shared counters, tileTally and candidates for the current
 * hand, and thinkAndDiscard, the declare and win moves and scoreRound read those fields straight
 * after it. useItem buys and spends items whose effects wait in pending fields until the next
 * deal, draw or check, and each change to a hand is followed by updateSlotLayout so the slot
 * arrays match it.
 */
package com.belteto.javagame;

import java.util.Random;

public class MahjongGame {
	
    public static int sLevel = 0x00;
    /**
     * Tile kinds 0 to 33, where kind / 9 gives group 0, 1 or 2 for the suits and 3 for kinds 27 to
     * 33. Places up to drawPos are already in a hand or drawn, and only the places after it are
     * still to come.
     */
    private short[] wall;
    /**
     * Index of the last wall place taken. deal sets it to 25 because places 0 to 25 fill the two
     * hands, and each draw increments it before reading the wall. The value 0 marks that no hand
     * is in play; useItem, thinkAndDiscard and the win paths test or set it.
     */
    public int drawPos;
    /**
     * Hand within the current set of ten, 0 to 9. Its parity decides which hand deal makes
     * current, and passing 9 makes deal open a new set.
     */
    public byte handNumber;
    /**
     * Index into hands of the hand whose turn it is, 0 or 1. analyzeHand, thinkAndDiscard and
     * applyMove act only on this hand.
     */
    public byte currentPlayer;
    /**
     * Set to 1 when hand 0 declares, by applyMove case 3 or by deal effect 0. Item 1 needs it, and
     * item 4, rotateTable and a new deal path clear it.
     */
    public byte playerReady;
    /**
     * Set to 1 when hand 1 declares. thinkAndDiscard then tries to win instead of declaring again.
     */
    public byte opponentReady;
    /**
     * 1 after item 1 is used, which makes hand 0's next draw take one of its waiting tiles. The
     * draw sets it to -1, so the effect fires on one draw only.
     */
    private byte pendingSwap;
    /**
     * Kind of the most recent discard, set by applyMove case 6. The claim moves 0, 1, 2 and 4 and
     * thinkAndDiscard compare against it, and the layout places it in the discard row.
     */
    private short selectedTile;
    /**
     * The drawPos that the opponent must pass before it declares, set by deal from the level.
     */
    private short wallLimit;
    /**
     * Set to 1 when a hand with an odd handNumber ends, by a win or by an exhausted wall.
     * initNewGame sets it back to 0.
     */
    public byte gameMode;
    /**
     * Set counter. initNewGame starts it at -1 and deal raises it by one each time a new set
     * opens, which also sets wallLimit.
     */
    public byte level;
    /**
     * deal sets it to 1 when a new set opens, and while it is non-zero deal does not call
     * advanceTurn.
     */
    public byte levelCleared;
    /**
     * The two hands, indexed by currentPlayer. exposedTiles keeps melds in groups of four places,
     * with -1 in the fourth place of a three-tile meld.
     */
    private GameState[] hands;
    /**
     * Turn progress for the current hand: 0 before it draws or claims, 1 after that, and applyMove
     * passes the turn on when it reaches 2.
     */
    private byte subStep;
    /**
     * Places used in the 18-wide discard row. A successful claim takes one back, since the claimed
     * tile leaves the row.
     */
    public byte discardCount;
    /**
     * Item index waiting for the next deal to rearrange the wall, or -1 for none. Effect 0 is
     * cleared after the hands are filled, the others inside deal's switch.
     */
    private byte pendingOp;
    public byte opponentTilesShown;
    /**
     * Only 5 and 6 are set here: 5 when a turn starts or after a set of four, 6 after other draws
     * and after a claimed run or three equal tiles.
     */
    public byte phase;
    /**
     * Currency for items. It starts at 100 in initNewGame, rises by roundPoints when hand 0 wins
     * and falls by it when hand 1 wins.
     */
    public int chips;
    public int roundPoints;
    /**
     * Factor applied to the hand value in scoreRound. deal sets it to 0 when a set opens.
     */
    public int multiplier;
	public static int introImageIndex=0;
	
	
    /**
     * Number of filled columns in handSlots, copied from hand 0's tile count on each layout pass;
     * the three counts below are copied the same way.
     */
    public byte handSlotCount;
    public byte opponentHandSlotCount;
    /**
     * One entry per position of sortedHand: 50 when analyzeHand placed the tile in a group of
     * three, 10 for the single leftover pair, 0 otherwise. thinkAndDiscard adds its own scores on
     * top and discards the lowest.
     */
    private byte[] tileTally;
    /**
     * Tiles that would complete or improve the current hand, filled by analyzeHand. At most 28 are
     * kept, since each add first checks candidates.length - 2.
     */
    private byte candidateCount;
    private short[] candidates;
    /**
     * Tallies rebuilt by every analyzeHand call. Each exposed meld adds 3 to the count of its
     * group, whatever its fourth place holds.
     */
    private byte honorCount;
    private byte manCount;
    private byte pinCount;
    private byte souCount;
    /**
     * Tiles of rank 0 or 8 (kind % 9) in groups 0 to 2, in total and per suit in the three fields
     * that follow pongCount.
     */
    private byte terminalCount;
    private byte pongCount;
    private byte manTerminals;
    private byte pinTerminals;
    private byte souTerminals;
    /**
     * Sorted copy of the current hand that analyzeHand groups. Within a suit of five or more tiles
     * it may be left in reversed order.
     */
    private short[] sortedHand;
    /**
     * Equal neighbours in the concealed hand and in exposed melds, whether or not those tiles also
     * sit in a group. doubleCount counts only the pairs left over after grouping.
     */
    private byte pairCount;
    private byte doubleCount;
    /**
     * Set while item 3 keeps hand 1's faces shown. The next row-3 use, scoreRound or an exhausted
     * wall clears it.
     */
    private byte pendingSteal;
    /**
     * Groups of three equal tiles, concealed and exposed. openMelds counts runs of three tiles one
     * apart.
     */
    private byte completedMelds;
    private byte openMelds;
    public byte meldSlotCount;
    public byte opponentMeldSlotCount;
    /**
     * Runs found in the concealed hand, per suit, despite the name; scoreRound's rank checks use
     * them as a guard.
     */
    private byte manTriplets;
    private byte pinTriplets;
    private byte souTriplets;
    /**
     * Groups of three equal tiles of kinds 27 to 30. windPairs counts groups of three equal tiles
     * of kinds above 30.
     */
    private byte simpleTriplets;
    private byte windPairs;
    /**
     * Equal-tile groups in the concealed hand only, copied from completedMelds before exposed
     * melds are added to it.
     */
    private byte meldTotal;
    /**
     * Leftover pairs of kinds 27 to 30. dragonPairs counts leftover pairs above 30, and
     * terminalPongs those of rank 0 or 8.
     */
    private byte windTilePairs;
    private byte dragonPairs;
    private byte terminalPongs;
    /**
     * Single tiles of kinds 27 to 30; dragonCount counts single tiles above 30.
     */
    private byte windTileCount;
    private byte dragonCount;
    /**
     * Equal-tile groups of a rank 0 or rank 8 tile. openRunCount counts runs found at rank 0 or
     * rank 6.
     */
    private byte runCount;
    private byte openRunCount;
    /**
     * Tiles of group 1 with rank 1 to 5 or 7, plus tiles of kind 32. An exposed meld of such a
     * tile adds only 1.
     */
    private byte specialCount;
    /**
     * Filled only when souCount is 13 or more. For each rank 1 to 7 it adds 1 if the rank is in
     * the concealed hand and 1 more if it is among the exposed tiles.
     */
    private byte suitRunCount;
    /**
     * Price of each of the nine items, indexed by the col passed to useItem. itemCounts holds how
     * many of each are owned.
     */
    public int[] itemCosts;
    public byte[] itemCounts;
    public byte winCount;
    /**
     * Set by item 5. The next analyzeHand for hand 1 clears it and returns -1, so that one check
     * sees no ready or winning hand.
     */
    private byte pendingRemove;
    /**
     * 1 while thinkAndDiscard is working; it is set back to 0 at the end of a call that does not
     * return early.
     */
    public byte thinking;
    /**
     * Codes of the scoring patterns found by scoreRound, patternCount of them.
     */
    public byte[] patternCodes;
    public byte patternCount;
    /**
     * Draws made through thinkAndDiscard in this deal. Below 5 it draws without looking at claims.
     */
    private byte drawsTaken;
    /**
     * Codes of the messages to show, messageCount of them, up to eight. Each step that sets them
     * overwrites the earlier ones.
     */
    public byte[] messageCodes;
    public byte messageCount;
    /**
     * Screen positions read in pairs: slot index k has its x at 2k and its y at 2k + 1.
     */
    public short[] tileCoords;
    /**
     * Each slot array has four rows per column: row 0 the face row, row 1 x, row 2 y, and row 3
     * the tileCoords slot index the position came from.
     */
    public int[][] handSlots;
    public int[][] opponentMeldSlots;
    public int[][] meldSlots;
    public int[][] opponentHandSlots;
    public int[][] discardSlots;
    /**
     * Kind of each equal-tile group found by analyzeHand. openMeldTiles holds, for each run, the
     * kind of the tile at which it was found.
     */
    private short[] meldTiles;
    /**
     * Last move type applied, 0 to 6, or 7 after a win on a draw; deal sets it to 0. The layout
     * and scoreRound branch on it.
     */
    private byte lastAction;
    private short[] openMeldTiles;
    /**
     * Time in milliseconds from System.currentTimeMillis, stamped when hand 1's turn starts and at
     * the end of thinkAndDiscard.
     */
    public long lastTickTime;

    /**
     * Allocates every buffer at its fixed size and fills the wall in kind order; tileCoords is
     * kept by reference, not copied. The two GameState hands are created once here and reused by
     * every deal.
     */
    public MahjongGame(short[] coords) {
        this.tileCoords = coords;
        this.tileTally = new byte[14];
        this.sortedHand = new short[14];
        this.candidates = new short[30];
        this.meldTiles = new short[4];
        this.openMeldTiles = new short[4];
        this.itemCounts = new byte[9];
        this.patternCodes = new byte[11];
        this.messageCodes = new byte[8];
        this.handSlots = new int[4][14];
        this.meldSlots = new int[4][18];
        this.opponentHandSlots = new int[4][14];
        this.opponentMeldSlots = new int[4][18];
        this.discardSlots = new int[4][18];
        this.wall = new short[136];
        // four copies of each of the 34 tile kinds
        for (int i = 135; i >= 0; i--) {
            this.wall[i] = (short) (i >> 2);
        }
        if (this.hands == null) {
            this.hands = new GameState[2];
            this.hands[0] = new GameState();
            this.hands[1] = new GameState();
        }
        // Fixed prices of the nine items; useItem charges the one at col.
        this.itemCosts = new int[9];
        this.itemCosts[0] = 1000;
        this.itemCosts[1] = 800;
        this.itemCosts[2] = 500;
        this.itemCosts[3] = 300;
        this.itemCosts[4] = 200;
        this.itemCosts[5] = 200;
        this.itemCosts[6] = 2000;
        this.itemCosts[7] = 2000;
        this.itemCosts[8] = 1000;
    }

    /**
     * Starts a fresh game. handNumber 10 makes deal open a new set, level -1 becomes level 0 there,
     * and winCount 10 passes the set check. drawPos is then set to 0, so the dealt hand waits
     * and any use on row 2 deals again first.
     */
    public void initNewGame() {
        this.messageCount = 0;
        this.handNumber = 10;
        // A new game starts with 100 chips and no item effect waiting.
        this.chips = 100;
        this.pendingOp = -1;
        this.pendingSwap = 0;
        this.pendingSteal = 0;
        this.opponentTilesShown = 0;
        this.pendingRemove = 0;
        this.gameMode = 0;
        this.level = -1;
        this.winCount = 10;
        // rotateTable empties both hands and drops declarations before deal writes 13 tiles into
        // each.
        rotateTable();
        deal();
        this.drawPos = 0;
    }

    /**
     * Handles a touch at row and col: row 1 buys item col, row 2 uses it, and row 3 only hides a
     * shown opponent hand. It returns 1 after a purchase or a use and -1 otherwise, setting
     * message code 29 when chips are short and 30 when the item cannot be used now.
     */
    public byte useItem(int row, int col) {
        // A row-3 touch while item 3's effect is active hides hand 1 again before anything else
        // runs.
        if (row == 3 && this.pendingSteal > 0) {
            this.opponentTilesShown = 0;
            this.pendingSteal = 0;
            updateSlotLayout();
        }
        switch (row) {
            case 1:
                // Buying needs chips at least equal to the price. Example: 250 chips buy item 4 at
                // 200, leaving 50 and raising itemCounts[4] by one.
                if (this.chips >= this.itemCosts[col]) {
                    this.chips -= this.itemCosts[col];
                    this.itemCounts[col] = (byte) (this.itemCounts[col] + 1);
                    return 1;
                }
                this.messageCodes[0] = 29;
                this.messageCount = 1;
                break;
            case 2:
                // Using needs at least one owned. Items 1, 3, 4 and 5 work only while a hand is in
                // play (drawPos 25 or more); the others work only between hands.
                if (this.itemCounts[col] > 0) {
                    switch (col) {
                        case 1:
                            // Item 1 also needs hand 0 to have declared; it arms pendingSwap for
                            // hand 0's next draw.
                            if (this.playerReady > 0 && this.drawPos >= 25) {
                                this.messageCount = 1;
                                this.messageCodes[0] = 21;
                                this.pendingSwap = 1;
                                this.itemCounts[col] = (byte) (this.itemCounts[col] - 1);
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messageCodes[0] = 30;
                            // A failed use between hands (drawPos 0) deals the next hand straight
                            // away; every failing branch below does the same.
                            if (this.drawPos == 0) {
                                deal();
                                break;
                            }
                            break;
                        case 3:
                            if (this.drawPos >= 25) {
                                this.messageCount = 1;
                                this.messageCodes[0] = 21;
                                // opponentTilesShown 1 makes the layout show hand 1's tile faces.
                                this.pendingSteal = 1;
                                this.opponentTilesShown = 1;
                                updateSlotLayout();
                                this.itemCounts[col] = (byte) (this.itemCounts[col] - 1);
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messageCodes[0] = 30;
                            if (this.drawPos == 0) {
                                deal();
                                break;
                            }
                            break;
                        case 4:
                            if (this.drawPos >= 25) {
                                this.messageCount = 1;
                                this.messageCodes[0] = 21;
                                // Item 4 swaps each tile of both hands with a random wall place
                                // from drawPos to 135. Example: drawPos 40 gives 40 plus a value
                                // from 0 to 95.
                                Random rnd = new Random();
                                for (int i = 0; i < this.hands[0].handCount; i++) {
                                    int rand = this.drawPos + Math.abs(rnd.nextInt() % (136 - this.drawPos));
                                    short tile = this.wall[rand];
                                    this.wall[rand] = this.hands[0].handTiles[i];
                                    this.hands[0].handTiles[i] = tile;
                                }
                                for (int i2 = 0; i2 < this.hands[1].handCount; i2++) {
                                    int rand = this.drawPos + Math.abs(rnd.nextInt() % (136 - this.drawPos));
                                    short tile = this.wall[rand];
                                    this.wall[rand] = this.hands[1].handTiles[i2];
                                    this.hands[1].handTiles[i2] = tile;
                                }
                                rnd = null;
                                sortTiles(this.hands[0].handTiles, this.hands[0].handCount);
                                sortTiles(this.hands[1].handTiles, this.hands[1].handCount);
                                // Both declarations are dropped, because the hands they were made
                                // on have changed.
                                this.playerReady = 0;
                                this.opponentReady = 0;
                                updateSlotLayout();
                                this.itemCounts[col] = (byte) (this.itemCounts[col] - 1);
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messageCodes[0] = 30;
                            if (this.drawPos == 0) {
                                deal();
                                break;
                            }
                            break;
                        case 5:
                            if (this.drawPos >= 25) {
                                this.messageCount = 1;
                                this.messageCodes[0] = 21;
                                this.pendingRemove = 1;
                                this.itemCounts[col] = (byte) (this.itemCounts[col] - 1);
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messageCodes[0] = 30;
                            if (this.drawPos == 0) {
                                deal();
                                break;
                            }
                            break;
                        default:
                            // Items 0, 2, 6, 7 and 8 need no hand in play and no effect already
                            // waiting. The item goes into pendingOp and the next hand is dealt at
                            // once, so deal applies it.
                            if (this.pendingOp < 0 && this.drawPos == 0) {
                                this.messageCount = 1;
                                this.messageCodes[0] = 21;
                                this.itemCounts[col] = (byte) (this.itemCounts[col] - 1);
                                this.pendingOp = (byte) col;
                                deal();
                                return 1;
                            }
                            this.messageCount = 1;
                            this.messageCodes[0] = 30;
                            if (this.drawPos == 0) {
                                deal();
                                break;
                            }
                            break;
                    }
                    break;
                }
                this.messageCount = 1;
                this.messageCodes[0] = 30;
                if (this.drawPos == 0) {
                    deal();
                    break;
                }
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Recomputes face row, x, y and slot index for every visible tile from the hands, tileCoords
     * and the flags. Hand 0 and its melds are refreshed only on hand 0's turn or right after a
     * deal (drawPos 25); hand 1 and its melds on every call; the discard row only gains its newest
     * tile.
     */
    private void updateSlotLayout() {
        this.handSlotCount = this.hands[0].handCount;
        this.opponentHandSlotCount = this.hands[1].handCount;
        this.meldSlotCount = this.hands[0].exposedCount;
        this.opponentMeldSlotCount = this.hands[1].exposedCount;
        int i;
        if (this.currentPlayer == 0 || this.drawPos == 25) {
            for (i = 0; i < this.hands[0].exposedCount; i++) {
                // A -1 place, the filler of a three-tile meld, gets face row -1 and no position.
                if (this.hands[0].exposedTiles[i] == -1) {
                    this.meldSlots[0][i] = -1;
                } else {
                    // Exposed place k of hand 0 uses tileCoords slot 39 + k, or 27 + k once the
                    // hand holds fewer than 7 concealed tiles.
                    this.meldSlots[3][i] = i + 39;
                    if (this.hands[0].handCount < 7) {
                        this.meldSlots[3][i] -= 12;
                    }
                    // Example for an exposed kind 14: 14 + 36 = 50 gives face row 5; x is the slot
                    // x minus (50 % 3) * 15 = 30, and y is the slot y minus ((50 - 45) / 3) * 19 =
                    // 19.
                    this.meldSlots[0][i] = (this.hands[0].exposedTiles[i] + 36) / 9;
                    this.meldSlots[1][i] = this.tileCoords[this.meldSlots[3][i] << 1] - ((this.hands[0].exposedTiles[i] + 36) % 3) * 15;
                    this.meldSlots[2][i] = this.tileCoords[(this.meldSlots[3][i] << 1) + 1] - (((this.hands[0].exposedTiles[i] + 36) - (this.meldSlots[0][i] * 9)) / 3) * 19;
                }
            }
            for (i = 0; i < this.handSlotCount; i++) {
                this.handSlots[3][i] = i;
                // After a draw (lastAction 5 or 7), i jumps to the last tile on the first pass, so
                // only that tile is placed, at slot 26, and the loop ends.
                if (this.lastAction == 5 || this.lastAction == 7) {
                    i = this.hands[0].handCount - 1;
                    this.handSlots[3][i] = 26;
                }
                // Hand 0 uses kind / 9 without the 36 offset and a step of 20. Example kind 14:
                // face row 1, x minus (14 % 3) * 15 = 30, y minus ((14 - 9) / 3) * 20 = 20.
                this.handSlots[0][i] = this.hands[0].handTiles[i] / 9;
                this.handSlots[1][i] = this.tileCoords[this.handSlots[3][i] << 1] - (this.hands[0].handTiles[i] % 3) * 15;
                this.handSlots[2][i] = this.tileCoords[(this.handSlots[3][i] << 1) + 1] - (((this.hands[0].handTiles[i] - (this.handSlots[0][i] * 9)) / 3) * 20);
            }
        }
        for (i = 0; i < this.opponentHandSlotCount; i++) {
            // Hand 1's tiles use tileCoords slots 13 upward, with slot 93 for a newly drawn tile.
            this.opponentHandSlots[3][i] = i + 13;
            switch (this.opponentTilesShown) {
                case 0:
                    // With faces hidden, a draw by hand 1 makes i jump to its last tile, as for
                    // hand 0, so only that column is placed.
                    if (this.currentPlayer > 0 && (this.lastAction == 5 || this.lastAction == 7)) {
                        i = this.hands[1].handCount - 1;
                        this.opponentHandSlots[3][i] = 93;
                    }
                    // opponentTilesShown 0 shows backs, using face row 8 for every tile.
                    this.opponentHandSlots[0][i] = 8;
                    this.opponentHandSlots[1][i] = this.tileCoords[this.opponentHandSlots[3][i] << 1];
                    this.opponentHandSlots[2][i] = this.tileCoords[(this.opponentHandSlots[3][i] << 1) + 1] - 20;
                    break;
                case 1:
                    // With faces shown, only the last column moves to slot 93, and every tile is
                    // still placed.
                    if (this.currentPlayer > 0 && ((this.lastAction == 7 || this.lastAction == 5) && i == this.opponentHandSlotCount - 1)) {
                        this.opponentHandSlots[3][i] = 93;
                    }
                    this.opponentHandSlots[0][i] = (this.hands[1].handTiles[i] + 36) / 9;
                    this.opponentHandSlots[1][i] = this.tileCoords[this.opponentHandSlots[3][i] << 1] - ((this.hands[1].handTiles[i] + 36) % 3) * 15;
                    this.opponentHandSlots[2][i] = this.tileCoords[(this.opponentHandSlots[3][i] << 1) + 1] - (((this.hands[1].handTiles[i] + 36) - (this.opponentHandSlots[0][i] * 9)) / 3) * 19;
                    break;
                default:
                    break;
            }
        }
        for (i = 0; i < this.opponentMeldSlotCount; i++) {
            if (this.hands[1].exposedTiles[i] == -1) {
                this.opponentMeldSlots[0][i] = -1;
            } else {
                // Hand 1's exposed place k uses slot 63 + k, or 51 + k once it holds fewer than 7
                // concealed tiles.
                this.opponentMeldSlots[3][i] = i + 63;
                if (this.hands[1].handCount < 7) {
                    this.opponentMeldSlots[3][i] -= 12;
                }
                this.opponentMeldSlots[0][i] = (this.hands[1].exposedTiles[i] + 36) / 9;
                this.opponentMeldSlots[1][i] = this.tileCoords[this.opponentMeldSlots[3][i] << 1] - ((this.hands[1].exposedTiles[i] + 36) % 3) * 15;
                this.opponentMeldSlots[2][i] = this.tileCoords[(this.opponentMeldSlots[3][i] << 1) + 1] - (((this.hands[1].exposedTiles[i] + 36) - (this.opponentMeldSlots[0][i] * 9)) / 3) * 19;
            }
        }
        // Only right after a discard does the new discard go to place discardCount - 1 of the
        // 18-wide discard row.
        if (this.discardCount > 0 && this.lastAction == 6) {
            this.discardSlots[0][this.discardCount - 1] = (this.selectedTile + 36) / 9;
            // Example: discardCount 3 writes the discard into column 2 from tileCoords slot 77.
            this.discardSlots[3][this.discardCount - 1] = this.discardCount + 74;
            this.discardSlots[1][this.discardCount - 1] = this.tileCoords[this.discardSlots[3][this.discardCount - 1] << 1] - ((this.selectedTile + 36) % 3) * 15;
            this.discardSlots[2][this.discardCount - 1] = this.tileCoords[(this.discardSlots[3][this.discardCount - 1] << 1) + 1] - (((this.selectedTile + 36) - (this.discardSlots[0][this.discardCount - 1] * 9)) / 3) * 19;
        }
    }

    /**
     * Empties both hands and drops both declarations before a new deal, and hides hand 1 again
     * (opponentTilesShown 0).
     */
    public void rotateTable() {
        this.discardCount = 0;
        this.playerReady = 0;
        this.opponentReady = 0;
        this.opponentTilesShown = 0;
        this.hands[0].reset();
        this.hands[1].reset();
        // The layout runs so the emptied hands are shown as empty.
        updateSlotLayout();
    }

    /**
     * Shuffles the wall and, if an item is pending, rearranges the first places. Hand 0 then gets
     * wall[0..12] and hand 1 gets wall[13..25]. A new set of ten hands begins whenever handNumber
     * passes 9.
     */
    public void deal() {
        if (this.handNumber > 9) {
            // A new set needs at least 6 wins by hand 0 in the previous set. Otherwise nothing is
            // dealt, and winCount becomes 10 so the next call passes.
            if (this.winCount < 6) {
                this.messageCount = 1;
                this.messageCodes[0] = 3;
                this.winCount = 10;
                return;
            }
            // This flag keeps deal from calling advanceTurn below, so the first hand of a set
            // starts with hand 0 current.
            this.levelCleared = 1;
            this.level = (byte) (this.level + 1);
            this.multiplier = 0;
            this.handNumber = 0;
            this.currentPlayer = 0;
            this.winCount = 0;
            // The opponent declares only once drawPos passes this limit. Level 0 gives 136, which
            // drawPos never exceeds, since it stops at 134. Level 1 gives 126 and level 3 gives
            // 106.
            this.wallLimit = (short) (136 - (this.level * 10));
            this.messageCount = 5;
            this.messageCodes[0] = 1;
            this.messageCodes[1] = 40;
            this.messageCodes[2] = 41;
            this.messageCodes[3] = 20;
            this.messageCodes[4] = 4;
        }
        this.lastAction = 0;
        this.patternCount = 0;
        this.drawsTaken = 0;
        // The hand at handNumber % 2 is made current before advanceTurn flips it. Example:
        // handNumber 3 sets 1, then advanceTurn makes hand 0 current with subStep 0.
        this.currentPlayer = (byte) (this.handNumber % 2);
        int n = this.wall.length;
        Random rnd = new Random();
        for (int i = 0; i < n; i++) {
            // Each place i is swapped with a random place; Math.abs of nextInt() % 136 always lies
            // in 0 to 135.
            int j = Math.abs(rnd.nextInt() % 136);
            short tile = this.wall[j];
            this.wall[j] = this.wall[i];
            this.wall[i] = tile;
        }
        rnd = null;
        // Places 0 to 25 are about to go to the hands, so the next draw takes place 26.
        this.drawPos = 25;
        // Pending effects rearrange places 0 to 12, which become hand 0, by pulling matching tiles
        // from places 13 to 135, the future hand 1 and the wall.
        switch (this.pendingOp) {
            case 0: {
                int tileA;
                int tileB;
                // Effect 0 builds around wall[0]: a suited kind seeks the two tiles that make a
                // run with it. Example: kind 3 seeks 4 and 5; kind 7 (rank 7) seeks 8 and 6; kind
                // 8 seeks 7 and 6. A kind of 27 or more seeks two more copies of itself.
                if (this.wall[0] < 27) {
                    switch (this.wall[0] % 9) {
                        case 7:
                            tileA = this.wall[0] + 1;
                            tileB = this.wall[0] - 1;
                            break;
                        case 8:
                            tileA = this.wall[0] - 1;
                            tileB = this.wall[0] - 2;
                            break;
                        default:
                            tileA = this.wall[0] + 1;
                            tileB = this.wall[0] + 2;
                            break;
                    }
                } else {
                    tileA = this.wall[0];
                    tileB = this.wall[0];
                }
                // Each match in places 13 to 135 is swapped into place 5 (tileA) or place 6
                // (tileB). Later matches swap in an equal tile, so each target ends holding its
                // kind when a copy lies there; for two equal targets, place 6 needs a second copy.
                for (int i = 13; i < 136; i++) {
                    if (this.wall[i] == tileA) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[5];
                        this.wall[5] = tile;
                    }
                    if (this.wall[i] == tileB) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[6];
                        this.wall[6] = tile;
                    }
                }
                // The same search for wall[1], into places 7 and 8.
                if (this.wall[1] < 27) {
                    switch (this.wall[1] % 9) {
                        case 7:
                            tileA = this.wall[1] + 1;
                            tileB = this.wall[1] - 1;
                            break;
                        case 8:
                            tileA = this.wall[1] - 1;
                            tileB = this.wall[1] - 2;
                            break;
                        default:
                            tileA = this.wall[1] + 1;
                            tileB = this.wall[1] + 2;
                            break;
                    }
                } else {
                    tileA = this.wall[1];
                    tileB = this.wall[1];
                }
                for (int i = 13; i < 136; i++) {
                    if (this.wall[i] == tileA) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[7];
                        this.wall[7] = tile;
                    }
                    if (this.wall[i] == tileB) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[8];
                        this.wall[8] = tile;
                    }
                }
                // wall[2] and wall[3] each seek two more copies of themselves, into places 9 and
                // 10 and into places 11 and 12.
                tileA = this.wall[2];
                tileB = this.wall[2];
                for (int i = 13; i < 136; i++) {
                    if (this.wall[i] == tileA) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[9];
                        this.wall[9] = tile;
                    }
                    if (this.wall[i] == tileB) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[10];
                        this.wall[10] = tile;
                    }
                }
                tileA = this.wall[3];
                tileB = this.wall[3];
                for (int i = 13; i < 136; i++) {
                    if (this.wall[i] == tileA) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[11];
                        this.wall[11] = tile;
                    }
                    if (this.wall[i] == tileB) {
                        short tile = this.wall[i];
                        this.wall[i] = this.wall[12];
                        this.wall[12] = tile;
                    }
                }
                break;
            }
            // Effect 2 fills places 4 to 9 with copies of the kinds at places 0 to 3, as far as
            // such copies lie in places 13 to 135.
            case 2:
                for (int i = 4; i < 10; i++) {
                    for (int j = 13; j < 136; j++) {
                        if (this.wall[j] == this.wall[0] || this.wall[j] == this.wall[1] || this.wall[j] == this.wall[2] || this.wall[j] == this.wall[3]) {
                            short tile = this.wall[j];
                            this.wall[j] = this.wall[i];
                            this.wall[i] = tile;
                        }
                    }
                }
                this.pendingOp = -1;
                break;
            // Effect 6 fills places 1 to 9 with tiles of the same kind / 9 group as wall[0], as
            // far as places 13 to 135 hold them.
            case 6: {
                int suit = this.wall[0] / 9;
                for (int j = 1; j < 10; j++) {
                    if (this.wall[j] / 9 != suit) {
                        for (int k = 13; k < 136; k++) {
                            if (this.wall[k] / 9 == suit) {
                                short tile = this.wall[k];
                                this.wall[k] = this.wall[j];
                                this.wall[j] = tile;
                            }
                        }
                    }
                }
                this.pendingOp = -1;
                break;
            }
            // Effect 7 fills places 0 to 9 with kinds 27 to 30, of which the wall holds 16.
            case 7:
                for (int i = 0; i < 10; i++) {
                    if (this.wall[i] < 27 || this.wall[i] > 30) {
                        for (int j = 13; j < 136; j++) {
                            if (this.wall[j] >= 27 && this.wall[j] <= 30) {
                                short tile = this.wall[j];
                                this.wall[j] = this.wall[i];
                                this.wall[i] = tile;
                            }
                        }
                    }
                }
                this.pendingOp = -1;
                break;
            // Effect 8 fills places 0 to 7 with kinds above 30, of which the wall holds 12.
            case 8:
                for (int i = 0; i < 8; i++) {
                    if (this.wall[i] <= 30) {
                        for (int j = 13; j < 136; j++) {
                            if (this.wall[j] > 30) {
                                short tile = this.wall[j];
                                this.wall[j] = this.wall[i];
                                this.wall[i] = tile;
                            }
                        }
                    }
                }
                this.pendingOp = -1;
                break;
            default:
                break;
        }
        // These are copies, so the wall keeps places 0 to 25, and drawPos 25 makes every draw skip
        // them.
        System.arraycopy(this.wall, 0, this.hands[0].handTiles, 0, 13);
        System.arraycopy(this.wall, 13, this.hands[1].handTiles, 0, 13);
        // Effect 0 leaves hand 0 close to a win, so it is marked declared (playerReady) at once, as
        // applyMove case 3 would mark it.
        if (this.pendingOp == 0) {
            analyzeHand();
            this.playerReady = 1;
            this.pendingOp = -1;
        }
        sortTiles(this.hands[0].handTiles, this.hands[0].handCount);
        sortTiles(this.hands[1].handTiles, this.hands[1].handCount);
        // Right after a new set opens, advanceTurn is skipped and hand 0 stays current.
        if (this.levelCleared == 0) {
            advanceTurn();
        }
        updateSlotLayout();
    }

    /**
     * Plays one step of the current hand's turn. In subStep 0 it draws or claims the last discard;
     * in subStep 1 it may declare or win and then discards.
     */
    public void thinkAndDiscard() {
        int i;
        this.thinking = 1;
        switch (this.subStep) {
            case 0:
                // For the first five draws of a deal the hand just draws.
                if (this.drawsTaken < 5) {
                    this.drawsTaken = (byte) (this.drawsTaken + 1);
                    // A draw that wins sets lastAction 7; the hand is then over and nothing more
                    // is done.
                    applyMove((byte) 5, this.wall[this.drawPos]);
                    if (this.lastAction == 7) {
                        return;
                    }
                    break;
                }
                // Afterwards the last discard is claimed when analyzeHand lists it among the
                // candidates: first as a run (move 0), then as three equal tiles (move 1) if no
                // run was made.
                analyzeHand();
                for (i = 0; i < this.candidateCount; i++) {
                    if (this.candidates[i] == this.selectedTile) {
                        applyMove((byte) 0, (short) 0);
                        if (this.subStep == 0) {
                            applyMove((byte) 1, (short) 0);
                        }
                    }
                }
                // With no claim made, the hand draws as usual.
                if (this.subStep == 0) {
                    this.drawsTaken = (byte) (this.drawsTaken + 1);
                    applyMove((byte) 5, this.wall[this.drawPos]);
                    if (this.lastAction == 7) {
                        return;
                    }
                }
                break;
            case 1:
                // analyzeHand runs before the wall check, so tileTally and the counts used below
                // are always fresh. The hand declares first (3); once opponentReady is set, it tries
                // to win with the hand as it stands (4). The hand is sorted first, as the analysis
                // copy is, so that tileTally lines up with it.
                sortTiles(this.hands[this.currentPlayer].handTiles, this.hands[this.currentPlayer].handCount);
                if (analyzeHand() > 0 && this.drawPos > this.wallLimit) {
                    switch (this.opponentReady) {
                        case 0:
                            applyMove((byte) 3, (short) -1);
                            break;
                        default:
                            applyMove((byte) 4, (short) -1);
                            // A win ends the hand here, before any discard.
                            if (this.drawPos == 0) {
                                return;
                            }
                            break;
                    }
                }
                // Adds scores to tileTally on top of the 50s and 10s from analyzeHand. Each kind
                // of 27 or more gets 30 when the hand holds at least 8 such tiles. For each later
                // tile of the same kind / 9 group: equal kinds add 3, or 2 when pairCount > 1; for
                // kinds below 27, one apart adds 4, or 1 at rank 0 or 7, and two apart adds 2, or
                // 3 when pairCount > 1.
                for (i = 0; i < this.hands[this.currentPlayer].handCount; i++) {
                    if (this.honorCount >= 8 && this.hands[this.currentPlayer].handTiles[i] >= 27) {
                        this.tileTally[i] = (byte) (this.tileTally[i] + 30);
                    }
                    for (int j = i + 1; j < this.hands[this.currentPlayer].handCount; j++) {
                        if (this.hands[this.currentPlayer].handTiles[i] / 9 == this.hands[this.currentPlayer].handTiles[j] / 9) {
                            switch (this.hands[this.currentPlayer].handTiles[j] - this.hands[this.currentPlayer].handTiles[i]) {
                                case 0:
                                    if (this.tileTally[i] == 0) {
                                        this.pongCount = (byte) (this.pongCount + 1);
                                    }
                                    if (this.pairCount > 1) {
                                        this.tileTally[i] = (byte) (this.tileTally[i] + 2);
                                        this.tileTally[j] = (byte) (this.tileTally[j] + 2);
                                        break;
                                    }
                                    this.tileTally[i] = (byte) (this.tileTally[i] + 3);
                                    this.tileTally[j] = (byte) (this.tileTally[j] + 3);
                                    break;
                                case 1:
                                    if (this.hands[this.currentPlayer].handTiles[i] < 27) {
                                        if (this.tileTally[i] == 0) {
                                            this.pongCount = (byte) (this.pongCount + 1);
                                        }
                                        if (!(this.hands[this.currentPlayer].handTiles[i] % 9 == 0 || this.hands[this.currentPlayer].handTiles[i] % 9 == 7)) {
                                            this.tileTally[i] = (byte) (this.tileTally[i] + 4);
                                            this.tileTally[j] = (byte) (this.tileTally[j] + 4);
                                            break;
                                        }
                                        this.tileTally[i] = (byte) (this.tileTally[i] + 1);
                                        this.tileTally[j] = (byte) (this.tileTally[j] + 1);
                                    }
                                    break;
                                case 2:
                                    if (this.hands[this.currentPlayer].handTiles[i] < 27) {
                                        if (this.tileTally[i] == 0) {
                                            this.pongCount = (byte) (this.pongCount + 1);
                                        }
                                        if (this.pairCount > 1) {
                                            this.tileTally[i] = (byte) (this.tileTally[i] + 3);
                                            this.tileTally[j] = (byte) (this.tileTally[j] + 3);
                                            break;
                                        }
                                        this.tileTally[i] = (byte) (this.tileTally[i] + 2);
                                        this.tileTally[j] = (byte) (this.tileTally[j] + 2);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // discard the tile with the lowest usefulness score
                byte discardIndex = 0;
                i = 0;
                while (i < this.hands[this.currentPlayer].handCount) {
                    if (this.tileTally[i] < this.tileTally[discardIndex]) {
                        discardIndex = (byte) i;
                    }
                    i++;
                }
                // Discarding raises subStep to 2, so applyMove passes the turn on.
                applyMove((byte) 6, (short) discardIndex);
                break;
            default:
                break;
        }
        this.lastTickTime = System.currentTimeMillis();
        this.thinking = 0;
    }

    /**
     * Passes the turn to the other hand, or ends the hand without a winner when the last draw took
     * wall place 134.
     */
    private void advanceTurn() {
        if (this.drawPos == 134) {
            // drawPos 0 marks the hand as over, and both hands are shown.
            this.drawPos = 0;
            this.opponentTilesShown = 1;
            updateSlotLayout();
            this.pendingSteal = 0;
            this.messageCount = 1;
            this.messageCodes[0] = 12;
            // gameMode is set when the hand that ends has an odd handNumber, that is, one that hand
            // 1 started.
            if (this.handNumber % 2 > 0) {
                this.gameMode = 1;
            }
            this.handNumber = (byte) (this.handNumber + 1);
            // introImageIndex steps once per two hands and wraps from 9 back to 0.
            if (this.handNumber % 2 == 0) {
                introImageIndex++;
                if (introImageIndex > 9) {
                    introImageIndex = 0;
                }
            }
            // When the new handNumber is not a multiple of 3, a SubscribeCanvas built with this
            // game is started on its own thread.
            if (this.handNumber % 3 > 0) {
                SubscribeCanvas canvas = new SubscribeCanvas(this);
                new Thread(canvas).start();
                return;
            }
            return;
        }
        if (this.currentPlayer > 0) {
            this.currentPlayer = 0;
        } else {
            this.currentPlayer = 1;
        }
        // The new hand starts its turn at subStep 0 with phase 5.
        this.subStep = 0;
        this.phase = 5;
        // When the turn goes to hand 1, the thinking flag is cleared and the clock is stamped.
        if (this.currentPlayer > 0) {
            this.thinking = 0;
            this.lastTickTime = System.currentTimeMillis();
        }
    }

    /**
     * Evaluates the current player's hand: 2 for a winning hand, 1 when it is one tile away, -1 otherwise.
     */
    private byte analyzeHand() {
        // Every counter starts at zero, so each call reflects only the current hand.
        this.windTileCount = 0;
        this.dragonCount = 0;
        this.manCount = 0;
        this.pinCount = 0;
        this.souCount = 0;
        this.honorCount = 0;
        this.terminalCount = 0;
        this.manTerminals = 0;
        this.pinTerminals = 0;
        this.souTerminals = 0;
        this.completedMelds = 0;
        this.openMelds = 0;
        this.manTriplets = 0;
        this.pinTriplets = 0;
        this.souTriplets = 0;
        this.runCount = 0;
        this.openRunCount = 0;
        this.meldTotal = 0;
        this.pairCount = 0;
        this.doubleCount = 0;
        this.terminalPongs = 0;
        this.windPairs = 0;
        this.dragonPairs = 0;
        this.simpleTriplets = 0;
        this.windTilePairs = 0;
        this.specialCount = 0;
        this.suitRunCount = 0;
        this.candidateCount = 0;
        for (int i = 0; i < this.tileTally.length; i++) {
            this.tileTally[i] = 0;
        }
        for (int i2 = 0; i2 < 4; i2++) {
            this.meldTiles[i2] = 0;
            this.openMeldTiles[i2] = 0;
        }
        // Item 5's effect: this check of hand 1 ends with all counters and candidates at zero.
        if (this.pendingRemove > 0 && this.currentPlayer > 0) {
            this.pendingRemove = 0;
            return -1;
        }
        // Works on a sorted copy, so handTiles keeps its order; positions in tileTally refer to
        // this copy.
        System.arraycopy(this.hands[this.currentPlayer].handTiles, 0, this.sortedHand, 0, this.hands[this.currentPlayer].handCount);
        sortTiles(this.sortedHand, this.hands[this.currentPlayer].handCount);
        for (int j2 = 0; j2 < this.hands[this.currentPlayer].handCount; j2++) {
            // kind / 9 picks the group: 0 to 2 for the suits and 3 for kinds 27 to 33.
            switch ((byte) (this.sortedHand[j2] / 9)) {
                case 0:
                    this.manCount = (byte) (this.manCount + 1);
                    break;
                case 1:
                    this.pinCount = (byte) (this.pinCount + 1);
                    // specialCount takes group-1 tiles of rank 1 to 5 or 7.
                    if (this.sortedHand[j2] % 9 > 0 && this.sortedHand[j2] % 9 < 8 && this.sortedHand[j2] % 9 != 6) {
                        this.specialCount = (byte) (this.specialCount + 1);
                    }
                    break;
                case 2:
                    this.souCount = (byte) (this.souCount + 1);
                    break;
                case 3:
                    this.honorCount = (byte) (this.honorCount + 1);
                    if (this.sortedHand[j2] > 30) {
                        this.dragonCount = (byte) (this.dragonCount + 1);
                        if (this.sortedHand[j2] == 32) {
                            this.specialCount = (byte) (this.specialCount + 1);
                        }
                        break;
                    }
                    this.windTileCount = (byte) (this.windTileCount + 1);
                    break;
                default:
                    break;
            }
        }
        // Counts equal neighbours, skipping the partner. Example: 4,4,4,4 gives 2 and 4,4,4 gives
        // 1.
        for (int j = 0; j < this.hands[this.currentPlayer].handCount - 1; j++) {
            if (this.sortedHand[j] == this.sortedHand[j + 1]) {
                this.pairCount = (byte) (this.pairCount + 1);
                j++;
            }
        }
        // Exposed melds count the same way: three equal tiles and a -1 give 1, a set of four gives
        // 2, and a run gives 0.
        for (int j = 0; j < this.hands[this.currentPlayer].exposedCount - 1; j++) {
            if (this.hands[this.currentPlayer].exposedTiles[j] == this.hands[this.currentPlayer].exposedTiles[j + 1]) {
                this.pairCount = (byte) (this.pairCount + 1);
                j++;
            }
        }
        // tries both orders of a long suit run and keeps the one that groups better
        for (int s = 0; s < 3; s++) {
            int start = 0;
            int end = 0;
            switch (s) {
                case 0:
                    start = 0;
                    end = this.manCount;
                    break;
                case 1:
                    start = this.manCount;
                    end = start + this.pinCount;
                    break;
                case 2:
                    start = this.manCount + this.pinCount;
                    end = start + this.souCount;
                    break;
                default:
                    break;
            }
            // Only a suit with five or more tiles is tried in both orders. A pass scores 1 for a
            // pair, 2 more when a third equal tile completes it, and 2 for a run. A tile two apart
            // while a pair partner above position 0 is held takes 1 back, and each completed group
            // also takes 1 from scoreAsc.
            if (end - start >= 5) {
                byte scoreAsc = 0;
                byte scoreDesc = 0;
                for (int order = 0; order < 2; order++) {
                    for (int k2 = start; k2 < end; k2++) {
                        this.tileTally[k2] = 0;
                    }
                    // The second pass reverses the segment in place and first saves the ascending
                    // score in scoreAsc.
                    if (order > 0) {
                        int swapCount = (end - start) >> 1;
                        for (int k3 = 0; k3 < swapCount; k3++) {
                            short tmp = this.sortedHand[start + k3];
                            this.sortedHand[start + k3] = this.sortedHand[(end - 1) - k3];
                            this.sortedHand[(end - 1) - k3] = tmp;
                        }
                        scoreAsc = scoreDesc;
                    }
                    scoreDesc = 0;
                    for (int i1 = start; i1 < end; i1++) {
                        int pairIdx = -1;
                        int seqIdx = -1;
                        for (int j = i1 + 1; j < end; j++) {
                            if (this.tileTally[j] == 0) {
                                int diff = this.sortedHand[j] - this.sortedHand[i1];
                                if (diff < 0) {
                                    diff = 0 - diff;
                                }
                                switch (diff) {
                                    case 0:
                                        if (pairIdx >= 0) {
                                            scoreAsc = (byte) (scoreAsc - 1);
                                            this.tileTally[i1] = 50;
                                            this.tileTally[pairIdx] = 50;
                                            this.tileTally[j] = 50;
                                            pairIdx = -1;
                                            scoreDesc = (byte) (scoreDesc + 2);
                                            break;
                                        }
                                        pairIdx = j;
                                        scoreDesc = (byte) (scoreDesc + 1);
                                        break;
                                    case 1:
                                        if (seqIdx < 0) {
                                            seqIdx = j;
                                            break;
                                        }
                                        break;
                                    case 2:
                                        if (seqIdx >= 0) {
                                            this.tileTally[i1] = 50;
                                            this.tileTally[seqIdx] = 50;
                                            this.tileTally[j] = 50;
                                            seqIdx = -1;
                                            scoreDesc = (byte) (scoreDesc + 2);
                                        }
                                        if (pairIdx <= 0) {
                                            break;
                                        }
                                        scoreDesc = (byte) (scoreDesc - 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                // A tie or a lower descending score restores ascending order, so the reversed
                // order is kept only when it scores strictly better.
                if (scoreDesc <= scoreAsc) {
                    int swap2 = (end - start) >> 1;
                    for (int k4 = 0; k4 < swap2; k4++) {
                        short tmp2 = this.sortedHand[start + k4];
                        this.sortedHand[start + k4] = this.sortedHand[(end - 1) - k4];
                        this.sortedHand[(end - 1) - k4] = tmp2;
                    }
                }
            }
        }
        // tileTally is cleared again, so only the grouping below sets the values callers read.
        for (int i3 = 0; i3 < this.tileTally.length; i3++) {
            this.tileTally[i3] = 0;
        }
        // Greedy grouping over sortedHand: each unused tile takes its first equal partner and
        // forms a group of three on a second equal, or takes the first tile one apart and forms a
        // run on a tile two apart. Grouped tiles get 50 and are not used as a start again.
        for (int i4 = 0; i4 < this.hands[this.currentPlayer].handCount; i4++) {
            int pairIdx2 = -1;
            int seqIdx2 = -1;
            int isTerminal = 0;
            int isSimpleOrder = 0;
            byte suit = (byte) (this.sortedHand[i4] / 9);
            if (suit < 3 && (this.sortedHand[i4] % 9 == 0 || this.sortedHand[i4] % 9 == 8)) {
                isTerminal = 1;
                this.terminalCount = (byte) (this.terminalCount + 1);
                switch (suit) {
                    case 0:
                        this.manTerminals = (byte) (this.manTerminals + 1);
                        break;
                    case 1:
                        this.pinTerminals = (byte) (this.pinTerminals + 1);
                        break;
                    case 2:
                        this.souTerminals = (byte) (this.souTerminals + 1);
                        break;
                    default:
                        break;
                }
            }
            if (suit < 3 && (this.sortedHand[i4] % 9 == 0 || this.sortedHand[i4] % 9 == 6)) {
                isSimpleOrder = 1;
            }
            for (int j = i4 + 1; j < this.hands[this.currentPlayer].handCount; j++) {
                if (this.tileTally[i4] <= 0 && suit == (byte) (this.sortedHand[j] / 9)) {
                    int diff2 = this.sortedHand[j] - this.sortedHand[i4];
                    if (diff2 < 0) {
                        diff2 = 0 - diff2;
                    }
                    switch (diff2) {
                        case 0:
                            if (pairIdx2 < 0) {
                                if (this.tileTally[j] == 0) {
                                    pairIdx2 = j;
                                }
                                break;
                            }
                            this.tileTally[i4] = 50;
                            this.tileTally[pairIdx2] = 50;
                            this.tileTally[j] = 50;
                            pairIdx2 = -1;
                            this.meldTiles[this.completedMelds] = this.sortedHand[i4];
                            this.completedMelds = (byte) (this.completedMelds + 1);
                            if (suit == 3) {
                                if (this.sortedHand[i4] > 30) {
                                    this.windPairs = (byte) (this.windPairs + 1);
                                } else {
                                    this.simpleTriplets = (byte) (this.simpleTriplets + 1);
                                }
                            }
                            if (isTerminal > 0) {
                                this.runCount = (byte) (this.runCount + 1);
                            }
                            break;
                        case 1:
                            // A tile one apart opens a partial run and records the kind two above
                            // the start as a candidate. Example: 3 followed by 4 adds 5.
                            if (this.sortedHand[i4] < 27 && seqIdx2 < 0 && this.tileTally[j] == 0) {
                                seqIdx2 = j;
                                if (this.candidateCount < this.candidates.length - 2) {
                                    this.candidates[this.candidateCount] = (short) (this.sortedHand[i4] + 2);
                                    this.candidateCount = (byte) (this.candidateCount + 1);
                                }
                            }
                            break;
                        case 2:
                            if (suit < 3 && this.tileTally[j] == 0 && seqIdx2 >= 0) {
                                this.tileTally[i4] = 50;
                                this.tileTally[seqIdx2] = 50;
                                this.tileTally[j] = 50;
                                seqIdx2 = -1;
                                this.openMeldTiles[this.openMelds] = this.sortedHand[i4];
                                this.openMelds = (byte) (this.openMelds + 1);
                                if (isSimpleOrder > 0) {
                                    this.openRunCount = (byte) (this.openRunCount + 1);
                                }
                                switch (suit) {
                                    case 0:
                                        this.manTriplets = (byte) (this.manTriplets + 1);
                                        break;
                                    case 1:
                                        this.pinTriplets = (byte) (this.pinTriplets + 1);
                                        break;
                                    case 2:
                                        this.souTriplets = (byte) (this.souTriplets + 1);
                                        break;
                                    default:
                                        break;
                                }
                                // Completing the run drops the candidate that its partial run
                                // added, which is the last one in the list.
                                this.candidateCount = (byte) (this.candidateCount - 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        this.meldTotal = this.completedMelds;
        // Leftover equal neighbours are the hand's pairs. Each adds its kind as a candidate, since
        // a third copy would make a group.
        for (int i5 = 0; i5 < this.hands[this.currentPlayer].handCount - 1; i5++) {
            if (this.tileTally[i5] == 0 && this.tileTally[i5 + 1] == 0 && this.sortedHand[i5] == this.sortedHand[i5 + 1]) {
                this.doubleCount = (byte) (this.doubleCount + 1);
                if (this.sortedHand[i5] >= 27 && this.sortedHand[i5] <= 30) {
                    this.windTilePairs = (byte) (this.windTilePairs + 1);
                } else if (this.sortedHand[i5] > 30) {
                    this.dragonPairs = (byte) (this.dragonPairs + 1);
                } else if (this.sortedHand[i5] % 9 == 0 || this.sortedHand[i5] % 9 == 8) {
                    this.terminalPongs = (byte) (this.terminalPongs + 1);
                }
                i5++;
                if (this.candidateCount < this.candidates.length - 2) {
                    this.candidates[this.candidateCount] = this.sortedHand[i5];
                    this.candidateCount = (byte) (this.candidateCount + 1);
                }
            }
        }
        // With exactly one leftover pair, its candidate is removed and its tiles get tally 10,
        // which ranks them above loose tiles in thinkAndDiscard.
        if (this.doubleCount == 1) {
            this.candidateCount = (byte) (this.candidateCount - 1);
            for (int i6 = 0; i6 < this.hands[this.currentPlayer].handCount - 1; i6++) {
                if (this.tileTally[i6] == 0 && this.tileTally[i6 + 1] == 0 && this.sortedHand[i6] == this.sortedHand[i6 + 1]) {
                    this.tileTally[i6] = 10;
                    this.tileTally[i6 + 1] = 10;
                    break;
                }
            }
        }
        // Unused tiles two apart in the same kind / 9 group add the kind between them as a
        // candidate. Example: 2 and 4 add 3.
        for (int i7 = 0; i7 < this.hands[this.currentPlayer].handCount; i7++) {
            if (this.tileTally[i7] <= 0) {
                for (int j = i7 + 1; j < this.hands[this.currentPlayer].handCount; j++) {
                    if (this.tileTally[j] <= 0 && this.sortedHand[i7] / 9 == this.sortedHand[j] / 9) {
                        int pairDiff = this.sortedHand[j] - this.sortedHand[i7];
                        if (pairDiff < 0) {
                            pairDiff = 0 - pairDiff;
                        }
                        if (pairDiff == 2 && this.candidateCount < this.candidates.length - 2) {
                            this.candidates[this.candidateCount] = this.sortedHand[j] - this.sortedHand[i7] < 0 ? (short) (this.sortedHand[j] + 1) : (short) (this.sortedHand[i7] + 1);
                            this.candidateCount = (byte) (this.candidateCount + 1);
                        }
                    }
                }
            }
        }
        // melds laid out on the table, four slots each
        for (int m = 0; m < this.hands[this.currentPlayer].exposedCount >> 2; m++) {
            byte suit = (byte) (this.hands[this.currentPlayer].exposedTiles[m << 2] / 9);
            int isTerminal = 0;
            int isSimpleOrder = 0;
            // Each exposed meld counts as three tiles of its group, whatever its fourth place
            // holds.
            switch (suit) {
                case 0:
                    this.manCount = (byte) (this.manCount + 3);
                    break;
                case 1:
                    this.pinCount = (byte) (this.pinCount + 3);
                    if (this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 > 0 && this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 < 8 && this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 != 6) {
                        this.specialCount = (byte) (this.specialCount + 1);
                    }
                    break;
                case 2:
                    this.souCount = (byte) (this.souCount + 3);
                    break;
                case 3:
                    this.honorCount = (byte) (this.honorCount + 3);
                    if (this.hands[this.currentPlayer].exposedTiles[m << 2] > 30) {
                        this.dragonCount = (byte) (this.dragonCount + 3);
                        if (this.hands[this.currentPlayer].exposedTiles[m << 2] == 32) {
                            this.specialCount = (byte) (this.specialCount + 1);
                        }
                        break;
                    }
                    this.windTileCount = (byte) (this.windTileCount + 3);
                    break;
                default:
                    break;
            }
            // For exposed melds, three equal tiles of rank 0 or 8 add 3 to the terminal counts,
            // and a run starting at rank 0 or 6 adds 1 for the single rank-0 or rank-8 tile it
            // contains.
            if (suit < 3 && (this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 == 8 || this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 == 0)) {
                isTerminal = 1;
            }
            if (suit < 3 && (this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 == 6 || this.hands[this.currentPlayer].exposedTiles[m << 2] % 9 == 0)) {
                isSimpleOrder = 1;
            }
            // The second place minus the first tells a group of equal tiles (0) from a run (1).
            switch (this.hands[this.currentPlayer].exposedTiles[(m << 2) + 1] - this.hands[this.currentPlayer].exposedTiles[m << 2]) {
                case 0:
                    this.meldTiles[this.completedMelds] = this.hands[this.currentPlayer].exposedTiles[m << 2];
                    this.completedMelds = (byte) (this.completedMelds + 1);
                    if (suit == 3) {
                        if (this.hands[this.currentPlayer].exposedTiles[m << 2] > 30) {
                            this.windPairs = (byte) (this.windPairs + 1);
                        } else {
                            this.simpleTriplets = (byte) (this.simpleTriplets + 1);
                        }
                    }
                    if (isTerminal > 0) {
                        this.runCount = (byte) (this.runCount + 1);
                        this.terminalCount = (byte) (this.terminalCount + 3);
                        switch (suit) {
                            case 0:
                                this.manTerminals = (byte) (this.manTerminals + 3);
                                break;
                            case 1:
                                this.pinTerminals = (byte) (this.pinTerminals + 3);
                                break;
                            case 2:
                                this.souTerminals = (byte) (this.souTerminals + 3);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    this.openMeldTiles[this.openMelds] = this.hands[this.currentPlayer].exposedTiles[m << 2];
                    this.openMelds = (byte) (this.openMelds + 1);
                    if (isSimpleOrder > 0) {
                        this.openRunCount = (byte) (this.openRunCount + 1);
                        this.terminalCount = (byte) (this.terminalCount + 1);
                        switch (suit) {
                            case 0:
                                this.manTerminals = (byte) (this.manTerminals + 1);
                                break;
                            case 1:
                                this.pinTerminals = (byte) (this.pinTerminals + 1);
                                break;
                            case 2:
                                this.souTerminals = (byte) (this.souTerminals + 1);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // With 13 or more tiles of group 2, ranks 1 to 7 are checked one by one against every
        // concealed and exposed tile; a -1 filler never matches, since -1 % 9 is -1.
        if (this.souCount >= 13) {
            for (int rank = 1; rank < 8; rank++) {
                for (int j = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                    if (this.hands[this.currentPlayer].handTiles[j] % 9 == rank) {
                        this.suitRunCount = (byte) (this.suitRunCount + 1);
                        break;
                    }
                }
                for (int j = 0; j < this.hands[this.currentPlayer].exposedCount; j++) {
                    if (this.hands[this.currentPlayer].exposedTiles[j] % 9 == rank) {
                        this.suitRunCount = (byte) (this.suitRunCount + 1);
                        break;
                    }
                }
            }
        }
        // Winning shapes: four groups and one pair; seven pairs; at least 7 rank-0/8 tiles
        // covering all three suits with at least 7 kinds of 27 or more; or suitRunCount 7 with 6
        // or more rank-0/8 tiles of group 2 and all 14 in group 2. Example: 0,1,2 5,5 9,9,9
        // 20,21,22 30,30,30 gives two runs, two groups and one pair.
        if (this.completedMelds + this.openMelds == 4 && this.doubleCount == 1 || this.pairCount == 7
                || this.terminalCount >= 7 && this.manTerminals > 0 && this.pinTerminals > 0 && this.souTerminals > 0 && this.honorCount >= 7
                || this.suitRunCount == 7 && this.souTerminals >= 6 && this.souCount == 14) {
            return 2;
        }
        // Four groups but no pair: the first loose tile is the one waiting for its partner.
        if (this.completedMelds + this.openMelds == 4) {
            for (int i2 = 0; i2 < this.hands[this.currentPlayer].handCount; i2++) {
                if (this.tileTally[i2] == 0) {
                    this.candidateCount = 1;
                    this.candidates[0] = this.sortedHand[i2];
                    break;
                }
            }
            return 1;
        }
        // Three groups with two leftover pairs, or with one pair and exactly one other candidate,
        // also count as one tile away.
        if (this.completedMelds + this.openMelds == 3 && (this.doubleCount == 2 || this.doubleCount == 1 && this.candidateCount == 1)) {
            return 1;
        }
        // With six pairs, the wait is the first tile whose even-position partner differs, or else
        // the last tile. This compares handTiles as stored, not sortedHand.
        if (this.pairCount == 6) {
            int mismatch = 0;
            for (int i2 = 0; i2 < this.hands[this.currentPlayer].handCount - 1; i2 += 2) {
                if (this.hands[this.currentPlayer].handTiles[i2] != this.hands[this.currentPlayer].handTiles[i2 + 1]) {
                    mismatch = 1;
                    this.candidateCount = 1;
                    this.candidates[0] = this.hands[this.currentPlayer].handTiles[i2];
                    break;
                }
            }
            if (mismatch == 0) {
                this.candidateCount = 1;
                this.candidates[0] = this.hands[this.currentPlayer].handTiles[this.hands[this.currentPlayer].handCount - 1];
            }
            return 1;
        }
        // Close to the terminal-and-honor shape, every concealed tile is listed as a candidate,
        // copied from handTiles[0..12].
        if (this.terminalCount == 7 && this.honorCount == 6
                || this.terminalCount == 6 && this.honorCount == 7 && this.manTerminals > 0 && this.pinTerminals > 0 && this.souTerminals > 0) {
            System.arraycopy(this.hands[this.currentPlayer].handTiles, 0, this.candidates, 0, 13);
            this.candidateCount = 13;
            return 1;
        }
        // Close to the group-2 shape, all nine group-2 kinds, 18 to 26, are candidates.
        if (this.suitRunCount >= 6 && this.souTerminals >= 5 && this.souCount >= 13) {
            this.candidateCount = 9;
            for (short tile = 18; tile < 27; tile++) {
                this.candidates[tile - 18] = tile;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Sorts the first len entries ascending in place by exchanging each position with any smaller
     * later entry; a len of 0 or 1 leaves arr unchanged.
     */
    private void sortTiles(short[] arr, byte len) {
        int i = 0;
        int j = 0;
        while (i < len) {
            j = i + 1;
            while (j < len) {
                if (arr[i] > arr[j]) {
                    short tmp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tmp;
                }
                j++;
            }
            i++;
        }
    }

    /**
     * Collects the scoring patterns of the winning hand into patternCodes and settles the chips.
     */
    private void scoreRound() {
        this.patternCount = 0;
        this.roundPoints = 0;
        // Patterns are checked by falling value: 13, 8, 4, 2, 1. Each pattern found adds its code
        // to patternCodes and takes its value off remaining, and the hand's value is 13 -
        // remaining. Example: one 8 and one 2 leave 3, so the hand is worth 10 times multiplier.
        int tier = 13;
        byte remaining = 13;
        // opponentTilesShown 1 reveals both hands for the result.
        this.opponentTilesShown = 1;
        updateSlotLayout();
        this.pendingSteal = 0;
        // winCount counts hand 0's wins in the current set. deal needs 6 of them to open the
        // next set.
        if (this.currentPlayer == 0) {
            this.winCount = (byte) (this.winCount + 1);
        }
        while (tier > 0) {
            // Once the value reaches 13, no further tier is checked.
            if (remaining <= 0) {
                tier = -1;
            }
            // Each case sets the next tier first, so continue moves on to it. At tier 1 the
            // tier is already -1, so continue ends scoring.
            switch (tier) {
                case 1: {
                    int points = tier;
                    tier = -1;
                    // Code 27 needs runs in all three suits. The count of later runs with the same
                    // rank in another suit is taken at n = 0 and tested at n = 1. Example: runs at
                    // kinds 2, 11 and 20 give a count of 2, so code 27 is recorded.
                    if (this.manTriplets > 0 && this.pinTriplets > 0 && this.souTriplets > 0) {
                        byte same = 0;
                        for (int n = 0; n < 2; n++) {
                            if (same >= 2) {
                                this.patternCodes[this.patternCount] = 27;
                                this.patternCount = (byte) (this.patternCount + 1);
                                remaining = (byte) (remaining - points);
                                if (remaining < 2) {
                                    break;
                                }
                            } else if (this.openMeldTiles[n] < 27) {
                                same = 0;
                                for (int k = n + 1; k < this.openMelds; k++) {
                                    if (this.openMeldTiles[n] % 9 == this.openMeldTiles[k] % 9 && this.openMeldTiles[n] / 9 != this.openMeldTiles[k] / 9) {
                                        same = (byte) (same + 1);
                                    }
                                }
                            }
                        }
                    }
                    // Code 28: four runs where exactly one run kind has a later equal one.
                    if (this.openMelds == 4) {
                        byte same = 0;
                        for (int n = 0; n < this.openMelds; n++) {
                            for (int k = n + 1; k < this.openMelds; k++) {
                                if (this.openMeldTiles[n] == this.openMeldTiles[k]) {
                                    same = (byte) (same + 1);
                                    break;
                                }
                            }
                        }
                        if (same == 1) {
                            this.patternCodes[this.patternCount] = 28;
                            this.patternCount = (byte) (this.patternCount + 1);
                            remaining = (byte) (remaining - points);
                            if (remaining < 1) {
                                continue;
                            }
                        }
                    }
                    // Code 29: no rank-0/8 tiles and no kinds of 27 or more.
                    if (this.terminalCount == 0 && this.honorCount == 0) {
                        this.patternCodes[this.patternCount] = 29;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // Code 30: the win came on the draw after a set of four, since that draw keeps
                    // lastAction at 2.
                    if (this.lastAction == 2) {
                        this.patternCodes[this.patternCount] = 30;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // Code 31: the win came with wall place 134 taken.
                    if (this.drawPos == 134) {
                        this.patternCodes[this.patternCount] = 31;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // Code 32: exactly one group of three equal kinds above 30.
                    if (this.windPairs == 1) {
                        this.patternCodes[this.patternCount] = 32;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // True when every meld group is a set of four counted in kongCount. It also
                    // holds when the hand has no melds at all.
                    if ((this.hands[this.currentPlayer].exposedCount >> 2) - this.hands[this.currentPlayer].kongCount == 0) {
                        this.patternCodes[this.patternCount] = 33;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // Code 34: a win on the hand's own draw, since applyMove case 5 sets
                    // lastAction to 5 before scoring.
                    if (this.lastAction == 5) {
                        this.patternCodes[this.patternCount] = 34;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 1) {
                            continue;
                        }
                    }
                    // True when the winner is not the hand that started this deal (handNumber % 2).
                    if (this.handNumber % 2 != this.currentPlayer) {
                        this.patternCodes[this.patternCount] = 35;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                    }
                    continue;
                }
                case 2: {
                    int points = tier;
                    tier = 1;
                    // Code 19 runs the same rank test over meldTiles, ignoring suit: the count is
                    // taken at n = 0 and the code recorded at n = 1 when it reached exactly 2.
                    if (this.completedMelds >= 3) {
                        byte same = 0;
                        for (int n = 0; n < 2; n++) {
                            if (same == 2) {
                                this.patternCodes[this.patternCount] = 19;
                                this.patternCount = (byte) (this.patternCount + 1);
                                remaining = (byte) (remaining - points);
                                if (remaining < 2) {
                                    break;
                                }
                            } else if (this.meldTiles[n] < 27) {
                                same = 0;
                                for (int k = n + 1; k < this.completedMelds; k++) {
                                    if (this.meldTiles[n] % 9 == this.meldTiles[k] % 9) {
                                        same = (byte) (same + 1);
                                    }
                                }
                            }
                        }
                    }
                    // Code 20: four exposed melds, filling 16 places.
                    if (this.hands[this.currentPlayer].exposedCount == 16) {
                        this.patternCodes[this.patternCount] = 20;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 2) {
                            continue;
                        }
                    }
                    // Code 21: four runs where at least two run kinds have a later equal one;
                    // setting k to openMelds ends the inner loop after the first match.
                    if (this.openMelds == 4) {
                        byte same = 0;
                        for (int n = 0; n < this.openMelds; n++) {
                            for (int k = n + 1; k < this.openMelds; k++) {
                                if (this.openMeldTiles[n] == this.openMeldTiles[k]) {
                                    same = (byte) (same + 1);
                                    k = this.openMelds;
                                }
                            }
                        }
                        if (same >= 2) {
                            this.patternCodes[this.patternCount] = 21;
                            this.patternCount = (byte) (this.patternCount + 1);
                            remaining = (byte) (remaining - points);
                            if (remaining < 2) {
                                continue;
                            }
                        }
                    }
                    // Code 22: four groups counted in runCount, openRunCount, simpleTriplets or
                    // windPairs, plus a leftover pair of kind 27 or more or of rank 0/8, and at
                    // least one tile of kind 27 or more.
                    if (this.runCount + this.openRunCount + this.simpleTriplets + this.windPairs == 4 && this.windTilePairs + this.dragonPairs + this.terminalPongs > 0 && this.honorCount > 0) {
                        this.patternCodes[this.patternCount] = 22;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 2) {
                            continue;
                        }
                    }
                    // Code 23: seven pairs.
                    if (this.pairCount == 7) {
                        this.patternCodes[this.patternCount] = 23;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 2) {
                            continue;
                        }
                    }
                    // Code 24: exactly three equal-tile groups in the concealed hand.
                    if (this.meldTotal == 3) {
                        this.patternCodes[this.patternCount] = 24;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 2) {
                            continue;
                        }
                    }
                    // Code 25: runs found at ranks 0, 3 and 6 in one suit. Each flag starts at -1
                    // and reaches 0 on the first such run, and only the first suit that qualifies
                    // is recorded.
                    if (this.manTriplets >= 3 || this.pinTriplets >= 3 || this.souTriplets >= 3) {
                        for (int n = 0; n < 3; n++) {
                            byte hasOne = -1;
                            byte hasFour = -1;
                            byte hasSeven = -1;
                            for (int k = 0; k < this.openMelds; k++) {
                                if (this.openMeldTiles[k] / 9 == n) {
                                    switch (this.openMeldTiles[k] % 9) {
                                        case 0:
                                            hasOne = (byte) (hasOne + 1);
                                            break;
                                        case 3:
                                            hasFour = (byte) (hasFour + 1);
                                            break;
                                        case 6:
                                            hasSeven = (byte) (hasSeven + 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            if (hasOne >= 0 && hasFour >= 0 && hasSeven >= 0) {
                                this.patternCodes[this.patternCount] = 25;
                                this.patternCount = (byte) (this.patternCount + 1);
                                remaining = (byte) (remaining - points);
                                break;
                            }
                        }
                    }
                    // Code 26: four runs.
                    if (this.openMelds == 4) {
                        this.patternCodes[this.patternCount] = 26;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                    }
                    continue;
                }
                case 4: {
                    int points = tier;
                    tier = 2;
                    // Code 15: four groups counted in runCount or openRunCount, with a leftover
                    // pair of rank 0 or 8.
                    if (this.runCount + this.openRunCount == 4 && this.terminalPongs > 0) {
                        this.patternCodes[this.patternCount] = 15;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 4) {
                            continue;
                        }
                    }
                    // Code 16: all 14 tiles in one suit plus kinds of 27 or more.
                    if (this.manCount + this.honorCount == 14 || this.pinCount + this.honorCount == 14 || this.souCount + this.honorCount == 14) {
                        this.patternCodes[this.patternCount] = 16;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 4) {
                            continue;
                        }
                    }
                    // Code 17: two groups of kinds above 30 and a leftover pair of such a kind.
                    if (this.windPairs == 2 && this.dragonPairs == 1) {
                        this.patternCodes[this.patternCount] = 17;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        if (remaining < 4) {
                            continue;
                        }
                    }
                    // Code 18: four equal-tile groups, concealed or exposed.
                    if (this.completedMelds == 4) {
                        this.patternCodes[this.patternCount] = 18;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                    }
                    continue;
                }
                case 8: {
                    int points = tier;
                    tier = 4;
                    // Code 13 when one suit holds all 14 tiles; otherwise code 14 when every tile
                    // is rank 0/8 or of kind 27 or more.
                    if (this.manCount != 14 && this.pinCount != 14 && this.souCount != 14) {
                        if (this.terminalCount + this.honorCount == 14) {
                            this.patternCodes[this.patternCount] = 14;
                            this.patternCount = (byte) (this.patternCount + 1);
                            remaining = (byte) (remaining - points);
                        }
                        continue;
                    }
                    this.patternCodes[this.patternCount] = 13;
                    this.patternCount = (byte) (this.patternCount + 1);
                    remaining = (byte) (remaining - points);
                    continue;
                }
                case 13: {
                    int points = tier;
                    tier = 8;
                    // Only the first matching code is taken at this tier. Code 1: the win came
                    // with drawPos at 26, the first wall place after the dealt tiles.
                    if (this.drawPos - 25 == 1) {
                        this.patternCodes[this.patternCount] = 1;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 2: neither hand has exposed a meld and drawPos is at most 33.
                    if (this.hands[0].exposedCount == 0 && this.hands[1].exposedCount == 0 && this.drawPos - 25 <= 8) {
                        this.patternCodes[this.patternCount] = 2;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 3: seven pairs, all 14 tiles in group 0 and none of rank 0 or 8.
                    if (this.pairCount == 7 && this.manCount == 14 && this.terminalCount == 0) {
                        this.patternCodes[this.patternCount] = 3;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 4: all 14 tiles of rank 0 or 8.
                    if (this.terminalCount == 14) {
                        this.patternCodes[this.patternCount] = 4;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 5: the group-2 winning shape that analyzeHand accepts.
                    if (this.souCount == 14 && this.suitRunCount == 7 && this.souTerminals >= 6) {
                        this.patternCodes[this.patternCount] = 5;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 6: all 14 tiles counted in specialCount.
                    if (this.specialCount == 14) {
                        this.patternCodes[this.patternCount] = 6;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 7: four groups of three equal kinds from 27 to 30.
                    if (this.simpleTriplets == 4) {
                        this.patternCodes[this.patternCount] = 7;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 8: the terminal-and-honor winning shape.
                    if (this.honorCount >= 7 && this.terminalCount >= 7 && this.manTerminals > 0 && this.pinTerminals > 0 && this.souTerminals > 0) {
                        this.patternCodes[this.patternCount] = 8;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 9: all 14 tiles of kind 27 or more.
                    if (this.honorCount == 14) {
                        this.patternCodes[this.patternCount] = 9;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 10: four equal-tile groups in the concealed hand.
                    if (this.meldTotal == 4) {
                        this.patternCodes[this.patternCount] = 10;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 11: three groups of kinds 27 to 30 plus a leftover pair of such a kind.
                    if (this.simpleTriplets == 3 && this.windTilePairs == 1) {
                        this.patternCodes[this.patternCount] = 11;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                        continue;
                    }
                    // Code 12: three groups of kinds above 30.
                    if (this.windPairs == 3) {
                        this.patternCodes[this.patternCount] = 12;
                        this.patternCount = (byte) (this.patternCount + 1);
                        remaining = (byte) (remaining - points);
                    }
                    continue;
                }
                default:
                    continue;
            }
        }
        // Example: remaining 3 and multiplier 2 give roundPoints (13 - 3) * 2 = 20.
        this.roundPoints = (13 - remaining) * this.multiplier;
        switch (this.currentPlayer) {
            case 0:
                this.chips += this.roundPoints;
                break;
            case 1:
                this.chips -= this.roundPoints;
                break;
            default:
                break;
        }
    }

    /**
     * Applies one move of the current hand: 0 claims the last discard into a run, 1 into three
     * equal tiles, 2 makes a set of four, 3 declares, 4 tries to win, 5 draws and 6 discards the
     * tile at slotIndex. Only draws and discards always raise subStep, and reaching 2 passes the
     * turn.
     */
    public void applyMove(byte moveType, short slotIndex) {
        switch (moveType) {
            case 0:
                // A run claim is possible only before this turn's draw and only for suited kinds.
                if (this.subStep == 0 && this.selectedTile < 27) {
                    int chowEnd = -1;
                    int lastDiff = 0;
                    int partnerIdx = 0;
                    // Scans the sorted hand for same-suit tiles 2 below, 1 below, 1 above and 2
                    // above the discard. chowEnd is set by the second tile of a fitting pair: -2
                    // then -1, -1 then +1, or +1 then +2. Example: discard 4 with 2 and 3 in hand
                    // sets partnerIdx to the 2 and chowEnd to the 3.
                    for (int i = 0; i < this.hands[this.currentPlayer].handCount; i++) {
                        if (chowEnd <= 0 && this.hands[this.currentPlayer].handTiles[i] / 9 == this.selectedTile / 9) {
                            switch (this.hands[this.currentPlayer].handTiles[i] - this.selectedTile) {
                                case -2:
                                    lastDiff = -2;
                                    partnerIdx = i;
                                    break;
                                case -1:
                                    if (lastDiff == -2) {
                                        chowEnd = i;
                                    } else {
                                        lastDiff = -1;
                                        partnerIdx = i;
                                    }
                                    break;
                                case 1:
                                    if (lastDiff == -1) {
                                        chowEnd = i;
                                    } else {
                                        lastDiff = 1;
                                        partnerIdx = i;
                                    }
                                    break;
                                case 2:
                                    if (lastDiff == 1) {
                                        chowEnd = i;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (chowEnd > 0) {
                        // lowest is the smallest of the three tiles, taken before anything is
                        // removed; the run goes to exposedTiles as lowest, lowest + 1, lowest + 2
                        // and a -1 filler.
                        short lower = this.selectedTile > this.hands[this.currentPlayer].handTiles[chowEnd] ? this.hands[this.currentPlayer].handTiles[chowEnd] : this.selectedTile;
                        short lowest = lower > this.hands[this.currentPlayer].handTiles[partnerIdx] ? this.hands[this.currentPlayer].handTiles[partnerIdx] : lower;
                        // chowEnd is removed first because it lies after partnerIdx, so the shift
                        // leaves partnerIdx pointing at the same tile.
                        this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 1);
                        for (int k = chowEnd; k < this.hands[this.currentPlayer].handCount; k++) {
                            this.hands[this.currentPlayer].handTiles[k] = this.hands[this.currentPlayer].handTiles[k + 1];
                        }
                        this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 1);
                        for (int k = partnerIdx; k < this.hands[this.currentPlayer].handCount; k++) {
                            this.hands[this.currentPlayer].handTiles[k] = this.hands[this.currentPlayer].handTiles[k + 1];
                        }
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount] = lowest;
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 1] = (short) (lowest + 1);
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 2] = (short) (lowest + 2);
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 3] = -1;
                        this.hands[this.currentPlayer].exposedCount = (byte) (this.hands[this.currentPlayer].exposedCount + 4);
                        this.phase = 6;
                        // The claimed tile leaves the discard row, so the count drops by one.
                        this.discardCount = (byte) (this.discardCount - 1);
                        // subStep 1 means the hand now owes a discard instead of a draw.
                        this.subStep = (byte) (this.subStep + 1);
                        switch (this.currentPlayer) {
                            case 0:
                                this.messageCount = 2;
                                this.messageCodes[0] = 22;
                                this.messageCodes[1] = 49;
                                break;
                            case 1:
                                this.messageCount = 1;
                                this.messageCodes[0] = 42;
                                break;
                            default:
                                break;
                        }
                        this.lastAction = moveType;
                        updateSlotLayout();
                    }
                }
                break;
            case 1:
                if (this.subStep == 0) {
                    byte pairs = 0;
                    int first = -1;
                    for (int j = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                        if (this.hands[this.currentPlayer].handTiles[j] == this.selectedTile) {
                            if (first < 0) {
                                first = j;
                            }
                            pairs = (byte) (pairs + 1);
                        }
                    }
                    // Needs exactly two copies in hand; in a sorted hand they are adjacent, so
                    // shifting by two from the first removes both.
                    if (pairs == 2) {
                        this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 2);
                        for (int j = first; j < this.hands[this.currentPlayer].handCount; j++) {
                            this.hands[this.currentPlayer].handTiles[j] = this.hands[this.currentPlayer].handTiles[j + 2];
                        }
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount] = this.selectedTile;
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 1] = this.selectedTile;
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 2] = this.selectedTile;
                        this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 3] = -1;
                        this.hands[this.currentPlayer].exposedCount = (byte) (this.hands[this.currentPlayer].exposedCount + 4);
                        this.phase = 6;
                        this.discardCount = (byte) (this.discardCount - 1);
                        this.subStep = (byte) (this.subStep + 1);
                        switch (this.currentPlayer) {
                            case 0:
                                this.messageCount = 2;
                                this.messageCodes[0] = 23;
                                this.messageCodes[1] = 49;
                                break;
                            case 1:
                                this.messageCount = 1;
                                this.messageCodes[0] = 43;
                                break;
                            default:
                                break;
                        }
                        this.lastAction = moveType;
                        updateSlotLayout();
                    }
                }
                break;
            case 2: {
                byte matchCount = 0;
                int first = -1;
                switch (this.subStep) {
                    case 0:
                        for (int j = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                            if (this.hands[this.currentPlayer].handTiles[j] == this.selectedTile) {
                                if (first < 0) {
                                    first = j;
                                }
                                matchCount = (byte) (matchCount + 1);
                            }
                        }
                        // A set of four from a discard needs three copies in hand plus the
                        // discard.
                        if (matchCount == 3) {
                            this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 3);
                            for (int j = first; j < this.hands[this.currentPlayer].handCount; j++) {
                                this.hands[this.currentPlayer].handTiles[j] = this.hands[this.currentPlayer].handTiles[j + 3];
                            }
                            this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount] = this.selectedTile;
                            this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 1] = this.selectedTile;
                            this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 2] = this.selectedTile;
                            this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 3] = this.selectedTile;
                            this.hands[this.currentPlayer].exposedCount = (byte) (this.hands[this.currentPlayer].exposedCount + 4);
                            this.lastAction = moveType;
                            this.phase = 5;
                            this.discardCount = (byte) (this.discardCount - 1);
                            this.subStep = (byte) (this.subStep + 1);
                            switch (this.currentPlayer) {
                                case 0:
                                    this.messageCount = 2;
                                    this.messageCodes[0] = 24;
                                    this.messageCodes[1] = 49;
                                    break;
                                case 1:
                                    this.messageCount = 1;
                                    this.messageCodes[0] = 44;
                                    break;
                                default:
                                    break;
                            }
                            updateSlotLayout();
                        }
                        break;
                    case 1: {
                        byte flagMatches = 0;
                        int flagIdx = -1;
                        // A set of four from a draw: the drawn tile wall[drawPos] joins an exposed
                        // group of three equal tiles, filling its -1 fourth place at flagIdx + 3.
                        for (int j = 0; j < this.hands[this.currentPlayer].exposedCount; j++) {
                            if (this.hands[this.currentPlayer].exposedTiles[j] == this.wall[this.drawPos]) {
                                if (flagIdx < 0) {
                                    flagIdx = j;
                                }
                                flagMatches = (byte) (flagMatches + 1);
                            }
                        }
                        if (flagMatches == 3) {
                            // kongCount counts the sets of four. scoreRound compares it with the
                            // number of meld groups.
                            this.hands[this.currentPlayer].kongCount = (byte) (this.hands[this.currentPlayer].kongCount + 1);
                            this.hands[this.currentPlayer].exposedTiles[flagIdx + 3] = this.wall[this.drawPos];
                            // The drawn tile leaves the hand for the meld. No discard is claimed,
                            // so the discard row keeps its count.
                            for (int j = 0, k = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                                if (this.hands[this.currentPlayer].handTiles[j] != this.wall[this.drawPos]) {
                                    this.hands[this.currentPlayer].handTiles[k++] = this.hands[this.currentPlayer].handTiles[j];
                                }
                            }
                            this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 1);
                            this.phase = 5;
                            this.lastAction = moveType;
                            this.subStep = (byte) (this.subStep + 1);
                            switch (this.currentPlayer) {
                                case 0:
                                    this.messageCount = 2;
                                    this.messageCodes[0] = 24;
                                    this.messageCodes[1] = 49;
                                    break;
                                case 1:
                                    this.messageCount = 1;
                                    this.messageCodes[0] = 44;
                                    break;
                                default:
                                    break;
                            }
                            updateSlotLayout();
                        }
                        break;
                    }
                    default:
                        break;
                }
                // a concealed set of four in the hand
                int kongIdx = -1;
                // kongIdx ends at the last position with three later equal tiles. Example:
                // 5,5,5,5,7 gives position 0, because only the first 5 sees three more.
                for (int j = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                    byte same = 0;
                    for (int k = j + 1; k < this.hands[this.currentPlayer].handCount; k++) {
                        if (this.hands[this.currentPlayer].handTiles[k] == this.hands[this.currentPlayer].handTiles[j]) {
                            same = (byte) (same + 1);
                            if (same >= 3) {
                                kongIdx = j;
                            }
                        }
                    }
                }
                if (kongIdx >= 0) {
                    this.hands[this.currentPlayer].kongCount = (byte) (this.hands[this.currentPlayer].kongCount + 1);
                    short foundTile = this.hands[this.currentPlayer].handTiles[kongIdx];
                    this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount] = foundTile;
                    this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 1] = foundTile;
                    this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 2] = foundTile;
                    this.hands[this.currentPlayer].exposedTiles[this.hands[this.currentPlayer].exposedCount + 3] = foundTile;
                    this.hands[this.currentPlayer].exposedCount = (byte) (this.hands[this.currentPlayer].exposedCount + 4);
                    // Swaps every copy into the last four places, so that shortening handCount by
                    // four drops them. Example: hand 5,5,5,5,7,9 becomes 9,7,5,5,5,5. It is then
                    // cut to 9,7 and re-sorted to 7,9.
                    for (int j = 0; j < this.hands[this.currentPlayer].handCount; j++) {
                        if (this.hands[this.currentPlayer].handTiles[j] == foundTile) {
                            for (int k = this.hands[this.currentPlayer].handCount - 1; k >= this.hands[this.currentPlayer].handCount - 4; k--) {
                                if (this.hands[this.currentPlayer].handTiles[k] != foundTile) {
                                    this.hands[this.currentPlayer].handTiles[j] = this.hands[this.currentPlayer].handTiles[k];
                                    this.hands[this.currentPlayer].handTiles[k] = foundTile;
                                    break;
                                }
                            }
                        }
                    }
                    this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 4);
                    this.lastAction = moveType;
                    this.phase = 5;
                    // subStep is set to 1, not raised, so the hand still owes a discard.
                    this.subStep = 1;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 2;
                            this.messageCodes[0] = 24;
                            this.messageCodes[1] = 49;
                            break;
                        case 1:
                            this.messageCount = 1;
                            this.messageCodes[0] = 44;
                            break;
                        default:
                            break;
                    }
                    sortTiles(this.hands[this.currentPlayer].handTiles, this.hands[this.currentPlayer].handCount);
                    updateSlotLayout();
                }
                break;
            }
            case 3:
                // Declaring needs a hand that analyzeHand rates as ready or won. playerReady
                // records it for hand 0 and opponentReady for hand 1.
                if (analyzeHand() > 0) {
                    switch (this.currentPlayer) {
                        case 0:
                            this.playerReady = 1;
                            this.messageCount = 2;
                            this.messageCodes[0] = 25;
                            this.messageCodes[1] = 49;
                            break;
                        case 1:
                            this.opponentReady = 1;
                            this.messageCount = 1;
                            this.messageCodes[0] = 45;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                // A claim attempt at subStep 0 adds the discard to the hand for the check and
                // takes it off again if the hand does not win.
                if (this.subStep == 0) {
                    this.hands[this.currentPlayer].handTiles[this.hands[this.currentPlayer].handCount] = this.selectedTile;
                    this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount + 1);
                }
                if (analyzeHand() == 2) {
                    scoreRound();
                    // drawPos 0 marks the hand as over; handNumber then moves to the next hand.
                    this.drawPos = 0;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 4;
                            this.messageCodes[0] = 16;
                            this.messageCodes[1] = 26;
                            this.messageCodes[2] = 27;
                            this.messageCodes[3] = 50;
                            if (this.handNumber % 2 > 0) {
                                this.gameMode = 1;
                            }
                            break;
                        case 1:
                            this.messageCount = 3;
                            this.messageCodes[0] = 46;
                            this.messageCodes[1] = 47;
                            this.messageCodes[2] = 48;
                            if (this.handNumber % 2 > 0) {
                                this.gameMode = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    this.handNumber = (byte) (this.handNumber + 1);
                    if (this.handNumber % 2 == 0) {
                        introImageIndex++;
                        if (introImageIndex > 9) {
                            introImageIndex = 0;
                        }
                    }
                    // As in advanceTurn, a SubscribeCanvas starts for hand numbers that are not
                    // multiples of 3.
                    if (this.handNumber % 3 > 0) {
                        SubscribeCanvas canvas = new SubscribeCanvas(this);
                        new Thread(canvas).start();
                    }
                    break;
                }
                if (this.subStep == 0) {
                    this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 1);
                }
                break;
            case 5:
                // The draw position moves first, so drawPos names the tile just taken.
                this.drawPos++;
                if (this.currentPlayer == 0 && this.pendingSwap == 1) {
                    // puts one of the tiles the player is waiting for on top of the wall
                    analyzeHand();
                    // A hand with no waiting tile (one a deal item marked declared) picks none.
                    int pick = this.candidateCount > 0 ? Math.abs(new Random().nextInt() % this.candidateCount) : -1;
                    for (int j = this.drawPos; pick >= 0 && j < 136; j++) {
                        if (this.wall[j] == this.candidates[pick]) {
                            this.wall[j] = this.wall[this.drawPos];
                            this.wall[this.drawPos] = this.candidates[pick];
                            break;
                        }
                    }
                    this.pendingSwap = -1;
                }
                // The drawn tile goes unsorted to the end of the hand, which the layout shows as
                // the last column.
                this.hands[this.currentPlayer].handTiles[this.hands[this.currentPlayer].handCount] = this.wall[this.drawPos];
                this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount + 1);
                // After a set of four (lastAction 2) the hand is sorted and lastAction is kept, so
                // scoreRound can tell this draw apart; otherwise lastAction becomes 5 and phase 6.
                switch (this.lastAction) {
                    case 2:
                        sortTiles(this.hands[this.currentPlayer].handTiles, this.hands[this.currentPlayer].handCount);
                        break;
                    default:
                        this.phase = 6;
                        this.lastAction = moveType;
                        break;
                }
                // A drawn winning tile wins at once, with no separate win move.
                if (analyzeHand() == 2) {
                    scoreRound();
                    this.drawPos = 0;
                    switch (this.currentPlayer) {
                        case 0:
                            this.messageCount = 4;
                            this.messageCodes[0] = 17;
                            this.messageCodes[1] = 26;
                            this.messageCodes[2] = 27;
                            this.messageCodes[3] = 51;
                            if (this.handNumber % 2 > 0) {
                                this.gameMode = 1;
                            }
                            break;
                        case 1:
                            this.messageCount = 3;
                            this.messageCodes[0] = 46;
                            this.messageCodes[1] = 47;
                            this.messageCodes[2] = 48;
                            if (this.handNumber % 2 > 0) {
                                this.gameMode = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // lastAction 7 tells thinkAndDiscard and the layout that the hand ended on
                    // this draw.
                    this.lastAction = 7;
                    this.handNumber = (byte) (this.handNumber + 1);
                    if (this.handNumber % 2 == 0) {
                        introImageIndex++;
                        if (introImageIndex > 9) {
                            introImageIndex = 0;
                        }
                    }
                    if (this.handNumber % 3 > 0) {
                        SubscribeCanvas canvas = new SubscribeCanvas(this);
                        new Thread(canvas).start();
                    }
                }
                // If a set of four already set subStep to 1, this draw brings it to 2 and the turn
                // passes without a discard.
                this.subStep = (byte) (this.subStep + 1);
                updateSlotLayout();
                break;
            case 6:
                this.selectedTile = this.hands[this.currentPlayer].handTiles[slotIndex];
                // The discard row has 18 places, the width of discardSlots. The 19th discard wraps
                // to place 1; for example, discardCount 18 becomes 1.
                if (this.discardCount > 17) {
                    this.discardCount = 1;
                } else {
                    this.discardCount = (byte) (this.discardCount + 1);
                }
                this.hands[this.currentPlayer].handCount = (byte) (this.hands[this.currentPlayer].handCount - 1);
                // Later tiles shift down one place to close the gap at slotIndex, and the hand is
                // then sorted again.
                for (int j = slotIndex; j < this.hands[this.currentPlayer].handCount; j++) {
                    this.hands[this.currentPlayer].handTiles[j] = this.hands[this.currentPlayer].handTiles[j + 1];
                }
                sortTiles(this.hands[this.currentPlayer].handTiles, this.hands[this.currentPlayer].handCount);
                this.subStep = (byte) (this.subStep + 1);
                this.lastAction = moveType;
                updateSlotLayout();
                break;
            default:
                break;
        }
        // subStep 2 ends the turn.
        if (this.subStep == 2) {
            advanceTurn();
        }
    }
}
