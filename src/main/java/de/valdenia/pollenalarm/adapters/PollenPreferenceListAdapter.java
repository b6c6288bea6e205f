/*
 * Lists Preference items as toggle buttons whose selected state mirrors isActive. Every button
 * shares the adapter itself as its click listener and finds its item through the position stored
 * in its tag. A click flips the item, writes 1 or 0 for its type to the database, and redraws the
 * list.
 */
package de.valdenia.pollenalarm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.a.R;

import java.util.List;

public class PollenPreferenceListAdapter extends ArrayAdapter<Preference>
		implements View.OnClickListener {
	private static final String TAG = "PollenPreferenceListAdapter";
	private static final boolean D = false;
	private DBHelper db;
	int resource;
	Context context;

	public PollenPreferenceListAdapter(Context context, int resource,
			List<Preference> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		// db is always null at this point in the constructor, so each adapter creates its own
		// DBHelper.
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
		// A recycled row is reused as it is; a new row is a LinearLayout with the item layout
		// inflated into it.
		if (convertView == null) {
			prefItemView = new LinearLayout(getContext());
			LayoutInflater vi = LayoutInflater.from(getContext());
			vi.inflate(resource, prefItemView, true);
		} else {
			prefItemView = (LinearLayout) convertView;
		}

		Button pollenPreferenceListItem = (Button) prefItemView
				.findViewById(R.id.pollenPreferenceListItem);

		pollenPreferenceListItem.setText(label);
		// The tag is set again on every bind because recycled rows move between positions.
		pollenPreferenceListItem.setTag(position);
		pollenPreferenceListItem.setOnClickListener(this);

		if (preference.isActive()) {
			pollenPreferenceListItem.setSelected(true);
		} else {
			pollenPreferenceListItem.setSelected(false);
		}

		return prefItemView;
	}

	@Override
	public void onClick(View v) {
		Preference preference = getItem((Integer) v.getTag());

		changePreference((Integer) v.getTag(), !preference.isActive());
		notifyDataSetChanged();
	}

	/**
	 * The database is opened and closed for each single change. The in-memory item is updated only
	 * after the write, so notifyDataSetChanged in onClick shows the new state.
	 */
	public void changePreference(int position, boolean isChecked) {
		Preference preference = getItem(position);
		int type = preference.getType();
		int active = isChecked ? 1 : 0;
		db.openDB();
		db.updatePreference(type, active);
		db.closeDB();
		getItem(position).setActive(isChecked);

	}

}
