/*
 * Keeps static lookup tables that turn postal codes, level codes, colour codes, region codes and
 * lexicon indices into Android resource ids or German region names, plus helpers that format a
 * date and show two alert dialogs. Each table is built once when the class loads and is only read
 * afterwards. A colour string such as ff595959 resolves to a view id through
 * getLocationViewByColorcode. It also resolves to a region code through getLocationByColorcode,
 * and getLocationNamebyLocation turns that code into a name such as Bayern.
 */
package de.valdenia.pollenalarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import de.valdenia.pollenalarm.a.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Global {

	/**
	 * Keys are five-digit postal codes kept as strings, so leading zeros such as in "03046"
	 * survive; an int key would turn that into 3046 and never match.
	 */
	private static final HashMap<String, Integer> map = initMap();
	/**
	 * Keys are the strings "0" to "3", not numbers, so a caller must pass the level as text.
	 */
	private static final HashMap<String, Integer> status = initStatus();
	/**
	 * mapViews and mapNames use exactly the same colour keys; colorcodeExists checks only
	 * mapViews, so a key added to one table must be added to the other.
	 */
	private static final HashMap<String, Integer> mapViews = initMapViews();
	private static final HashMap<String, String> mapNames = initMapNames();
	/**
	 * Keys here are the lowercase region codes that mapNames produces, so the two tables chain
	 * together.
	 */
	private static final HashMap<String, String> locationNames = initLocationNames();

	/**
	 * The five lexicon tables share the indices 0 to 13, and the same index names the same plant
	 * in each, e.g. 5 is the birch entry in every table.
	 */
	private static final HashMap<Integer, Integer> lexiconOverviewImages = initLexiconOverviewImages();
	private static final HashMap<Integer, Integer> lexiconDetailThumbImages = initLexiconDetailThumbImages();
	private static final HashMap<Integer, Integer> lexiconDetailImages = initLexiconDetailImages();
	private static final HashMap<Integer, Integer> lexiconDetailDescription = initLexiconDetailDescription();
	private static final HashMap<Integer, Integer> lexiconDetailHeadline = initLexiconDetailHeadline();

	/**
	 * Returns null for any postal code not listed; the match is on the exact string.
	 */
	public static Integer getCityDrawableIdByZip(String zip)
	{
		return map.get(zip);
	}

	/**
	 * Returns null for anything outside "0" to "3", including "4" or a code with spaces.
	 */
	public static Integer getStatusDrawableByCode(String code)
	{
		return status.get(code);
	}

	/**
	 * Returns a region code such as "rpsl", or null for an unknown colour.
	 */
	public static String getLocationByColorcode(String colorcode)
	{
		return mapNames.get(colorcode);
	}

	/**
	 * The Integer from the map is unboxed to int, so an unknown colour throws NullPointerException
	 * here; callers must pass only colours for which colorcodeExists is true.
	 */
	public static int getLocationViewByColorcode(String colorcode)
	{
		return mapViews.get(colorcode);
	}

	/**
	 * Guard for getLocationViewByColorcode, which cannot return a missing value.
	 */
	public static boolean colorcodeExists(String colorcode)
	{
		return mapViews.containsKey(colorcode);
	}

	/**
	 * Expects a lowercase region code, e.g. "rpsl" gives "Rheinland-Pfalz / Saarland"; any other
	 * string gives null.
	 */
	public static String getLocationNamebyLocation(String location)
	{
		return locationNames.get(location);
	}

	/**
	 * Each lexicon getter returns null for an id outside 0 to 13.
	 */
	public static Integer getLexiconOverviewImage(Integer id) {return lexiconOverviewImages.get(id);}

	public static Integer getLexiconDetailThumbImage(Integer id) {return lexiconDetailThumbImages.get(id);}

	public static Integer getLexiconDetailImage(Integer id) {return lexiconDetailImages.get(id);}

	public static Integer getLexiconDetailDescription(Integer id) {return lexiconDetailDescription.get(id);}

	public static Integer getLexiconDetailHeadline(Integer id) {return lexiconDetailHeadline.get(id);}

	/**
	 * Several colours may lead to the same view, so the mapping is many-to-one.
	 */
	private static final HashMap<String, Integer> initMapViews()
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		map.put("ff595959", R.id.map_by);
		map.put("ff666666", R.id.map_bw);
		// Two shades, ff8c8c8c and ff999999, both select the combined Rheinland-Pfalz / Saarland
		// view.
		map.put("ff8c8c8c", R.id.map_rpsl);
		map.put("ff999999", R.id.map_rpsl);
		map.put("ff737373", R.id.map_he);
		map.put("ff404040", R.id.map_th);
		map.put("ff4c4c4c", R.id.map_sn);
		map.put("ff333333", R.id.map_st);
		map.put("ff262626", R.id.map_bb);
		map.put("ff1a1a1a", R.id.map_mv);
		map.put("ff0d0d0d", R.id.map_sh);
		map.put("ff000000", R.id.map_ni);
		map.put("ff808080", R.id.map_nw);

		return map;
	}

	private static final HashMap<String, String> initLocationNames()
	{
		HashMap<String, String> locationNames = new HashMap<String, String>();

		locationNames.put("by",   "Bayern");
		locationNames.put("bw",   "Baden-Württemberg");
		locationNames.put("rpsl", "Rheinland-Pfalz / Saarland");
		locationNames.put("he",   "Hessen");
		locationNames.put("th",   "Thüringen");
		locationNames.put("sn",   "Sachsen");
		locationNames.put("st",   "Sachsen-Anhalt");
		locationNames.put("bb",   "Brandenburg");
		locationNames.put("mv",   "Mecklenburg-Vorpommern");
		locationNames.put("sh",   "Schleswig-Holstein");
		locationNames.put("ni",   "Niedersachsen");
		locationNames.put("nw",   "Nordrhein-Westfalen");
		return locationNames;
	}


	/**
	 * Mirrors initMapViews key for key, but yields the region code instead of a view id.
	 */
	private static final HashMap<String, String> initMapNames()
	{
		HashMap<String, String> locationmap = new HashMap<String, String>();

		locationmap.put("ff595959", "by");
		locationmap.put("ff666666", "bw");
		locationmap.put("ff8c8c8c", "rpsl");
		locationmap.put("ff999999", "rpsl");
		locationmap.put("ff737373", "he");
		locationmap.put("ff404040", "th");
		locationmap.put("ff4c4c4c", "sn");
		locationmap.put("ff333333", "st");
		locationmap.put("ff262626", "bb");
		locationmap.put("ff1a1a1a", "mv");
		locationmap.put("ff0d0d0d", "sh");
		locationmap.put("ff000000", "ni");
		locationmap.put("ff808080", "nw");

		return locationmap;
	}

	/**
	 * Each level code selects one of four level drawables.
	 */
	private static final HashMap<String, Integer> initStatus()
	{
		HashMap<String, Integer> status = new HashMap<String, Integer>();

		status.put("0", R.drawable.level_0);
		status.put("1", R.drawable.level_1);
		status.put("2", R.drawable.level_2);
		status.put("3", R.drawable.level_3);

		return status;
	}

	/**
	 * Each postal code names one city view id; cities outside this list have no view.
	 */
	private static final HashMap<String, Integer> initMap()
	{
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("95028", R.id.hof);
		map.put("97070", R.id.wuerzburg);
		map.put("90403", R.id.nuernberg);
		map.put("93047", R.id.regensburg);
		map.put("80331", R.id.muenchen);
		map.put("68159", R.id.mannheim);
		map.put("70173", R.id.stuttgart);
		map.put("89073", R.id.ulm);
		map.put("78462", R.id.konstanz);
		map.put("79098", R.id.freiburg);
		map.put("16816", R.id.neuruppin);
		map.put("15230", R.id.frankfurtoder);
		map.put("03046", R.id.cottbus);
		map.put("10117", R.id.berlin);
		map.put("60311", R.id.frankfurt);
		map.put("34117", R.id.kassel);
		map.put("35390", R.id.gießen);
		map.put("18055", R.id.rostock);
		map.put("17489", R.id.greifswald);
		map.put("17033", R.id.neubrandenburg);
		map.put("19053", R.id.schwerin);
		map.put("33602", R.id.bielefeld);
		map.put("48143", R.id.muenster);
		map.put("44135", R.id.dortmund);
		map.put("40213", R.id.duesseldorf);
		map.put("50667", R.id.koeln);
		map.put("52062", R.id.aachen);
		map.put("28195", R.id.bremen);
		map.put("21335", R.id.lueneburg);
		map.put("30159", R.id.hannover);
		map.put("37083", R.id.goettingen);
		map.put("56068", R.id.koblenz);
		map.put("55116", R.id.mainz);
		map.put("54290", R.id.trier);
		map.put("66111", R.id.saarbruecken);
		map.put("39576", R.id.stendal);
		map.put("39104", R.id.magdeburg);
		map.put("06108", R.id.halle);
		map.put("04109", R.id.leipzig);
		map.put("01067", R.id.dresden);
		map.put("09111", R.id.chemnitz);
		map.put("24103", R.id.kiel);
		map.put("20095", R.id.hamburg);
		map.put("99084", R.id.erfurt);
		map.put("07545", R.id.gera);
		map.put("98527", R.id.suhl);

		return map;
	}

	/**
	 * Public and building a fresh map on every call, so calling it again does not alter the cached
	 * table behind getLexiconOverviewImage.
	 */
	public static final HashMap<Integer, Integer> initLexiconOverviewImages()
	{
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		map.put(0, R.drawable.lexicon_80_square_erle);
		map.put(1, R.drawable.lexicon_80_square_hasel);
		map.put(2, R.drawable.lexicon_80_square_pappel);
		map.put(3, R.drawable.lexicon_80_square_weide);
		map.put(4, R.drawable.lexicon_80_square_ulme);
		map.put(5, R.drawable.lexicon_80_square_birke);
		map.put(6, R.drawable.lexicon_80_square_buche);
		map.put(7, R.drawable.lexicon_80_square_ampfer);
		map.put(8, R.drawable.lexicon_80_square_roggen);
		map.put(9, R.drawable.lexicon_80_square_graeser);
		map.put(10, R.drawable.lexicon_80_square_eiche);
		map.put(11, R.drawable.lexicon_80_square_wegerich);
		map.put(12, R.drawable.lexicon_80_square_beifuss);
		map.put(13, R.drawable.lexicon_80_square_ambrosia);

		return map;
	}

	/**
	 * Same index order as the overview table, with 160-pixel thumbnails instead of 80-pixel ones.
	 */
	public static final HashMap<Integer, Integer> initLexiconDetailThumbImages()
	{
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		map.put(0, R.drawable.lexicon_160_square_erle);
		map.put(1, R.drawable.lexicon_160_square_hasel);
		map.put(2, R.drawable.lexicon_160_square_pappel);
		map.put(3, R.drawable.lexicon_160_square_weide);
		map.put(4, R.drawable.lexicon_160_square_ulme);
		map.put(5, R.drawable.lexicon_160_square_birke);
		map.put(6, R.drawable.lexicon_160_square_buche);
		map.put(7, R.drawable.lexicon_160_square_ampfer);
		map.put(8, R.drawable.lexicon_160_square_roggen);
		map.put(9, R.drawable.lexicon_160_square_graeser);
		map.put(10, R.drawable.lexicon_160_square_eiche);
		map.put(11, R.drawable.lexicon_160_square_wegerich);
		map.put(12, R.drawable.lexicon_160_square_beifuss);
		map.put(13, R.drawable.lexicon_160_square_ambrosia);

		return map;
	}

	/**
	 * Same index order again, pointing at the large detail images.
	 */
	public static final HashMap<Integer, Integer> initLexiconDetailImages()
	{
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();


        // Erle
        map.put(0, R.drawable.lexicon_854_erle);

        // Hasel
        map.put(1, R.drawable.lexicon_854_hasel);

        // Pappel
        map.put(2, R.drawable.lexicon_854_pappel);

        // Weide
        map.put(3, R.drawable.lexicon_854_weide);

        // Ulme
        map.put(4, R.drawable.lexicon_854_ulme);

        // Birke
        map.put(5, R.drawable.lexicon_854_birke);

        // Buche
        map.put(6, R.drawable.lexicon_854_buche);

        // Ampfer
        map.put(7, R.drawable.lexicon_854_ampfer);

        // Roggen
        map.put(8, R.drawable.lexicon_854_roggen);

        // Gras
        map.put(9, R.drawable.lexicon_854_graeser);

        // Eiche
        map.put(10, R.drawable.lexicon_854_eiche);

        // Wegerich
        map.put(11, R.drawable.lexicon_854_wegerich);

        // Beifuss
        map.put(12, R.drawable.lexicon_854_beifuss);

        // Ambrosia
        map.put(13, R.drawable.lexicon_854_ambrosia);
		 
		return map;
	}

    /**
     * @return HashMap with all description to the lexicon_entries
     */
	public static final HashMap<Integer, Integer> initLexiconDetailDescription()
	{
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        // Erle
        map.put(0, R.string.lexicon_erle);

        // Hasel
        map.put(1, R.string.lexicon_hasel);

        // Pappel
        map.put(2, R.string.lexicon_pappel);

        // Weide
        map.put(3, R.string.lexicon_weide);

        // Ulme
        map.put(4, R.string.lexicon_ulme);

        // Birke
        map.put(5, R.string.lexicon_birke);

        // Buche
        map.put(6, R.string.lexicon_buche);

        // Ampfer
        map.put(7, R.string.lexicon_ampfer);

        // Roggen
        map.put(8, R.string.lexicon_roggen);

        // Gras
        map.put(9, R.string.lexicon_graeser);

        // Eiche
        map.put(10, R.string.lexicon_eiche);

        // Wegerich
        map.put(11, R.string.lexicon_wegerich);

        // Beifuss
        map.put(12, R.string.lexicon_beifuss);

        // Ambrosia
        map.put(13, R.string.lexicon_ambrosia);
		 
		return map;
	}

    /**
     * @return HashMap with all headlines to the lexicon_entries
     */
    public static final HashMap<Integer, Integer> initLexiconDetailHeadline()
    {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        // Erle
        map.put(0, R.string.lexicon_headline_erle);

        // Hasel
        map.put(1, R.string.lexicon_headline_hasel);

        // Pappel
        map.put(2, R.string.lexicon_headline_pappel);

        // Weide
        map.put(3, R.string.lexicon_headline_weide);

        // Ulme
        map.put(4, R.string.lexicon_headline_ulme);

        // Birke
        map.put(5, R.string.lexicon_headline_birke);

        // Buche
        map.put(6, R.string.lexicon_headline_buche);

        // Ampfer
        map.put(7, R.string.lexicon_headline_ampfer);

        // Roggen
        map.put(8, R.string.lexicon_headline_roggen);

        // Gras
        map.put(9, R.string.lexicon_headline_graeser);

        // Eiche
        map.put(10, R.string.lexicon_headline_eiche);

        // Wegerich
        map.put(11, R.string.lexicon_headline_wegerich);

        // Beifuss
        map.put(12, R.string.lexicon_headline_beifuss);

        // Ambrosia
        map.put(13, R.string.lexicon_headline_ambrosia);

        return map;
    }

    /**
     * Reads a date in the form yyyy-MM-dd and rewrites it as a short weekday plus "dd.MM.", e.g.
     * the fifth of March becomes the weekday abbreviation followed by "05.03.".
     */
    public static String parseDate(String dateString)
    {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // must not be shared across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        ParsePosition pos = new ParsePosition(0);
        // Parsing with a ParsePosition starts at index 0, ignores any text after the date and
        // returns null instead of throwing when the text does not match.
        Date date = formatter.parse(dateString, pos);
        // The weekday abbreviation comes from the device's default locale.
        return DateFormat.format("E dd.MM.",date).toString();
    }

    /**
     * Shows the app's info text in a dialog whose web addresses are turned into clickable links.
     */
    public static void infoDialog(Context mContext){

        final DialogInterface.OnClickListener closeDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        TextView message = new TextView(mContext);
        // The text is wrapped in a SpannableString because Linkify adds its URL spans to that
        // object, which the TextView then displays.
        SpannableString s = new SpannableString(mContext.getText(R.string.infoText));
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message.setText(s);
        message.setLinkTextColor(Color.RED);
        // Without this movement method the linked spans would be drawn in red but would not react
        // to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable, so the back key also closes the dialog; the OK button dismisses it too.
        builder.setCancelable(true);
        builder.setNeutralButton("OK", closeDialog);
        builder.setTitle(mContext.getString(R.string.infoHeadline));
        builder.setView(message);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a fixed message that no connection exists, under the same headline as the info dialog.
     */
    public static void noConnectionError(Context mContext)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Not cancelable, so the back key does nothing and only the OK button closes the dialog.
        builder.setTitle(mContext.getString(R.string.infoHeadline))
                .setMessage(mContext.getString(R.string.noConnectionErrorMessage))
                .setCancelable(false)
                .setNeutralButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // cancel() both closes the dialog and would notify a cancel listener; none
                        // is registered here.
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
