/*
 * Opens the ten-picture gallery with the 0 key and pages through it. introPage must advance and
 * wrap from 9 to 0, and every page must send one charge request before the next.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import billing.BillingServer;

import org.junit.Test;

public class GalleryTest {

	@Test
	public void eachPageOfTheTenPicturesSendsOneChargeRequest() throws Exception {
		BillingServer billing = billing();
		start();
		newGame();
		int requests = billing.requests.size();
		press('0');
		waitFor(GameContext.class, "state", 8);
		assertEquals(5, number("menuType"));
		for (int page = 1; page <= 10; page++) {
			paint();
			press(LEFT_SOFT);
			assertEquals(page % 10, GameContext.introPage);
			// Copied into a final local so the lambda can use it.
			int sent = requests + page;
			waitUntil(sent + " charge requests", () -> billing.requests.size() == sent);
		}
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 6);
		billing.stop();
	}
}
