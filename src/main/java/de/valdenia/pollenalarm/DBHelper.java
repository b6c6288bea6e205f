/*
 * Wraps a prebuilt SQLite database shipped in the app's assets. On first open the file is copied
 * into the app's database directory, and from then on one read-write handle in db_instance serves
 * every query and update. openDB must run before the data methods, which use db_instance directly.
 * The tables hold saved places (placeprofile), rows of type, label and active flag
 * (pollenprofile), and a cache keyed by the MD5 hex of a URL with a seconds timestamp. close and
 * closeDB release the handle, so a later openDB opens a fresh one.
 */
package de.valdenia.pollenalarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.valdenia.pollenalarm.activities.PollenLexiconOverview;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper  {
	
	private static final boolean D = false;
	private static final String TAG = "DBHelper";
	
	private static String DB_PATH;
	private static String DB_NAME = "PollenAlarm.sqlite";
	/**
	 * Shared handle for all data methods; set by openDB and reset to null by close and closeDB.
	 */
	private SQLiteDatabase db_instance = null;
	private static Integer DB_VERSION_NUMBER = 1;
	private final Context myContext;
	private static String PACKAGE_NAME;
	
	
	
	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION_NUMBER);
		myContext = context;
		// Both static fields are overwritten by each new instance; DB_PATH is the database file's
		// directory with a trailing slash.
		PACKAGE_NAME = context.getPackageName();
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";	
	}
	
	
	
	/**
	 * No schema is created here because the tables come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db_instance) {}
	@Override
	public void onUpgrade(SQLiteDatabase db_instance, int oldVersion, int newVersion) {}
	
	
	public void createDataBase() throws IOException 
	{
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist)
    	{
        	// Opening through the helper creates the database directory and an empty file, so
        	// copyDataBase has a place to write; the copy then overwrites that file.
        	this.getReadableDatabase();
        	try 
        	{
    			copyDataBase();
        	} 
        	catch (IOException e) 
    		{
        		// Rethrown as Error, which is unchecked, so it passes through the IOException
        		// catch in openDB.
        		throw new Error("Error copying database");
        	}
    	}
	}
 
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try 
		{
    		String myPath = DB_PATH + DB_NAME;
    		// Read-only open as an existence test: an SQLiteException leaves checkDB null and the
    		// result false.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
			//database does't exist yet.
		}
		if(checkDB != null)
		{
    		checkDB.close();
		}
		return checkDB != null;
	}
 
	private void copyDataBase() throws IOException
	{
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read reports end of stream with -1.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
    
	public void openDB() throws SQLException	
	{ 
		// createDataBase runs on every call but copies only when the file is missing; an existing
		// handle is reused, not opened twice.
		try {this.createDataBase();} catch (IOException e) {}
		if (db_instance==null){
		db_instance = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}
	}
	
	public void closeDB()
	{
		if(db_instance != null){
			if (db_instance.isOpen()){
				db_instance.close();
				db_instance=null;
			}
		}
	}
	
	public void closeForReuse(){ // schließt nur den Helper, db_instance bleibt offen
		super.close();
	}
	
	@Override
	public synchronized void close() 
	    {
			// db_instance is reset to null, so a later openDB opens a new handle.
			if(db_instance != null){ 
				db_instance.close();
				db_instance=null;
			}
			super.close();
	}
	
	public boolean insertPlace(String zip, String city)
	{		
		ContentValues content = new ContentValues();
		content.put("zip", zip);
		// A null or empty city is left out of the row, so that column gets the table's default.
		if(city!=null&&!city.equals("")){
			content.put("city", city);
		}
		boolean success = false;
		try
		{
			// Any constraint failure throws here and is reported as false instead of propagating.
			db_instance.insertOrThrow("placeprofile", null, content);
			success = true;
		}
		catch (SQLException e)
		{
			success = false;
		}
		return success;
	}
	
	public boolean deletePlace(String zip){
		boolean success = false;	
		try
		{	
			// The affected-row count is ignored, so true comes back even when no row had that zip.
			db_instance.delete("placeprofile", "zip=?", new String[] {zip});
			success = true;
		}
		catch (SQLException e)
		{
			success = false;
		}
		return success;
		
	}
	
	public List<Place> getPlaceList(){
		
		Cursor cursor =  db_instance.query(
				"placeprofile", 
				new String[] {"zip", "city"}, 
				null, 
				null, 
				null, 
				null,
				null);			
				
		List<Place> placeList = new ArrayList<Place>();
		int count = cursor.getCount();

		// The cursor starts before the first row, so moveToNext reads each row in turn; columns
		// arrive as zip, city in the listed order.
		if (count > 0) {
			while (cursor.moveToNext()) {
				placeList.add(new Place(
						cursor.getString(0),
						cursor.getString(1)
					)
						
				);
			}
		}
		cursor.close();
		return placeList;
		
	}
	
	public List<Preference> getPreferenceList(){
		
		Cursor cursor =  db_instance.query(
				"pollenprofile", 
				new String[] {"type", "label", "active"}, 
				null, 
				null, 
				null, 
				null,
				null);			
				
		List<Preference> prefList = new ArrayList<Preference>();
		int count = cursor.getCount();

		if (count > 0) {
			while (cursor.moveToNext()) {
				
				prefList.add(new Preference(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getInt(2)
					)
						
				);
			}
		}
		cursor.close();
		return prefList;		
	}
	
	public List<Integer> getActivePreferences(){
		
		Cursor cursor =  db_instance.query(
				"pollenprofile", 
				new String[] {"type"}, 
				"active=1", 
				null, 
				null, 
				null,
				null);			
				
		List<Integer> preferences = new ArrayList<Integer>();
		int count = cursor.getCount();

		if (count > 0) {
			while (cursor.moveToNext()) {
				preferences.add(
				    cursor.getInt(0)
				);
			}
		}
		cursor.close();
		return preferences;		
	}


	public void updatePreference(Integer type, int active){
		
		ContentValues content = new ContentValues();
		content.put("active", active);
		// type is unboxed into the where clause, so a null type throws NullPointerException; only
		// rows with that type change.
		db_instance.update("pollenprofile", content, "type=" + Integer.toString(type), null);
		
	}
	
	public void updateAllPreference(int active){
		
		ContentValues content = new ContentValues();
		content.put("active", active);
		// A null where clause updates every row, so 0 turns off all entries.
		db_instance.update("pollenprofile", content, null, null);
		
	}	
	
	public String getCache(String url){
		String md5 = getMD5(url); // md5-hash of the url
		String cache = null;
		Cursor cursor =  db_instance.query(
				"cache",
				new String[] {"data"},
				"key=?",
				new String[] {md5}, 
				null,
				null,				
				null);	
		// If several rows share the key, the last one returned wins; no row leaves null.
		if (cursor.moveToLast()){
			cache = cursor.getString(0);
		}
		cursor.close();
		return cache;		
	}
	
	public Long getCacheTime(String url){
		String md5 = getMD5(url); // md5-hash of the url
		Long cachetime = null;
		Cursor cursor =  db_instance.query(
				"cache",
				new String[] {"lastupdate"},
				"key=?",
				new String[] {md5}, 
				null,
				null,				
				null);	
		if (cursor.moveToLast()){
			cachetime = cursor.getLong(0);
		}
		cursor.close();
		return cachetime;		
	}
	
	
	public void insertCache(String url, String data){
		// Seconds since the epoch: 5999 ms becomes 5 after integer division, the unit getCacheTime
		// returns.
		long ts = new Date().getTime()/1000;
		ContentValues content = new ContentValues();
		content.put("key", getMD5(url));
		content.put("data", data);
		content.put("lastupdate", ts);
		try{
			// If the insert throws, rows with the same key get the new data and timestamp instead.
			db_instance.insertOrThrow("cache", null, content);
		}
		catch (SQLException e){
			if(db_instance.update("cache", content, "key=?", new String[] {getMD5(url)})<0){
				//updating failed, but whatever
			}
		}
	}

	public void clearCache(){
		db_instance.execSQL("DELETE FROM cache");
	}
	
	public List<PollenLexiconOverview.ListAdapter.ListItem> getLexiconList(){
		
		Cursor cursor =  db_instance.query(
				"pollenprofile", 
				new String[] {"type", "label"}, 
				null, 
				null, 
				null, 
				null,
				null);			
				
		List<PollenLexiconOverview.ListAdapter.ListItem> linfo = new ArrayList<PollenLexiconOverview.ListAdapter.ListItem>();
		int count = cursor.getCount();

		if (count > 0) {
			while (cursor.moveToNext()) {
				linfo.add(new PollenLexiconOverview.ListAdapter.ListItem(
						cursor.getInt(0),
						cursor.getString(1)
					)
						
				);
			}
		}
		cursor.close();
		return linfo;
		
	}
	
	public void showTables(){		
		Cursor cursor =  db_instance.query(
				"sqlite_master", 
				new String[] {"name"}, 
				null, 
				null, 
				null, 
				null,
				null);			
				

		int count = cursor.getCount();

		if (count > 0) {
			while (cursor.moveToNext()) {
			// sqlite_master lists every schema object, so indexes and other entries are logged
			// along with tables.
			Log.i(TAG, (cursor.getString(cursor.getColumnIndex("name"))));
			}
		}
		cursor.close();
		
		
		
	}
	
	public static String getMD5(String input) {
		try{
			//Use MessageDigest to create the fingerprint (32 hex characters). 
			//This will be used as the db key-string
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        byte[] messageDigest = md.digest(input.getBytes());
		        // Signum 1 reads the digest as a positive number; toString(16) drops leading
		        // zeros, so a digest whose first byte is 0x0a yields 31 hex digits, padded back to
		        // 32.
		        BigInteger number = new BigInteger(1,messageDigest);
		        String md5 = number.toString(16);
		        while (md5.length() < 32){md5 = "0" + md5;} //adds "0"'s if fingerprint is shorter than 32
		        return md5;
		    }
		catch (NoSuchAlgorithmException e) {
		        throw new RuntimeException(e);
	    }
	}

}
