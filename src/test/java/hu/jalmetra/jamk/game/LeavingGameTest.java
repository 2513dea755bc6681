/*
 * Covers each way a game activity can end early, for every class in GAMES: the quit icon, the back
 * key, the clock running out and the system destroying the activity. A forced end must leave score
 * 0 in the record that savedItem(9, 1, 11 + i, 1) reads for game i. The quit dialog holds the
 * clock while it shows, and both its negative button and a plain cancel start the clock again.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import hu.jalmetra.jamk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each game: the quit button and back open the quit dialog, the clock running out the time-out
 * dialog; a game that the system closes stops its clock.
 */
@RunWith(RobolectricTestRunner.class)
public class LeavingGameTest {

    @Test
    public void quitButtonYesSavesScoreZeroAndCloses() throws Exception {
        seedGames(0, null, 5);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            game.findViewById(R.id.iv_quit).performClick();
            Dialog dialog = latestDialog();
            assertEquals(game.getString(R.string.sure_to_quit_game), message(dialog));
            // button1 is the quit dialog's positive answer, and the score is read only after
            // awaitFinish, once the game's ending has run.
            click(dialog, android.R.id.button1);
            awaitFinish(game);
            assertEquals(GAMES.get(i).getSimpleName(), 0, savedItem(9, 1, 11 + i, 1).score);
        }
    }

    @Test
    public void backHoldsTheClockAndCancelResumesIt() throws Exception {
        seedGames(0, null, 5);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            game.onBackPressed();
            Dialog dialog = latestDialog();
            assertEquals(game.getString(R.string.sure_to_quit_game), message(dialog));
            assertClock(game, false);
            // button2, the negative answer, closes the dialog without leaving the game.
            click(dialog, android.R.id.button2);
            assertFalse(dialog.isShowing());
            assertClock(game, true);
            assertFalse(game.isFinishing());
        }
        // cancelling the quit dialog, as back does, resumes the clock too
        Activity game = startGame(0);
        game.onBackPressed();
        Dialog dialog = latestDialog();
        assertClock(game, false);
        // cancel() dismisses the dialog the way a back press on it would, with no button pressed,
        // and the clock must still resume.
        dialog.cancel();
        assertClock(game, true);
    }

    @Test
    public void timeOutDialogOkSavesScoreZero() throws Exception {
        // A zero last argument lets the clock run out at once, so the time-out dialog comes
        // without any user action.
        seedGames(0, null, 0);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            Dialog dialog = null;
            // The clock runs on real time, so the loop polls every 10 ms for up to 300 rounds,
            // about 3 seconds, until a dialog is showing.
            for (int k = 0; k < 300 && (dialog == null || !dialog.isShowing()); k++) {
                Thread.sleep(10);
                dialog = latestDialog();
            }
            assertEquals(GAMES.get(i).getSimpleName(), game.getString(R.string.time_passed), message(dialog));
            click(dialog, android.R.id.button1);
            awaitFinish(game);
            assertEquals(0, savedItem(9, 1, 11 + i, 1).score);
        }
    }

    @Test
    public void aGameThatTheSystemDestroysStopsItsClock() throws Exception {
        seedGames(0, null, 5);
        for (int i = 0; i < GAMES.size(); i++) {
            // setup() takes the activity through create, start and resume, so the game is fully
            // started before destroy() ends it with no dialog involved.
            ActivityController<? extends Activity> game = Robolectric.buildActivity(GAMES.get(i), gameIntent(GAMES.get(i), 1, 9, 1, 11 + i)).setup();
            game.destroy();
            assertClock(game.get(), false);
        }
    }
}
