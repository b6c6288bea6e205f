/*
 * Shows a grid of pollen preferences read from the database, with an extra "Alle" entry added at
 * the end, and closes when the close button is pressed.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import de.valdenia.pollenalarm.DBHelper;
import de.valdenia.pollenalarm.Preference;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.adapters.PollenPreferencesAdapter;

import java.util.List;

public class PollenPreferencesActivity extends Activity {
	private static final boolean D = false;
	private static final String TAG = PollenPreferencesActivity.class.getSimpleName();
	private PollenPreferencesAdapter prefs;
	
	public void onCreate(Bundle default_bundle) {
		 super.onCreate(default_bundle);
		 setContentView(R.layout.pollenpreferences);
		 
		 DBHelper dbhelper = new DBHelper(this);
		 dbhelper.openDB();
		 List<Preference> prefList = dbhelper.getPreferenceList();
		 // The list is read in full before the database is closed, and then used afterwards.
		 dbhelper.closeDB();
		 
		 Preference all = new Preference(1337, "Alle", 1);
		 // Appended after the stored entries, so it becomes the last grid cell. It is only added
		 // to this list and is not written to the database here.
		 prefList.add(all);
		 GridView gv = (GridView) findViewById(R.id.PreferencesGrid);
		 prefs = new PollenPreferencesAdapter(this, R.layout.pollenpreferences_item, prefList);
		 gv.setAdapter(prefs);
		 
		 Button closePreferences = (Button) findViewById(R.id.closePreferences);
		 // The listener is a field initializer, so it already exists when onCreate runs.
		 closePreferences.setOnClickListener(this.closePreferences);
	}
	 
	private View.OnClickListener closePreferences = new View.OnClickListener() {
	    public void onClick(View v) { 
	    	finish();
	    }
	};
}
