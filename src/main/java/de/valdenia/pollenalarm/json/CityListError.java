/*
 * Carries the message and numeric code of a city-list error.
 */
package de.valdenia.pollenalarm.json;

public class CityListError {

	private String msg;
	private long code;

	public CityListError() {
	};

	public String getMsg() {
		return msg;
	}

	public long getCode() {
		return code;
	}
}
