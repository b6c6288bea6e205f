/*
 * Drives the HTTP layer against the local pollen services on port 80, which the class setup makes
 * sure are running. Searches, town forecasts and region forecasts come straight from the service.
 * The remaining tests work through the shared cache table. An answer cached less than six hours
 * ago is used without a request. An older one is fetched again and overwritten. Without a network
 * only cached answers come back, and an error reply from the server leaves the old entry in place.
 */
package de.valdenia.pollenalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.valdenia.pollenalarm.json.CityList;
import de.valdenia.pollenalarm.json.PollenCityList;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTTPDataTest {

	@BeforeClass
	public static void services() throws Exception {
		// Runs once for the class; every request below needs something answering on port 80.
		Services.start();
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final HTTPData http = new HTTPData(context);

	@Test
	public void searchesTownsByName() {
		CityList both = http.getCityList("Frankfurt");
		assertFalse(both.isError());
		assertEquals(2, both.size());
		assertTrue(http.getCityList("zzz").isError());
	}

	@Test
	public void loadsTheForecastOfATownAndOfARegion() {
		PollenCityList detail = http.getPollenDetail("80331");
		assertEquals("München", detail.getCityList().get(0).getCity());
		assertEquals(14, detail.getCityList().get(0).getPollenList().size());
		// The service stamps its first forecast day with the current date, so the expected value
		// is today formatted as yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), detail.getDay1());
		assertEquals(5, http.getMapCityList("by").getCityList().size());
		// Counts only the towns of the whole-country answer that have a dot on the map, using
		// countDots below.
		assertEquals(46, countDots(http.getMapCityList("ger")));
	}

	@Test
	public void answersFromTheCacheWithoutANetwork() {
		PollenCityList online = http.getPollenDetail("10117");
		// Drops the active network, so the next detail request for the same zip can only be
		// answered from the cache filled by the call above.
		Screens.offline();
		assertFalse(http.isConnected());
		assertEquals(online.getCityList().get(0).getCity(), http.getPollenDetail("10117").getCityList().get(0).getCity());
		// A zip never fetched has no cache entry, so without a network the helper returns null
		// rather than an error object.
		assertEquals(null, http.getPollenDetail("01067"));
	}

	@Test
	public void aCachedAnswerServesForSixHoursOnly() {
		String url = "http://pollen-service.example/gateway.php?TYPE=droid_detail&FORMAT=json_gzip&GET=80331";
		DBHelper db = new DBHelper(context);
		db.openDB();
		// Seeds the cache under the exact URL the helper builds for the 80331 detail request, so
		// the fresh error body wins over the network and the next call reports an error.
		db.insertCache(url, "{\"status\":\"error\"}");
		db.closeDB();
		assertTrue(http.getPollenDetail("80331").isError());

		// Moves every cached row's lastupdate back by 6*60*60+1 = 21601, one more than six hours
		// in seconds. The entry is then too old, so the helper fetches again and overwrites the
		// cache with the real München answer.
		db.getWritableDatabase().execSQL("UPDATE cache SET lastupdate = lastupdate - 6 * 60 * 60 - 1");
		assertEquals("München", http.getPollenDetail("80331").getCityList().get(0).getCity());
		db.openDB();
		assertTrue(db.getCache(url).contains("München"));
		db.closeDB();
	}

	@Test
	public void anErrorStatusKeepsTheCachedAnswer() throws Exception {
		// Binding port 0 lets the system pick a free port; every request to this server gets
		// status 500 and an HTML body.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, 0);
			ex.getResponseBody().write("<html>Server Error</html>".getBytes());
			ex.close();
		});
		failing.start();
		String url = "http://127.0.0.1:" + failing.getAddress().getPort() + "/gateway.php?GET=";
		// Points the private pollenurl field of this helper instance at the failing server, so the
		// detail URL becomes that address plus the zip.
		Field pollenurl = HTTPData.class.getDeclaredField("pollenurl");
		pollenurl.setAccessible(true);
		pollenurl.set(http, url);
		DBHelper db = new DBHelper(context);
		db.openDB();
		db.insertCache(url + "80331", "{\"status\":\"error\"}");
		db.getWritableDatabase().execSQL("UPDATE cache SET lastupdate = lastupdate - 6 * 60 * 60 - 1");
		try {
			// The cache entry is stale and the server fails, so the helper falls back to the
			// cached error body; the next line checks that the 500 reply did not replace it.
			assertTrue(http.getPollenDetail("80331").isError());
			assertEquals("{\"status\":\"error\"}", db.getCache(url + "80331"));
		} finally {
			db.closeDB();
			failing.stop(0);
		}
	}

	/**
	 * Counts the cities whose zip Global maps to a dot drawable; zips without a dot are skipped.
	 */
	private static int countDots(PollenCityList list) {
		int dots = 0;
		for (int i = 0; i < list.getCityList().size(); i++) {
			if (Global.getCityDrawableIdByZip(list.getCityList().get(i).getZip()) != null) {
				dots++;
			}
		}
		return dots;
	}
}
