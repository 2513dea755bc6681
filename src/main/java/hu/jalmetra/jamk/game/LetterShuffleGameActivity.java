/*
 * Runs one letter-shuffle puzzle: the letters of a randomly chosen answer are shown shuffled, the
 * player taps them into answer slots from left to right, and the result is checked once every slot
 * is filled. onCreate loads the task from the intent extras and the DAOs, builds the board and
 * tiles, then starts a one-second countdown whose ticks are skipped while pauseTimer is set by any
 * open dialog. Placed letters are recorded as Move pairs on a stack so the undo tile can reverse
 * them in last-in, first-out order. Finishing, running out of time or quitting each saves a
 * GameState entry through MyPreferences and closes the activity.
 */
package hu.jalmetra.jamk.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.jamk.AsyncTasks.SpinnerTask;
import hu.jalmetra.jamk.MyApplicationContext;
import hu.jalmetra.jamk.MyPreferences;
import hu.jalmetra.jamk.R;
import hu.jalmetra.jamk.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tile state lives in view tags rather than in a model, so the letter and answer views are the
 * only record of which letters have been used.
 */
public class LetterShuffleGameActivity extends Activity {

    /**
     * Tag key under which each letter tile stores a Boolean that is true while it still shows its
     * letter; pickLetter and backLetter toggle it.
     */
    private final int KEY_HAS_LETTER = R.id.about_year;
    /**
     * Tag key for the Character a tile carries: letter tiles get it at creation, answer slots get
     * it when filled and lose it again on undo.
     */
    private final int KEY_LETTER = R.id.action_settings;
    private String sTime;
    /**
     * Set only by evaluate, to the task's score for a correct answer or 0, so it stays 0 for
     * time-outs and quits.
     */
    private int score;
    private int gameLevelId;
    private int gameId;
    private String lang;
    private TextView tvEvaluate;
    private RelativeLayout rlButtons;
    private TextView tvInfo;
    private TextView tvTaskDescription;
    private GameTask task;
    private List<TaskItemLetterShuffle> taskItems;
    private TaskItemLetterShuffle taskItem;
    private List<TextView> tvLetterList;
    private List<TextView> tvAnswerList;
    /**
     * The answer's characters in shuffled order, one per letter tile and one per answer slot, so
     * its size is also the slot count.
     */
    private List<Character> characters;
    /**
     * Every placed letter in order; its size always equals nextLetterIndex, since pickLetter and
     * backLetter change both together.
     */
    private Stack<Move> moves;
    /**
     * Count of filled slots and also the index of the next empty one, because slots fill strictly
     * left to right and undo empties the last filled one.
     */
    private int nextLetterIndex;
    private TextView tvTime;
    private long gameEndTime;
    /**
     * Remaining countdown in milliseconds; volatile because the Timer thread decrements it while
     * the UI thread reads it in updateTimer.
     */
    private volatile long time;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set on the UI thread while a dialog is open and read on the Timer thread, which skips its
     * decrement while it is true.
     */
    private volatile boolean pauseTimer;
    /**
     * Wall-clock start used for the elapsed time in the completed dialog; reset when the opening
     * info dialog closes so reading time is not counted.
     */
    private long start;
    private ImageView ivQuit;
    /**
     * Becomes true in evaluate and from then on blocks letter picks and undo, and turns the
     * evaluate button into the back button.
     */
    private boolean evaluated;
    private GameItem gameItem;
    // letter tiles are a tenth of the screen width
    private final int ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 10;

    /**
     * One placement: the letter tile that was emptied and the answer slot that received its
     * character, kept so the placement can be reversed.
     */
    private class Move {

        public TextView tvLetterUp;
        public TextView tvLetterDown;

        public Move(TextView tvLetterUp, TextView tvLetterDown) {
            this.tvLetterUp = tvLetterUp;
            this.tvLetterDown = tvLetterDown;
        }
    }

    public LetterShuffleGameActivity() {
        pauseTimer = false;
        evaluated = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_letter_shuffle_game);

        sTime = getString(R.string.your_time);

