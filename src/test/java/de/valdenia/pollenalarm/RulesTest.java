/*
 * Pins down the pure rules the screens rely on, with no service involved. It covers how Global
 * turns colour codes into regions, zips into map dots and type numbers into lexicon resources. It
 * also covers how a town's level is the maximum over its active pollen types, and how the combined
 * status takes each type's maximum over all towns. A final test checks which status values count
 * as errors for a search answer and for a forecast answer.
 */
package de.valdenia.pollenalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.json.CityList;
import de.valdenia.pollenalarm.json.PollenCity;
import de.valdenia.pollenalarm.json.PollenCityList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: Global's lookups and the forecast's levels. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Two towns with two pollen types each. For 80331, type 0 reads 1,0,2 over the three days and
	 * type 1 reads 3,0,0. For 90403, type 0 reads 2,1,0 and type 1 reads 0,0,1.
	 */
	private static final String TWO_TOWNS = "{\"status\":\"ok\",\"day1\":\"2026-12-24\",\"cities\":["
			+ "{\"zip\":\"80331\",\"pollen\":[{\"day1\":\"1\",\"day2\":\"0\",\"day3\":\"2\"},{\"day1\":\"3\",\"day2\":\"0\",\"day3\":\"0\"}]},"
			+ "{\"zip\":\"90403\",\"pollen\":[{\"day1\":\"2\",\"day2\":\"1\",\"day3\":\"0\"},{\"day1\":\"0\",\"day2\":\"0\",\"day3\":\"1\"}]}]}";

	@Test
	public void colourCodesLeadToRegionsAndZipsToDots() {
		assertEquals(R.id.map_rpsl, Global.getLocationViewByColorcode("ff999999"));
		// Two different colour codes lead to the same region view.
		assertEquals(R.id.map_rpsl, Global.getLocationViewByColorcode("ff8c8c8c"));
		assertEquals("Rheinland-Pfalz / Saarland", Global.getLocationNamebyLocation(Global.getLocationByColorcode("ff999999")));
		// Lookups are by exact string, so this upper-case code and the white code are not known.
		assertFalse(Global.colorcodeExists("FF595959"));
		assertFalse(Global.colorcodeExists("ffffffff"));
		assertEquals(Integer.valueOf(R.id.cottbus), Global.getCityDrawableIdByZip("03046"));
		// Zips are matched as five-character strings; without the leading zero the lookup finds
		// nothing.
		assertNull(Global.getCityDrawableIdByZip("3046"));
		assertNull(Global.getStatusDrawableByCode("4"));
		for (int type = 0; type < 14; type++) {
			assertNotNull(Global.getLexiconDetailImage(type));
			assertNotNull(Global.getLexiconDetailHeadline(type));
		}
		// Index 14 is past the fourteen types 0 to 13, so the overview image lookup gives null.
		assertNull(Global.getLexiconOverviewImage(14));
		assertTrue(Global.parseDate("2026-12-24").contains("24.12."));
	}

	@Test
	public void aTownsLevelIsItsHighestAmongTheActiveTypes() {
		PollenCity munich = new Gson().fromJson(TWO_TOWNS, PollenCityList.class).getCityList().get(0);
		// With every type counted, day 1 is max(1, 3) = 3.
		assertEquals("3", munich.getDay(1));
		// With only type 0 active, day 1 is 1. With no type active the result is "0", and day 3
		// over both types is max(2, 0) = 2.
		assertEquals("1", munich.getDay(1, Arrays.asList(0)));
		assertEquals("0", munich.getDay(1, Arrays.<Integer>asList()));
		assertEquals("2", munich.getDay(3, Arrays.asList(0, 1)));
		// A day past the three in the data also yields "0".
		assertEquals("0", munich.getDay(4));
	}

	@Test
	public void theHighestStatusTakesEachTypesMaximumPerDay() {
		PollenCity highest = new Gson().fromJson(TWO_TOWNS, PollenCityList.class).getHighestStatus();
		// Each type's day is the larger value of the two towns. Type 0 gives max(1,2)=2,
		// max(0,1)=1 and max(2,0)=2. Type 1 gives 3 for day 1 and max(0,1)=1 for day 3.
		assertEquals("2", highest.getPollenByType(0).getDay1());
		assertEquals("1", highest.getPollenByType(0).getDay2());
		assertEquals("2", highest.getPollenByType(0).getDay3());
		assertEquals("3", highest.getPollenByType(1).getDay1());
		assertEquals("1", highest.getPollenByType(1).getDay3());
	}

	@Test
	public void onlyAnAnswerOtherThanYayIsASearchError() {
		Gson gson = new Gson();
		// A city list is an error unless its status is "yay"; the failed answer also carries its
		// error code, 7 here.
		assertFalse(gson.fromJson("{\"status\":\"yay\",\"data\":[]}", CityList.class).isError());
		CityList failed = gson.fromJson("{\"status\":\"fail\",\"error\":{\"msg\":\"x\",\"code\":7}}", CityList.class);
		assertTrue(failed.isError());
		assertEquals(7, failed.getErrorCode());
		// A forecast list is an error only for status "error"; "fail" does not count as one.
		assertTrue(gson.fromJson("{\"status\":\"error\"}", PollenCityList.class).isError());
		assertFalse(gson.fromJson("{\"status\":\"fail\"}", PollenCityList.class).isError());
	}
}
