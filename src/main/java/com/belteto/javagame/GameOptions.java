package com.belteto.javagame;

/**
 * The game screen's options: GameContext only constructs it and reads nothing from it.
 */
public class GameOptions {
}
