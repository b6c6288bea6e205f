/*
 * Serves as the main screen and as a router for the other screens. The country map is hit-tested
 * against a color bitmap, so a touched pixel's hex color picks a region, and that region's detail
 * map opens on a background thread. Other screens relaunch this activity with EXTRA_GOTO and
 * lexicon extras, and onNewIntent turns these into the matching activity start. Each onResume
 * fetches the country-wide city list, recolors the city dots for the selected day, rebuilds the
 * preference list and routes the launch intent. The loading flag lets only one region tap proceed
 * until onResume or a failed start clears it.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class MapOverviewActivity extends Activity {
	
	private static final String TAG = "MapOverviewActivity";
	private static final boolean D = false;
	
	/**
	 * These are the values of EXTRA_GOTO that onNewIntent understands. Any other value starts
	 * nothing.
	 */
	public static final int INTENT_POLLEN_TABLE_PROFILE_ACTIVITY = 0;
	public static final int INTENT_POLLEN_TABLE_ACTIVITY = 1;
	public static final int INTENT_ADVERT = 2;
	public static final int INTENT_LEXICON = 3;
	
	/**
	 * The lexicon extras are copied in onNewIntent to the plain "location", "isMap" and "city"
	 * keys before PollenLexiconOverview is started.
	 */
	public static final String EXTRA_GOTO = "de.valdenia.pollenalarm.MapOverviewActivity.EXTRA_GOTO";
	public static final String EXTRA_LEXICON_LOCATION = "de.valdenia.pollenalarm.MapOverviewActivity.EXTRA_LEXICON_LOCATION";
	public static final String EXTRA_LEXICON_ISMAP = "de.valdenia.pollenalarm.MapOverviewActivity.EXTRA_LEXICON_ISMAP";
	public static final String EXTRA_LEXICON_CITY = "de.valdenia.pollenalarm.MapOverviewActivity.EXTRA_LEXICON_CITY";
	
	List<Preference> prefList;
	
	private PollenCityList mapcitylist;
	private ProgressDialog progressdialog = null;
	private int activeDay = 1;
	
	private boolean loading = false;
	/**
	 * The color bitmap is never shown. It is only sampled in ontouch, using touch coordinates
	 * directly as pixel coordinates.
	 */
	private Bitmap bm;
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// The layout is inflated by hand so the search bar can be added to it before it becomes
		// the content view.
		LayoutInflater myinf = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = myinf.inflate(R.layout.mapoverview, null);
		
		// Includes The Searchbar
		SearchBarLayout sbl = new SearchBarLayout(this);
		// prepare parent LinearLayout
		LinearLayout search = (LinearLayout) myView
				.findViewById(R.id.searchbarinclude);
		// add own View
		search.addView(sbl);
		
		
		setContentView(myView);
		mView = myView;
		
		updatePreferenceList();
		
		mView.setBackgroundResource( R.color.default_bg_color);
		
			
		ImageView map_ger = (ImageView) findViewById(R.id.map_ger);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888 keeps 8 bits per channel, so a sampled pixel keeps its full color when it is
		// turned into a code.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.colormap_ger, opt);


		map_ger.setOnTouchListener(this.ontouch);

		TextView mapDay1 = (TextView) findViewById(R.id.mapday1);
		mapDay1.setTag(1);
		mapDay1.setOnClickListener(changeDay);
		TextView mapDay2 = (TextView) findViewById(R.id.mapday2);
		mapDay2.setTag(2);
		mapDay2.setOnClickListener(changeDay);
		TextView mapDay3 = (TextView) findViewById(R.id.mapday3);
		mapDay3.setTag(3);
		mapDay3.setOnClickListener(changeDay);

		// mapcitylist is still null here, so only the day-1 button is highlighted. The dots are
		// drawn in onResume.
		setActiveDay(activeDay);

		(findViewById(R.id.togglePollenList))
				.setOnClickListener(togglePollenList);
		// A long press on the pollen list button opens the preferences grid.
		(findViewById(R.id.togglePollenList))
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						openPreferences();
						return true;
					}
				});
	}
	
	public void openPreferences() {
		Intent myIntentPreferences = new Intent(this,
				PollenPreferencesActivity.class);
		// The preferences screen is started with request code 10. When it returns, onResume
		// reloads the preference list and the dots.
		this.startActivityForResult(myIntentPreferences, 10);
	}
	
	
	public void updatePreferenceList() {
		DBHelper dbhelper = new DBHelper(this);
		dbhelper.openDB();

		List<Preference> prefList = dbhelper.getPreferenceList();

		ArrayAdapter<Preference> pollenPreference = new PollenPreferenceListAdapter(this,
				R.layout.pollenpreferencelist_item, prefList);

		// A change reported by the adapter triggers setCityLevels, so the dots follow preference
		// toggles at once.
		pollenPreference.registerDataSetObserver(observerPreferenceList);

		ListView pollenList = (ListView) findViewById(R.id.pollenList);
		pollenList.setAdapter(pollenPreference);

		dbhelper.closeDB();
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
						getResources().getDrawable(R.drawable.small_arrow_open),
						null);
				
				content.setVisibility(View.GONE);
			}
			
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing loading here re-enables map taps after returning from a detail screen.
		this.loading = false;
		
		// The overview always loads the whole-country list under the fixed location "ger".
		updateMap("ger");
		this.setCityLevels();
		
		updatePreferenceList();
		
		// The launch intent is routed the same way as one delivered later, and without EXTRA_GOTO
		// nothing is started.
		onNewIntent(getIntent());

	}

	@Override
	public void onPause() {
		super.onPause();
		

	}
	
	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A missing extra gives -1, which matches no case, so gotoIntent stays null.
		int gotoId = intent.getIntExtra(MapOverviewActivity.EXTRA_GOTO, -1);
		Intent gotoIntent = null;
		switch (gotoId) {
			case INTENT_POLLEN_TABLE_PROFILE_ACTIVITY:
				gotoIntent = new Intent(this, PollenTableProfileActivity.class);
				break;
			case INTENT_POLLEN_TABLE_ACTIVITY:
				gotoIntent = new Intent(this, PollenTableActivity.class);
				break;
			case INTENT_ADVERT:
				gotoIntent = new Intent(this, Advert.class);
				break;
			case INTENT_LEXICON:
				gotoIntent = new Intent(this, PollenLexiconOverview.class);
				// Menus on other screens pass the lexicon values under the namespaced keys, and
				// here they are renamed to the keys this screen's own menu uses.
				gotoIntent.putExtra("location", intent.getStringExtra(EXTRA_LEXICON_LOCATION));
				gotoIntent.putExtra("isMap", intent.getBooleanExtra(EXTRA_LEXICON_ISMAP, false));
				gotoIntent.putExtra("city", intent.getStringExtra(EXTRA_LEXICON_CITY));
				break;
		}
		
		if (gotoIntent != null) {
			startActivity(gotoIntent);
		}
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
		
		findViewById(viewId).setSelected(true);
		if (mapcitylist != null) {
			setCityLevels();
		}

	}
	
	/**
	 * load mapcitylist
	 * */

	private void startDetailActivity(final String colorcode) {

		// The dialog is dismissed at the end of the thread on both paths.
		progressdialog = ProgressDialog.show(
				MapOverviewActivity.this, null, "Lade Daten", true);

		new Thread() {
			// Die Methode, die jetzt im Hintergrundthread laufen soll
			public void run() {
				try {

					HTTPData httpData = new HTTPData(MapOverviewActivity.this);
					// The region's location is derived from the color code, and the same code
					// gives the view id sent as "map".
					httpData.getMapCityList(Global.getLocationByColorcode(colorcode));

					Intent mapdetail = new Intent(MapOverviewActivity.this,
							MapDetailActivity.class);
					
					mapdetail.putExtra("map", Global.getLocationViewByColorcode(colorcode));
					mapdetail.putExtra("location", Global.getLocationByColorcode(colorcode));
					// The selected day is passed on so the detail map opens on the same day.
					mapdetail.putExtra("activeDay", activeDay);
					

					startActivity(mapdetail);

				}
				catch (Exception e) {
					// No detail screen opens, so no resume will clear loading.
					loading = false;
				}
				// Laden-Dialog schließen
				progressdialog.dismiss();

			}
		}
				// nicht vergessen, den Thread mit der Methode starten
				.start();

	}
	
	private View.OnTouchListener ontouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			// The float touch position is truncated, so 12.9 becomes pixel 12.
			int x = (int) event.getX();
			int y = (int) event.getY();

			// only touches inside the color map can be looked up
			if (x > 0 && y > 0 && x < bm.getWidth() && y < bm.getHeight()) {
				// loading blocks further taps until onResume, or a failed start, clears it, so only
				// one fetch and one detail screen start at a time.
				if (!loading) {

					// A pixel 0xFF00FF00 gives "ff00ff00", because toHexString prints negative
					// ints as 8 unsigned hex digits.
					String colorcode = Integer.toHexString(bm.getPixel(x, y));

					// Colors missing from Global's table, such as those outside the regions, fall
					// through and are not handled.
					if (Global.colorcodeExists(colorcode)) {
						loading = true;
						startDetailActivity(colorcode);
						return true;

					}

				}

			}

			return false;
		}
	};
	
	
	private View.OnClickListener changeDay = new View.OnClickListener() {
		public void onClick(View v) {
			
			Integer day = (Integer) v.getTag();
			setActiveDay(day);
			
		}
	};
	
	
	public void updateMap(String location) {

		HTTPData httpData = new HTTPData(this);
		// If the fetch returns null, an error dialog is shown and the day labels and dots keep
		// their previous state.
		mapcitylist = httpData.getMapCityList(location);

		if (mapcitylist != null) {

			TextView mapday2 = (TextView) findViewById(R.id.mapday2);
			// Only days 2 and 3 get dates. The day-1 label keeps its layout text.
			mapday2.setText(Global.parseDate(mapcitylist.getDay2()));

			TextView mapday3 = (TextView) findViewById(R.id.mapday3);
			mapday3.setText(Global.parseDate(mapcitylist.getDay3()));
		}
		else {
			Global.noConnectionError(this);
		}

	}
	
	private void setCityLevels() {

		if (mapcitylist != null) {

			List<PollenCity> mapcity = mapcitylist.getCityList();

			DBHelper dbhelper = new DBHelper(this);
			dbhelper.openDB();
			// The active preferences are read on every call, so each redraw uses the current
			// choices.
			List<Integer> preferences = dbhelper.getActivePreferences();
			dbhelper.closeDB();

			for (int i = 0; i < mapcity.size(); i++) {

				String zip = mapcity.get(i).getZip();
				String code = mapcity.get(i).getDay(this.activeDay, preferences);
				Integer zipId = Global.getCityDrawableIdByZip(zip);
				Integer statusId = Global.getStatusDrawableByCode(code);

				// Here dots are only recolored and get no click listener. Regions are picked
				// through the color map instead.
				if (zipId != null && statusId != null) {
					ImageView dot = (ImageView) findViewById(zipId);

					if (dot != null) {
						dot.setImageResource(statusId);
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
		// The map item is hidden because this is the map screen.
		item.setVisible(false);

		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Targets are started directly here, without EXTRA_GOTO, since this activity is the router
		// itself.
		switch (item.getItemId()) {
			case R.id.menuMap:
				break;
			case R.id.menuFavorites:
				Intent myIntentFav = new Intent(this, PollenTableProfileActivity.class);
				startActivity(myIntentFav);
				break;
			case R.id.menuAdvertisement:
				Intent myIntentAV = new Intent(this, Advert.class);
				startActivity(myIntentAV);
				break;
			case R.id.menuInfo:
				Global.infoDialog(this);
				break;
			case R.id.menuLexicon:
				Intent myIntentLexicon = new Intent(this, PollenLexiconOverview.class);
				
				// These are the same fixed country-wide values that the other screens send through
				// EXTRA_LEXICON_*.
				myIntentLexicon.putExtra("location", "ger");
				myIntentLexicon.putExtra("isMap", true);
				myIntentLexicon.putExtra("city", "Deutschland");
				
				startActivity(myIntentLexicon);
				break;		
			default:
				break;
		}
		return true;
	}
}
