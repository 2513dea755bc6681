/*
 * Plays the true-or-false quiz on three statements: S1 and S3 are true and S2 is false. In each
 * statement row the second child is the true box and the third is the false box, and a header row
 * labelled answer_true lines its own box up with them. Evaluate stays blank until every statement
 * has an answer. After evaluation a right pick shows as correct, a wrong pick as wrong and the
 * missed right box as correct, and the task's 10 goes to the single statement answered right.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import hu.jalmetra.jamk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YesNoQuizGameActivityTest {

    @Test
    public void marksTheAnswersAndSavesTheScoreOfTheRightOnes() throws Exception {
        gameItem(7, 0, null);
        gameTask(1, 7, 2, 2, 10, 5, "[{\"text\":\"S1\",\"true\":true},{\"text\":\"S2\",\"true\":false},{\"text\":\"S3\",\"true\":true}]");
        YesNoQuizGameActivity activity = Robolectric.buildActivity(YesNoQuizGameActivity.class, gameIntent(YesNoQuizGameActivity.class, 1, 4, 2, 7)).setup().get();

        // Both boxes share the same left edge, so the statements' true boxes sit in the header's
        // true column.
        assertEquals(row(activity, "S1").getChildAt(1).getLeft(), row(activity, activity.getString(R.string.answer_true)).getChildAt(1).getLeft());
        row(activity, "S1").getChildAt(1).performClick();
        row(activity, "S2").getChildAt(1).performClick();
        assertEquals("", evaluateButton(activity).getText().toString());
        row(activity, "S3").getChildAt(2).performClick();
        assertEquals(R.drawable.ic_cb_checked, shown(row(activity, "S3").getChildAt(2)));
        // Picking false for S3 leaves its true box unchecked, so a row holds only one pick.
        assertEquals(R.drawable.ic_cb_unchecked, shown(row(activity, "S3").getChildAt(1)));

        evaluateButton(activity).performClick();
        ViewGroup s1 = row(activity, "S1");
        ViewGroup s2 = row(activity, "S2");
        ViewGroup s3 = row(activity, "S3");
        assertEquals(R.drawable.ic_cb_correct, shown(s1.getChildAt(1)));
        assertEquals(R.drawable.ic_cb_wrong, shown(s2.getChildAt(1)));
        // S2 was picked true, so its false box shows correct beside the wrong mark.
        assertEquals(R.drawable.ic_cb_correct, shown(s2.getChildAt(2)));
        assertEquals(R.drawable.ic_cb_correct, shown(s3.getChildAt(1)));
        // S3 is true but was picked false, so its true box shows correct and the false pick shows
        // wrong.
        assertEquals(R.drawable.ic_cb_wrong, shown(s3.getChildAt(2)));

        evaluateButton(activity).performClick();
        Dialog dialog = latestDialog();
        assertTrue(message(dialog), message(dialog).endsWith(activity.getString(R.string.your_score) + " 10"));
        click(dialog, android.R.id.button1);
        awaitFinish(activity);
        assertEquals(10, savedItem(4, 1, 7, 2).score);
    }
}
