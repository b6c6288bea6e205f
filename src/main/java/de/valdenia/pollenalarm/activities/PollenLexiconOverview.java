/*
 * Lists the pollen lexicon entries stored in the database, each row with an image, a label and the
 * first-day status for one location. On each resume, init reads the rows through DBHelper and
 * builds a new ListAdapter. The adapter fetches the forecast once, in its constructor, and uses
 * that result for every row. The adapter is also the click listener for each row: it finds the
 * tapped item through the position stored as the row tag and starts PollenLexiconDetail, passing
 * on the location, isMap and city extras it was given.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.HTTPData;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.json.PollenCity;
import de.valdenia.pollenalarm.json.PollenCityList;

import java.util.List;

public class PollenLexiconOverview extends Activity {

	/**
	 * Only used inside init, where it is opened and closed around a single read.
	 */
	private DBHelper db;
	public String zip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lexiconoverview);
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	private void init() {

		// Retrieve the extras from the desired location
		Bundle extras = getIntent().getExtras();
		boolean isMap = extras.getBoolean("isMap");
		String location = extras.getString("location");
		String cityName = extras.getString("city");

		// Get the Items from the database to display in the list
		db = new DBHelper(this);
		db.openDB();
		// The items are read between openDB and closeDB and are still used after the close.
		List<ListAdapter.ListItem> listItems = db.getLexiconList();
		db.closeDB();

		// Instantiate the list-adapter
		ListView listView = (ListView) findViewById(R.id.lexiconList);
		// A new adapter is built on each resume, so the forecast request in its constructor
		// repeats every time the screen returns to the front.
		ListAdapter listAdapter = new ListAdapter(this,
				R.layout.lexiconoverview_item, listItems, location, isMap, cityName);
		listView.setAdapter(listAdapter);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Hide the lexicon menu entry
		menu.findItem(R.id.menuLexicon).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Intent for returning to the map overview
		Intent intent = new Intent(this,
				MapOverviewActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MapOverviewActivity and closes this screen
		// along with any other activities above it.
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
		}
		return true;
	}

	/**
	 * 
	 * (PollenLexiconOverview)
	 * 
	 * Class ListAdapter for the lexiconoverview.xml
	 * 
	 */

	public static class ListAdapter extends ArrayAdapter<ListAdapter.ListItem>
			implements View.OnClickListener {

		/**
		 * Since D is true, onClick writes a debug log line on every tap.
		 */
		private final static boolean D = true;
		private final static String TAG = "PollenLexiconOverview.ListAdapter";
		int resource;
		Context context;
		/**
		 * Stays null when the request returns null or an error, and getView then sets no status
		 * image.
		 */
		private PollenCity pc;
		private boolean isMap = false;
		private String location;
		private String cityName = "";
		
		public ListAdapter(Context _context, int _resource,
				List<ListItem> _items, String _location, boolean _isMap, String _cityName) {
			super(_context, _resource, _items);
			resource = _resource;
			context = _context;			
			location = _location;
			isMap = _isMap;
			cityName = _cityName;
			
			// The lookup runs once, here, so all rows share one response and getView makes no
			// request of its own.
			HTTPData httpData = new HTTPData(context);
			
			if(isMap){
				PollenCityList cl = httpData.getMapCityList(location);
				if(cl!=null && !cl.isError()){
				// We got data for all Pollen in this zip area
				pc = cl.getHighestStatus();
				} 
			} else {
				PollenCityList cl = httpData.getPollenDetail(location);
				if(cl!=null && !cl.isError()){
				// We got data for all Pollen in this city area
				pc = cl.getCityList().get(0);
				} 
			}
			
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ListItem listItem = getItem(position);
			CharSequence label = listItem.getLabel();

			

			LinearLayout view;

			// A new row gets a LinearLayout wrapper with the item layout inflated into it. A
			// recycled row is cast back to that wrapper, so convertView must come from this
			// adapter.
			if (convertView == null) {
				view = new LinearLayout(getContext());
				LayoutInflater vi = LayoutInflater.from(getContext());
				vi.inflate(resource, view, true);
			} else {
				view = (LinearLayout) convertView;
			}

			// The clickable row
			LinearLayout item = (LinearLayout) view
					.findViewById(R.id.lexiconOverviewItem);
			
			// Recycled rows change position, so the tag is set again on every bind. onClick uses
			// it to find the item.
			item.setTag(position);
			
			// the pollen name description 
			TextView labelText = (TextView) view
					.findViewById(R.id.lexiconOverviewItemLabel);
			labelText.setText(label);

			// the pollen image 
			ImageView image = (ImageView) view
					.findViewById(R.id.lexiconOverviewItemImage);
			  
			int image_id = Global.getLexiconOverviewImage(listItem.getType());
			image.setImageResource(image_id);
			
			// the pollen status image  
			ImageView statusImage = (ImageView) view 
					.findViewById(R.id.lexiconOverviewItemStatusImage); 
			
			// The overview shows only the first forecast day, and no level when no forecast came.
			if (pc != null) {
				// Only the first forecast day is shown here. The status code is turned into a
				// drawable by Global.getStatusDrawableByCode.
				String status = pc.getPollenByType(listItem.getType()).getDay1();
				
				int status_id = Global.getStatusDrawableByCode(status);
				statusImage.setImageResource(status_id); 
			}
			
			// Initialize the click listener
			item.setOnClickListener(this);		
				
			return view;
		}

		public void onClick(View v) {
			if (D) Log.d(TAG, "-- onClick --");
		
			// The Integer tag set in getView is unboxed to a position, which selects the item in
			// the adapter.
			ListItem listItem = getItem((Integer) v.getTag());
			Intent i = new Intent(context, PollenLexiconDetail.class);
			
			// The keys match the ones read in PollenLexiconDetail.init, and type selects the
			// forecast entry there.
			i.putExtra("type", listItem.getType());
			i.putExtra("name", listItem.getLabel());
			i.putExtra("location", location);
			i.putExtra("isMap", isMap);
			i.putExtra("city", cityName);
		
			context.startActivity(i); 
						
		}

		/**
		 * Class ListItem of a row in lexiconoverview.xml - holds type and label
		 */
		public static class ListItem {

			private Integer type;
			private String label;

			public ListItem(Integer _type, String _label) {
				this.type = _type;
				this.label = _label;
			}

			public CharSequence getLabel() {
				return this.label;
			}

			public Integer getType() {
				return type;
			}

			/**
			 * Returns the same text as getLabel, so ArrayAdapter code that relies on toString
			 * shows the label.
			 */
			@Override
			public String toString() {
				return this.label;
			}

		}

	}

}
