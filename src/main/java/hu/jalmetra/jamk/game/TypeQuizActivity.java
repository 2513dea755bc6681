/*
 * Runs a portrait, full-screen quiz in which the player types free-text answers to a shuffled list
 * of questions against a countdown, then sees each answer marked and has a result saved. onCreate
 * loads the task and game item from the intent extras through the DAOs, builds the board of round
 * buttons, renders one block per question and starts a Timer that ticks once a second on its own
 * thread and posts clock updates to the UI thread. The fields evaluated, pauseTimer, start, time
 * and score are shared by the timer, the dialogs and showQuiz, which draws input fields before
 * evaluation and marks the answers after it. The completed, time-out and quit dialogs each write a
 * GameState entry into preferences, set RESULT_OK and finish; only the completed path can store a
 * nonzero score.
 */
package hu.jalmetra.jamk.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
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
import java.util.Timer;
import java.util.TimerTask;

public class TypeQuizActivity extends Activity {

    private String lang;

    /**
     * Intent extras that default to 0; they pick the GameState that is found or created when a
     * result is saved.
     */
    private int gameLevelId, gameId;

    private RelativeLayout rlButtons;

    private LinearLayout llContainer;

    private TextView tvEvaluate, tvTaskDescription, tvInfo, tvTime;

    private ImageView ivQuit;

    private GameTask task;

    private GameItem gameItem;

    private List<TaskItemTypeQuiz> taskItems;

    /**
     * Text typed for each question, indexed by position in the shuffled taskItems, so answers[i]
     * belongs to taskItems.get(i); the text watchers fill it and the evaluated render writes it
     * back into the fields.
     */
    private String[] answers;

    private String sTime;

    /**
     * start is the wall-clock millisecond at which play began, reset when the opening info dialog
     * closes; time is the remaining countdown in milliseconds, written by the timer thread, hence
     * volatile.
     */
    private volatile long start, time;

    private TimerTask timerTask;

    private Timer timer;

    /**
     * Summed during the evaluated render of showQuiz, adding task.getScore() for each correct
     * answer.
     */
    private int score;

    /**
     * pauseTimer makes timer ticks skip the decrement while an info or quit dialog is open;
     * evaluated switches showQuiz from input to marking mode and the evaluate button from
     * evaluating to finishing.
     */
    private volatile boolean pauseTimer = false, evaluated = false;

    /**
     * Set when the player evaluates; showCompletedDialog subtracts start from it to report the
     * time taken.
     */
    private long gameEndTime;

    /**
     * The order of calls matters: getQuiz must fill task and gameItem before initBoard reads them,
     * initUI must find llContainer before showQuiz fills it, and start() runs last because it
     * hides the evaluate button that initBoard creates. The window feature is requested before
     * setContentView, as Android requires.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_type_quiz);
        sTime = getString(R.string.your_time);
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Stamps the start time, starts the countdown and blanks the evaluate button until every
     * question has an answer.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();

        //info dialog
        switch (gameItem.getTypeId()) {
            // Only game items of type id 2 open the long description automatically on entry; type
            // 3 gets the info button in initBoard but no opening dialog.
            case 2:
                String info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    // The countdown is held while the player reads, and both buttons reset start,
                    // so the reading time counts neither against the remaining time nor toward the
                    // reported completion time.
                    pauseTimer = true;
                    InfoDialog dialog = new InfoDialog(this, info, true) {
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
                break;
        }
    }

    /**
     * Scales the background bitmap to the screen width while keeping its aspect ratio, then places
     * the four labels with translations given as fractions of the scaled board, so they keep their
     * positions on the artwork at any width. For example, a 1000x600 bitmap on a 1080-pixel-wide
     * screen gives sh = 600 * 1080 / 1000 = 648.
     */
    private void initBoard() {
        rlButtons = findViewById(R.id.rl_buttons);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
        int width = bm.getWidth();
        int height = bm.getHeight();
        int sw = MyApplicationContext.getScreenDimension()[0];
        int sh = (int) (height * sw / (float) width);
        Bitmap scaled = Bitmap.createScaledBitmap(bm, sw, sh, false);
        sh = scaled.getHeight();

        // button size relative to the board width
        int buttonSide = (int) (sw * 0.1769);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = sw;
        params.height = scaled.getHeight();
        rlButtons.setLayoutParams(params);

        rlButtons.setBackground(new BitmapDrawable(getResources(), scaled));

        //time
        tvTime = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonSide, buttonSide / 2);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        tvTime.setLayoutParams(params);
        // The clock is half a button tall and centred horizontally: (1080 - 191) / 2 = 444 pixels
        // in the example above.
        tvTime.setTranslationX((sw - buttonSide) / 2);

        //evaluate
        tvEvaluate = new TextView(this);
        params = new LinearLayout.LayoutParams((int) (buttonSide * 1.2), (int) (buttonSide * 1.2));
        tvEvaluate.setLayoutParams(params);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        // Places the evaluate label around 23.1% of the board width and 19.77% of its height,
        // shifted back by half a button side.
        tvEvaluate.setTranslationX(sw * .231f - buttonSide / 2);
        tvEvaluate.setTranslationY(sh * .1977f - buttonSide / 2 + 5);

