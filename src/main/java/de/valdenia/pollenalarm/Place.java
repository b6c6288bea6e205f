/*
 * Pairs a postal code with an optional city name; get returns the city when it is set and
 * otherwise the postal code.
 */
package de.valdenia.pollenalarm;

public class Place {
	private String city;
	private String zip;
	
	public Place(String _zip)
	{
		this(_zip, null);
	}
	
	public Place(String _zip, String _city){
		this.zip = _zip;
		this.city = _city;
	}	
	
	public String get()
	{
		return this.city != null ? this.city : this.zip;
	}
	
	public String getZip()
	{
		return this.zip;
	}
}
