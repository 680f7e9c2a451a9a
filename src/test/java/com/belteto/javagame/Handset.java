/*
 * Tests drive the game only through these helpers. start() launches the headless emulator, press()
 * sends keys and waits until they are handled, and the wait helpers poll screen fields, read by
 * reflection, until they match. Flow helpers such as newGame and winHand chain these to bring the
 * game to a known point. billing() points the game at a local server.
 */
package com.belteto.javagame;

import static org.junit.Assert.fail;

import billing.BillingServer;

import com.belteto.javagame.main.MainMIDlet;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MicroEmulator's default phone in the test's JVM, running the MIDlet as the emulator starts it:
 * keys are the device's codes, screens are polled since they change on the game's own threads.
 */
public class Handset {

	/**
	 * Negative codes are the emulator's arrow, fire and soft keys; STAR and POUND are the
	 * character codes of '*' and '#', like the digit keys passed as chars.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

	/** Starts the MIDlet, record stores in memory unless args say otherwise, and waits for its first screen. */
	public static MainMIDlet start(String... args) throws Exception {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		// Emulator options go before the MIDlet class name, which comes last.
		all[args.length] = "--usesystemclassloader";
		all[args.length + 1] = MainMIDlet.class.getName();
		Headless.main(all);
		waitUntil("the MIDlet shows a screen", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet && display().getCurrent() != null);
		return (MainMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		// Looked up on each call, so helpers follow whichever MIDlet is current.
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable screen() {
		return display().getCurrent();
	}

	/** Waits for the menu with its cursor on the first row. */
	public static void menu() throws Exception {
		waitFor(GameScreen.class, "state", 4);
		waitFor(GameScreen.class, "menuIndex", 0);
	}

	/** The engine behind the game screen. */
	public static MahjongGame game() throws Exception {
		return (MahjongGame) get(screen(), "game");
	}

	/** The message the game screen shows, or -1 when it shows none. */
	public static int message() throws Exception {
		Object s = screen();
		// dialogIndex is read only when a message shows, which is state 7 on the game screen.
		if (!(s instanceof GameContext) || state() != 7) {
			return -1;
		}
		return game().messageCodes[number("dialogIndex")];
	}

	public static void waitForMessage(int code) throws Exception {
		waitUntil("message " + code + " shows", () -> message() == code);
	}

	/** The player's turn to draw: the game screen at the table, no message showing. */
	public static void waitForTurn() throws Exception {
		waitUntil("the player's turn to draw", () -> screen() instanceof GameContext
				&& state() == 6 && game().currentPlayer == 0 && game().phase == 5);
	}

	/** From the menu: a new game, past the story, a bet of 1 and no item, to the player's first draw. */
	public static void newGame() throws Exception {
		newGame('1');
	}

	public static void newGame(char bet) throws Exception {
		menu();
		press(FIRE);
		waitFor(GameContext.class, "state", 3);
		toTable(bet);
	}

	/** From the story or a level's introduction: the bet, no item, to the player's first draw. */
	public static void toTable(char bet) throws Exception {
		press(FIRE);
		waitForMessage(1);
		// The bet key then LEFT_SOFT answers message 1; RIGHT_SOFT answers message 4 with no item.
		press(bet, LEFT_SOFT);
		waitForMessage(4);
		press(RIGHT_SOFT);
		waitForTurn();
	}

	/** The billing stand-in on a free port of this machine, with both settings pointed at it. */
	public static BillingServer billing() throws Exception {
		// Port 0 lets the server take a free port. The properties are JVM-wide, so they stay set
		// for later tests in the same JVM.
		BillingServer billing = new BillingServer(0);
		System.setProperty("mahjong.gateway", "127.0.0.1:" + billing.port());
		System.setProperty("mahjong.billing", "http://127.0.0.1:" + billing.port() + "/charge");
		return billing;
	}

	/** On the player's turn: a draw, with the hand set up so that the drawn tile completes it. Returns the hand. */
	public static short[] drawCompletingTile() throws Exception {
		press(FIRE);
		// The hand array is taken after the draw, so the live 14-slot array is overwritten; slot
		// 13 holds the drawn tile.
		short[] hand = ((GameState[]) get(game(), "hands"))[0].handTiles;
		System.arraycopy(MahjongGameTest.READY, 0, hand, 0, 13);
		hand[13] = 13;
		return hand;
	}

	/** On the player's turn: a draw that completes the hand, then the win from the call menu. */
	public static void winHand() throws Exception {
		drawCompletingTile();
		press(RIGHT_SOFT);
		waitFor(GameContext.class, "state", 8);
		// Four DOWNs move from chow to win in the call menu.
		press(DOWN, DOWN, DOWN, DOWN, FIRE);
		waitForMessage(16);
	}

	/** Presses each key and waits until the screen has handled it: key events run on the emulator's event thread. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			DisplayAccess display = display();
			display.keyPressed(key);
			CountDownLatch handled = new CountDownLatch(1);
			// callSerially runs after the key event on the event thread, so the latch opening
			// means the key was handled; after 5 seconds the loop moves on anyway.
			display.getDisplay().callSerially(handled::countDown);
			handled.await(5, TimeUnit.SECONDS);
		}
	}

	/** Paints the current screen once into a 176x220 image, so a fault in paint fails the test. */
	public static Image paint() {
		Image shot = Image.createImage(176, 220);
		display().paint(shot.getGraphics());
		return shot;
	}

	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 20 s; an exception from the condition ends the wait at once.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting until " + what);
	}

	/** Waits until field name of the current screen (of class type) holds value. */
	public static void waitFor(Class<?> type, String name, int value) throws Exception {
		// The type test runs first, so number is never read from a screen without the field.
		waitUntil(type.getSimpleName() + "." + name + " is " + value,
				() -> type.isInstance(screen()) && number(name) == value);
	}

	/** The current screen's state, or the int value of another of its fields. */
	public static int state() throws Exception {
		return number("state");
	}

	public static int number(String name) throws Exception {
		// Going through Number lets byte, short and int fields compare as int.
		return ((Number) get(screen(), name)).intValue();
	}

	public static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner);
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner, value);
	}

	static Field field(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField sees one class only, so the superclasses are searched upward and the
		// first class declaring the name wins.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
