/*
 * Runs a city search for typed input and drives the dialogs around it: showResult trims the text,
 * fetches a CityList through HTTPData, then shows a load-error alert, a no-results alert or a
 * single-choice list of city names. The fetched list stays in citylist, and the list dialog's
 * click handler reads it back by position to pass zip and city to the CitySelectionNotifier given
 * at construction. The other helpers work on the search field and the soft keyboard.
 */
package de.valdenia.pollenalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.valdenia.pollenalarm.json.CityList;

public class CityDataHandler{
	private final String LOG_TAG = "PollenAlarm.CityDataHandler";	
	private AlertDialog.Builder builder;
	private Context context;
	private CitySelectionNotifier caller;	
	private CityList citylist;
	
	public CityDataHandler(Context _context, CitySelectionNotifier _caller) 
	{
		context = _context;
		caller = _caller;
	}
	
	public void showResult(String input) {
		input = input.trim();
		// A blank input skips the request, so citylist keeps what the last search stored (null
		// before any search, in which case nothing is shown).
		if (!input.equals("")){
			citylist = getCityList(input);
		}		
		if(citylist != null){			
			if(citylist.isError())
			{
				Log.i(LOG_TAG, "fehler");
				inputErrorAlert();	
			}
			else
			{	
				Log.i(LOG_TAG, Integer.toString(citylist.size()));
				multipleResultAlert(citylist.getCityNames());
			}
		}
	}
		


	//requests city data from the server
	// returns null if data could not be loaded
	public CityList getCityList(String input){
		HTTPData httpdata = new HTTPData(context);
		CityList list = httpdata.getCityList(input);
		// A null list means loading failed; the error dialog is shown here and null still goes
		// back, so showResult then shows nothing more.
		if (list==null){
			getDataError();
		}
		return list;		
	}
	
	
	
	
	public void getDataError() {
		Log.i(LOG_TAG, "getdataerror");
		builder	= new AlertDialog.Builder(context);
		builder.setMessage("Fehler beim Laden der Daten. Bitte versuchen Sie es erneut.")
			   .setCancelable(false)
			   .setNeutralButton("OK", new DialogInterface.OnClickListener() 
			   {
			   		public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
			   }
			   												);
		builder.show();							
	}			
	
	public void inputErrorAlert() {
		Log.i(LOG_TAG, "inputerror");
		builder	= new AlertDialog.Builder(context);
		builder.setMessage("Zu Ihrer Eingabe wurden keine Ergebnisse gefunden. Bitte versuchen Sie es erneut.")
			   .setCancelable(false)
			   .setNeutralButton("OK", new DialogInterface.OnClickListener() 
			   {
			   		public void onClick(DialogInterface dialog, int id) {dialog.cancel();}
			   }
			   												);
		builder.show();							
	}	

	public void multipleResultAlert(CharSequence[] items) {
		builder = new AlertDialog.Builder(context);
	        // -1 leaves no item checked; which is looked up in citylist, so items must be in the
	        // same order as citylist's entries.
	        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		String zip = citylist.getCityById(which).getZip();
	        		String city = citylist.getCityById(which).getCity();
	        		caller.citySelected(zip, city);
	                dialog.dismiss();
	            }
	        });
	        builder.show();		
	}

	/**
	 * True only when the whole string parses as a decimal int: "12345" gives true, while "12a" or
	 * "3000000000" (beyond int range) give false.
	 */
	public boolean isInt(String number) {
		boolean parsed = false;
		try{Integer.parseInt(number);parsed=true;}
		catch(NumberFormatException nfe){parsed=false;};
		return parsed;
	}
	
	public void hideKeyboard(View v){
		InputMethodManager in = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);		
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void cleanupSearchfield(EditText searchField) {
		// setText moves the cursor to the start, so the selection is put back at the end; " Bonn "
		// becomes "Bonn" with the cursor at 4.
		searchField.setText(searchField.getText().toString().trim());//removes whitespaces	        
        int tl = searchField.getText().toString().length();
		searchField.setSelection(tl);		
	}
	
	public void resetSearchfield(EditText searchField) {
		searchField.setText("");		
	}

}
