package de.valdenia.pollenalarm;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;

import de.valdenia.pollenalarm.json.CityList;
import de.valdenia.pollenalarm.json.PollenCityList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches JSON from three services and caches each response body in DBHelper under its full URL.
 */
public class HTTPData {
	
	private static final String TAG = "HTTPData";
	private static final boolean D = false;
	private String geodbUrl = "http://geodb.example/gw_android.php?FORMAT=json_gzip&CITY=";
	private String pollenurl = "http://pollen-service.example/gateway.php?TYPE=droid_detail&FORMAT=json_gzip&GET=";
	private String mapoverviewurl = "http://pollen-service.example/gateway.php?TYPE=droid_overview&FORMAT=json_gzip&GET=";
	private final Context context;
	private DBHelper db;
	
	public HTTPData(Context _context) {
		this.context = _context;
		if (db == null) {
			db = new DBHelper(this.context);
		}
	}
	
	/**
	 * Returns the cached body when it is younger than six hours or when there is no connection;
	 * otherwise it downloads and stores a new one. On any download failure, an error status
	 * included, the old cache, possibly null, is returned.
	 */
	private String getJSONData(String url)
	{
		db.openDB();
		String cache = db.getCache(url);		
		Date date= new Date();
		// Seconds since the epoch. 6*60*60 = 21600 seconds, so the comparison assumes getCacheTime
		// also counts seconds.
		long ts = date.getTime() / 1000;
		Long lastupdate = db.getCacheTime(url);
		
		db.closeDB();
		
		//Nur bei fehlendem oder über 6 Stunden altem Cache und bestehender Verbindung neu laden
		if (lastupdate != null && (lastupdate > (ts - 6*60*60)) || !this.isConnected())
		{
			return cache;
		}
		else {
		
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				URI uri = new URI(url);
				HttpGet request = new HttpGet(uri);
				HttpResponse response = httpclient.execute(request);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException(response.getStatusLine().toString());
				}
				InputStream data = response.getEntity().getContent();
				try {
					cache = convertStreamToString(data);
					db.openDB();
					db.insertCache(url, cache);
					db.closeDB();
				} catch (IOException e) {
				}
			}
			catch(Exception ex) {
			}
			finally {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return cache;
	}
	
	/**
	 * Returns null if the body is missing or is not valid JSON for CityList.
	 */
	public CityList getCityList(String input)
	{	
		CityList citylist = null;
		try 
		{
			Gson gson = new Gson();
			// Encodes the query so that spaces and umlauts are valid in the URL.
			String s = URLEncoder.encode(input);
			String jsondata = getJSONData(this.geodbUrl + s);
			citylist = gson.fromJson(jsondata, CityList.class);
			
		}
		catch (Exception ex)
		{
		}
		return citylist;
	}
	
	public PollenCityList getMapCityList(String mapcode)
	{
		PollenCityList mapCityList = null;
		try 
		{
			Gson gson = new Gson();
			String s = URLEncoder.encode(mapcode);
			String jsonData = getJSONData(this.mapoverviewurl + s);
			mapCityList = gson.fromJson(jsonData, PollenCityList.class);
		}
		catch (Exception ex)
		{
		}
		return mapCityList;
		
	}
	
	public PollenCityList getPollenDetail(String plz)
	{
		PollenCityList pollentable = null;
		try {
			Gson gson = new Gson();
			String s= URLEncoder.encode(plz);
			pollentable = gson.fromJson(getJSONData(this.pollenurl + s), PollenCityList.class);
		}
		catch (Exception ex)
		{
			
		}
		return pollentable;
	}
	
	public boolean isConnected()
	{
		 ConnectivityManager cm = 
		         (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		 // No active network counts as offline.
		 return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnected();
	}

	/**
	 * A null stream gives an empty string. Otherwise the stream is read as UTF-8 and always
	 * closed, even when reading fails.
	 */
	public String convertStreamToString(InputStream is) 
		    throws IOException {
		//
		// To convert the InputStream to String we use the
		// Reader.read(char[] buffer) method. We iterate until the
		// Reader return -1 which means there's no more data to
		// read. We use the StringWriter class to produce the string.
		//
		if (is != null) {
		    Writer writer = new StringWriter();
	
		    char[] buffer = new char[1024];
		    try {
		        Reader reader = new BufferedReader(
		                new InputStreamReader(is, "UTF-8"), 8192);
		        int n;
		        while ((n = reader.read(buffer)) != -1) {
		            writer.write(buffer, 0, n);
		        }
		    } finally {
		        is.close();
		    }
		    return writer.toString();
		} else {        
		    return "";
		}
	}
}
