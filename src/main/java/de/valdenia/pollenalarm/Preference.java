/*
 * Holds a labelled setting with a numeric type and an integer flag. Any flag value above zero
 * counts as active, and setActive stores only 1 or 0.
 */
package de.valdenia.pollenalarm;

public class Preference {
	private String label;
	private Integer type;
	private Integer active;

	public Preference(Integer _type, String _label, Integer _active) {
		this.type = _type;
		this.active = _active;
		this.label = _label;
	}

	public CharSequence getLabel() {
		return label;
	}
	
	public Integer getType() {
		return type;
	}
	
	public boolean isActive() {
		return this.active > 0;
	}
	
	public void setActive(boolean status) {
		this.active = status ? 1 : 0;
	}

	@Override
	public String toString() {
		return label;
	}
}
