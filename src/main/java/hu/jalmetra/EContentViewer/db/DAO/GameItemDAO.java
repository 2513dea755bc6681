/*
 * Reads one game_item row by id into a GameItem using the shared DBHelper; the cursor is closed
 * when the try block ends.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.db.DBHelper;

public class GameItemDAO {

    private final DBHelper helper;

    private GameItemDAO(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static GameItemDAO getInstance(Context context) {
        return new GameItemDAO(context);
    }

    public GameItem selectById(int id) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT type_id, long_description_html FROM game_item WHERE id = ?",
                new String[]{String.valueOf(id)})) {
            // The id is the primary key, so there is at most one row; a missing id gives null.
            return c.moveToFirst() ? new GameItem(id, c.getInt(0), c.getString(1)) : null;
        }
    }
}
