/*
 * Buys coins twice, once from the star key and once from the system menu. Each purchase must add
 * 1000 chips at once and send exactly one charge request to the local billing server.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import billing.BillingServer;

import org.junit.Test;

public class BuyCoinsTest {

	@Test
	public void buyingCoinsAddsAThousandChipsAndSendsOneChargeRequest() throws Exception {
		BillingServer billing = billing();
		start();
		newGame();
		int requests = billing.requests.size(); // the story's charge
		press(STAR);
		waitFor(GameContext.class, "state", 8);
		assertEquals(4, number("menuType"));
		paint();
		press(LEFT_SOFT);
		// The chips rise before the request arrives: 100 at the start plus 1000.
		assertEquals(1100, game().chips);
		waitUntil("the charge request arrives", () -> billing.requests.size() == requests + 1);
		paint();
		press(LEFT_SOFT); // the thank-you page
		assertEquals(1100, game().chips);
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 6);

		// the same offer from the system menu's fifth row
		press(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, FIRE);
		waitFor(GameContext.class, "state", 2);
		paint();
		press(LEFT_SOFT);
		assertEquals(2100, game().chips);
		waitUntil("the second charge request arrives", () -> billing.requests.size() == requests + 2);
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 8);
		press(LEFT_SOFT);
		waitFor(GameContext.class, "state", 6);
		// The pause gives a late third request time to arrive, so the next check shows that
		// closing the offer sent none.
		Thread.sleep(300);
		assertEquals(requests + 2, billing.requests.size());
		billing.stop();
	}
}
