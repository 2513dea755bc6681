/*
 * Plays the letter shuffle game on one task whose answer "Ab c" must be rebuilt from letter tiles
 * into four answer slots. Tiles sit in fl_letters and slots in fl_answer, the space is offered as
 * a "_" tile, and the last child of fl_letters acts as undo and takes back the most recent letter.
 * The evaluate button stays blank until every slot is filled. Its first press colours the slots
 * and its second opens the score dialog.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jalmetra.jamk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetterShuffleGameActivityTest {

    /**
     * Started fresh for each test in setUp, with the single-question task seeded there.
     */
    private LetterShuffleGameActivity activity;

    @Before
    public void setUp() {
        gameItem(7, 0, null);
        gameTask(1, 7, 4, 4, 10, 5, "[{\"question\":\"Q1\",\"answer\":\"Ab c\"}]");
        activity = Robolectric.buildActivity(LetterShuffleGameActivity.class, gameIntent(LetterShuffleGameActivity.class, 1, 6, 4, 7)).setup().get();
    }

    /** Taps the first letter tile that still shows the letter. */
    private void tap(String letter) {
        ViewGroup letters = activity.findViewById(R.id.fl_letters);
        for (int i = 0; i < letters.getChildCount(); i++) {
            TextView tile = (TextView) letters.getChildAt(i);
            // contentEquals compares the tile's text as it is, so the match is case-sensitive and
            // "A" and "a" would be different tiles.
            if (letter.contentEquals(tile.getText())) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile shows " + letter);
    }

    private void undo() {
        ViewGroup letters = activity.findViewById(R.id.fl_letters);
        // Only the last child is clicked, so the undo control has to sit after all the letter
        // tiles.
        letters.getChildAt(letters.getChildCount() - 1).performClick();
    }

    private TextView slot(int i) {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.fl_answer)).getChildAt(i);
    }

    @Test
    public void placesAndUndoesLettersAndScoresTheRightWord() throws Exception {
        assertEquals("Q1", ((TextView) activity.findViewById(R.id.tv_question)).getText().toString());
        tap("c");
        assertEquals("c", slot(0).getText().toString());
        undo();
        assertEquals("", slot(0).getText().toString());
        tap("c");

        // c is back in slot 0, then A goes in. The two undos remove A and then c, so the word
        // below is built from an empty row, proving that undo steps back more than one letter.
        tap("A");
        undo();
        undo();
        tap("A");
        tap("b");
        tap("_");
        // Three of four slots are filled, so evaluate still shows no text.
        assertEquals("", evaluateButton(activity).getText().toString());
        tap("c");
        assertEquals("Ab_c", slot(0).getText() + "" + slot(1).getText() + slot(2).getText() + slot(3).getText());

        evaluateButton(activity).performClick();
        assertEquals(activity.getColor(R.color.green), slot(0).getCurrentTextColor());
        evaluateButton(activity).performClick();
        Dialog dialog = latestDialog();
        // A right word earns the task's full score of 10.
        assertTrue(message(dialog), message(dialog).endsWith(activity.getString(R.string.your_score) + " 10"));
        click(dialog, android.R.id.button1);
        awaitFinish(activity);
        assertEquals(10, savedItem(6, 1, 7, 4).score);
    }

    @Test
    public void aWrongOrderScoresNothing() {
        tap("b");
        tap("A");
        tap("_");
        tap("c");
        evaluateButton(activity).performClick();
        // Slot 3 holds c, the right letter for that place in "Ab_c", yet it turns red, so the
        // colouring judges the whole word and not each slot.
        assertEquals(activity.getColor(R.color.red), slot(3).getCurrentTextColor());
        evaluateButton(activity).performClick();
        assertTrue(message(latestDialog()).endsWith(activity.getString(R.string.your_score) + " 0"));
    }
}
