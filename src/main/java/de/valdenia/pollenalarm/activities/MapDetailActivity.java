/*
 * Shows one region's map, with the region's layout chosen by a view id passed in the intent, and
 * colors each city dot by the pollen code for the selected day. onCreate reads the "location",
 * "activeDay" and "map" extras. Each onResume fetches the region's city list, puts dates on the
 * day-2 and day-3 buttons, recolors the dots and rebuilds the preference list. That list's
 * observer recolors the dots again whenever the adapter reports a change. Tapping a dot shows a
 * progress dialog, fetches that city's detail on a background thread and opens PollenTableActivity
 * with the city's zip.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.HTTPData;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.adapters.PollenPreferenceListAdapter;
import de.valdenia.pollenalarm.json.PollenCity;
import de.valdenia.pollenalarm.json.PollenCityList;
import de.valdenia.pollenalarm.views.SearchBarLayout;

import java.util.List;

public class MapDetailActivity extends Activity {

	private static final String TAG = "MapDetailActivity";
	private static final boolean D = false;

	ProgressDialog progressdialog = null;
	/**
	 * Null until updateMap succeeds, so setActiveDay and setCityLevels check it before drawing.
	 */
	private PollenCityList mapcitylist;
	/**
	 * Holds the selected forecast day, 1 to 3. getDay uses it when picking each city's code.
	 */
	private int activeDay = 1;
	private String currentLocation;
	private RelativeLayout activeMap; 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapdetail);

		// Inject Data
		Bundle extras = getIntent().getExtras();
		/* Includes The Searchbar */
		SearchBarLayout sbl = new SearchBarLayout(this);
		/* prepare parent LinearLayout */
		LinearLayout search = (LinearLayout) findViewById(R.id.searchbarinclude);
		/* add own View */
		search.addView(sbl);

		currentLocation = extras.getString("location");
		((TextView) findViewById(R.id.detailMapHeadline))
		.setText(Global.getLocationNamebyLocation(currentLocation));
		activeDay = extras.getInt("activeDay");
		// The "map" extra is a layout view id that MapOverviewActivity gets from
		// Global.getLocationViewByColorcode, and it picks which region layout is shown.
		activeMap = (RelativeLayout) findViewById(extras.getInt("map"));
		activeMap.setVisibility(View.VISIBLE);

		TextView mapDay1 = (TextView) findViewById(R.id.mapday1);
		// The tag carries the day number that changeDay reads back as an Integer.
		mapDay1.setTag(1);
		mapDay1.setOnClickListener(changeDay);
		TextView mapDay2 = (TextView) findViewById(R.id.mapday2);
		mapDay2.setTag(2);
		mapDay2.setOnClickListener(changeDay);
		TextView mapDay3 = (TextView) findViewById(R.id.mapday3);
		mapDay3.setTag(3);
		mapDay3.setOnClickListener(changeDay);

		// mapcitylist is still null here, so only the button highlight changes. The dots are first
		// drawn in onResume.
		setActiveDay(activeDay);

		(findViewById(R.id.togglePollenList))
		.setOnClickListener(togglePollenList);

	}

	private void resetDayButtonBackground() {
		findViewById(R.id.mapday1).setSelected(false);
		findViewById(R.id.mapday2).setSelected(false);
		findViewById(R.id.mapday3).setSelected(false);
	}

	private void setActiveDay(int day) {
		activeDay = day;
		resetDayButtonBackground();
		int viewId;

		switch (day) {
			case 1:
				viewId = R.id.mapday1;
				break;
			case 2:
				viewId = R.id.mapday2;
				break;
			case 3:
				viewId = R.id.mapday3;
				break;
			default:
				viewId = R.id.mapday1;
		}

		// A day outside 1 to 3 highlights the day-1 button.
		findViewById(viewId).setSelected(true);

		if (mapcitylist != null) {
			setCityLevels();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// The region layout is hidden while the screen is stopped, and onResume shows it again.
		activeMap.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This closes a dialog left open by a dot tap when the user comes back from the table
		// screen.
		if (progressdialog != null) {
			progressdialog.dismiss();
		}

		// updateMap must run before setCityLevels so the dots use the freshly fetched list.
		updateMap();
		activeMap.setVisibility(View.VISIBLE);
		setCityLevels();

		updatePreferenceList();

	}

	public void updatePreferenceList() {

		// The database stays open only while the list is read, and it is closed once the adapter
		// is built.
		DBHelper dbhelper = new DBHelper(this);
		dbhelper.openDB();

		List<Preference> prefList = dbhelper.getPreferenceList();

		ArrayAdapter<Preference> pollenPreference = new PollenPreferenceListAdapter(
			this, R.layout.pollenpreferencelist_item, prefList);

		// When the adapter reports a change, for example after a preference is toggled in the
		// list, the observer recolors the dots.
		pollenPreference.registerDataSetObserver(observerPreferenceList);

		ListView pollenList = (ListView) findViewById(R.id.pollenList);
		pollenList.setAdapter(pollenPreference);

		dbhelper.closeDB();
	}

	/**
	 * Update Map Informations (Dates)
	 */
	public void updateMap() {

		HTTPData httpData = new HTTPData(this);
		// If the fetch returns null, the day labels keep their old text and the dots are left as
		// they are.
		mapcitylist = httpData.getMapCityList(currentLocation);

		if (mapcitylist != null) {

			TextView mapday2 = (TextView) findViewById(R.id.mapday2);
			// Only days 2 and 3 get dates from the data. The day-1 label keeps its layout text.
			mapday2.setText(Global.parseDate(mapcitylist.getDay2()));

			TextView mapday3 = (TextView) findViewById(R.id.mapday3);
			mapday3.setText(Global.parseDate(mapcitylist.getDay3()));
		}

	}

	private void setCityLevels() {

		if (mapcitylist != null) {

			List<PollenCity> mapcity = mapcitylist.getCityList();

			DBHelper dbhelper = new DBHelper(this);
			dbhelper.openDB();
			// The active preference ids are read on every call, so the dots reflect the current
			// preference choices.
			List<Integer> preferences = dbhelper.getActivePreferences();
			dbhelper.closeDB();

			for (int i = 0; i < mapcity.size(); i++) {

				String zip = mapcity.get(i).getZip();
				// getDay receives the selected day and the active preferences and returns the code
				// that is mapped to a status drawable.
				String code = mapcity.get(i).getDay(this.activeDay, preferences);
				Integer zipId = Global.getCityDrawableIdByZip(zip);
				Integer statusId = Global.getStatusDrawableByCode(code);

				// A city with no dot id or no matching status drawable is skipped. findViewById
				// returns null when the dot is not part of this region's layout.
				if ((zipId != null) && (statusId != null)) {
					ImageView dot = (ImageView) findViewById(zipId);

					if (dot != null) {
						dot.setImageResource(statusId);
						// The zip is stored as the dot's tag so selectCity knows which city was
						// tapped.
						dot.setTag(zip);
						dot.setOnClickListener(selectCity);
					}

				}
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// set menuMap invisible
		MenuItem item = menu.findItem(R.id.menuMap);
		item.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntentMap = new Intent(this, MapOverviewActivity.class);
		// With these flags the existing overview comes to the front and this screen is closed, and
		// the overview then acts on EXTRA_GOTO.
		myIntentMap.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		switch (item.getItemId()) {
			case R.id.menuMap:
				break;
			case R.id.menuFavorites:
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_POLLEN_TABLE_PROFILE_ACTIVITY);
				startActivity(myIntentMap);
				break;
			case R.id.menuAdvertisement:
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_ADVERT);
				startActivity(myIntentMap);				
				break;
			case R.id.menuInfo:
				Global.infoDialog(this);
				break;
			case R.id.menuLexicon:	
				
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_LEXICON);
				// The lexicon opens for this region and uses the region's display name as the
				// city.
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_LOCATION, currentLocation);
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_ISMAP, true);
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_CITY, Global.getLocationNamebyLocation(currentLocation));
				
				startActivity(myIntentMap);		
				break;
			default:
				break;
		}

		return true;
	}


	private DataSetObserver observerPreferenceList = new DataSetObserver() {

		@Override
		public void onChanged() {

			setCityLevels();

		}

	};
	
	private View.OnClickListener togglePollenList = new View.OnClickListener() {
		public void onClick(View v) {

			View content = findViewById(R.id.sliderContent);

			// Each click flips the slider between GONE and VISIBLE, and the arrow icon is switched
			// to match the new state.
			if (content.getVisibility() == View.GONE) {
				Button btn = ((Button) findViewById(R.id.togglePollenList));

				btn.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(
						R.drawable.small_arrow_close),
					null);

				content.setVisibility(View.VISIBLE);
			}
			else {

				Button btn = ((Button) findViewById(R.id.togglePollenList));

				btn.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(
						R.drawable.small_arrow_open),
					null);

				content.setVisibility(View.GONE);
			}

		}
	};

	private View.OnClickListener changeDay = new View.OnClickListener() {
		public void onClick(View v) {

			Integer day = (Integer) v.getTag();
			setActiveDay(day);

		}
	};

	private View.OnClickListener selectCity = new View.OnClickListener() {

		public void onClick(View v) {

			// The zip was stored as the tag by setCityLevels.
			final String zip = (String) v.getTag();

			// The dialog is indeterminate and is dismissed at the end of the thread, after both
			// success and failure, and again in onResume if it is still set.
			progressdialog = ProgressDialog.show(
				MapDetailActivity.this, null, "Lade Daten", true);

			new Thread() {
				// Die Methode, die jetzt im Hintergrundthread laufen soll
				public void run() {
					try {

						HTTPData httpData = new HTTPData(
							MapDetailActivity.this);
						httpData.getPollenDetail(zip);

						Intent pollenTable = new Intent(MapDetailActivity.this,
							PollenTableActivity.class);
						pollenTable.putExtra("zip", zip);
						startActivity(pollenTable);

					}
					catch (Exception e) {
					}
					// Laden-Dialog schließen
					progressdialog.dismiss();

				}
			}
				// nicht vergessen, den Thread mit der Methode starten
			.start();

		}
	};

}
