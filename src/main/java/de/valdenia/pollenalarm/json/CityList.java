/*
 * Holds a city search response: a status, an optional error and the matching cities, caching their
 * names for display.
 */
package de.valdenia.pollenalarm.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CityList {
	private String status;
	private CityListError error = null;
	private List<City> data;

	private CharSequence[] _cityNames = null;

	public CityList() {
	}

	/**
	 * Any status other than "yay" counts as an error.
	 */
	public boolean isError() {
		return !this.status.equals("yay");
	}

	public String getStatus() {
		return status;
	}
	public List<City> getCityList() {
		return data;
	}
	
	public int size() {
		return data.size();
	}

	public CharSequence[] getCityNames() {
		// Built once on the first call and cached; later changes to data are not reflected.
		if (_cityNames == null) {
			List<CharSequence> names = new ArrayList<CharSequence>();
			for (City city : data) {
				Log.i(CityList.class.getSimpleName(), city.getCity());
				names.add(city.getCity());
			}
			_cityNames = names.toArray(new String[names.size()]);
		}
		return _cityNames;
	}

	/**
	 * The id is a list index, matching positions in getCityNames.
	 */
	public City getCityById(int id) {
		return data.get(id);
	}

	public String getErrorMsg() {
		return this.error.getMsg();
	}

	public long getErrorCode() {
		return this.error.getCode();
	}
}
