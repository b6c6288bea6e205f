/*
 * Covers saved places, reached from the overview's profile button. A place is added by typing a
 * name, searching, and picking a result in the dialog; picking the same town twice adds it once. A
 * click on a row opens that town's forecast table. A long press asks for confirmation, and only
 * the positive answer deletes the place, both from the list and from the database.
 */
package de.valdenia.pollenalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: saved places, reached from the search bar's profile button. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	private static void add(PollenTableProfileActivity places, String search, int pick) {
		((EditText) places.findViewById(R.id.profileSearchField)).setText(search);
		// The search shows a dialog of matches; pick selects the entry at that index and saves
		// that town.
		places.findViewById(R.id.profileSearchButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick);
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the main looper so work posted by the dialog's handler is finished before the list
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.pollenProfileItem);
	}

	@Test
	public void savedPlacesAreAddedOnceOpenedAndDeleted() throws Exception {
		MapOverviewActivity overview = Screens.open(MapOverviewActivity.class, new Intent());
		overview.findViewById(R.id.profileButton).performClick();
		PollenTableProfileActivity places = Screens.open(PollenTableProfileActivity.class,
				Screens.started(PollenTableProfileActivity.class));
		add(places, "Frankfurt", 1);
		// Frankfurt am Main a second time: its zip is already saved, so the list still grows only
		// to three places.
		add(places, "Frankfurt", 1);
		add(places, "Kiel", 0);
		add(places, "Dresden", 0);
		ListView list = places.findViewById(R.id.pollenTableProfileList);
		assertEquals(3, list.getAdapter().getCount());

		// Rows stay in the order they were added, so row 1 is Kiel, and its table gets Kiel's zip
		// and name.
		row(list, 1).performClick();
		Intent kiel = Screens.started(PollenTableActivity.class);
		assertEquals("24103", kiel.getStringExtra("zip"));
		assertEquals("Kiel", kiel.getStringExtra("city"));

		for (int i = 0; i < 2; i++) {
			// Deleting row 0 twice removes Frankfurt am Main and then Kiel, leaving only Dresden,
			// in the list and in the database.
			row(list, 0).performLongClick();
			answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(1, list.getAdapter().getCount());
		DBHelper db = new DBHelper(places);
		db.openDB();
		assertEquals("Dresden", db.getPlaceList().get(0).get());
		assertEquals(1, db.getPlaceList().size());
		db.closeDB();

		row(list, 0).performLongClick();
		// The negative answer keeps the place.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, list.getAdapter().getCount());
	}
}
