/*
 * Plays the typed-answer quiz on two questions whose answers are "Budapest" and "Duna". Each row
 * holds an et_answer field, an iv_evaluation mark and a tv_correct_answer line. Evaluate stays
 * blank until every field holds text. Its first press marks each row, and its second opens the
 * score dialog, where the one right answer earns the task's 10.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hu.jalmetra.jamk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeQuizActivityTest {

    @Test
    public void comparesAnswersIgnoringCaseAndShowsTheRightAnswer() throws Exception {
        gameItem(7, 0, null);
        gameTask(1, 7, 3, 3, 10, 5, "[{\"question\":\"Q1\",\"answer\":\"Budapest\"},{\"question\":\"Q2\",\"answer\":\"Duna\"}]");
        TypeQuizActivity activity = Robolectric.buildActivity(TypeQuizActivity.class, gameIntent(TypeQuizActivity.class, 1, 5, 3, 7)).setup().get();

        ((EditText) row(activity, "Q1").findViewById(R.id.et_answer)).setText("budapest");
        // Q2 is still empty, so evaluate shows no text.
        assertEquals("", evaluateButton(activity).getText().toString());
        ((EditText) row(activity, "Q2").findViewById(R.id.et_answer)).setText("Tisza");
        assertEquals(activity.getString(R.string.evaluate), evaluateButton(activity).getText().toString());

        evaluateButton(activity).performClick();
        ViewGroup q1 = row(activity, "Q1");
        ViewGroup q2 = row(activity, "Q2");
        assertEquals(R.drawable.ic_correct, shown(q1.findViewById(R.id.iv_evaluation)));
        assertEquals(View.VISIBLE, q1.findViewById(R.id.iv_evaluation).getVisibility());
        // A right answer needs no correction, so this line stays empty.
        assertEquals("", ((TextView) q1.findViewById(R.id.tv_correct_answer)).getText().toString());
        assertEquals(R.drawable.ic_wrong, shown(q2.findViewById(R.id.iv_evaluation)));
        assertEquals("Helyes válasz: Duna", ((TextView) q2.findViewById(R.id.tv_correct_answer)).getText().toString());
        // The typed text is kept after evaluation, next to the right answer shown for it.
        assertEquals("Tisza", ((EditText) q2.findViewById(R.id.et_answer)).getText().toString());

        evaluateButton(activity).performClick();
        Dialog dialog = latestDialog();
        assertTrue(message(dialog), message(dialog).endsWith(activity.getString(R.string.your_score) + " 10"));
        click(dialog, android.R.id.button1);
        awaitFinish(activity);
        // This reads game 5, level 1, item 7, task 3, the ids passed to gameIntent as 1, 5, 3, 7.
        assertEquals(10, savedItem(5, 1, 7, 3).score);
    }
}