        // The order matters: initUI reads task and gameItem set by getQuiz, showQuiz needs the
        // shuffled characters, and start needs tvEvaluate, which initBoard creates.
        getQuiz();
        initUI();
        showQuiz();
        start();



    }

    private void start() {

        // Starts the clock and disables evaluation, since no slot is filled yet.
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();

        // For type 2 items with a long description, the countdown is paused while an intro dialog
        // is shown; either button resumes it and restarts the elapsed-time clock.
        if(gameItem.getTypeId() == 2) {
            String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if(!TextUtils.isEmpty(longDescription)) {
                pauseTimer = true;
                InfoDialog dialog = new InfoDialog(this, longDescription, true) {
                    @Override
                    public void onBack() {

                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }
                };
                dialog.setButtonText(getString(R.string.start_game));
                dialog.show();
            }
        }
    }

    private void initBoard() {
        rlButtons = findViewById(R.id.rl_buttons);
        // Scales the board image to the screen width with the same aspect ratio, e.g. a 1000x600
        // bitmap on a 1080 px screen becomes 1080x648.
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        int newWidth = MyApplicationContext.getScreenDimension()[0];
        int newHeight = (int) (((float) newWidth * originalHeight) / originalWidth);
        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
        newHeight = backgroundBitmap.getHeight();

        //keep the ratio of original board
        int bottom = (int) (newWidth * 0.1769);
        // bottom is the base button size used for all four controls, e.g. (int)(1080 * 0.1769) =
        // 191 px on a 1080 px wide screen.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = newWidth;
        params.height = backgroundBitmap.getHeight();
        rlButtons.setLayoutParams(params);
        rlButtons.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(bottom, bottom / 2);
        tvTime.setLayoutParams(tvParams);
        // Centres the time label horizontally, e.g. (1080 - 191) / 2 = 444 px from the left.
        tvTime.setTranslationX((newWidth - bottom) / 2);

        tvEvaluate = new TextView(this);
        tvParams = new LinearLayout.LayoutParams((int) (bottom * 1.2), (int) (bottom * 1.2));
        tvEvaluate.setLayoutParams(tvParams);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        // Each control is positioned by translating it to a fixed fraction of the scaled board,
        // minus half the base size, so placement follows the board at any screen width.
        tvEvaluate.setTranslationX(newWidth * 0.231f - bottom / 2);
        tvEvaluate.setTranslationY(newHeight * 0.1977f - bottom / 2 + 5);

        tvTaskDescription = new TextView(this);

        tvParams = new LinearLayout.LayoutParams(bottom, bottom);
        tvTaskDescription.setLayoutParams(tvParams);
        tvTaskDescription.setBackgroundResource(R.drawable.bt_active);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(newWidth * 0.6045f - bottom / 2);
        tvTaskDescription.setTranslationY(newHeight * 0.5621f - bottom / 2);

        // The "?" button is active only when the game type has a non-empty description; otherwise
        // it keeps the inactive look and gets no click handler.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description =  gameType != null ? gameType.getDescription() : "";
        if (!Toolkit.isNullOrEmpty(description)) {

            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });

        } else {
            tvTaskDescription.setBackgroundResource(R.drawable.bt_inactive);
        }

        tvInfo = new TextView(this);
        tvParams = new LinearLayout.LayoutParams((int) (bottom * 1.4), (int) (bottom * 1.4));
        tvInfo.setLayoutParams(tvParams);
        tvInfo.setBackgroundResource(R.drawable.bt_inactive);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(newWidth * 0.77f - bottom / 2);
        tvInfo.setTranslationY(newHeight * 0.1935f - bottom / 2 + 5);
        // Types 2 and 3 both turn the info button on when the item has a long HTML description;
        // for any other type it stays an inactive, blank button.
        switch (gameItem.getTypeId()) {
            case 2: {
                String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(longDescription)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setBackgroundResource(R.drawable.bt_active);
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                break;
            }
            case 3: {
                String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(longDescription)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setBackgroundResource(R.drawable.bt_active);
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
            }
        }

        // All four controls are added to the board layout only after they have been sized and
        // positioned.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    private void initUI() {

        initBoard();
        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    private void getQuiz() {

        // Missing extras default to 0, and the three ids together select the task through
        // GameTaskDAO.
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int id = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, id);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemLetterShuffle>) task.getTaskItems();
        // One question and answer pair is drawn at random from the task's items, so reopening the
        // same task can show a different puzzle.
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
        characters = new ArrayList<>();
        // Must run after taskItem is chosen, because it reads taskItem's answer.
        shuffleLetters();
        moves = new Stack<>();
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    private void shuffleLetters() {

        characters.clear();
        // Every character, spaces included, becomes a tile, e.g. "ab c" gives four tiles that
        // Collections.shuffle then reorders at random.
        String answer = taskItem.getAnswer();

        for (int i = 0; i < answer.length(); i++) {
            characters.add(answer.charAt(i));
        }

        Collections.shuffle(characters);
    }

    private int getScore() {
        return score;
    }

    private void initTimer() {

        timer = new Timer();
        // Converts the task's time in minutes to milliseconds, e.g. 2 minutes gives 120000.
        time = task.getTime() * 60 * 1000;

        timerTask = new TimerTask() {
            @Override
            public void run() {

                // While paused, the tick neither counts down nor refreshes the label, so dialog
                // time is not charged against the limit.
                if (!pauseTimer) {
                    time -= 1000L;
                    // View updates and dialogs must happen on the UI thread, so the timer thread
                    // posts them there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // The time-out is checked after the label update, so the label reads
                            // 00:00 when the out-of-time dialog opens.
                            if(time <= 0) {
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    private void updateTimer() {


        // Splits milliseconds into minutes and seconds, e.g. 119000 gives minute 1 and second
        // (119000 - 60000) / 1000 = 59, shown as 01:59.
        int minute = (int) (time / 1000 / 60);
        int second = (int) ((time - minute * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
    }

    private void startTimer() {

        initTimer();
        // The first tick fires one second after start, so the label stays blank until then.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Cancelling a java.util.Timer that has already been cancelled has no effect, so stopping
        // it from several exits is harmless.
        timer.cancel();
    }

    private void showEvaluateButton() {

        // The first tap evaluates the answer; after that, evaluate has set evaluated and the same
        // button opens the completed dialog instead.
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setBackgroundResource(R.drawable.bt_active);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        // Removing the listener makes the inactive button ignore taps until every slot is filled
        // again.
        tvEvaluate.setOnClickListener(null);
    }

    private void showQuiz() {


        TextView tvLetter;
        View.OnClickListener onClickListener;
        TextView tvQuestion;
        FlexboxLayout flLetters;
        FlexboxLayout flAnswer;
        FlexboxLayout.LayoutParams params;
        char c;

        tvLetterList = new ArrayList<>();
        tvAnswerList = new ArrayList<>();

        tvQuestion = findViewById(R.id.tv_question);
        flLetters = findViewById(R.id.fl_letters);
        flAnswer = findViewById(R.id.fl_answer);
        tvQuestion.setText(taskItem.getQuestion());
        // Builds one letter tile and one answer slot per character, so both rows always have the
        // same count.
        int characterLength = characters.size();

        for (int i = 0; i < characterLength; i++) {

            c = characters.get(i);

            // A space is shown and stored as an underscore, so it is visible on a tile and matches
            // the converted answer in evaluate.
            if (c == ' ') {
                c = '_';
            }

            tvLetter = new TextView(this);
            tvLetter.setBackground(getDrawable(R.drawable.bg_green_rounded));
            tvLetter.setGravity(Gravity.CENTER);
            tvLetter.setText(c + "");
            tvLetter.setTypeface(tvLetter.getTypeface(), Typeface.BOLD);
            tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            tvLetter.setTextColor(getResources().getColor(R.color.white));
            // Stores the (possibly underscore-replaced) character, which pickLetter copies into
            // the answer slot.
            tvLetter.setTag(KEY_LETTER, c);
            tvLetter.setTag(KEY_HAS_LETTER, true);
            params = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            params.bottomMargin = 5;
            params.topMargin = 5;
            params.leftMargin = 5;
            params.rightMargin = 5;
            tvLetter.setLayoutParams(params);
            // Each tile's listener works on the clicked view v, so one listener body serves every
            // tile without capturing the loop variable.
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // no free answer slot is left once every letter has been placed
                    if(!evaluated && nextLetterIndex < tvAnswerList.size()) {
                        TextView tvAnswer = tvAnswerList.get(nextLetterIndex);
                        TextView tvLetter = (TextView) v;
                        Move move = new Move(tvLetter, tvAnswer);
                        // pickLetter does nothing when the tile is already empty, so tapping an
                        // used tile never fills a slot.
                        pickLetter(move);
                        // Checked after every tap, so the evaluate button turns on exactly when
                        // the last slot is filled.
                        if (checkAllAnswered()) {
                            showEvaluateButton();
                        } else {
                            hideEvaluateButton();
                        }
                    }
                }
            };

            tvLetter.setOnClickListener(onClickListener);

            tvLetterList.add(tvLetter);

            flLetters.addView(tvLetter);

            // After the last letter tile, an undo tile is added so it sits at the end of the
            // letters row.
            if (i == characterLength - 1) {

                tvLetter = new TextView(this);
                tvLetter.setBackground(getResources().getDrawable(R.drawable.ic_withdraw));
                params = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
                params.bottomMargin = 5;
                params.topMargin = 5;
                params.leftMargin = 5;
                params.rightMargin = 5;
                tvLetter.setLayoutParams(params);
                tvLetter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!evaluated) {
                            // Undo takes back the most recent placement and always disables
                            // evaluation, since at least one slot is then empty.
                            if (!moves.isEmpty()) {
                                backLetter();
                                hideEvaluateButton();
                            }
                        }
                    }
                });

                flLetters.addView(tvLetter);
            }

            // The answer slot for this position; tvLetter is reused here for the grey slot view.
            tvLetter = new TextView(this);
            tvLetter.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
            tvLetter.setGravity(Gravity.CENTER);
            // Answer slots start with no letter.
            tvLetter.setTag(KEY_LETTER, null);
            tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            tvLetter.setTextColor(getResources().getColor(R.color.text_dark));
            tvLetter.setTypeface(tvLetter.getTypeface(), Typeface.BOLD);


            params = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
            params.bottomMargin = 5;
            params.topMargin = 5;
            params.leftMargin = 5;
            params.rightMargin = 5;
            tvLetter.setLayoutParams(params);
            // Slots are stored in display order, and nextLetterIndex indexes this list to choose
            // the next slot to fill.
            tvAnswerList.add(tvLetter);
            flAnswer.addView(tvLetter);
        }
    }

    private boolean pickLetter(Move move) {

        // Only a tile that still shows its letter can be moved; its letter stays in the KEY_LETTER
        // tag so backLetter can restore the text.
        if (move.tvLetterUp.getTag(KEY_HAS_LETTER).equals(true)) {

            char c = (Character) move.tvLetterUp.getTag(KEY_LETTER);
            move.tvLetterUp.setTag(KEY_HAS_LETTER, false);
            move.tvLetterUp.setText("");
            move.tvLetterDown.setText(c + "");
            move.tvLetterDown.setTag(KEY_LETTER, c);
            // Advancing the index and pushing the move together keep the stack size equal to the
            // number of filled slots.
            nextLetterIndex++;
            moves.push(move);
            return true;
        }

        return false;
    }

    private boolean backLetter() {

        // With no slots filled there is nothing to undo, so the stack is not popped.
        if (nextLetterIndex == 0) {
            return false;
        }

        // The popped move is always the slot at nextLetterIndex - 1, because slots fill left to
        // right and undo runs in reverse order.
        Move move = moves.pop();
        char c = (Character) move.tvLetterDown.getTag(KEY_LETTER);
        move.tvLetterUp.setText(c + "");
        move.tvLetterUp.setTag(KEY_HAS_LETTER, true);
        move.tvLetterDown.setText("");
        move.tvLetterDown.setTag(KEY_LETTER, null);
        nextLetterIndex--;

        return true;
    }

    private boolean checkAllAnswered() {

        // True when every slot holds a letter, e.g. 4 of 4 for "ab c".
        return nextLetterIndex == characters.size();
    }

    private void evaluate() {
        // Setting evaluated first locks the board before the result is shown.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();

        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        String answer = "";

        // Joins the slot tags in order, giving the player's answer with underscores where spaces
        // were.
        for (TextView tv : tvAnswerList) {
            answer += tv.getTag(KEY_LETTER);
        }

        // Case is ignored and the expected answer's spaces become underscores, e.g. "ab c" must be
        // built as "ab_c" or "AB_C".
        boolean correct = answer.equalsIgnoreCase(taskItem.getAnswer().replaceAll(" ", "_"));
        int color = getResources().getColor(correct ? R.color.green : R.color.red);
        // All or nothing: a correct answer earns the task's full score, a wrong one earns 0, and
        // every slot is coloured green or red to match.
        score = correct ? task.getScore() : 0;

        for (TextView tv : tvAnswerList) {
            tv.setTextColor(color);
        }
    }

    /**
     * Reached only from the evaluate button once evaluated is true, so gameEndTime and score are
     * already set.
     */
    private void back() {

        showCompletedDialog();
    }

    private void showDescriptionDialog() {
        String description = "";

        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        if (gameType != null) {
            // Concatenating with "" turns a null description into the text "null" rather than a
            // null argument.
            description = gameType.getDescription() + "";
        }

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };

        dialog.setQuestion(description);
        dialog.show();
    }

    private void showCompletedDialog() {

        // Elapsed time from start to the evaluate tap, e.g. 95000 ms gives minute 1 and second 35,
        // shown as 01:35.
        long difference = gameEndTime - start;
        int minute = (int) (difference / 60000);
        int second = (int) ((difference - minute * 1000 * 60) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {

                // The positive button saves the result with the evaluated score, sets RESULT_OK
                // and closes; the negative button closes without saving.
                new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        List<GameState> list = MyPreferences.getGameStates(getContext());
                        // Looks up any saved state for this game and level; if found, this task's
                        // item is added or, when an equal item exists, replaced, and the state is
                        // written back over its equal entry in the loaded list.
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {

                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();

                            if(!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }

                            list.set(list.lastIndexOf(gameState), gameState);
                        } else {

                            // With no saved state for this game and level, a new one is created
                            // holding just this task's item and appended to the list.
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            gameState.setCompletedItems(items);
                            list.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), list);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();

            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        int score = getScore();
        // The congratulation prefix appears only for a score above 0, that is, only for a correct
        // answer.
        dialog.setQuestion((score > 0 ? (getString(R.string.congrat) + " ") : "") + getString(R.string.your_time) + ": " + String.format("%02d", minute) + ":" + String.format("%02d", second) + ". " + getString(R.string.your_score) + " " + score);
        // Not cancelable, so the player must pick a button and the result is either saved or
        // discarded explicitly.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOutOfTimeDialog() {

        // Shown by the timer once time reaches 0; OK records this task with score 0 in the same
        // way the completed dialog records a score.
        BaseDialog dialog = new BaseDialog(this,"", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        List<GameState> list = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {

                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            if(!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }

                            list.set(list.lastIndexOf(gameState), gameState);
                        } else {

                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            list.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), list);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showInfoDialog() {
        // Pauses the countdown while the long description is open; either button of the dialog
        // resumes it.
        pauseTimer = true;
        String longDescription = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
        InfoDialog dialog = new InfoDialog(this, longDescription, true) {
            @Override
            public void onBack() {

                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        dialog.setButtonText(getString(R.string.back_to_game));
        dialog.show();
    }

    private void showQuitDialog() {
        // Pauses the countdown while the player decides; cancelling resumes it without losing
        // time.
        pauseTimer = true;

        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {

            @Override
            public void onSend() {

                // Confirming stops the clock first, then records this task with score 0 and closes
                // with RESULT_OK.
                stopTimer();
                new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        List<GameState> list = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {

                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;

                            if(!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }

                            list.set(list.lastIndexOf(gameState), gameState);
                        } else {

                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            gameState.setCompletedItems(items);
                            list.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), list);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {

                pauseTimer = false;
            }
        };
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of closing, so every deliberate exit saves a
        // result.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // A game closed by the system, without evaluation, quitting or time-out, stops its clock.
        stopTimer();
        super.onDestroy();
    }
}
