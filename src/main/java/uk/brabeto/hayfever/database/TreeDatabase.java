package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.models.Tree;

/**
 * Reads the trees table rows that belong to one bulletin; the private constructor blocks
 * instantiation.
 */
public class TreeDatabase {
	
	private TreeDatabase() {}
	
	/**
	 * Gets all Trees of a given Bulletinfo
	 * 
	 * @param bulletinInfoId Id of the bulletinInfo which trees should be searched for
	 * @param context ActivityConext which requests
	 * @param db SQLiteDatabase
	 * 
	 * @return List of trees if any, else an empty list
	 */
	public static List<Tree> getTreesByBulletinInfoId(int bulletinInfoId, Context context, SQLiteDatabase db) {
		// The caller owns db and keeps it open. The int id goes straight into the where clause,
		// and cursorToTrees closes the cursor.
		Cursor cursor = db.query("trees", new String[] {
			"id",
			"name",
			"key",
			"value",
			"intensity",
			"imgname",
		},
		"bulletininfoid = " + bulletinInfoId, null, null, null, null);
		return cursorToTrees(cursor);
	}
	
	/**
	 * An empty cursor gives an empty list. If a row fails to read, the list holds only the rows
	 * read before it, and the cursor is always closed.
	 */
	private static List<Tree> cursorToTrees(Cursor c) {
	    List<Tree> Trees = new ArrayList<Tree>();
	    try	    
	    {
		    if (c.moveToFirst()) {
			    do {
			    	Tree t = new Tree();
			    	t.id = c.getInt(c.getColumnIndexOrThrow("id"));
			    	t.name = c.getString(c.getColumnIndexOrThrow("name"));
			    	t.key = c.getString(c.getColumnIndexOrThrow("key"));
			    	t.value = c.getInt(c.getColumnIndexOrThrow("value"));
			    	t.intensity = c.getString(c.getColumnIndexOrThrow("intensity"));
			    	t.imgName = c.getString(c.getColumnIndexOrThrow("imgname"));
			    	Trees.add(t);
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
	    return Trees;
	}
}
