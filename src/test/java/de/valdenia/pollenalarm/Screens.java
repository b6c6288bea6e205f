/*
 * Test helpers that open activities through Robolectric's full lifecycle and wait for the
 * activities the app launches. They also read which drawable an image view was built from, and cut
 * the emulated network. The started method polls because activities may be launched from
 * background threads after network calls. It keeps running the main looper between checks so
 * posted callbacks get their turn.
 */
package de.valdenia.pollenalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens screens as the app does and waits for what its background threads start. */
public final class Screens {

	private Screens() {}

	public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the returned screen has
		// drawn its views.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return start(screen, intent).get();
	}

	/** The next activity that the app starts, from the main thread or its own threads. */
	public static Intent started(Class<?> screen) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			// Runs what is queued on the main thread before each check, since launches posted
			// there would otherwise never happen. The loop waits up to 200 × 50 ms, about ten
			// seconds.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull("nothing was started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Runs the main looper once more so work posted alongside the launch is done before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/** The drawable resource an image view shows. */
	public static int shown(ImageView view) {
		// Works only for drawables created from a resource id; the result is that id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	public static void offline() {
		// Clearing the active network info makes the app's connectivity check report no
		// connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
