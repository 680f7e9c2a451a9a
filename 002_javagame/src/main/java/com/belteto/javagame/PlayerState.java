package com.belteto.javagame;

public class PlayerState {
  public short[] slotValues = new short[14];
  public short[] tileValues = new short[18];
  public byte roundTimer;
  public byte resultCode;
  public byte moveCount;

  /**
   * restores the per-round counters; slotValues and tileValues are left unchanged
   */
  public void reset() {
    roundTimer = 13;
    resultCode = 0;
    moveCount = 0;
  }
}
