/*
 * Shows the lexicon page for one pollen type, using the type, name, city, location and isMap
 * extras from the starting intent. On every resume, init fetches a city list, either as a map area
 * or as a city, and picks one PollenCity from it. It then fills in the headline, text and images
 * through Global lookups keyed by the pollen type, plus the three-day status row when a forecast
 * for that type exists. A ViewFlipper switches between the default page and a large image when
 * either image is tapped, and the back key flips back from the image. Menu entries go back to
 * MapOverviewActivity.
 */
package de.valdenia.pollenalarm.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.valdenia.pollenalarm.Global;
import de.valdenia.pollenalarm.HTTPData;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.json.Polle;
import de.valdenia.pollenalarm.json.PollenCity;
import de.valdenia.pollenalarm.json.PollenCityList;

public class PollenLexiconDetail extends Activity {

	private final static boolean D = false;
	private final static String TAG = PollenLexiconDetail.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set here because init, which runs from onResume after onCreate,
		// looks up all its views in it.
		setContentView(R.layout.lexicondetail);
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		// Because init runs on each resume, the request and every view binding repeat whenever the
		// activity returns to the front.
		init();
	}
	
	public void init() { 
		// Expects the five extras that PollenLexiconOverview.ListAdapter.onClick puts; getInt
		// gives 0 when "type" is absent.
		Bundle extras = getIntent().getExtras(); 
		Integer pollenType = extras.getInt("type");
		String pollenName = extras.getString("name");
		String cityName = extras.getString("city"); 
		String location = extras.getString("location"); 
		// isMap decides how location is read: true sends it to getMapCityList, false to
		// getPollenDetail.
		boolean isMap = extras.getBoolean("isMap"); 
		
		// pollenCity stays an empty new object if the request returns null or an error.
		PollenCity pollenCity = new PollenCity();
		// Kept after the branch because the date labels for days two and three come from the list,
		// not from pollenCity.
		PollenCityList mapCityList;
		
		/**
		 * Build -> PollenCityList
		 */
		HTTPData httpData = new HTTPData(this);
		
		// Map (= Zip Code) ?
		if(isMap) { 
			// In map mode the area can hold several cities, so the one returned by
			// getHighestStatus is shown.
			mapCityList = httpData.getMapCityList(location);
			if(mapCityList!=null && !mapCityList.isError()){
				pollenCity = mapCityList.getHighestStatus();
			} 
		} else {  
			// or City 
			mapCityList = httpData.getPollenDetail(location);
			if(mapCityList!=null && !mapCityList.isError()){
				// In city mode only the first entry of the returned list is used.
				pollenCity = mapCityList.getCityList().get(0);
			}
		} 
		
		// Pollen; null when no forecast came, and the status row then shows no levels.
		Polle polle = pollenCity.getPollenList() == null ? null : pollenCity.getPollenByType(pollenType);
		
		TextView headlineTextView = (TextView) findViewById(R.id.lexiconDetailHeadline);
		headlineTextView.setText(pollenName);

		TextView subHeadlineTextView = (TextView) findViewById(R.id.lexiconDetailSubHeadline);
		// The same pollenType integer selects the texts, the images and the forecast entry, so all
		// of them must agree on one numbering.
		subHeadlineTextView.setText(getText(Global.getLexiconDetailHeadline(pollenType)));
		
		// Thumbnail image, toggles to the big image on click
		ImageView thumbImageView = (ImageView) findViewById(R.id.lexiconDetailThumbImage);
		thumbImageView.setImageResource(Global.getLexiconDetailThumbImage(pollenType));
		// Thumbnail and big image share one listener, so tapping either one flips the view.
		thumbImageView.setOnClickListener(imageClick);
		
		TextView detailTextView = (TextView) findViewById(R.id.lexiconDetailDescription);
		detailTextView.setText(getText(Global.getLexiconDetailDescription(pollenType)));
		
		// Lexicon Status Row
		TextView statusHeadlineTextView = (TextView) findViewById(R.id.lexiconDetailStatusHeadline);
		statusHeadlineTextView.setText("Pollenvorhersage für "+cityName+":");
		
		// Day one has no date label set here; only days two and three get dates, taken from the
		// list response.
		if (polle != null) {
			((TextView)findViewById(R.id.day2)).setText(Global.parseDate(mapCityList.getDay2()));
			((TextView)findViewById(R.id.day3)).setText(Global.parseDate(mapCityList.getDay3()));

			ImageView lexiconDetailStatusDay1 = (ImageView) findViewById(R.id.lexiconDetailStatusDay1);
			ImageView lexiconDetailStatusDay2 = (ImageView) findViewById(R.id.lexiconDetailStatusDay2);
			ImageView lexiconDetailStatusDay3 = (ImageView) findViewById(R.id.lexiconDetailStatusDay3);

			// Status images of this pollen type for the three forecast days
			lexiconDetailStatusDay1.setImageResource(Global.getStatusDrawableByCode(polle.getDay(1)));
			// Each day's status code is turned into a drawable by getStatusDrawableByCode, one
			// image per forecast day.
			lexiconDetailStatusDay2.setImageResource(Global.getStatusDrawableByCode(polle.getDay(2)));
			lexiconDetailStatusDay3.setImageResource(Global.getStatusDrawableByCode(polle.getDay(3)));
		}
		
		// big image 
		ImageView bigImageView = (ImageView) findViewById(R.id.lexiconDetailImage);
		bigImageView.setImageResource(Global.getLexiconDetailImage(pollenType));
		bigImageView.setOnClickListener(imageClick);
	}
		
	  
	/**
	 * Field initializer, so the listener already exists when onCreate and init run and can be set
	 * on both images.
	 */
	private View.OnClickListener imageClick = new View.OnClickListener() {
	    public void onClick(View v) {  
	    	toggleView();
	    }
	};
	
	/**
	 * The animation direction depends on the child shown now: from the default view the content
	 * pushes left, from any other child it pushes right.
	 */
	private void toggleView() {
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.lexiconDetailViewFlipper);
		Integer inAnim = null, outAnim = null;
		
		if (vf.getCurrentView().getId() == R.id.lexiconDetailDefaultView) {
			inAnim = R.anim.push_left_in;
			outAnim = R.anim.push_left_out;
		} else {
			inAnim = R.anim.push_right_in;
			outAnim = R.anim.push_right_out;
		}
				
		// The animations are set before showNext, so this flip uses the direction chosen above.
		vf.setInAnimation(AnimationUtils.loadAnimation(this, inAnim));
		vf.setOutAnimation(AnimationUtils.loadAnimation(this, outAnim));
		
		vf.showNext();
	}
	
	// handle back-button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.lexiconDetailViewFlipper);
		// Only the first back press while the image is shown is taken, and returning true stops
		// the default back handling. Any other key, or back on the default view, goes to the
		// superclass.
		if(vf.getCurrentView().getId() == R.id.lexiconDetailImageView && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			toggleView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    // Hide the lexicon menu entry
	    menu.findItem(R.id.menuLexicon).setVisible(false);
	    // Returning true lets the inflated menu be shown.
	    return true;
	 }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Intent for returning to the map overview
	  Intent intent = new Intent(PollenLexiconDetail.this, MapOverviewActivity.class);
	  // With CLEAR_TOP and SINGLE_TOP, a MapOverviewActivity already in the task is brought to the
	  // front and receives this intent, and the activities above it, including this one, are
	  // closed.
	  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  
	  switch (item.getItemId()) {
	  case R.id.menuMap:
	      // No EXTRA_GOTO here, so the overview opens its default page.
	      startActivity(intent);
	      break;
	  case R.id.menuFavorites:
	      // EXTRA_GOTO picks the page the map overview opens. Without it, the overview opens its
	      // default page.
	      intent.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_POLLEN_TABLE_PROFILE_ACTIVITY);
	      startActivity(intent); 
	      break;
	  case R.id.menuAdvertisement:
	      intent.putExtra(MapOverviewActivity.EXTRA_GOTO, MapOverviewActivity.INTENT_ADVERT);
	      startActivity(intent);
		  break;
	  case R.id.menuInfo:
	      // The info dialog opens over this screen, and the intent built above is not started.
	      Global.infoDialog(this);
	      break;
	  }
	  // Returns true for every item, including ones the switch does not match.
	  return true;
	}

}
