/*
 * Lists Preference items as checkboxes whose last item acts as an "all" switch for the items
 * before it. lastIndex is fixed when the adapter is built, so the list must already end with that
 * item and must keep its size. Ticking a normal row stores that preference, recolours the box and
 * recomputes the all item. Ticking the all item sets every item and stores them in a single bulk
 * update. Both paths update the database and the in-memory Preference objects, and getView reads
 * those objects back.
 */
package de.valdenia.pollenalarm.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.a.R;

import java.util.List;

public class PollenPreferencesAdapter extends ArrayAdapter<Preference> {
	private Context context;
	private DBHelper db;
	int resource;
	private int lastIndex;
	/**
	 * One listener serves every checkbox and reads the row position from the tag set in getView.
	 */
	CompoundButton.OnCheckedChangeListener listenChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			Log.i("checkedchange", "pos" + Integer.toString(position));
			if (position == lastIndex) {
				changeAll(isChecked);
			} else {
				changePreference((Integer) buttonView.getTag(), isChecked);
				if (isChecked) {
					buttonView
							.setBackgroundResource(R.color.TextButtonActive);
				} else {
					buttonView
							.setBackgroundResource(R.color.TextButtonInactive);
				}
				// This changes only the all item's model; its checkbox shows the change when that
				// row is next bound.
				updateAllButton();
			}
		}

	};

	public PollenPreferencesAdapter(Context context, int resource,
			List<Preference> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;

		// For example, 5 items give lastIndex 4, so rows 0 to 3 are individual preferences and row
		// 4 is the all switch.
		lastIndex = getCount() - 1;
		if (db == null)
			db = new DBHelper(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the data item for this position
		Preference preference = getItem(position);
		CharSequence label = preference.getLabel();

		// Check if an existing view is being reused, otherwise inflate the view
		LinearLayout prefItemView;
		if (convertView == null) {
			prefItemView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, prefItemView, true);
		} else {
			prefItemView = (LinearLayout) convertView;
		}

		CheckBox prefCheckBox = (CheckBox) prefItemView
				.findViewById(R.id.prefCheckbox);

		prefCheckBox.setTag(position);
		// The listener is removed while setChecked below shows the stored state, so binding a row
		// writes nothing to the database; it is attached again at the end.
		prefCheckBox.setOnCheckedChangeListener(null);

		prefCheckBox.setText(label);
		// Binding the last row first recomputes its state from the other items, so the setChecked
		// below shows the current result.
		if (position == lastIndex)
			updateAllButton();

		if (preference.isActive()) {
			prefCheckBox.setChecked(true);
			prefCheckBox.setBackgroundResource(R.color.TextButtonActive);

		} else {
			prefCheckBox.setChecked(false);
			prefCheckBox.setBackgroundResource(R.color.TextButtonInactive);
		}
		prefCheckBox.setOnCheckedChangeListener(listenChange);

		return prefItemView;
	}

	/**
	 * The finally block updates the in-memory item even if a database call throws, and it calls
	 * closeForReuse after closeDB.
	 */
	public void changePreference(int position, boolean isChecked) {
		Preference preference = getItem(position);
		int type = preference.getType();
		int active = isChecked ? 1 : 0;
		try {
			db.openDB();
			db.updatePreference(type, active);
			db.closeDB();

		} finally {
			if (db != null) {
				db.closeForReuse();
			}
			getItem(position).setActive(isChecked);
		}
	}

	/**
	 * The list is redrawn after the bulk update. Because getView detaches the listener while
	 * calling setChecked, this redraw triggers no further writes.
	 */
	public void changeAll(boolean isChecked) {

		getItem(lastIndex).setActive(isChecked);

		for (int i = 0; i < lastIndex; i++) {
			getItem(i).setActive(isChecked);
		}
		try {
			db.openDB();
			db.updateAllPreference(isChecked ? 1 : 0);
			db.closeDB();

		} finally {
			if (db != null) {
				db.closeForReuse();
			}
		}
		notifyDataSetChanged();

	}

	public void updateAllButton() {
		if (allActive()) {
			getItem(lastIndex).setActive(true);
		} else {
			getItem(lastIndex).setActive(false);
		}
	}

	/**
	 * Returns true when every item before lastIndex is active. If the all item is the only one
	 * (lastIndex 0), the loop is skipped and the result is true.
	 */
	private boolean allActive() {
		for (int i = 0; i < lastIndex; i++) {
			if (!getItem(i).isActive()) {
				return false;
			}
		}

		return true;
	}

}
