/*
 * Covers the forecast table and the search bar against the local services. The table shows one row
 * per pollen type with three days of levels, and the slider hides and restores rows. The search
 * bar offers three routes: searching by name, searching from the position through the Geocoder,
 * and reporting an empty field, no match or no connection. A shadow Geocoder stands in for the
 * system one so the position search returns a known answer.
 */
package de.valdenia.pollenalarm.activities;

import static de.valdenia.pollenalarm.Screens.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.json.Polle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6, 7 and 8: the forecast table and the search bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.MunichGeocoder.class)
public class SearchTest {

	/** Knows one position, München's, and answers with its postal code. */
	@Implements(Geocoder.class)
	public static class MunichGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			List<Address> found = new ArrayList<Address>();
			// Accepts any position within 0.1 degrees of 48.14 / 11.58; 48.137 / 11.575 falls
			// inside. Any other position gets an empty list.
			if (Math.abs(latitude - 48.14) < 0.1 && Math.abs(longitude - 11.58) < 0.1) {
				Address munich = new Address(Locale.GERMANY);
				munich.setPostalCode("80331");
				found.add(munich);
			}
			return found;
		}
	}

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	private static PollenTableActivity table(String zip, String city) {
		return Screens.open(PollenTableActivity.class, new Intent().putExtra("zip", zip).putExtra("city", city));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.searchField)).setText(text);
		// The same search bar sits on the overview and on the table screen.
		screen.findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void theTableShowsARowPerPollenTypeWithThreeDays() {
		PollenTableActivity munich = table("80331", "München");
		assertEquals("München", text(munich, R.id.pollenTableHeadline));
		ListView rows = munich.findViewById(R.id.PollenTableListView);
		assertEquals(14, rows.getAdapter().getCount());
		View hasel = rows.getAdapter().getView(1, null, rows);
		assertEquals("Hasel", ((TextView) hasel.findViewById(R.id.PollenTableItemLabel)).getText().toString());
		// Hasel is level 0 on day 1 and level 1 on day 2 for München.
		assertEquals(R.drawable.level_0, shown(hasel.findViewById(R.id.PollenTableItemDay1)));
		assertEquals(R.drawable.level_1, shown(hasel.findViewById(R.id.PollenTableItemDay2)));

		// Without a city extra the headline comes from the loaded forecast, Berlin for 10117.
		assertEquals("Berlin", text(table("10117", null), R.id.pollenTableHeadline));
	}

	@Test
	public void theSliderOnTheTableTakesRowsAwayAndBack() {
		PollenTableActivity berlin = table("10117", "Berlin");
		berlin.findViewById(R.id.togglePollenList).performClick();
		assertEquals(View.VISIBLE, berlin.findViewById(R.id.sliderContent).getVisibility());
		ListView pollen = berlin.findViewById(R.id.pollenList);
		View erle = pollen.getAdapter().getView(0, null, pollen).findViewById(R.id.pollenPreferenceListItem);
		// Switching Erle off removes its row, leaving 13 with Hasel first; switching it on again
		// brings back all 14.
		erle.performClick();
		ListView rows = berlin.findViewById(R.id.PollenTableListView);
		assertEquals(13, rows.getAdapter().getCount());
		assertEquals("Hasel", ((Polle) rows.getAdapter().getItem(0)).getLabel());
		erle.performClick();
		assertEquals(14, ((ListView) berlin.findViewById(R.id.PollenTableListView)).getAdapter().getCount());
		berlin.findViewById(R.id.togglePollenList).performClick();
		assertEquals(View.GONE, berlin.findViewById(R.id.sliderContent).getVisibility());
	}

	@Test
	public void aSearchByNameOpensTheChosenTown() throws Exception {
		MapOverviewActivity overview = Screens.open(MapOverviewActivity.class, new Intent());
		search(overview, "frankfurt");
		ShadowAlertDialog results = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Both matching towns are offered in this order; index 1 picks Frankfurt am Main with zip
		// 60311.
		assertArrayEquals(new CharSequence[] { "Frankfurt (Oder)", "Frankfurt am Main" }, results.getItems());
		results.clickOnItem(1);
		Intent town = Screens.started(PollenTableActivity.class);
		assertEquals("60311", town.getStringExtra("zip"));
		assertEquals("Frankfurt am Main", town.getStringExtra("city"));
		// After a pick the search field is cleared.
		assertEquals("", text(overview, R.id.searchField));
	}

	@Test
	public void aSearchTellsOfAnEmptyFieldNoMatchAndNoService() {
		PollenTableActivity munich = table("80331", "München");
		search(munich, "");
		// An empty field gives a toast and does no request; "zzz" finds nothing and gives a
		// dialog.
		assertEquals(munich.getString(R.string.search_field_empty), ShadowToast.getTextOfLatestToast());
		search(munich, "zzz");
		assertEquals("Zu Ihrer Eingabe wurden keine Ergebnisse gefunden. Bitte versuchen Sie es erneut.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no network the search cannot load, and a load error dialog is shown instead of
		// results.
		Screens.offline();
		search(munich, "Kiel");
		assertEquals("Fehler beim Laden der Daten. Bitte versuchen Sie es erneut.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSearchByGpsFindsTheTownOfThePosition() throws Exception {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With the GPS provider off, the button only gives a toast.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MapOverviewActivity overview = Screens.open(MapOverviewActivity.class, new Intent());
		overview.findViewById(R.id.gpsButton).performClick();
		assertEquals("GPS Deaktiviert", ShadowToast.getTextOfLatestToast());

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		overview.findViewById(R.id.gpsButton).performClick();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.137);
		here.setLongitude(11.575);
		// Feeding the position after the click is what triggers the lookup; idling the main looper
		// lets the result dialog appear.
		shadowOf(gps).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog results = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "München" }, results.getItems());
		results.clickOnItem(0);
		// Picking München opens its table with the zip from the Geocoder.
		assertEquals("80331", Screens.started(PollenTableActivity.class).getStringExtra("zip"));
	}
}
