/*
 * Opens the help screen from the menu with two UPs from the first row, pages down through it and
 * back up, then returns to the menu.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {

	@Test
	public void fourPagesThenBack() throws Exception {
		start();
		menu();
		press(UP, UP, FIRE);
		waitFor(GameScreen.class, "state", 6);
		for (int page = 1; page <= 4; page++) {
			paint();
			press(DOWN);
			// helpPage runs 1, 2, 3, 3: the fourth DOWN on the last page leaves it at 3.
			assertEquals(Math.min(page, 3), get(screen(), "helpPage"));
		}
		press(UP);
		assertEquals(2, number("helpPage"));
		press(LEFT_SOFT);
		waitFor(GameScreen.class, "state", 4);
	}
}
