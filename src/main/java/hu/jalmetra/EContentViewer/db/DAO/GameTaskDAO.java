/*
 * Reads one game task from game_task and turns its items JSON into task item objects. selectById
 * fetches the row, then readItems parses each array element into the TaskItem class chosen by the
 * row's game type, so all items of one task share a class. JSON errors and unknown types surface
 * as IllegalStateException.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameTaskDAO {

    private final DBHelper helper;

    private GameTaskDAO(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * Each call builds a new DAO; the database helper behind it is the shared DBHelper instance.
     */
    public static GameTaskDAO getInstance(Context context) {
        return new GameTaskDAO(context);
    }

    /**
     * The task of the given level and game item, its items read from the JSON of its game type:
     * quiz [{question, answers: [{answer, correct}]}], yes/no quiz [{text, true}], type quiz and
     * letter shuffle [{question, answer}], scratch [{question, file, rotate, answers: [{text, true}]}].
     */
    public GameTask selectById(int gameLevelId, int gameItemId, int id) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT game_type, score, time, items FROM game_task"
                        + " WHERE game_level_id = ? AND game_item_id = ? AND id = ?",
                new String[]{String.valueOf(gameLevelId), String.valueOf(gameItemId), String.valueOf(id)})) {
            // The three ids form the table's primary key, so at most one row matches; no row gives
            // null.
            if (!c.moveToFirst()) {
                return null;
            }
            // The game type is read first because it decides how readItems parses the items
            // column.
            int gameType = c.getInt(0);
            return new GameTask(id, gameItemId, gameType, c.getInt(1), c.getInt(2),
                    readItems(gameType, new JSONArray(c.getString(3))));
        } catch (JSONException e) {
            // A JSON parse error, a missing required key or an unknown game type ends here,
            // wrapped with the task id; the cursor is still closed by the try.
            throw new IllegalStateException("bad items of game task " + id, e);
        }
    }

    private List<Object> readItems(int gameType, JSONArray json) throws JSONException {
        List<Object> items = new ArrayList<>();
        // Example: game type 2 with [{"text":"A","true":true}] gives one TaskItemYesNoQuiz whose
        // isTrue is true; an empty array gives an empty list.
        for (int i = 0; i < json.length(); i++) {
            JSONObject o = json.getJSONObject(i);
            switch (gameType) {
                case GameType.QUIZ: {
                    List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<>();
                    JSONArray a = o.getJSONArray("answers");
                    for (int k = 0; k < a.length(); k++) {
                        // getString and getInt throw JSONException when a key is missing, so every
                        // answer needs both answer and correct.
                        answers.add(new TaskItemQuiz.QuizAnswer(a.getJSONObject(k).getString("answer"),
                                a.getJSONObject(k).getInt("correct")));
                    }
                    items.add(new TaskItemQuiz(o.getString("question"), answers));
                    break;
                }
                case GameType.YES_NO_QUIZ:
                    items.add(new TaskItemYesNoQuiz(o.getString("text"), o.getBoolean("true")));
                    break;
                case GameType.TYPE_QUIZ:
                    items.add(new TaskItemTypeQuiz(o.getString("question"), o.getString("answer")));
                    break;
                case GameType.LETTER_SHUFFLE:
                    items.add(new TaskItemLetterShuffle(o.getString("question"), o.getString("answer")));
                    break;
                case GameType.SCRATCH: {
                    List<Answer> answers = new ArrayList<>();
                    JSONArray a = o.getJSONArray("answers");
                    for (int k = 0; k < a.length(); k++) {
                        answers.add(new Answer(a.getJSONObject(k).getString("text"),
                                a.getJSONObject(k).getBoolean("true")));
                    }
                    // rotate is optional and becomes false when missing; question, file and each
                    // answer's text and true are required.
                    items.add(new TaskItemScratch(o.getString("question"), o.getString("file"),
                            o.optBoolean("rotate"), answers));
                    break;
                }
                // The type is checked per element, so an unknown type with an empty items array
                // returns an empty list without error.
                default:
                    throw new JSONException("unknown game type " + gameType);
            }
        }
        return items;
    }
}
