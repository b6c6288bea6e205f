/*
 * Holds a multi-city pollen response with a status, three day labels and per-city lists, and
 * merges the cities into one worst-case list.
 */
package de.valdenia.pollenalarm.json;

import java.util.Iterator;
import java.util.List;

public class PollenCityList {
	private static final String TAG = PollenCityList.class.getSimpleName();
	private static final boolean D = false;

	public String status;
	public String day1;
	public String day2;
	public String day3;
	public List<PollenCity> cities;

	public PollenCityList() {

	}

	public boolean isError() {
		// Only the exact status "error" counts as failure.
		return this.status.equals("error");
	}

	public String getDay1() {
		return day1;
	}

	public String getDay2() {
		return day2;
	}

	public String getDay3() {
		return day3;
	}

	public List<PollenCity> getCityList() {
		return cities;
	}

	public PollenCity getHighestStatus() {		
		List<Polle> maxStatus = null;
		Iterator<PollenCity> i = cities.iterator();
		while (i.hasNext()) {
			PollenCity city = i.next();
			List<Polle> pList = city.getPollenList();
			int pCount = pList.size();
			// The first city's list is the accumulator, so its Polle objects are overwritten in
			// place.
			if (maxStatus == null) {
				maxStatus = city.getPollenList();
			}
			// Entries are matched by index, so cities must share the same order and none may be
			// longer than the first; day values 1 then 3 leave 3.
			for (int index = 0; index < pCount; index++) {
				Polle p = pList.get(index);
				for (int day = 1; day <= 3; day++) {
					if (maxStatus.get(index).getDayAsInt(day) < p
							.getDayAsInt(day)) {
						maxStatus.get(index).setDay(day, p.getDay(day));
					}
				}
			}
		}
		return new PollenCity(maxStatus);
	}
}
