/*
 * Checks the help dialogs of every game activity in GAMES, starting each game in turn after
 * seeding its data through seedGames. The tests use the first seedGames argument as the game item
 * type: 0 for plain items, 3 for an HTML long description behind Info, and 2 for a description
 * dialog that shows before play. assertClock reads whether the game clock runs while each dialog
 * is open.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import hu.jalmetra.jamk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each game: "?" shows the game type's description, Info the game item's long description.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHelpTest {

    @Test
    public void questionMarkShowsTheGameTypeDescription() {
        seedGames(0, null, 5);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            assertEquals("?", helpButton(game).getText().toString());
            // With type 0 and no long description seeded, the Info button carries no text.
            assertEquals("", infoButton(game).getText().toString());
            helpButton(game).performClick();
            Dialog dialog = latestDialog();
            // The type description for game i is expected as "Leírás" followed by its one-based
            // position, so each game in GAMES needs its own seeded type.
            assertEquals("Leírás " + (i + 1), message(dialog));
            // button2 is the platform id of the negative button, so a null here means the help
            // dialog offers nothing but its positive button.
            assertNull(dialog.findViewById(android.R.id.button2));
            click(dialog, android.R.id.button1);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void infoShowsTheLongDescriptionWithTheClockHeld() throws Exception {
        seedGames(3, "<b>Hosszú</b> leírás", 5);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            infoButton(game).performClick();
            Dialog dialog = latestDialog();
            // The seeded text carries bold tags and the dialog renders them as HTML, so only the
            // plain words remain to compare.
            assertEquals(GAMES.get(i).getSimpleName(), "Hosszú leírás", message(dialog));
            assertClock(game, false);
            TextView back = dialog.findViewById(android.R.id.button1);
            assertEquals(game.getString(R.string.back_to_game), back.getText().toString());
            click(dialog, android.R.id.button1);
            assertClock(game, true);
        }
    }

    @Test
    public void aTypeTwoItemShowsItsDescriptionBeforePlay() throws Exception {
        seedGames(2, "<i>Olvasd el</i>", 5);
        for (int i = 0; i < GAMES.size(); i++) {
            Activity game = startGame(i);
            // No click comes first, because a type 2 item's dialog is already up once the game has
            // started, and the clock waits for its start button.
            Dialog dialog = latestDialog();
            assertEquals(GAMES.get(i).getSimpleName(), "Olvasd el", message(dialog));
            assertEquals(game.getString(R.string.start_game), ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
            assertClock(game, false);
            click(dialog, android.R.id.button1);
            assertClock(game, true);
        }
    }
}
