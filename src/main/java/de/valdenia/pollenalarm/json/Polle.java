/*
 * Holds one pollen entry's label, type and an intensity string for each of three days, with
 * numbered day access.
 */
package de.valdenia.pollenalarm.json;

public class Polle {
	private String label;
	private String type;
	private String day1;
	private String day2;
	private String day3;
	
	public String getLabel() {
		return label;
	}
	public String getType() {
		return type;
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
	
	public void setDay(int i, String intensity) {
		switch(i) {
		case 1:
			this.day1=intensity;
			break;
		case 2:
			this.day2=intensity;
			break;
		case 3:
			this.day3=intensity;
		}
	}
	
	/**
	 * Indexes outside 1 to 3 fall back to day1, whereas setDay ignores them.
	 */
	public String getDay(int i) {
		String result = day1;
		switch(i) {
		case 1: result=day1; break;
		case 2: result=day2; break;
		case 3: result=day3; break;
		}
		return result;
	}
	
	/**
	 * Throws NumberFormatException if the day's string is null or not an integer.
	 */
	public Integer getDayAsInt(int i) {
		return Integer.parseInt(getDay(i));
	}

}
