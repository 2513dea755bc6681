/*
 * Keeps per-page flags and game progress in the app's private shared preferences file. Favourite
 * and rated flags are booleans stored under a prefix plus the page id, and read as false when
 * absent. Game states live as one JSON array string. getGameStates parses that string into
 * GameState objects, and saveGameStates writes the objects back as JSON. Both methods then pass
 * the list to GameUtil's singleton, so its copy matches what is stored. Both are synchronized on
 * the class, so a load and a save never interleave.
 */
package hu.jalmetra.jamk;

import android.content.Context;
import android.content.SharedPreferences;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Util.GameUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MyPreferences {

    private static final String PREFS_NAME = "jamk";
    private static final String KEY_GAME_STATES = "game_states";
    /**
     * The flag for page 3 is stored under "favourite_page_3"; the content test writes that key
     * directly to light the favourite button.
     */
    private static final String KEY_FAVOURITE_PAGE = "favourite_page_";
    private static final String KEY_RATED_PAGE = "rated_page_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFavouritePage(Context context, int id) {
        return getPreferences(context).getBoolean(KEY_FAVOURITE_PAGE + id, false);
    }

    public static boolean isRatedPage(Context context, int id) {
        return getPreferences(context).getBoolean(KEY_RATED_PAGE + id, false);
    }

    /**
     * The saved game states, which GameUtil keeps from then on.
     */
    public static synchronized List<GameState> getGameStates(Context context) {
        List<GameState> states = new ArrayList<>();
        try {
            // A missing key reads as "[]", so with nothing saved the loop is skipped and an empty
            // list goes to GameUtil.
            JSONArray json = new JSONArray(getPreferences(context).getString(KEY_GAME_STATES, "[]"));
            for (int i = 0; i < json.length(); i++) {
                JSONObject o = json.getJSONObject(i);
                GameState state = new GameState();
                state.setGameId(o.getInt("gameId"));
                state.setGameLevelId(o.getInt("gameLevelId"));
                state.setTime(o.getLong("time"));
                List<GameState.Item> items = new ArrayList<>();
                // Every saved object must carry gameId, gameLevelId, time and completedItems. A
                // missing one throws JSONException, which ends the whole load as
                // IllegalStateException instead of returning a partial list.
                JSONArray jsonItems = o.getJSONArray("completedItems");
                for (int k = 0; k < jsonItems.length(); k++) {
                    GameState.Item item = new GameState.Item();
                    item.gameItemId = jsonItems.getJSONObject(k).getInt("gameItemId");
                    item.gameTaskId = jsonItems.getJSONObject(k).getInt("gameTaskId");
                    item.score = jsonItems.getJSONObject(k).getInt("score");
                    items.add(item);
                }
                state.setCompletedItems(items);
                states.add(state);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad saved game states", e);
        }
        // Loading also replaces GameUtil's states, which is why the application calls this at
        // startup and ignores the returned list.
        GameUtil.getInstance().setGameStates(states);
        return states;
    }

    public static synchronized void saveGameStates(Context context, List<GameState> states) {
        JSONArray json = new JSONArray();
        try {
            for (GameState state : states) {
                JSONArray items = new JSONArray();
                for (GameState.Item item : state.getCompletedItems()) {
                    // These key names must match the ones getGameStates reads, or a saved state
                    // will not load back.
                    items.put(new JSONObject().put("gameItemId", item.gameItemId)
                            .put("gameTaskId", item.gameTaskId).put("score", item.score));
                }
                json.put(new JSONObject().put("gameId", state.getGameId())
                        .put("gameLevelId", state.getGameLevelId()).put("time", state.getTime())
                        .put("completedItems", items));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes before it returns, so a getGameStates called right after reads the new
        // string.
        getPreferences(context).edit().putString(KEY_GAME_STATES, json.toString()).commit();
        GameUtil.getInstance().setGameStates(states);
    }
}
