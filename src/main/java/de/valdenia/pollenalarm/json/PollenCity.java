/*
 * Holds one location's postal code, name and pollen entries, and reduces them to the highest
 * intensity per day, optionally over a subset chosen by list position.
 */
package de.valdenia.pollenalarm.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PollenCity {
	private static final String TAG = PollenCity.class.getSimpleName();
	private static final boolean D = false;

	public String zip;
	public String city;
	public List<Polle> pollen;

	public PollenCity() {
		
	}

	public PollenCity(List<Polle> pollen) {
		// getHighestStatus builds its merged result through this, with empty zip and city.
		this("","",pollen);
	}
	
	public PollenCity(String zip, String city, List<Polle> pollen) {
		this.zip = zip;
		this.city = city;
		this.pollen = pollen;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getDay(int day) {
		return getDay(day, null);
	}

	public String getDay(int day, List<Integer> allergies) {
		Iterator<Polle> i = getPollenList().iterator();
		if (allergies!=null) {
			i = getPollenList(allergies).iterator();
		}
		// Starting at 0, an empty list or a day outside 1 to 3 yields "0"; values 1, 3, 2 give
		// "3".
		Integer max = 0;
		Integer current = 0;

		while (i.hasNext()) {
			Polle p = i.next();
			switch (day) {
			case 1: current = Integer.parseInt(p.getDay1());
				break;
			case 2: current = Integer.parseInt(p.getDay2());
				break;
			case 3: current = Integer.parseInt(p.getDay3());
				break;
			}
			if (current > max) {
				max = current;
			}
		} 
		return Integer.toString(max);
	}

	public Polle getPollenByType(int type) {
		return pollen.get(type);
	}
	
	public List<Polle> getPollenList() {
		return pollen;
	}
	public List<Polle> getPollenList(List<Integer> allergies) {

		List<Polle> newPollList = new ArrayList<Polle>();
		Iterator<Polle> ps = pollen.iterator();
		int i = 0;
		while (ps.hasNext()) {
			Polle p = ps.next();
			// allergies holds list indexes, not types: [0, 2] keeps the first and third entries.
			if(allergies.contains(i)) {
				newPollList.add(p);
			}
			i++;
		}
		return newPollList;
	}

}
