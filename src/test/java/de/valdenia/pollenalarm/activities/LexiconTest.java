/*
 * Exercises the pollen lexicon screens against the local services. The overview lists all fourteen
 * types with the level for its place, whether that place is a region map or a zip. A click on a
 * type opens the detail screen with the type's name and the same place. The detail screen shows
 * texts, three days of levels and a view flipper for the large picture. Without a network, text
 * remains but status images are empty.
 */
package de.valdenia.pollenalarm.activities;

import static de.valdenia.pollenalarm.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 and 11: the pollen lexicon. */
@RunWith(RobolectricTestRunner.class)
public class LexiconTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	private static Intent place(String location, boolean isMap, String city) {
		// Builds the extras both lexicon screens read: a region code or zip, whether it is a
		// region map, and the display name.
		return new Intent().putExtra("location", location).putExtra("isMap", isMap).putExtra("city", city);
	}

	@Test
	public void theOverviewListsEveryTypeWithTodaysLevelForItsPlace() throws Exception {
		PollenLexiconOverview bavaria = Screens.open(PollenLexiconOverview.class, place("by", true, "Bayern"));
		ListView types = bavaria.findViewById(R.id.lexiconList);
		assertEquals(14, types.getAdapter().getCount());
		// For the Bayern region, type 0 (Erle) shows level 0 on the first day.
		assertEquals(R.drawable.level_0, shown(types.getAdapter().getView(0, null, types)
				.findViewById(R.id.lexiconOverviewItemStatusImage)));

		PollenLexiconOverview berlin = Screens.open(PollenLexiconOverview.class, place("10117", false, "Berlin"));
		types = berlin.findViewById(R.id.lexiconList);
		// For Berlin the Erle row shows level 3, and the Hasel row at position 1 shows its square
		// thumbnail.
		assertEquals(R.drawable.level_3, shown(types.getAdapter().getView(0, null, types)
				.findViewById(R.id.lexiconOverviewItemStatusImage)));
		assertEquals(R.drawable.lexicon_80_square_hasel, shown(types.getAdapter().getView(1, null, types)
				.findViewById(R.id.lexiconOverviewItemImage)));
		// The click goes to the row's inner item view, which is where the listener sits; the
		// detail screen then gets the type's name and the overview's location.
		types.getAdapter().getView(1, null, types).findViewById(R.id.lexiconOverviewItem).performClick();
		Intent hasel = Screens.started(PollenLexiconDetail.class);
		assertEquals("Hasel", hasel.getStringExtra("name"));
		assertEquals("10117", hasel.getStringExtra("location"));
	}

	@Test
	public void anEntryShowsItsTextAndLevelsAndFlipsToTheLargePicture() {
		PollenLexiconDetail erle = Screens.open(PollenLexiconDetail.class,
				place("10117", false, "Berlin").putExtra("type", 0).putExtra("name", "Erle"));
		assertEquals("Erle", ((TextView) erle.findViewById(R.id.lexiconDetailHeadline)).getText().toString());
		assertEquals(erle.getString(R.string.lexicon_headline_erle),
				((TextView) erle.findViewById(R.id.lexiconDetailSubHeadline)).getText().toString());
		assertEquals(erle.getString(R.string.lexicon_erle),
				((TextView) erle.findViewById(R.id.lexiconDetailDescription)).getText().toString());
		// The status headline names the city passed in the intent.
		assertTrue(((TextView) erle.findViewById(R.id.lexiconDetailStatusHeadline)).getText().toString().contains("Berlin"));
		assertEquals(R.drawable.level_3, shown(erle.findViewById(R.id.lexiconDetailStatusDay1)));
		assertEquals(R.drawable.level_0, shown(erle.findViewById(R.id.lexiconDetailStatusDay2)));

		ViewFlipper flipper = erle.findViewById(R.id.lexiconDetailViewFlipper);
		// A click on the thumbnail flips to the large picture; a click on the picture flips back.
		erle.findViewById(R.id.lexiconDetailThumbImage).performClick();
		assertEquals(R.id.lexiconDetailImageView, flipper.getCurrentView().getId());
		assertEquals(R.drawable.lexicon_854_erle, shown(erle.findViewById(R.id.lexiconDetailImage)));
		erle.findViewById(R.id.lexiconDetailImage).performClick();
		assertEquals(R.id.lexiconDetailDefaultView, flipper.getCurrentView().getId());
		erle.findViewById(R.id.lexiconDetailThumbImage).performClick();
		// With the picture showing, BACK is consumed (onKeyDown returns true) and flips back to
		// the text instead of closing the screen.
		assertTrue(erle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(R.id.lexiconDetailDefaultView, flipper.getCurrentView().getId());
	}

	@Test
	public void withoutAForecastTheEntriesShowNoLevels() {
		// Offline with no cached Berlin forecast, no status image is set on either screen.
		Screens.offline();
		PollenLexiconOverview berlin = Screens.open(PollenLexiconOverview.class, place("10117", false, "Berlin"));
		ListView types = berlin.findViewById(R.id.lexiconList);
		assertNull(((ImageView) types.getAdapter().getView(0, null, types)
				.findViewById(R.id.lexiconOverviewItemStatusImage)).getDrawable());
		PollenLexiconDetail erle = Screens.open(PollenLexiconDetail.class,
				place("10117", false, "Berlin").putExtra("type", 0).putExtra("name", "Erle"));
		assertEquals(erle.getString(R.string.lexicon_erle),
				((TextView) erle.findViewById(R.id.lexiconDetailDescription)).getText().toString());
		assertNull(((ImageView) erle.findViewById(R.id.lexiconDetailStatusDay1)).getDrawable());
	}
}
