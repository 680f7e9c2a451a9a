/*
 * Ends the first hand in a draw and checks that exactly one charge request reaches the local
 * BillingServer. mahjong.gateway sends the connection to that server. mahjong.billing names the
 * charge URL, whose host must arrive in the X-Online-Host header that the server records.
 */
package com.belteto.javagame;

import static org.junit.Assert.assertEquals;

import billing.BillingServer;

import com.belteto.util.game.GameEffect;

import org.junit.Test;
import org.microemu.app.Common;

public class SubscribeCanvasTest {

	@Test
	public void aHandEndSendsOneChargeRequestThroughTheGateway() throws Exception {
		new Common(null);
		BillingServer billing = new BillingServer(0);
		try {
			String host = "127.0.0.1:" + billing.port();
			System.setProperty("mahjong.gateway", host);
			System.setProperty("mahjong.billing", "http://" + host + "/charge");
			MahjongGame game = new MahjongGame(new GameEffect(new String[] {"m_01.mid", "m_02.mid"}).getPosRes());
			game.initNewGame();
			game.deal();
			// the wall runs out on a hand that cannot win: the first hand ends in a draw
			System.arraycopy(MahjongGameTest.LOOSE, 0, ((GameState[]) MahjongGameTest.field(game, "hands"))[0].handTiles, 0, 13);
			// With drawPos at 133, the draw takes wall[134], near the end of the 136 tiles. After
			// that draw and one discard the hand must end as a draw: drawPos is 0 and message 12
			// is queued.
			game.drawPos = 133;
			game.applyMove((byte) 5, (short) 0);
			game.applyMove((byte) 6, (short) 0);
			assertEquals(0, game.drawPos);
			assertEquals(12, game.messageCodes[0]);
			// The request arrives asynchronously: poll up to 100 × 50 ms for the first one, then
			// wait another 200 ms so that a second request would show in the exact list
			// comparison.
			for (int wait = 0; wait < 100 && billing.requests.isEmpty(); wait++) {
				Thread.sleep(50);
			}
			Thread.sleep(200);
			assertEquals("[GET /charge " + host + "]", billing.requests.toString());
		} finally {
			billing.stop();
		}
	}
}
