/*
 * Reads one game_type row by id into a GameType holding its description, using the shared
 * DBHelper.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.db.DBHelper;

public class GameTypeDAO {

    private final DBHelper helper;

    private GameTypeDAO(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static GameTypeDAO getInstance(Context context) {
        return new GameTypeDAO(context);
    }

    public GameType selectById(int id) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT description FROM game_type WHERE id = ?", new String[]{String.valueOf(id)})) {
            // id is the primary key, so at most one row matches; a missing id gives null.
            return c.moveToFirst() ? new GameType(id, c.getString(0)) : null;
        }
    }
}
