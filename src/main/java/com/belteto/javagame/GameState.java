/*
 * Holds one seat's tiles: handCount and exposedCount say how many leading entries of each array
 * count, and reset() starts a 13-tile hand.
 */
package com.belteto.javagame;

public class GameState {
  public short[] handTiles = new short[14];
  public short[] exposedTiles = new short[18];
  public byte handCount;
  public byte exposedCount;
  public byte kongCount;

  /**
   * restores the per-round counters; handTiles and exposedTiles are left unchanged
   */
  public void reset() {
    handCount = 13;
    exposedCount = 0;
    kongCount = 0;
  }
}
