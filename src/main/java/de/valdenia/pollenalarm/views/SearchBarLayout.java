/*
 * A search bar view that turns typed text or a GPS fix into a city search through CityDataHandler,
 * and opens the pollen table when citySelected receives a zip and city. The constructor inflates
 * the layout and finds the widgets, then initSearchBar wires their listeners. The GPS path
 * requests updates, shows a cancelable progress dialog and locks orientation. The first fix or a
 * cancel both go through cancelLocation, which restores orientation, stops updates and dismisses
 * the dialog. A found postal code goes to the same showResult call as typed searches.
 */
package de.valdenia.pollenalarm.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.valdenia.pollenalarm.CityDataHandler;
import de.valdenia.pollenalarm.CitySelectionNotifier;
import de.valdenia.pollenalarm.a.R;
import de.valdenia.pollenalarm.activities.PollenTableActivity;
import de.valdenia.pollenalarm.activities.PollenTableProfileActivity;

import java.io.IOException;
import java.util.List;

public class SearchBarLayout extends LinearLayout implements CitySelectionNotifier{
	private static final String TAG = SearchBarLayout.class.getSimpleName();
	private static final boolean D = false;

	private EditText searchField;
	private Button searchButton;
	private Button profileButton;
	private Button gpsButton;
	private ProgressDialog progressdialog;
	private Activity context;
	private CityDataHandler cityhandle;
	/**
	 * Orientation captured at init; cancelLocation reapplies it after the GPS lock.
	 */
	private int defaultOrientation = 0;
	
	/**
	 * Created once and reused, so later calls only replace the zip and city extras.
	 */
	private Intent pollenTableIntent;

	public SearchBarLayout(Activity context) {
		super(context);

		this.context = context;

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout layout = (LinearLayout) li
				.inflate(R.layout.searchbar, this);

		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		searchField = (EditText) findViewById(R.id.searchField);
		searchButton = (Button) findViewById(R.id.searchButton);
		profileButton = (Button) findViewById(R.id.profileButton);
		gpsButton = (Button) findViewById(R.id.gpsButton);

		// The handler gets this view as its CitySelectionNotifier, whose citySelected opens the
		// pollen table.
		cityhandle = new CityDataHandler(this.context, this);
		
		// Must run after the findViewById calls, since it attaches listeners to those fields.
		initSearchBar();
	}

	public void initSearchBar() {
		
		// Captured first because cancelLocation below reapplies it; on a first call no manager or
		// dialog exists yet, so only the orientation is set.
		defaultOrientation = context.getRequestedOrientation();
		cancelLocation();

		searchField.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a key-down Enter is consumed; returning false lets other keys reach the
				// field. Empty text is passed on here, unlike the search button, which shows a
				// toast instead.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					cityhandle.hideKeyboard(v);
					cityhandle.showResult(searchField.getText().toString());
					cityhandle.resetSearchfield(searchField);
					return true;
				}
				return false;
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String searchText = searchField.getText().toString();
				if (TextUtils.isEmpty(searchText)) {
					Toast toast = Toast.makeText(getContext(),
							R.string.search_field_empty, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 50);
					toast.show();
				} else {
					cityhandle.hideKeyboard(v);
					cityhandle
							.showResult(searchField.getText().toString());
					cityhandle.resetSearchfield(searchField);
				}
			}
		});

		gpsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog and orientation lock are applied only if GPS is enabled and updates
				// were requested.
				if (startLocationManager()) {
					progressdialog = ProgressDialog.show(context, null,
							"Orte Position", true);
					progressdialog.setCancelable(true);
					// Canceling the dialog, for example with back, stops updates through
					// stopLocation.
					progressdialog.setOnCancelListener(stopLocation);
					// The lock holds until cancelLocation restores defaultOrientation on the first
					// fix or a cancel.
					context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				} else {
					Toast.makeText(context, "GPS Deaktiviert",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		profileButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startPollenProfileActivity();
			}
		});

	}
	
	

	public void startPollenTableActivity(String postalcode, String city) {
		if (pollenTableIntent == null) {
			pollenTableIntent = new Intent(context, PollenTableActivity.class);			
			// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
			pollenTableIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		pollenTableIntent.putExtra("zip", postalcode);
		pollenTableIntent.putExtra("city", city);
		context.startActivity(pollenTableIntent);
	}
	
	public void startPollenProfileActivity() {
		Intent profileIntent = new Intent(context, PollenTableProfileActivity.class);
		profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(profileIntent);
	}
	
	/**
	 * CitySelectionNotifier callback; opens the pollen table for the chosen zip and city.
	 */
	public void citySelected(String zip, String city) {
		startPollenTableActivity(zip, city);
	}

	/**
	 * Both set by startLocationManager and read by cancelLocation; null until GPS is first tried.
	 */
	private LocationListener locationListener;
	private LocationManager locationManager;

	public boolean startLocationManager() {
		boolean result = false;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider returns false without registering a listener, so the button
		// shows a toast instead of the dialog.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			result = false;
		} else {
			// Define a listener that responds to location updates
			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					findByLongLat(location.getLongitude(), location
							.getLatitude());
				}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			// Minimum time and distance of 0 ask for every update; the first one already cancels
			// further updates.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			result = true;
		}

		return result;
	}

	/**
	 * Cancels first, so only the first fix is used. Geocoder takes latitude before longitude, the
	 * reverse of this method's parameters. Only the postal code of the top result is searched. On
	 * IOException the data-error dialog is shown.
	 */
	public void findByLongLat(Double longitude, Double latitude) {
		cancelLocation();
		Geocoder gc = new Geocoder(context);
		try {
			List<Address> addressList = gc.getFromLocation(latitude, longitude,
					1);
			// With no address found nothing is searched and no message is shown; the dialog was
			// already dismissed by cancelLocation.
			if (addressList.size() > 0) {
				cityhandle.showResult(addressList.get(0)
						.getPostalCode());
			}
		} catch (IOException e) {
			cityhandle.getDataError();
		}

	}

	/**
	 * Shared as the cancel listener of every GPS progress dialog.
	 */
	private OnCancelListener stopLocation = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			cancelLocation();
		}
	};

	private void cancelLocation() {
		// Runs even when no search is active, simply reapplying the saved orientation.
		context.setRequestedOrientation(defaultOrientation);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		// isShowing guards against a second dismiss, since both the first fix and a cancel lead
		// here.
		if (progressdialog != null && progressdialog.isShowing()) {
			progressdialog.dismiss();
		}
	}
}
