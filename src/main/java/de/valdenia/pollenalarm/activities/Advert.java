/*
 * Shows an advert screen whose single button opens a fixed web page in a browser through an
 * ACTION_VIEW intent. The options menu hides its own advert entry. Every other entry except Info
 * is sent through MapOverviewActivity with EXTRA_GOTO, so the overview's onNewIntent starts the
 * requested screen.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.a.R;

public class Advert extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advert);
		
		Button websiteButton = (Button)findViewById(R.id.websiteButton);
		websiteButton.setOnClickListener(openWebsite);		
	}

	View.OnClickListener openWebsite = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.pollen-info.example"));
			startActivity(websiteIntent);
		}
	};

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		
		// set menuAdvertisement invisible
		MenuItem item = menu.findItem(R.id.menuAdvertisement);
		// The advert item is hidden because this screen is already showing it.
		item.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntentMap = new Intent(this, MapOverviewActivity.class);
		// SINGLE_TOP together with CLEAR_TOP reuses a running MapOverviewActivity and closes the
		// activities above it, this one included, instead of stacking a new overview.
		myIntentMap.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch (item.getItemId()) {
			case R.id.menuMap:
				startActivity(myIntentMap);
				break;
			case R.id.menuFavorites:
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_POLLEN_TABLE_PROFILE_ACTIVITY);
				startActivity(myIntentMap);			
				break;
			case R.id.menuAdvertisement:
				break;		
			case R.id.menuInfo:
				Global.infoDialog(this);
				break;
			case R.id.menuLexicon:
				
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_LEXICON);
				// These are the fixed country-wide lexicon values, the same ones
				// MapOverviewActivity passes from its own menu.
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_LOCATION, "ger");
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_ISMAP, true);
				myIntentMap.putExtra(MapOverviewActivity.EXTRA_LEXICON_CITY, "Deutschland");
				
				startActivity(myIntentMap);
				break;			
			default:
				break;
		}
		return true;
	}
}
