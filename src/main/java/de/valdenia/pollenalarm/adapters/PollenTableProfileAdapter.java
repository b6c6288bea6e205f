/*
 * Lists the saved places; each row shows place.get() and has a tap listener and a long-tap
 * listener. A tap shows a progress dialog, fetches that zip's pollen details on a background
 * thread, then opens PollenTableActivity with the zip and city. A long tap asks for confirmation
 * and then deletes the place from both the database and the adapter. The progressdialog field is
 * shared between the tap handler and dismissProgressDialog, which PollenTableProfileActivity calls
 * in onResume.
 */
package de.valdenia.pollenalarm.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.HTTPData;
import de.valdenia.pollenalarm.Place;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.activities.PollenTableActivity;

import java.util.List;

public class PollenTableProfileAdapter extends ArrayAdapter<Place> {
	private static final String TAG = "PollenTableProfileAdapter";
	private static final boolean D = false;
	private Context context;
	private int resource;
	private DBHelper db;
	private ProgressDialog progressdialog;

	View.OnLongClickListener listenDelete = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The position comes from the tag that getView sets on the row.
			int position = (Integer) v.getTag();
			deleteAlert(position);
			return true;
		}

	};
	View.OnClickListener listenShow = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int position = (Integer) v.getTag();
			final String zip = PollenTableProfileAdapter.this.getItem(position)
					.getZip();
			final String city = PollenTableProfileAdapter.this.getItem(
					position).get();

			progressdialog = ProgressDialog.show(context, null, "Lade Daten",
					true);
			// The fetch runs off the UI thread. If getPollenDetail or the start of the activity
			// throws, the exception is caught and no screen opens, but the dialog below is still
			// dismissed.
			new Thread() {
				@Override
				public void run() {
					try {
						HTTPData httpData = new HTTPData(context);
						httpData.getPollenDetail(zip);

						Intent pollenTable = new Intent(context,
								PollenTableActivity.class);
						// REORDER_TO_FRONT brings an existing PollenTableActivity forward instead
						// of creating another instance.
						pollenTable.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						pollenTable.putExtra("zip", zip);
						pollenTable.putExtra("city", city);
						context.startActivity(pollenTable);
					} catch (Exception e) {

					}
					progressdialog.dismiss();
				}
			}.start();

		}

	};

	public PollenTableProfileAdapter(Context context, int resource,
			List<Place> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the data item for this position
		Place place = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		LinearLayout pollenProfileItemView;
		if (convertView == null) {
			pollenProfileItemView = new LinearLayout(getContext());
			LayoutInflater li = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(resource, pollenProfileItemView, true);
		} else {
			pollenProfileItemView = (LinearLayout) convertView;
		}

		// Lookup view for data population
		TextView profileLabel = (TextView) pollenProfileItemView
				.findViewById(R.id.profileLabel);
		LinearLayout pollenProfileItem = (LinearLayout) pollenProfileItemView
				.findViewById(R.id.pollenProfileItem);

		// The row's position is stored in its tag for both listeners and refreshed on every bind,
		// because recycled rows change position.
		pollenProfileItem.setTag(position);
		pollenProfileItem.setOnLongClickListener(listenDelete);
		pollenProfileItem.setOnClickListener(listenShow);
		// Populate the data into the template view using the data object
		profileLabel.setText(place.get());

		// Return the completed view to render on screen
		return pollenProfileItemView;
	}

	/**
	 * setCancelable(false) means only the Ja or Nein button closes the dialog. Only Ja runs
	 * deleteItem, with the position captured when the dialog was built.
	 */
	public void deleteAlert(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String city = getItem(position).get();
		builder.setMessage(
				"Möchten Sie den Eintrag \"" + city + "\" wirklich löschen?")
				.setCancelable(false)
				.setPositiveButton("Ja",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deleteItem(position);
							}
						})
				.setNegativeButton("Nein",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		builder.show();
	}

	private boolean deleteItem(int position) {
		boolean result = false;
		// Created on the first delete and kept; opened on every delete, since closeDB below drops
		// the handle.
		if (db == null) {
			db = new DBHelper(context);
		}
		db.openDB();
		// The place is deleted by its zip. The row is removed only when deletePlace returns true,
		// and the list is refreshed either way.
		String zip = getItem(position).getZip();
		result = db.deletePlace(zip);
		if (result) {
			this.remove(getItem(position));
		}
		this.notifyDataSetChanged();
		db.closeDB();
		return result;
	}

	/**
	 * Unlike the tap handler, this passes only the zip, with no city extra and no reorder flag.
	 */
	public void startPollenTableActivity(String zip) {
		Intent pollenTable = new Intent(context, PollenTableActivity.class);
		pollenTable.putExtra("zip", zip);
		context.startActivity(pollenTable);
	}

	/**
	 * progressdialog stays null until the first row tap, so that case is checked before isShowing.
	 */
	public void dismissProgressDialog() {
		if (progressdialog != null) {
			if (progressdialog.isShowing()) {
				progressdialog.dismiss();
			}
		}
	}

}
