/*
 * Checks the website button and the options menus of every screen. Menu entries on the overview
 * start their target directly. Entries on other screens start the overview with CLEAR_TOP, and the
 * overview then launches the real target from the new intent. The routed helper plays the system's
 * part by handing that intent to the running overview. Location extras follow the calling screen:
 * ger on the overview, a region code on a region map, a zip on a table.
 */
package de.valdenia.pollenalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 14: the advert and the menu, routed through the overview's EXTRA_GOTO. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	/** Hands a menu's intent to the running overview, as the system does with SINGLE_TOP. */
	private static Intent routed(ActivityController<MapOverviewActivity> overview, Class<?> target) throws Exception {
		// The first launch from another screen's menu must be the overview with CLEAR_TOP set.
		Intent toOverview = Screens.started(MapOverviewActivity.class);
		assertTrue((toOverview.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Delivers the intent to the overview already running, as the system would; the overview
		// then starts the target, which is returned.
		overview.newIntent(toOverview);
		return Screens.started(target);
	}

	@Test
	public void theAdvertOpensTheWebsite() throws Exception {
		Advert advert = Screens.open(Advert.class, new Intent());
		advert.findViewById(R.id.websiteButton).performClick();
		// The button opens the website through an ACTION_VIEW intent with the site's address as
		// data.
		Intent web = shadowOf(advert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://mobile.pollen-info.example"), web.getData());
	}

	@Test
	public void everyScreensMenuReachesTheOthers() throws Exception {
		ActivityController<MapOverviewActivity> overview = Screens.start(MapOverviewActivity.class, new Intent());
		shadowOf(overview.get()).clickMenuItem(R.id.menuLexicon);
		// From the overview itself the lexicon opens directly, for the whole country.
		assertEquals("ger", Screens.started(PollenLexiconOverview.class).getStringExtra("location"));
		shadowOf(overview.get()).clickMenuItem(R.id.menuFavorites);
		Screens.started(PollenTableProfileActivity.class);

		MapDetailActivity hessen = Screens.open(MapDetailActivity.class,
				new Intent().putExtra("map", R.id.map_he).putExtra("location", "he").putExtra("activeDay", 1));
		shadowOf(hessen).clickMenuItem(R.id.menuLexicon);
		Intent lexicon = routed(overview, PollenLexiconOverview.class);
		// Through the overview, the Hessen region map's lexicon keeps its region code and name.
		assertEquals("he", lexicon.getStringExtra("location"));
		assertEquals("Hessen", lexicon.getStringExtra("city"));

		PollenTableActivity kiel = Screens.open(PollenTableActivity.class, new Intent().putExtra("zip", "24103"));
		shadowOf(kiel).clickMenuItem(R.id.menuFavorites);
		routed(overview, PollenTableProfileActivity.class);
		shadowOf(kiel).clickMenuItem(R.id.menuLexicon);
		// From a town table the lexicon gets the town's zip as its location.
		assertEquals("24103", routed(overview, PollenLexiconOverview.class).getStringExtra("location"));

		PollenTableProfileActivity places = Screens.open(PollenTableProfileActivity.class, new Intent());
		shadowOf(places).clickMenuItem(R.id.menuAdvertisement);
		routed(overview, Advert.class);

		Advert advert = Screens.open(Advert.class, new Intent());
		shadowOf(advert).clickMenuItem(R.id.menuMap);
		// The advert's map entry goes straight to the overview without a further hop.
		Screens.started(MapOverviewActivity.class);

		shadowOf(advert).clickMenuItem(R.id.menuInfo);
		// The info entry opens a dialog whose text holds exactly one link and can be clicked
		// through LinkMovementMethod.
		TextView info = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(1, ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class).length);
		assertTrue(info.getMovementMethod() instanceof LinkMovementMethod);
	}
}
