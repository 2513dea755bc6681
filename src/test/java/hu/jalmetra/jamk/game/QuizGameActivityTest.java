/*
 * Plays the multiple-choice quiz on one task with two questions: Q1 has the single right answer A
 * against B, and Q2 has the right answers C and D against E. Each answer row's first child is its
 * checkbox, and evaluate stays blank until every question holds a tick. Its first press marks each
 * box as correct, wrong or unchecked, and its second opens the score dialog. In the cases below,
 * each question with no wrong tick earns 10. Finished games are stored through MyPreferences as a
 * list of GameState, which the replay test fills beforehand to check that a second play replaces
 * its own entry.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.jamk.MyPreferences;
import hu.jalmetra.jamk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizGameActivityTest {

    @Before
    public void setUp() {
        gameItem(7, 0, null);
        gameType(1, "Jelöld be a helyes válaszokat.");
        gameTask(3, 7, 1, 1, 10, 5, "[{\"question\":\"Q1\",\"answers\":[{\"answer\":\"A\",\"correct\":1},{\"answer\":\"B\",\"correct\":0}]},"
                + "{\"question\":\"Q2\",\"answers\":[{\"answer\":\"C\",\"correct\":1},{\"answer\":\"D\",\"correct\":1},{\"answer\":\"E\",\"correct\":0}]}]");
    }

    private static void tick(QuizGameActivity activity, String answer) {
        // Clicking the checkbox again takes the tick off, as the untick test relies on.
        row(activity, answer).getChildAt(0).performClick();
    }

    @Test
    public void playsThroughEvaluationAndSavesTheScore() throws Exception {
        QuizGameActivity activity = Robolectric.buildActivity(QuizGameActivity.class, gameIntent(QuizGameActivity.class, 3, 2, 1, 7)).setup().get();

        tick(activity, "A");
        // Q2 has no tick yet, so evaluate shows no text.
        assertEquals("", evaluateButton(activity).getText().toString());
        tick(activity, "C");
        tick(activity, "E");
        assertEquals(R.drawable.ic_cb_checked, shown(row(activity, "E").getChildAt(0)));
        assertEquals(activity.getString(R.string.evaluate), evaluateButton(activity).getText().toString());

        evaluateButton(activity).performClick();
        assertEquals(R.drawable.ic_cb_correct, shown(row(activity, "A").getChildAt(0)));
        assertEquals(R.drawable.ic_cb_unchecked, shown(row(activity, "B").getChildAt(0)));
        // D was never ticked but is a right answer, so evaluation marks it correct; B is wrong and
        // unticked, so it stays plain.
        assertEquals(R.drawable.ic_cb_correct, shown(row(activity, "D").getChildAt(0)));
        assertEquals(R.drawable.ic_cb_wrong, shown(row(activity, "E").getChildAt(0)));

        evaluateButton(activity).performClick();
        Dialog dialog = latestDialog();
        // one question without a wrong tick counts the task score
        assertTrue(message(dialog), message(dialog).endsWith(activity.getString(R.string.your_score) + " 10"));
        click(dialog, android.R.id.button1);
        awaitFinish(activity);
        // savedItem takes the game, level, game item and task ids, as the savedState records below
        // show, so this reads game 2, level 3, item 7, task 1.
        assertEquals(10, savedItem(2, 3, 7, 1).score);
    }

    @Test
    public void unticksAnAnswerAndHidesEvaluate() {
        QuizGameActivity activity = Robolectric.buildActivity(QuizGameActivity.class, gameIntent(QuizGameActivity.class, 3, 2, 1, 7)).setup().get();
        tick(activity, "A");
        tick(activity, "D");
        // The second click on D removes its tick and leaves Q2 with none, which hides evaluate
        // again.
        tick(activity, "D");
        assertEquals(R.drawable.ic_cb_unchecked, shown(row(activity, "D").getChildAt(0)));
        assertEquals("", evaluateButton(activity).getText().toString());
    }

    @Test
    public void quizTypeTwoShowsOneQuestion() {
        QuizGameActivity activity = Robolectric.buildActivity(QuizGameActivity.class,
                gameIntent(QuizGameActivity.class, 3, 2, 1, 7).putExtra("quiz_type", 2)).setup().get();
        LinearLayout container = activity.findViewById(R.id.ll_container);
        // With quiz_type 2 the container holds a single question, although the task has two.
        assertEquals(1, container.getChildCount());
    }

    /** A saved state of game 2 on the given level, with task 1 of the game item at the score. */
    private static GameState savedState(int levelId, int gameItemId, int score) {
        // gameTaskId 1 matches the task that every test here plays.
        GameState.Item item = new GameState.Item();
        item.gameItemId = gameItemId;
        item.gameTaskId = 1;
        item.score = score;
        GameState state = new GameState();
        state.setGameId(2);
        state.setGameLevelId(levelId);
        state.setCompletedItems(new ArrayList<>(Arrays.asList(item)));
        return state;
    }

    @Test
    public void replayReplacesTheTaskScoreAndKeepsOtherStates() throws Exception {
        // Two states go in first: the replay's own game, level 3 and item 7 at a score of 99, and
        // level 4 with item 8 at 5.
        MyPreferences.saveGameStates(app(), new ArrayList<>(Arrays.asList(savedState(3, 7, 99), savedState(4, 8, 5))));

        QuizGameActivity activity = Robolectric.buildActivity(QuizGameActivity.class, gameIntent(QuizGameActivity.class, 3, 2, 1, 7)).setup().get();
        tick(activity, "A");
        tick(activity, "C");
        // A, C and D answer both questions with no wrong tick, worth 2 × 10 = 20.
        tick(activity, "D");
        evaluateButton(activity).performClick();
        evaluateButton(activity).performClick();
        click(latestDialog(), android.R.id.button1);
        awaitFinish(activity);

        List<GameState> states = MyPreferences.getGameStates(app());
        // There are still two states and the first still holds one item, so the replay overwrote
        // the 99 instead of adding a second record.
        assertEquals(2, states.size());
        assertEquals(1, states.get(0).getCompletedItems().size());
        assertEquals(20, savedItem(2, 3, 7, 1).score);
        assertEquals(5, savedItem(2, 4, 8, 1).score);
        // Item 8 exists only under level 4, so the replay did not copy it into level 3.
        assertNull(savedItem(2, 3, 8, 1));
    }
}
