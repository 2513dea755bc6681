/*
 * Reads content rows by id and language through the shared DBHelper into Content objects.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DBHelper;

public class ContentDAO {

    private final DBHelper helper;

    private ContentDAO(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * Each call builds a new DAO, but all of them share the one DBHelper instance.
     */
    public static ContentDAO getInstance(Context context) {
        return new ContentDAO(context);
    }

    public Content selectByPriKey(int id, String lang) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT content_start, content_end FROM content WHERE id = ? AND lang = ?",
                new String[]{String.valueOf(id), lang})) {
            // (id, lang) is the table's primary key, so at most one row matches; no row gives
            // null.
            return c.moveToFirst() ? new Content(c.getString(0), c.getString(1)) : null;
        }
    }
}
