/*
 * Draws each Polle as a row made of its label and three images, one per day. Each day value is a
 * numeric string parsed to an int and used as an index into levelList. For example, "2" shows
 * level_2. Values must therefore parse as integers from 0 to 3.
 */
package de.valdenia.pollenalarm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.json.Polle;

import java.util.Arrays;
import java.util.List;

public class PollenTableAdapter extends ArrayAdapter<Polle> {
	int resource;
	/**
	 * Index i maps to the level_i drawable, so the order of this array carries meaning.
	 */
	final Integer[] level = { R.drawable.level_0, R.drawable.level_1,
			R.drawable.level_2, R.drawable.level_3 };
	List<Integer> levelList = Arrays.asList(level);

	public PollenTableAdapter(Context context, int resource, List<Polle> items) {
		super(context, resource, items);
		this.resource = resource;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the data item for this position
		Polle polle = getItem(position);
		String label = polle.getLabel();

		// Integer.parseInt throws NumberFormatException for non-numeric text, and an index outside
		// 0 to 3 fails in levelList.get below.
		int day1 = Integer.parseInt(polle.getDay1());
		int day2 = Integer.parseInt(polle.getDay2());
		int day3 = Integer.parseInt(polle.getDay3());

		LinearLayout pollenItemView;

		// A recycled row is reused; a new row wraps the inflated item layout in a LinearLayout.
		if (convertView == null) {
			pollenItemView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, pollenItemView, true);
		} else {
			pollenItemView = (LinearLayout) convertView;
		}

		TextView labelView = (TextView) pollenItemView
				.findViewById(R.id.PollenTableItemLabel);
		ImageView day1View = (ImageView) pollenItemView
				.findViewById(R.id.PollenTableItemDay1);
		ImageView day2View = (ImageView) pollenItemView
				.findViewById(R.id.PollenTableItemDay2);
		ImageView day3View = (ImageView) pollenItemView
				.findViewById(R.id.PollenTableItemDay3);

		labelView.setText(label);
		day1View.setImageResource(levelList.get(day1));
		day2View.setImageResource(levelList.get(day2));
		day3View.setImageResource(levelList.get(day3));

		return pollenItemView;

	}

}
