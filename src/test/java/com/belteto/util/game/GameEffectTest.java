/*
 * Tests GameEffect's saving and loading of record stores against an in-memory store manager set on
 * the emulator's Common. It also tests its reading of the string and position tables from the jar.
 * A single GameEffect and store manager are shared by every test, so records written by one test
 * remain for the others.
 */
package com.belteto.util.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class GameEffectTest {

	static GameEffect effect;

	@BeforeClass
	public static void recordStores() {
		new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
		effect = new GameEffect(new String[] {"m_01.mid", "m_02.mid"});
	}

	@Test
	public void aRecordStoreIsWrittenAndReadBack() {
		assertTrue(effect.saveRMS(new String[] {"3", "1200"}, 2, "level"));
		// Asking for more fields than were saved pads the result with null; saving again replaces
		// the first field instead of appending.
		assertArrayEquals(new String[] {"3", "1200", null}, effect.loadRMS("level", 3));
		assertTrue(effect.saveRMS(new String[] {"4"}, 1, "level"));
		assertEquals("4", effect.loadRMS("level", 1)[0]);
	}

	@Test
	public void aMissingStoreReadsAsNull() {
		// A store never written gives null, not an array of nulls.
		assertNull(effect.loadRMS("never-saved", 3));
	}

	@Test
	public void theStringTableIsReadFromTheJarFile() {
		// Entries 0 to 125 are non-empty and 126 is absent; the pattern names, entries 60 to 94,
		// are at most four characters long.
		for (int i = 0; i <= 125; i++) {
			assertTrue("entry " + i, effect.getString(i).length() > 0);
		}
		for (int i = 60; i <= 94; i++) {
			assertTrue("pattern " + i, effect.getString(i).length() <= 4);
		}
		assertNull(effect.getString(126));
	}

	@Test
	public void thePositionTableIsReadFromTheJarFile() {
		short[] pos = effect.getPosRes();
		// Two shorts per slot make 94 slots, so slot 93 sits at indexes 186 and 187.
		assertEquals(188, pos.length);
		// slot 0, the player's first tile, and slot 93, the opponent's drawn tile
		assertEquals(14, pos[0]);
		assertEquals(179, pos[1]);
		assertEquals(140, pos[186]);
		assertEquals(37, pos[187]);
	}
}
