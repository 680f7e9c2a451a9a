/*
 * Walks the menu down to its third row and opens the help screen, then checks that the help screen
 * paints green text. DOWN must scroll the text by one line's worth of characters and change the
 * picture, UP must return to offset zero, and the left soft key must go back to the menu state.
 * helpPixels renders whatever the display currently shows into an offscreen 176×220 image, so two
 * frames can be compared pixel by pixel.
 */
package com.belteto.javagame;

import static com.belteto.javagame.Handset.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belteto.javagame.main.MainMIDlet;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest {

	/** The help screen's pixels: its text is drawn in green. */
	static int[] helpPixels() {
		Image image = Image.createImage(176, 220);
		display().paint(image.getGraphics());
		int[] rgb = new int[176 * 220];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		return rgb;
	}

	static boolean hasGreen(int[] rgb) {
		for (int p : rgb) {
			// Masking off the alpha byte compares only the colour, so an opaque 0xff00ff00 pixel
			// counts as green.
			if ((p & 0xffffff) == 0x00ff00) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theHelpTextShowsAndScrollsAndTheSoftKeyReturnsToTheMenu() throws Exception {
		MainMIDlet midlet = start();
		menu();
		press(DOWN, DOWN, FIRE);
		waitFor(GameScreen.class, "state", 6);
		int[] first = helpPixels();
		assertTrue("help text drawn", hasGreen(first));
		press(DOWN);
		// scrollOffset counts characters, so one line down advances it by exactly the MIDlet's
		// characters per line.
		assertEquals(midlet.dialog_chars_per_line, number("scrollOffset"));
		// Any scroll must change at least one pixel against the first frame.
		assertFalse("the text moved", Arrays.equals(first, helpPixels()));
		press(UP);
		assertEquals(0, number("scrollOffset"));
		press(LEFT_SOFT);
		waitFor(GameScreen.class, "state", 4);
	}
}
