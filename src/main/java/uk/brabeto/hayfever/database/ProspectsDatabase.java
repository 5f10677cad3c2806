package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.models.Prospect;
import uk.brabeto.hayfever.models.TreeType;

/**
 * Builds, for one place, a series of values over the bulletin dates for each plant name.
 */
public class ProspectsDatabase {

    private ProspectsDatabase() {}

    /**
     * Gets the propects of all Trees for a given Place
     *
     * @param context ActivityContext which requests the data
     * @param placeName Name of the request place
     * @return Lists of Prospects (value and date), one list per tree name
     */
    public static List<List<Prospect>> getProspectsByPlaceName(Context context, String placeName) {
        SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        // This overload opens the database itself and closes it after the query.
        List<List<Prospect>> prospects = getProspectsByPlaceName(context, db, placeName);
        if (db.isOpen())
            db.close();
        return prospects;
    }

    /**
     * Gets the propects of all Trees for a given Place
     *
     * @param context ActivityContext which requests the data
     * @param db The opened database
     * @param placeName Name of the request place
     * @return Lists of Prospects (value and date), one list per tree name
     */
    public static List<List<Prospect>> getProspectsByPlaceName(Context context, SQLiteDatabase db, String placeName) {
        synchronized (db) {
            // Rows are sorted by tree name, then date. Each name's rows are therefore contiguous,
            // which the grouping in cursorToProspects relies on.
            Cursor cursor = db.rawQuery(
                    "SELECT trees.value, trees.name, bulletininfos.date, bulletininfos.weekday FROM " +
                            "trees INNER JOIN bulletininfos ON trees.bulletininfoid=bulletininfos.id INNER JOIN places ON " +
                            "bulletininfos.placeid=places.id WHERE places.name=? ORDER BY trees.name, bulletininfos.date",
                            new String[] { String.valueOf(placeName) });
           return cursorToProspects(cursor);
        }
    }

    /**
     * Groups consecutive rows by name. For example, rows Alder/d1, Alder/d2, Birch/d1 give [[Alder
     * d1, Alder d2], [Birch d1]]. The cursor is closed here.
     */
    private static List<List<Prospect>> cursorToProspects(Cursor c) {
        List<List<Prospect>> prospects = new ArrayList<List<Prospect>>();
        List<Prospect> currentProspects = new ArrayList<Prospect>();
        // Sentinel meaning no row has been read yet. A plant whose name equals it in any case
        // would be taken for the sentinel.
        String currentName = "STARTVALUE";
        try
        {
            if (c.moveToFirst()) {
                do {
                    Prospect p = new Prospect();
                    p.name = c.getString(c.getColumnIndexOrThrow("name"));
                    p.value = c.getInt(c.getColumnIndexOrThrow("value"));
                    p.weekday = c.getString(c.getColumnIndexOrThrow("weekday"));
                    p.date = c.getString(c.getColumnIndexOrThrow("date"));

                    if (p.name.equalsIgnoreCase("overall"))
                        p.treeType = TreeType.Overall;
                    else if (p.name.equalsIgnoreCase("grasses")) {
                        p.treeType = TreeType.Grass;
                        // The renaming happens before the group comparison, so grouping uses the
                        // display name. Ordering still follows the stored name.
                        p.name = "Grass";
                    }
                    else if (p.name.equalsIgnoreCase("nettle/wall pellitory")) {
                        p.treeType = TreeType.Weeds;
                        p.name = "Nettle";
                    }
                    else
                        p.treeType = TreeType.Trees;
                    //prepare the currentname the first time at the fist iteration
                    if (currentName.equalsIgnoreCase("STARTVALUE"))
                        currentName = p.name;

                    //finish and save the list if the name changed
                    if (!currentName.equalsIgnoreCase(p.name) &&
                            !currentName.equalsIgnoreCase("STARTVALUE")) {
                        prospects.add(currentProspects);
                        currentProspects = new ArrayList<Prospect>();
                        currentName = p.name;
                    }
                    // capitalize name
                    p.name = p.name.substring(0,1).toUpperCase() + p.name.substring(1);
                    currentProspects.add(p);
                } while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            c.close();
        }
        // Adds the last group, which the loop never closes. With no rows this adds an empty list,
        // so the result always has at least one element.
        prospects.add(currentProspects);
        return prospects;
    }
}
