/*
 * Every constructor ignores its argument, so all instances behave alike and can be handed to any
 * thread as the same request.
 */
package com.belteto.javagame;

/**
 * The charge request started on its own thread at each paid point of the game. run() sends one
 * request through HttpUtil to the billing address of the setting mahjong.billing; where that is
 * not set, nothing is sent. No caller reads a result.
 */
public class SubscribeCanvas implements Runnable {

	public SubscribeCanvas(MahjongGame game) {
	}

	public SubscribeCanvas(GameContext screen) {
	}

	public SubscribeCanvas(GameCanvas screen) {
	}

	public void run() {
		String url = System.getProperty("mahjong.billing");
		if (url == null)
			return;
		// Any exception from the request is swallowed, so the thread just ends.
		try {
			HttpUtil.fetchBytes(url);
		} catch (Exception e) {
		}
	}
}
