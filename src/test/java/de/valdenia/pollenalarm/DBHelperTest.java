/*
 * Checks the database helper against the database the app ships: preferences arrive already filled
 * with fourteen pollen types ending in Ambrosia, a place's zip can be saved only once, and a
 * closed helper can be opened again.
 */
package de.valdenia.pollenalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void copiesTheShippedDatabaseAndKeepsZipsUnique() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.openDB();
		assertTrue(db.insertPlace("80331", "München"));
		// The same zip a second time is refused, and insertPlace reports that with false instead
		// of adding a second row.
		assertFalse(db.insertPlace("80331", "München"));
		assertEquals(14, db.getPreferenceList().size());
		assertEquals("Ambrosia", db.getPreferenceList().get(13).getLabel());
		db.closeDB();
	}

	@Test
	public void aClosedHelperOpensAgain() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.openDB();
		// Closes the helper through close() rather than closeDB(); the next openDB must still give
		// working access to the preference rows.
		db.close();
		db.openDB();
		assertEquals(14, db.getPreferenceList().size());
		db.closeDB();
	}
}
