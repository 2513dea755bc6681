/*
 * Opens the app's SQLite database through one shared helper and creates its five tables on first
 * open. getInstance hands every DAO the same helper, rebuilt only when a different application
 * context comes in. The game_task table holds its items as JSON text, and the content and offer
 * tables are keyed by id and language.
 */
package hu.jalmetra.EContentViewer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's content database: the games and the content pages with their offers.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "econtent.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper instance;

    private final Context appContext;

    private DBHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    public static synchronized DBHelper getInstance(Context context) {
        // Keeping only the application context stops the static instance from holding on to an
        // activity passed in.
        Context appContext = context.getApplicationContext();
        // Contexts are compared by reference; on a change the old helper is closed before the new
        // one replaces it.
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database is first created, so changes to these statements do
        // not reach an existing database.
        db.execSQL("CREATE TABLE game_item (id INTEGER PRIMARY KEY, type_id INTEGER NOT NULL DEFAULT 0,"
                + " long_description_html TEXT)");
        db.execSQL("CREATE TABLE game_type (id INTEGER PRIMARY KEY, description TEXT)");
        // items: a JSON array of the task items of the task's game type (see GameTaskDAO)
        db.execSQL("CREATE TABLE game_task (game_level_id INTEGER NOT NULL, game_item_id INTEGER NOT NULL,"
                + " id INTEGER NOT NULL, game_type INTEGER NOT NULL, score INTEGER NOT NULL DEFAULT 0,"
                + " time INTEGER NOT NULL DEFAULT 0, items TEXT NOT NULL DEFAULT '[]',"
                + " PRIMARY KEY (game_level_id, game_item_id, id))");
        db.execSQL("CREATE TABLE content (id INTEGER NOT NULL, lang TEXT NOT NULL,"
                + " content_start TEXT NOT NULL DEFAULT '', content_end TEXT NOT NULL DEFAULT '',"
                + " PRIMARY KEY (id, lang))");
        // urls: a JSON array of {type, url, label}; galleries: a JSON array of gallery names
        db.execSQL("CREATE TABLE offer (id INTEGER NOT NULL, lang TEXT NOT NULL, name TEXT,"
                + " long_description TEXT, urls TEXT NOT NULL DEFAULT '[]',"
                + " galleries TEXT NOT NULL DEFAULT '[]', PRIMARY KEY (id, lang))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
