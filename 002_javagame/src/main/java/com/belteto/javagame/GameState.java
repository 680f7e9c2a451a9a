package com.belteto.javagame;

public class GameState {
  public short[] boardCells = new short[14];
  public short[] boardFlags = new short[18];
  public byte cursorRow;
  public byte cursorCol;
  public byte cursorState;

  /**
   * restores the per-round counters; boardCells and boardFlags are left unchanged
   */
  public void reset() {
    cursorRow = 13;
    cursorCol = 0;
    cursorState = 0;
  }
}
