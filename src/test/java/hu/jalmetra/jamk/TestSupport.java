package hu.jalmetra.jamk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.db.DBHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Puts content into the app's database, starts screens as the app does and reads what they show.
 */
public class TestSupport {

    public static MyApplicationContext app() {
        return (MyApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static void sql(String statement, Object... args) {
        SQLiteDatabase db = DBHelper.getInstance(app()).getWritableDatabase();
        db.execSQL(statement, args);
    }

    public static void gameItem(int id, int typeId, String longDescriptionHtml) {
        sql("INSERT INTO game_item (id, type_id, long_description_html) VALUES (?, ?, ?)", id, typeId, longDescriptionHtml);
    }

    public static void gameType(int id, String description) {
        sql("INSERT INTO game_type (id, description) VALUES (?, ?)", id, description);
    }

    public static void gameTask(int levelId, int gameItemId, int id, int gameType, int score, int minutes, String items) {
        sql("INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", levelId, gameItemId, id, gameType, score, minutes, items);
    }

    public static Intent gameIntent(Class<? extends Activity> game, int levelId, int gameId, int taskId, int gameItemId) {
        return new Intent(app(), game).putExtra("lang", "hu").putExtra("level_id", levelId)
                .putExtra("game_id", gameId).putExtra("task_id", taskId).putExtra("game_item_id", gameItemId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The board's buttons, in the order the games add them after the quit image. */
    public static TextView boardButton(Activity activity, int fromEnd) {
        RelativeLayout rl = activity.findViewById(R.id.rl_buttons);
        return (TextView) rl.getChildAt(rl.getChildCount() - 1 - fromEnd);
    }

    public static TextView evaluateButton(Activity activity) {
        return boardButton(activity, 0);
    }

    public static TextView timeLabel(Activity activity) {
        return boardButton(activity, 1);
    }

    public static TextView helpButton(Activity activity) {
        return boardButton(activity, 2);
    }

    public static TextView infoButton(Activity activity) {
        return boardButton(activity, 3);
    }

    public static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** Waits for the save that runs off the UI thread to close the activity. */
    public static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("the game did not close", activity.isFinishing());
    }

    /** The answer row, or yes/no row, whose text is the given one. */
    public static android.view.ViewGroup row(Activity activity, String text) {
        return row((android.view.ViewGroup) activity.findViewById(android.R.id.content), text);
    }

    private static android.view.ViewGroup row(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return group;
            }
            if (child instanceof android.view.ViewGroup) {
                android.view.ViewGroup found = row((android.view.ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource that an image view shows. */
    public static int shown(android.view.View imageView) {
        return shadowOf(((android.widget.ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    public static GameState.Item savedItem(int gameId, int levelId, int gameItemId, int taskId) {
        for (GameState state : MyPreferences.getGameStates(app())) {
            if (state.getGameId() == gameId && state.getGameLevelId() == levelId) {
                for (GameState.Item item : state.getCompletedItems()) {
                    if (item.gameItemId == gameItemId && item.gameTaskId == taskId) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
}
