/*
 * Helpers shared by the Robolectric tests. sql and the game* inserts write straight into the
 * DBHelper database. seedGames adds one level-1 task for each activity in GAMES, and startGame
 * launches one with gameIntent's extras. The other helpers read the running screen: board buttons
 * counted from the end of rl_buttons, the latest dialog, and rows found by their text. Most
 * helpers call idle first, because work posted to the main looper runs only when the looper is
 * idled. savedItem reads progress back through MyPreferences.
 */
package hu.jalmetra.jamk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import hu.jalmetra.jamk.game.LetterShuffleGameActivity;
import hu.jalmetra.jamk.game.QuizGameActivity;
import hu.jalmetra.jamk.game.ScratchGameActivity;
import hu.jalmetra.jamk.game.TypeQuizActivity;
import hu.jalmetra.jamk.game.YesNoQuizGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Puts content into the app's database, starts screens as the app does and reads what they show.
 */
public class TestSupport {

    public static MyApplicationContext app() {
        return (MyApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static void sql(String statement, Object... args) {
        SQLiteDatabase db = DBHelper.getInstance(app()).getWritableDatabase();
        // The arguments fill the ? parameters in order.
        db.execSQL(statement, args);
    }

    public static void gameItem(int id, int typeId, String longDescriptionHtml) {
        sql("INSERT INTO game_item (id, type_id, long_description_html) VALUES (?, ?, ?)", id, typeId, longDescriptionHtml);
    }

    public static void gameType(int id, String description) {
        sql("INSERT INTO game_type (id, description) VALUES (?, ?)", id, description);
    }

    /**
     * minutes is stored in the time column.
     */
    public static void gameTask(int levelId, int gameItemId, int id, int gameType, int score, int minutes, String items) {
        sql("INSERT INTO game_task (game_level_id, game_item_id, id, game_type, score, time, items)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", levelId, gameItemId, id, gameType, score, minutes, items);
    }

    /** The five games, whose tasks seedGames puts in: game item 11 + i, game type i + 1. */
    public static final List<Class<? extends Activity>> GAMES = Arrays.asList(QuizGameActivity.class,
            YesNoQuizGameActivity.class, TypeQuizActivity.class, LetterShuffleGameActivity.class, ScratchGameActivity.class);

    /** One task of each game, on level 1, its items of the given type, with the given time. */
    public static void seedGames(int itemTypeId, String longDescriptionHtml, int minutes) {
        // items[i] is the items JSON of the task for GAMES.get(i), so the two lists must stay in
        // the same order.
        String[] items = {
                "[{\"question\":\"Q1\",\"answers\":[{\"answer\":\"A\",\"correct\":1},{\"answer\":\"B\",\"correct\":0}]}]",
                "[{\"text\":\"S1\",\"true\":true}]",
                "[{\"question\":\"Q1\",\"answer\":\"Duna\"}]",
                "[{\"question\":\"Q1\",\"answer\":\"Ab c\"}]",
                "[{\"question\":\"Q1\",\"file\":\"none.png\",\"answers\":[{\"text\":\"Egy\",\"true\":false},"
                        + "{\"text\":\"Kettő\",\"true\":true},{\"text\":\"Három\",\"true\":false}]}]"};
        // For i = 2 this adds game type 3, game item 13, and task 1 on level 1 with score 10. All
        // seeded tasks have id 1 and differ only by game item.
        for (int i = 0; i < GAMES.size(); i++) {
            gameType(i + 1, "Leírás " + (i + 1));
            gameItem(11 + i, itemTypeId, longDescriptionHtml);
            gameTask(1, 11 + i, 1, i + 1, 10, minutes, items[i]);
        }
    }

    /** Starts the i-th of the seeded games as game 9. */
    public static Activity startGame(int i) {
        // The intent uses level 1, game 9, task 1 and game item 11 + i, so savedItem lookups for
        // seeded games use gameId 9.
        return Robolectric.buildActivity(GAMES.get(i), gameIntent(GAMES.get(i), 1, 9, 1, 11 + i)).setup().get();
    }

    /** Asserts that the game's clock runs, or that it is held. */
    public static void assertClock(Activity activity, boolean running) throws InterruptedException {
        idle();
        String before = timeLabel(activity).getText().toString();
        // Sleeps in real time, then idles so that label updates queued during the sleep are
        // applied before the second read.
        Thread.sleep(1500);
        idle();
        String after = timeLabel(activity).getText().toString();
        if (running) {
            assertNotEquals("the clock stands at " + before, before, after);
        } else {
            assertEquals("the clock ran", before, after);
        }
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
        // fromEnd counts back from the last child. With 6 children, fromEnd 0 is index 5
        // (evaluate), 1 is index 4 (time), 2 is index 3 (help) and 3 is index 2 (info).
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
        // Idles first, so that a dialog shown by queued work exists before it is read.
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
        // Polls at most 500 times, 10 ms apart, about 5 s in all. Each pass idles, so a finish
        // posted back from the background save can run.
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
            // contentEquals compares the characters of any CharSequence, so styled text also
            // matches. The match returns the parent group, not the TextView.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return group;
            }
            if (child instanceof android.view.ViewGroup) {
                android.view.ViewGroup found = row((android.view.ViewGroup) child, text);
                // The search is depth-first; the first match in child order wins, and null means
                // no text matched anywhere.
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
        // Reading through getGameStates also resets GameUtil's states from what is stored.
        for (GameState state : MyPreferences.getGameStates(app())) {
            if (state.getGameId() == gameId && state.getGameLevelId() == levelId) {
                for (GameState.Item item : state.getCompletedItems()) {
                    if (item.gameItemId == gameItemId && item.gameTaskId == taskId) {
                        return item;
                    }
                }
            }
        }
        // null when no saved item matches all four ids.
        return null;
    }
}
