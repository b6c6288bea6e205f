/*
 * Shows the pollen forecast table for one zip code. onCreate reads the zip and city extras, and
 * init fills in the date headers and headline from getPollenDetail and adds a search bar. Each
 * resume rebuilds the pollen table, filtered by the preferences marked active in the database, and
 * then the preference list. An observer on the preference adapter calls updateList whenever that
 * adapter reports a change, so changing preferences redraws the table. A button shows or hides the
 * slider content, and the menu routes through MapOverviewActivity.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.HTTPData;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.adapters.PollenPreferenceListAdapter;
import de.valdenia.pollenalarm.adapters.PollenTableAdapter;
import de.valdenia.pollenalarm.json.Polle;
import de.valdenia.pollenalarm.json.PollenCity;
import de.valdenia.pollenalarm.json.PollenCityList;
import de.valdenia.pollenalarm.views.SearchBarLayout;

import java.util.List;

public class PollenTableActivity extends Activity {
	private static final boolean D = false;
	private static final String TAG = PollenTableActivity.class.getSimpleName();

	private HTTPData httpData;
	/**
	 * Set once in onCreate. updateList uses it for every request, and the lexicon menu entry
	 * passes it on.
	 */
	private String activeZip;
	/**
	 * May be null from the extras, and init then fills it from the response.
	 */
	private String activeCity;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.pollentable);

		Bundle extras = getIntent().getExtras();

		// httpData must exist before init, which makes the first request with it.
		httpData = new HTTPData(this);
		activeZip = extras.getString("zip");
		activeCity = extras.getString("city");
		init(activeZip);
		Button togglePollenList = (Button) findViewById(R.id.togglePollenList);
		togglePollenList
				.setOnClickListener(this.togglePollenList);
	}

	public void init(String zip) {
		// onCreate followed by onResume fetches the same zip twice: once here for the headers and
		// once in updateList for the table.
		PollenCityList list = httpData.getPollenDetail(zip);
		if (list != null && !list.isError()) {
			TextView day2 = (TextView) findViewById(R.id.day2);
			TextView day3 = (TextView) findViewById(R.id.day3);
			day2.setText(Global.parseDate(list.getDay2()));
			day3.setText(Global.parseDate(list.getDay3()));
			if (activeCity == null) // No city passed in: take the name from
									// the pollencitylist
				activeCity = list.getCityList().get(0).getCity();
			TextView headline = (TextView) findViewById(R.id.pollenTableHeadline);
			headline.setText(activeCity);
		}

		// A new search bar is added on each init call. init is only called from onCreate here, so
		// each activity instance gets one.
		SearchBarLayout sbl = new SearchBarLayout(this);

		LinearLayout searchbar = (LinearLayout) findViewById(R.id.searchbarinclude);
		searchbar.addView(sbl);
	}

	public void updateList() {
		PollenCityList list = httpData.getPollenDetail(activeZip);
		if (list != null && !list.isError()) {
			DBHelper dbhelper = new DBHelper(this);
			dbhelper.openDB();
			// The active preference ids are read and the database closed before the table is
			// built.
			List<Integer> preferences = dbhelper.getActivePreferences();
			dbhelper.closeDB();
			// The first city's pollen entries are asked for through getPollenList with the active
			// preference ids.
			List<Polle> pollenList = list.getCityList().get(0)
					.getPollenList(preferences);
			ListView lv = (ListView) findViewById(R.id.PollenTableListView);
			// A new adapter replaces the previous one on every call.
			ArrayAdapter<Polle> tableAdapter = new PollenTableAdapter(this,
					R.layout.pollentable_item, pollenList);
			lv.setAdapter(tableAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The table is rebuilt first, then the preference list. Each reads the database on its
		// own.
		updateList();
		updatePreferenceList();
	}

	View.OnClickListener togglePollenList = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			View slider_content = findViewById(R.id.sliderContent);
			// Any state other than GONE, including INVISIBLE, takes the else branch and hides the
			// content.
			if (slider_content.getVisibility() == View.GONE) {
				Button toggler = (Button) findViewById(R.id.togglePollenList);
				// The third argument is the right-hand drawable, so the arrow sits at the button's
				// right edge and shows the close arrow while the content is open.
				toggler
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.small_arrow_close), null);
				slider_content.setVisibility(View.VISIBLE);
			} else {
				Button toggler = (Button) findViewById(R.id.togglePollenList);
				toggler
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.small_arrow_open), null);
				slider_content.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * onChanged runs when the preference adapter reports a change, and each run calls updateList,
	 * which makes a new request.
	 */
	DataSetObserver observerPreferenceList = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateList();
		}
	};

	public void updatePreferenceList() {
		DBHelper dbhelper = new DBHelper(this);
		dbhelper.openDB();
		// The database stays open until the adapter is set and is closed at the end of this
		// method.
		List<Preference> prefList = dbhelper.getPreferenceList();

		ArrayAdapter<Preference> pollenPreference = new PollenPreferenceListAdapter(
				this, R.layout.pollenpreferencelist_item, prefList);

		// Every call builds a new adapter and registers the observer on it, so only the adapter
		// currently in the list drives updateList.
		pollenPreference.registerDataSetObserver(observerPreferenceList);
		ListView pollenList = (ListView) findViewById(R.id.pollenList);
		pollenList.setAdapter(pollenPreference);

		dbhelper.closeDB();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// The lexicon entry stays visible here, unlike on the lexicon screens, and its case below
		// opens the lexicon.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Intent for returning to the map overview
		Intent intent = new Intent(this, MapOverviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		switch (item.getItemId()) {
		case R.id.menuMap:
			startActivity(intent);
			break;
		case R.id.menuFavorites:
			intent.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_POLLEN_TABLE_PROFILE_ACTIVITY);
			startActivity(intent);
			break;
		case R.id.menuAdvertisement:
			intent.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_ADVERT);
			startActivity(intent);
			break;
		case R.id.menuInfo:
			Global.infoDialog(this);
			break;
		// The lexicon is opened through the map overview with INTENT_LEXICON. ISMAP is false because
		// activeZip is looked up with getPollenDetail, the same call the lexicon uses when not in
		// map mode.
		case R.id.menuLexicon:
			intent.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_LEXICON);
			intent.putExtra(MapOverviewActivity.EXTRA_LEXICON_LOCATION,activeZip);
			intent.putExtra(MapOverviewActivity.EXTRA_LEXICON_ISMAP,false);
			intent.putExtra(MapOverviewActivity.EXTRA_LEXICON_CITY, activeCity);
			startActivity(intent);
			break;
		}
		return true;
	}

}
