/*
 * Exercises the scratch-card game on a 40 × 20 picture saved to the app's files directory, left
 * half blue and right half red, under one question with three answers of which only "Kettő" is
 * true. The card view v_scratch covers the picture with a surface in the text_light colour, and
 * dragging a finger across it uncovers a strip. Tests render the view into a bitmap and read its
 * pixels. Picking an answer locks the other rows, the first evaluate press shows the marks and the
 * second opens the score dialog.
 */
package hu.jalmetra.jamk.game;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import hu.jalmetra.jamk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchGameActivityTest {

    private ScratchGameActivity activity;

    /**
     * Seeds the picture task and starts the activity; rotate goes into the task JSON as the
     * picture's rotate flag.
     */
    private void start(boolean rotate) throws Exception {
        // a picture whose left half is blue and right half is red
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        // The clip limits drawColor to x from 20 to 40, the right half, so the blue fill stays on
        // the left.
        canvas.clipRect(20, 0, 40, 20);
        canvas.drawColor(Color.RED);
        File file = new File(app().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read later are exactly blue and red.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        gameItem(7, 0, null);
        gameTask(1, 7, 5, 5, 10, 5, "[{\"question\":\"Mi ez?\",\"file\":\"" + file.getPath() + "\",\"rotate\":" + rotate + ","
                + "\"answers\":[{\"text\":\"Egy\",\"true\":false},{\"text\":\"Kettő\",\"true\":true},{\"text\":\"Három\",\"true\":false}]}]");
        activity = Robolectric.buildActivity(ScratchGameActivity.class, gameIntent(ScratchGameActivity.class, 1, 8, 5, 7)).setup().get();
    }

    private Bitmap card() {
        View card = activity.findViewById(R.id.v_scratch);
        // Draws the view into a bitmap of the view's own size, so the coordinates the tests use
        // map directly onto card pixels.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The same time serves as down time and event time, and the trailing 0 is the meta state.
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aFingerDragClearsAStripOfTheSurface() throws Exception {
        start(false);
        View card = activity.findViewById(R.id.v_scratch);
        int w = card.getWidth();
        int h = card.getHeight();
        int surface = activity.getColor(R.color.text_light);
        // Before any touch the card shows only its surface colour.
        assertEquals(surface, card().getPixel(w / 4, h / 2));

        // The drag runs the full width at mid-height, from 5 px inside the left edge to 5 px
        // inside the right.
        touch(card, MotionEvent.ACTION_DOWN, 5, h / 2f);
        touch(card, MotionEvent.ACTION_MOVE, w - 5, h / 2f);
        touch(card, MotionEvent.ACTION_UP, w - 5, h / 2f);

        Bitmap scratched = card();
        assertEquals(Color.BLUE, scratched.getPixel(w / 4, h / 2));
        assertEquals(Color.RED, scratched.getPixel(3 * w / 4, h / 2));
        // Rows 2 and h - 3 keep the surface, so the stroke clears only a band around the finger's
        // path and not the whole height.
        assertEquals(surface, scratched.getPixel(w / 4, 2));
        assertEquals(surface, scratched.getPixel(w / 4, h - 3));
    }

    @Test
    public void aRotatedPictureIsTurnedByNinetyDegrees() throws Exception {
        start(true);
        View card = activity.findViewById(R.id.v_scratch);
        int w = card.getWidth();
        int h = card.getHeight();
        // The drag runs vertically down the middle, because the rotation moves the halves to the
        // top and bottom.
        touch(card, MotionEvent.ACTION_DOWN, w / 2f, 5);
        touch(card, MotionEvent.ACTION_MOVE, w / 2f, h - 5);
        Bitmap scratched = card();
        // turned clockwise, the left half comes on top
        assertEquals(Color.BLUE, scratched.getPixel(w / 2, h / 4));
        assertEquals(Color.RED, scratched.getPixel(w / 2, 3 * h / 4));
    }

    @Test
    public void marksTheRightAnswerAndSavesItsScore() throws Exception {
        start(false);
        ViewGroup right = row(activity, "Kettő");
        right.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.evaluate), evaluateButton(activity).getText().toString());
        // Once an answer is picked the other rows' buttons are disabled, so only one answer can be
        // chosen.
        assertTrue(!row(activity, "Egy").getChildAt(0).isEnabled());

        evaluateButton(activity).performClick();
        // A row's second child is its mark, which shows only after evaluation.
        assertEquals(View.VISIBLE, right.getChildAt(1).getVisibility());
        assertEquals(R.drawable.ic_correct, shown(right.getChildAt(1)));
        // A row that was neither picked nor right gets no mark at all.
        assertEquals(View.GONE, row(activity, "Egy").getChildAt(1).getVisibility());

        evaluateButton(activity).performClick();
        click(latestDialog(), android.R.id.button1);
        awaitFinish(activity);
        assertEquals(10, savedItem(8, 1, 7, 5).score);
    }

    @Test
    public void marksAWrongPickBesideTheRightAnswer() throws Exception {
        start(false);
        row(activity, "Három").getChildAt(0).performClick();
        evaluateButton(activity).performClick();
        assertEquals(R.drawable.ic_wrong, shown(row(activity, "Három").getChildAt(1)));
        // A wrong pick gets ic_wrong, and the true answer still gets ic_correct beside it.
        assertEquals(R.drawable.ic_correct, shown(row(activity, "Kettő").getChildAt(1)));
        evaluateButton(activity).performClick();
        // A wrong pick scores 0 even though the right answer is shown.
        assertTrue(message(latestDialog()).endsWith(activity.getString(R.string.your_score) + " 0"));
    }
}
