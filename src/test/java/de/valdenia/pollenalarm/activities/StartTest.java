/*
 * Launches the app as a launcher would under Robolectric with native graphics, checks the overview
 * map's day labels and town dots, and saves a picture of the screen; a second test checks the
 * no-connection dialog after Screens.offline.
 */
package de.valdenia.pollenalarm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.Screens;
import de.valdenia.pollenalarm.Services;
import de.valdenia.pollenalarm.a.R;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher activity, as the manifest names it; saves the screen to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	/**
	 * JUnit calls this static method once, before either test runs.
	 */
	@BeforeClass
	public static void services() throws Exception {
		Services.start();
	}

	@Test
	public void opensTheOverviewMapWithDatesAndColouredDots() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The class comes from the launcher intent, so the test follows the manifest; asSubclass
		// throws ClassCastException if that class is not an Activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity overview = Screens.open(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

		// 86400000 ms is 24 hours, so this is tomorrow as yyyy-MM-dd, which Global.parseDate turns
		// into the label expected in mapday2.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertEquals(Global.parseDate(tomorrow), ((TextView) overview.findViewById(R.id.mapday2)).getText().toString());
		assertNotEquals(((TextView) overview.findViewById(R.id.mapday2)).getText(),
				((TextView) overview.findViewById(R.id.mapday3)).getText());
		ImageView muenchen = overview.findViewById(R.id.muenchen);
		ImageView hamburg = overview.findViewById(R.id.hamburg);
		assertEquals(R.drawable.level_0, Screens.shown(muenchen));
		assertEquals(R.drawable.level_1, Screens.shown(hamburg));

		View screen = overview.getWindow().getDecorView();
		// Native graphics mode makes draw render real pixels into a bitmap the size of the decor
		// view; PNG is lossless, so the quality of 100 is ignored.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and a target folder must exist there or
		// the stream fails to open.
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	@Test
	public void showsTheNoConnectionDialogWithoutData() {
		// Called before open, so the activity starts offline.
		Screens.offline();
		Screens.open(MapOverviewActivity.class, new Intent());
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noConnectionErrorMessage),
				message.getText().toString());
	}
}
