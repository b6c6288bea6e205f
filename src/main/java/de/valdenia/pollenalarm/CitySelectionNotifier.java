/*
 * Callback that receives the zip code and city name the user picked.
 */
package de.valdenia.pollenalarm;

public interface CitySelectionNotifier {

	public abstract void citySelected(String zip, String city);

}
