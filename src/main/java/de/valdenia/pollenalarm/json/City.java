/*
 * Holds one city's name and postal code, read through getters.
 */
package de.valdenia.pollenalarm.json;

public class City {
	private String city;
	private String zip;
	
	public String getCity() {
		return city;
	}
	public String getZip() {
		return zip;
	}
	
	
	

}