        //task description
        tvTaskDescription = new TextView(this);
        params = new LinearLayout.LayoutParams(buttonSide, buttonSide);
        tvTaskDescription.setLayoutParams(params);
        tvTaskDescription.setBackgroundResource(R.drawable.bt_active);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(sw * .6045f - buttonSide / 2);
        tvTaskDescription.setTranslationY(sh * .5621f - buttonSide / 2);

        // The "?" button becomes clickable only when the game type exists and has a non-empty
        // description; otherwise it keeps the inactive background and no text.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = gameType != null ? gameType.getDescription() : "";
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

        //info
        tvInfo = new TextView(this);
        params = new LinearLayout.LayoutParams((int) (buttonSide * 1.4), (int) (buttonSide * 1.4));
        tvInfo.setLayoutParams(params);
        tvInfo.setBackgroundResource(R.drawable.bt_inactive);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(sw * .77f - buttonSide / 2);
        tvInfo.setTranslationY(sh * .1935f - buttonSide / 2 + 5);

        // Item types 2 and 3 get the same active info button when a long description exists; any
        // other type leaves the label blank and inactive.
        switch (gameItem.getTypeId()) {
            case 2:
                String info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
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
            case 3:
                info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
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

        // Children added later are drawn above earlier ones, so this order sets how the labels
        // overlap.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Builds the board first, then finds the question container and wires the quit icon to the
     * same confirmation that the back key opens.
     */
    private void initUI() {
        initBoard();

        llContainer = findViewById(R.id.ll_container);
        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * One listener serves two phases: while evaluated is false a tap stops the clock and marks the
     * answers; after that the button reads the back text and a tap opens the completed dialog.
     */
    private void showEvaluateButton() {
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

    /**
     * Dropping the listener makes the blank, inactive button ignore taps.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Reads the ids from the intent, each defaulting to 0, and loads the task by level, item and
     * task id. The cast treats every task item as a TaskItemTypeQuiz.
     */
    private void getQuiz() {
        Intent intent = getIntent();
        lang = intent.getStringExtra("lang");
        gameLevelId = intent.getIntExtra("level_id", 0);
        gameId = intent.getIntExtra("game_id", 0);

        int taskId = intent.getIntExtra("task_id", 0);
        int gameItemId = intent.getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        // The ids are copied onto the task because the save paths read the game item id back from
        // it.
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        taskItems = (List<TaskItemTypeQuiz>) task.getTaskItems();

        // Sized before shuffling, which only reorders the list, so the length still matches.
        answers = new String[taskItems.size()];

        // The list is shuffled in place on each creation of the activity, so question order
        // changes between runs, and every later index refers to this shuffled order.
        shuffleStatements();
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    private void shuffleStatements() {
        Collections.shuffle(taskItems);
    }

    private int getScore() {
        return score;
    }

    /**
     * Creates a fresh Timer on each call, because a cancelled Timer cannot be scheduled again. The
     * budget is task.getTime() minutes in milliseconds, for example 5 minutes gives 5 * 60 * 1000
     * = 300000.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; a paused tick is skipped completely, so the paused
                // time is never subtracted.
                if (!pauseTimer) {
                    time = time - 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Checked on the UI thread after redrawing, so the clock shows 00:00
                            // before the time-out dialog appears; cancelling stops any further
                            // ticks.
                            if (time <= 0) {
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Reads the volatile field once so that minutes and seconds come from the same value. For
     * 125000 ms: 125 seconds gives 2 minutes, then (125000 - 120000) / 1000 = 5 seconds, shown as
     * "02:05".
     */
    private void updateTimer() {
        long time = this.time;
        int minutes = (int) ((time / 1000) / 60);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    /**
     * The first tick comes after one second, so the clock label stays blank until then.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer.cancel has no further effect on a timer that is already cancelled, so the evaluate
     * path can call it twice.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * evaluated must be set before showQuiz runs so that the re-render marks the answers instead
     * of adding input watchers; the end time is stamped here for the completed dialog.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        // score is summed during this render, so the total is right only after exactly one
        // evaluated pass.
        showQuiz();
    }

    /**
     * Clears and rebuilds every question block from taskItems. Before evaluation each field gets a
     * watcher that records its text; after evaluation the stored answers are written back and
     * compared with the expected ones.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        for (int i = 0; i < taskItems.size(); i++) {
            TaskItemTypeQuiz taskItem = taskItems.get(i);
            // The loop index is copied into a final variable so the watcher writes into the
            // matching answers slot.
            final int finalIndex = i;
            LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.block_type_quiz, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 40 pixels, not density-independent units.
            params.bottomMargin = 40;
            view.setLayoutParams(params);
            TextView tvQuestion = view.findViewById(R.id.tv_question);
            TextView tvCorrect = view.findViewById(R.id.tv_correct_answer);
            final EditText etAnswer = view.findViewById(R.id.et_answer);
            ImageView ivEvaluation = view.findViewById(R.id.iv_evaluation);
            tvQuestion.setText(taskItem.getQuestion());
            tvCorrect.setText("");
            if (!evaluated) {
                etAnswer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // TextUtils.isEmpty checks only the length, so a field that holds just
                        // spaces counts as answered.
                        taskItem.setAnswered(!TextUtils.isEmpty(s));
                        answers[finalIndex] = s.toString();
                        // The Evaluate button appears once every item is marked answered, and
                        // goes again when this field is cleared.
                        if (taskItem.isAnswered()) {
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        } else {
                            hideEvaluateButton();
                        }
                    }
                });
            } else {
                // Evaluation is reachable only after every item is marked answered, and clearing a
                // field hides the button again, so each answers entry has been set by now.
                etAnswer.setText(answers[i]);
                // The match ignores case but not surrounding spaces: "paris" matches "Paris", but
                // "Paris " does not.
                if (taskItem.getAnswer().equalsIgnoreCase(etAnswer.getText().toString())) {
                    score += task.getScore();
                    ivEvaluation.setImageResource(R.drawable.ic_correct);
                } else {
                    ivEvaluation.setImageResource(R.drawable.ic_wrong);
                    // The expected answer is shown only under wrong answers; correct ones leave
                    // this label empty.
                    tvCorrect.setText("Helyes válasz: " + taskItem.getAnswer());
                }
                ivEvaluation.setVisibility(View.VISIBLE);
            }
            llContainer.addView(view);
        }
    }

    /**
     * Returns true for an empty list, but with no questions no watcher ever fires, so the evaluate
     * button never appears.
     */
    private boolean checkAllAnswered() {
        for (TaskItemTypeQuiz taskItem : taskItems) {
            if (!taskItem.isAnswered()) {
                return false;
            }
        }
        return true;
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the game type up again and shows its description; both callbacks are empty, so the
     * dialog only displays the text.
     */
    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = gameType != null ? gameType.getDescription() + "" : "";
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

    /**
     * Reports wall-clock time from start to evaluation. For example, a difference of 95300 ms
     * gives 1 minute, then (95300 - 60000) / 1000 = 35 seconds, shown as 01:35. Time spent in
     * later info dialogs is included here even though the countdown paused.
     */
    private void showCompletedDialog() {
        long diff = gameEndTime - start;
        int minutes = (int) (diff / (60 * 1000));
        int seconds = (int) ((diff - minutes * 1000 * 60) / 1000);
        final BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads the saved states, then finds the state for this game and level. If
                        // one exists it is time-stamped and gets this item's result; otherwise a
                        // new state is built holding just this item.
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (stateOfGame != null) {
                            stateOfGame.setTime(System.currentTimeMillis());
                            //pontokat hozzadni
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            // Whether an earlier result for the same item is replaced or a second
                            // entry is added depends on how GameState.Item defines equality.
                            if (!stateOfGame.getCompletedItems().contains(newItem)) {
                                stateOfGame.getCompletedItems().add(newItem);
                            } else {
                                stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(newItem), newItem);
                            }
                            // stateOfGame comes from GameUtil, not from this list, so finding its
                            // slot here relies on GameState equality.
                            gameStates.set(gameStates.lastIndexOf(stateOfGame), stateOfGame);
                        } else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            items.add(newItem);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);

                        // The result is set before finish so the calling activity receives
                        // RESULT_OK.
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
        // The congratulation prefix appears only for a score above zero.
        int score = getScore();
        dialog.setQuestion(
                (score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", minutes)
                        + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + score);
        // Not cancelable, so the player must press the button to leave this dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Saves the task the same way as the completed path but always records a score of 0, then
     * finishes; the dialog cannot be cancelled and its negative callback does nothing.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (stateOfGame != null) {
                            stateOfGame.setTime(System.currentTimeMillis());
                            //nulla pontot hozzadni
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!stateOfGame.getCompletedItems().contains(newItem)) {
                                stateOfGame.getCompletedItems().add(newItem);
                            } else {
                                stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(newItem), newItem);
                            }
                            gameStates.set(gameStates.lastIndexOf(stateOfGame), stateOfGame);
                        } else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            items.add(newItem);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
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

    /**
     * Holds the countdown while the long description is open, and both buttons resume it. Unlike
     * the opening dialog it does not reset start, so this reading time still counts in the
     * reported completion time.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        InfoDialog dialog = new InfoDialog(this, GameItemDAO
                .getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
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

    /**
     * Pauses the countdown while asking. Confirming stops the timer and saves a score of 0 the
     * same way as the time-out path; cancelling resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (stateOfGame != null) {
                            stateOfGame.setTime(System.currentTimeMillis());
                            //nulla pontot hozzadni
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!stateOfGame.getCompletedItems().contains(newItem)) {
                                stateOfGame.getCompletedItems().add(newItem);
                            } else {
                                stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(newItem), newItem);
                            }
                            gameStates.set(gameStates.lastIndexOf(stateOfGame), stateOfGame);
                        } else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            items.add(newItem);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);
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

    /**
     * The back key asks for confirmation instead of closing the quiz straight away.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // A game closed by the system, without evaluation, quitting or time-out, stops its clock.
        stopTimer();
        super.onDestroy();
    }
}
