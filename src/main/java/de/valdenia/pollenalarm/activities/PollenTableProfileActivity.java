/*
 * Shows the user's saved places and lets them search for a new place to add. onCreate opens the
 * database, loads its place list into a PollenTableProfileAdapter, and wires the search field and
 * button to a CityDataHandler that was given this activity. When citySelected is called, the zip
 * and city go to insertProfile, which writes them to the database and appends them to the list.
 * The database is opened again in onStart and closed in onStop. The options menu routes to
 * MapOverviewActivity or to the info dialog.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import de.valdenia.pollenalarm.CityDataHandler;
import de.valdenia.pollenalarm.CitySelectionNotifier;
import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.Place;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.adapters.PollenTableProfileAdapter;

import java.util.List;

public class PollenTableProfileActivity extends Activity implements
		CitySelectionNotifier {
	private PollenTableProfileAdapter profileAdapter;
	private DBHelper db;
	private CityDataHandler cityhandle;
	private EditText searchField;
	private Button searchButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pollenprofiletable);

		cityhandle = new CityDataHandler(this, this);
		db = new DBHelper(this);
		// The database must be open before getProfileList reads from it a few lines below, because
		// onStart has not run yet.
		db.openDB();

		searchButton = (Button) findViewById(R.id.profileSearchButton);
		searchField = (EditText) findViewById(R.id.profileSearchField);
		// Both views must already be found before this call, since initSearchBar attaches
		// listeners to them.
		initSearchBar();

		ListView lv = (ListView) findViewById(R.id.pollenTableProfileList);
		profileAdapter = new PollenTableProfileAdapter(this,
				R.layout.pollenprofiletable_item, getProfileList());
		lv.setAdapter(profileAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		db.openDB();
	}

	@Override
	public void onStop() {
		super.onStop();
		db.closeDB();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A row tap leaves the adapter's progress dialog showing while the table screen opens, so
		// coming back to this screen closes it.
		profileAdapter.dismissProgressDialog();
	}

	public void initSearchBar() {
		searchField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter press (ACTION_DOWN) is consumed and starts a search; the Enter
				// release and every other key return false so the field handles them. Unlike the
				// button, this path does not check for empty text.
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {

					cityhandle.hideKeyboard(v);
					cityhandle.showResult(searchField.getText().toString());

					cityhandle.resetSearchfield(searchField);
					result = true;

				}
				return result;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String search = searchField.getText().toString();
				// An empty field shows a short toast near the top of the screen, 50 px down, and
				// starts no search.
				if (TextUtils.isEmpty(search)) {
					Toast toast = Toast.makeText(
							PollenTableProfileActivity.this,
							R.string.search_field_empty, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 50);
					toast.show();
				} else {

					cityhandle.hideKeyboard(v);
					cityhandle.showResult(searchField.getText().toString());
					cityhandle.resetSearchfield(searchField);

				}
			}

		});

	}

	public List<Place> getProfileList() {
		return db.getPlaceList();
	}

	/**
	 * The adapter row is added only when insertPlace returns true, so a failed insert leaves the
	 * list as it was. The database is opened and closed here because this can run outside the
	 * onStart/onStop window.
	 */
	public void insertProfile(String zip, String city) {
		db.openDB();
		if (db.insertPlace(zip, city)) {
			Place place = new Place(zip, city);
			profileAdapter.add(place);
			profileAdapter.notifyDataSetChanged();
		}
		db.closeDB();
	}

	@Override
	public void citySelected(String zip, String city) {

		insertProfile(zip, city);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// The shared menu resource is reused, and the favorites and lexicon entries are hidden on
		// this screen.
		menu.findItem(R.id.menuFavorites).setVisible(false);
		menu.findItem(R.id.menuLexicon).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// SINGLE_TOP with CLEAR_TOP returns to an existing MapOverviewActivity and drops the
		// activities above it, rather than stacking a new copy. The info item does not use this
		// intent, and every selection returns true.
		Intent intent = new Intent(this, MapOverviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (item.getItemId()) {
		case R.id.menuMap:

			startActivity(intent);

			break;
		case R.id.menuAdvertisement:
			intent.putExtra(
					MapOverviewActivity.EXTRA_GOTO,
					MapOverviewActivity.INTENT_ADVERT);
			startActivity(intent);
			break;

		case R.id.menuInfo:
			Global.infoDialog(this);
			break;
		}

		return true;
	}

}
