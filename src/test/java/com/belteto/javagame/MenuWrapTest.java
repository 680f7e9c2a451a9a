/*
 * Checks that the menu cursor wraps over six rows. UP from row 0 goes to row 5, and DOWN from row
 * 5 goes back to 0.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuWrapTest {

	@Test
	public void upAndDownWrapOverTheSixRows() throws Exception {
		start();
		menu();
		press(UP);
		assertEquals(5, number("menuIndex"));
		press(DOWN);
		assertEquals(0, number("menuIndex"));
		press(DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(5, number("menuIndex"));
		press(DOWN);
		assertEquals(0, number("menuIndex"));
	}
}
