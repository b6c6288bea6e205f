/*
 * Exercises the overview map of the whole country and the region maps against the local services.
 * The day buttons recolour the town dots, and a touch on a region opens its map on the chosen day.
 * A dot opens that town's forecast table, and the pollen slider switches types on and off. The
 * preferences grid, reached by a long press, saves which types are active; the maps read that
 * saved choice through DBHelper. Native graphics mode gives the views real bitmaps, and the touch
 * test's outcome depends on the exact point touched.
 */
package de.valdenia.pollenalarm.activities;

import static de.valdenia.pollenalarm.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 2, 3, 4, 6 and 12: the overview and region maps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	private static MapOverviewActivity overview() {
		return Screens.open(MapOverviewActivity.class, new Intent());
	}

	private static MapDetailActivity bavaria(int day) {
		// Opens the region map for Bayern on the given day (1 to 3), as the overview does after a
		// touch.
		Intent region = new Intent().putExtra("map", R.id.map_by).putExtra("location", "by").putExtra("activeDay", day);
		return Screens.open(MapDetailActivity.class, region);
	}

	/**
	 * Reads the drawable of a town's dot, which carries its level.
	 */
	private static int dot(Activity screen, int town) {
		return shown((ImageView) screen.findViewById(town));
	}

	@Test
	public void dayButtonsRecolourTheDots() {
		MapOverviewActivity overview = overview();
		overview.findViewById(R.id.mapday2).performClick();
		assertTrue(overview.findViewById(R.id.mapday2).isSelected());
		assertFalse(overview.findViewById(R.id.mapday1).isSelected());
		// On day 2 München shows level 1 and Berlin level 0.
		assertEquals(R.drawable.level_1, dot(overview, R.id.muenchen));
		assertEquals(R.drawable.level_0, dot(overview, R.id.berlin));

		MapDetailActivity bavaria = bavaria(1);
		assertEquals(R.drawable.level_0, dot(bavaria, R.id.hof));
		bavaria.findViewById(R.id.mapday3).performClick();
		// Switching to day 3 recolours the open region map: Hof goes from level 0 to level 2.
		assertEquals(R.drawable.level_2, dot(bavaria, R.id.hof));
		assertEquals(R.drawable.level_2, dot(bavaria, R.id.muenchen));
	}

	@Test
	public void aTouchOnARegionOpensItsMapOnTheChosenDay() throws Exception {
		MapOverviewActivity overview = overview();
		overview.findViewById(R.id.mapday2).performClick();
		View map = overview.findViewById(R.id.map_ger);
		// A touch near the corner lands outside any region, so no screen is started.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A touch inside Bayern launches its region map, carrying over the day picked on the
		// overview.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 250, 0));
		Intent region = Screens.started(MapDetailActivity.class);
		assertEquals(2, region.getIntExtra("activeDay", 0));
		MapDetailActivity bavaria = Screens.open(MapDetailActivity.class, region);
		assertEquals("Bayern", ((TextView) bavaria.findViewById(R.id.detailMapHeadline)).getText().toString());
		// Only Bayern's map view is visible on the region screen; other regions such as
		// Baden-Württemberg are hidden.
		assertEquals(View.VISIBLE, bavaria.findViewById(R.id.map_by).getVisibility());
		assertEquals(View.GONE, bavaria.findViewById(R.id.map_bw).getVisibility());
		assertEquals(R.drawable.level_1, dot(bavaria, R.id.muenchen));
	}

	@Test
	public void aDotOpensTheTownsTable() throws Exception {
		MapDetailActivity bavaria = bavaria(1);
		// Each dot launches the table for its own zip; two dots in a row check that each click is
		// routed separately.
		bavaria.findViewById(R.id.nuernberg).performClick();
		assertEquals("90403", Screens.started(PollenTableActivity.class).getStringExtra("zip"));
		bavaria.findViewById(R.id.muenchen).performClick();
		assertEquals("80331", Screens.started(PollenTableActivity.class).getStringExtra("zip"));
	}

	@Test
	public void theSliderSwitchesAPollenTypeAndTheDotsFollow() {
		MapOverviewActivity overview = overview();
		View toggle = overview.findViewById(R.id.togglePollenList);
		// The toggle opens the slider; with all types active Berlin's dot shows level 3.
		toggle.performClick();
		assertEquals(View.VISIBLE, overview.findViewById(R.id.sliderContent).getVisibility());
		assertEquals(R.drawable.level_3, dot(overview, R.id.berlin));

		ListView pollen = overview.findViewById(R.id.pollenList);
		View erle = pollen.getAdapter().getView(0, null, pollen).findViewById(R.id.pollenPreferenceListItem);
		// Clicking Erle (type 0) switches it off and saves that, so Berlin's level becomes the
		// maximum over the rest, level 2.
		erle.performClick();
		assertEquals(R.drawable.level_2, dot(overview, R.id.berlin));
		assertFalse(activeTypes().contains(0));
		// A second click switches Erle back on, and Berlin returns to level 3.
		erle.performClick();
		assertEquals(R.drawable.level_3, dot(overview, R.id.berlin));

		toggle.performClick();
		assertEquals(View.GONE, overview.findViewById(R.id.sliderContent).getVisibility());
	}

	@Test
	public void aLongPressOnThePollenListOpensThePreferencesGrid() throws Exception {
		ActivityController<MapOverviewActivity> overview = Screens.start(MapOverviewActivity.class, new Intent());
		overview.get().findViewById(R.id.togglePollenList).performLongClick();
		PollenPreferencesActivity grid = Screens.open(PollenPreferencesActivity.class,
				Screens.started(PollenPreferencesActivity.class));
		GridView types = grid.findViewById(R.id.PreferencesGrid);
		// Fifteen cells: the fourteen pollen types plus the "Alle" cell at position 14.
		assertEquals(15, types.getAdapter().getCount());

		View allRow = types.getAdapter().getView(14, null, types);
		CheckBox all = allRow.findViewById(R.id.prefCheckbox);
		assertEquals("Alle", all.getText().toString());
		((CheckBox) types.getAdapter().getView(0, null, types).findViewById(R.id.prefCheckbox)).performClick();
		// Rebinds the "Alle" cell into the same row view, so its checkbox reflects the state after
		// type 0 was switched off.
		types.getAdapter().getView(14, allRow, types);
		assertEquals(13, activeTypes().size());
		// "Alle" switches all fourteen types on; a second click switches them all off.
		all.performClick();
		assertEquals(14, activeTypes().size());
		all.performClick();
		assertTrue(activeTypes().isEmpty());
		((CheckBox) types.getAdapter().getView(0, null, types).findViewById(R.id.prefCheckbox)).performClick();
		assertEquals(Arrays.asList(0), activeTypes());
		grid.findViewById(R.id.closePreferences).performClick();
		assertTrue(grid.isFinishing());

		// Pausing and resuming the overview makes it reload the saved choice. Only Erle stays
		// active, and Hamburg's dot drops to level 0.
		overview.pause().resume();
		ListView pollen = overview.get().findViewById(R.id.pollenList);
		assertTrue(((Preference) pollen.getAdapter().getItem(0)).isActive());
		assertFalse(((Preference) pollen.getAdapter().getItem(1)).isActive());
		assertFalse(pollen.getAdapter().getView(1, null, pollen).findViewById(R.id.pollenPreferenceListItem).isSelected());
		assertEquals(R.drawable.level_0, dot(overview.get(), R.id.hamburg));
	}

	/**
	 * Reads the saved active type numbers through a fresh helper, which is opened and closed
	 * around the call.
	 */
	private static List<Integer> activeTypes() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.openDB();
		List<Integer> active = db.getActivePreferences();
		db.closeDB();
		return active;
	}
}
