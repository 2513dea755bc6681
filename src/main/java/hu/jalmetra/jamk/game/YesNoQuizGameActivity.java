/*
 * Runs a timed true-or-false quiz for one game task. It loads the task, its statements and its
 * game item through the DAOs, using IDs from the launching intent, shuffles the statements and
 * lists each one with a true and a false checkbox. A java.util.Timer counts the task's minutes
 * down once a second on its own thread and posts display updates to the UI thread. The shared
 * pauseTimer flag halts that count while the info or quit dialogs are open. Once every statement
 * is answered the Evaluate button appears, and evaluating stops the clock, redraws the rows with
 * correct and wrong marks and adds up the score. Finishing, quitting or running out of time writes
 * a GameState entry through MyPreferences and closes the activity with RESULT_OK.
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

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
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

public class YesNoQuizGameActivity extends Activity {

    /**
     * Holds one inflated row per statement; showQuiz empties and refills it both before and after
     * evaluation.
     */
    private LinearLayout llContainer;
    private ImageView ivQuit;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * time is the remaining countdown in milliseconds, changed on the timer thread and read on the
     * UI thread. start marks when measured play began and can be reset when the intro dialog
     * closes. gameEndTime is set only by evaluate.
     */
    private volatile long time, start, gameEndTime;
    private TextView tvTime, tvEvaluate, tvTaskDescription,tvInfo;
    private RelativeLayout rlButtons;
    private String sTime, lang;
    private int gameLevelId, gameId;
    /**
     * pauseTimer is read by the timer thread on every tick. evaluated switches showQuiz and the
     * Evaluate button from answering mode to result mode, and it is never cleared again.
     */
    private volatile boolean pauseTimer = false, evaluated = false;
    /**
     * The task's statement list, shuffled in place; its order is the display order, and each
     * item's checked value is 0 until answered, then 1 for true or -1 for false.
     */
    private List<TaskItemYesNoQuiz> taskItems;
    private GameTask task;
    /**
     * Grows by task.getScore() for each correctly answered statement, and only while showQuiz runs
     * in result mode.
     */
    private int score;
    private GameItem gameItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires requestWindowFeature to be called before any content is set, so it must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yes_no_quiz);

        sTime = getString(R.string.your_time);
        // The order matters: initBoard reads task and gameItem, which getQuiz loads. showQuiz
        // needs llContainer from initUI, and start calls hideEvaluateButton, which needs
        // tvEvaluate.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Starts the countdown and the elapsed-time clock. For type id 2 with a non-empty long
     * description it first shows that description, with the countdown paused. Closing the dialog
     * either way resumes the countdown and resets start, so the reading time is not counted in the
     * time shown at the end.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();
        // Only type id 2 gets this opening dialog; type 3 offers the same text just through the
        // info button that initBoard sets up.
        if (gameItem.getTypeId() == 2){
            String info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
            if (!TextUtils.isEmpty(info)) {
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, info, true) {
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
                infoDialog.setButtonText(getString(R.string.start_game));
                infoDialog.show();
            }
        }
    }

    /**
     * Scales the board background to the screen width and lays four round buttons over it, placed
     * by translation as fractions of the scaled size. For example, a width of 1080 gives a button
     * size of (int)(1080 × 0.1769) = 191.
     */
    private void initBoard() {
        rlButtons = findViewById(R.id.rl_buttons);
        Bitmap tmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
        int rawWidth = tmpBg.getWidth();
        int rawHeight = tmpBg.getHeight();
        int[] dimension = MyApplicationContext.getScreenDimension();
        int newWidth = dimension[0];
        // The height keeps the bitmap's aspect ratio using integer division; an 800×600 image on a
        // 1080-wide screen gives 1080 × 600 / 800 = 810.
        int newHeight = newWidth * rawHeight / rawWidth;
        Bitmap bg = Bitmap.createScaledBitmap(tmpBg, newWidth, newHeight, false);
        int size = (int) (newWidth * 0.17690D);
        LinearLayout.LayoutParams boardLp = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        boardLp.width = newWidth;
        boardLp.height = bg.getHeight();
        rlButtons.setLayoutParams(boardLp);
        rlButtons.setBackground(new BitmapDrawable(getResources(), bg));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(size, size / 2);
        tvTime.setLayoutParams(timeLp);
        // Centres the clock horizontally: with a width of 1080 and a size of 191, (1080 − 191) / 2
        // = 444 in integer division.
        tvTime.setTranslationX((newWidth - size) / 2);


        tvEvaluate = new TextView(this);
        LinearLayout.LayoutParams evaluateLp = new LinearLayout.LayoutParams((int)(size*1.2), (int)(size*1.2));
        tvEvaluate.setLayoutParams(evaluateLp);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        // size / 2 is integer division, so the offsets subtract a whole number. The +5 on the Y
        // offset nudges this button and the info button down by five pixels.
        tvEvaluate.setTranslationX(newWidth * 0.231f - size / 2);
        tvEvaluate.setTranslationY(newHeight * 0.1977f - size / 2 + 5);

        tvTaskDescription = new TextView(this);
        LinearLayout.LayoutParams descriptionLp = new LinearLayout.LayoutParams(size, size);
        tvTaskDescription.setLayoutParams(descriptionLp);
        tvTaskDescription.setBackgroundResource(R.drawable.bt_active);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(newWidth * 0.6045f - size / 2);
        tvTaskDescription.setTranslationY(newHeight * 0.5621f - size / 2);

        GameTypeDAO dao = GameTypeDAO.getInstance(this);
        GameType type = dao.selectById(task.getGameType());
        String text ="";
        // A missing type or a null description both leave the text empty, which keeps the
        // description button inactive and without a click handler.
        text+=(type!=null && type.getDescription()!=null)?type.getDescription():"";
        if (!Toolkit.isNullOrEmpty(text)){
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }else {
            tvTaskDescription.setBackgroundResource(R.drawable.bt_inactive);
        }

        tvInfo = new TextView(this);
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams((int)(size*1.4), (int)(size*1.4));
        tvInfo.setLayoutParams(infoLp);
        tvInfo.setBackgroundResource(R.drawable.bt_inactive);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf"), Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(newWidth * 0.77f - size / 2);
        tvInfo.setTranslationY(newHeight * 0.1935f - size / 2 + 5);
        // Types 2 and 3 make the info button active when the game item has a long description. Any
        // other type, or an empty description, leaves it blank and inactive with no listener.
        switch (gameItem.getTypeId()){
            case 2: {
                String info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setBackgroundResource(R.drawable.bt_active);
                    tvInfo.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showInfoDialog();
                                }
                            }
                    );
                }
            } break;
            case 3: {
                String info = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(info)) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setBackgroundResource(R.drawable.bt_active);
                    tvInfo.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showInfoDialog();
                                }
                            }
                    );
                }
            } break;
        }

        // Children added later are drawn on top; all four start at the layout's top-left corner
        // and rely on their translations for position.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    private void initUI() {
        initBoard();
        llContainer = findViewById(R.id.ll_container);
        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showQuitDialog();
                    }
                }
        );
    }

    /**
     * Before evaluation a click stops the clock and evaluates; after evaluation the same button
     * reads back and opens the result dialog. stopTimer runs again inside evaluate, and a second
     * cancel of a Timer has no further effect.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setBackgroundResource(R.drawable.bt_active);
        tvEvaluate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!evaluated) {
                            stopTimer();
                            evaluate();
                        } else {
                            back();
                        }
                    }
                }
        );
    }

    /**
     * Clearing the listener makes the button inert, so evaluation can only start once every
     * statement has an answer.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Reads the IDs from intent extras, with 0 when an extra is absent. The task is fetched by
     * level, item and task id together, and then given the game and item IDs so the saving code
     * can read them from it.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int gameTaskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, gameTaskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        // The unchecked cast assumes this task type's items are TaskItemYesNoQuiz; shuffling
        // mutates that same list.
        taskItems = (List<TaskItemYesNoQuiz>) task.getTaskItems();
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
     * Builds a fresh Timer each time, because a cancelled Timer cannot schedule again. A task time
     * of 2 minutes gives 2 × 60 × 1000 = 120000 ms.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, ticks still fire every second but leave time unchanged, so reading
                // or quit dialogs cost no countdown time.
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // The check runs on the UI thread after the display update; at 0 the
                            // timer is cancelled before the time-out dialog appears, so the dialog
                            // is shown once.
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
     * Splits the remaining milliseconds into zero-padded minutes and seconds. For example, 119000
     * gives min 1, leaves 59000 and sec 59, so it displays "01:59". A value that has dropped below
     * zero is not clamped here.
     */
    private void updateTimer() {
        long remaining = time;
        int min = (int) (remaining / 1000 / 60);
        remaining -= min * 1000 * 60;
        int sec = (int) (remaining / 1000);
        tvTime.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes one second after start, so the clock field stays blank until then.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * The flag must be set before showQuiz so that the redraw takes the result branch that scores
     * and marks each row.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    /**
     * Rebuilds every row from taskItems. Before evaluation it wires the checkboxes; afterwards it
     * only shows results and adds to score, so calling it again in result mode would count the
     * points twice.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        for (final TaskItemYesNoQuiz item : taskItems) {
            LinearLayout layout = (LinearLayout) (getLayoutInflater().inflate(R.layout.row_yes_no_quiz, null, false));
            TextView tv = layout.findViewById(R.id.tv_statement);
            final ImageView ivTrue = layout.findViewById(R.id.iv_true);
            final ImageView ivFalse = layout.findViewById(R.id.iv_false);
            tv.setText(item.getText());
            // In answering mode, each tap records the answer on the item, flips the two checkbox
            // images and re-checks whether all statements are answered, showing or hiding the
            // Evaluate button to match.
            if (!evaluated) {
                ivTrue.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.setChecked(1);
                                ivTrue.setImageResource(R.drawable.ic_cb_checked);
                                ivFalse.setImageResource(R.drawable.ic_cb_unchecked);
                                if ((checkAllAnswered())) {
                                    showEvaluateButton();
                                } else {
                                    hideEvaluateButton();
                                }
                            }
                        }
                );

                ivFalse.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                item.setChecked(-1);
                                ivTrue.setImageResource(R.drawable.ic_cb_unchecked);
                                ivFalse.setImageResource(R.drawable.ic_cb_checked);
                                if ((checkAllAnswered())) {
                                    showEvaluateButton();
                                } else {
                                    hideEvaluateButton();
                                }
                            }
                        }
                );
            } else {
                // A -1 answer on a true statement marks true as correct and false as wrong; on a
                // false statement it marks false as correct and scores. For example, five
                // statements with three right and a task score of 2 give 6.
                if (item.getChecked() == -1) {
                    if (item.isTrue()) {
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        ivFalse.setImageResource(R.drawable.ic_cb_wrong);
                    } else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    }

                } else {
                    if (item.isTrue()) {
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    } else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        ivTrue.setImageResource(R.drawable.ic_cb_wrong);
                    }
                }
            }
            llContainer.addView(layout);
        }
    }

    /**
     * A checked value of 0 means unanswered. An empty list counts as fully answered, though with
     * no rows there is no tap to make this check run.
     */
    private boolean checkAllAnswered() {
        for (TaskItemYesNoQuiz item : taskItems) {
            if (item.getChecked() == 0) return false;
        }
        return true;
    }


    /**
     * Reached only from the Evaluate button after evaluation, when it reads back.
     */
    private void back() {
        showCompletedDialog();
    }

    private void showDescriptionDialog(){
        GameTypeDAO dao = GameTypeDAO.getInstance(this);
        GameType type = dao.selectById(task.getGameType());
        String text ="";
        // A found type's description is appended as is, so unlike in initBoard a null description
        // is not replaced here.
        text+=(type!=null)?type.getDescription():"";
        BaseDialog dialog = new BaseDialog(YesNoQuizGameActivity.this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(text);
        dialog.show();
    }

    /**
     * Elapsed time runs from start to gameEndTime as wall-clock time, so pauses from the info
     * dialog are included. For example, 95500 ms gives min 1, leaves 35500 and sec 35, so it shows
     * "01:35".
     */
    private void showCompletedDialog() {
        long elapsed = gameEndTime - start;
        int min = (int) (elapsed / 60000);
        elapsed -= min * 1000 * 60;
        int sec = (int) (elapsed / 1000);
        BaseDialog dialog = new BaseDialog(YesNoQuizGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // OK saves the result on a SpinnerTask, then finishes. If the level already has a
                // state, the item entry is added or replaced, with matching left to GameState.Item
                // equality, and the state is written back at its list position. Otherwise a new
                // state holding just this item is appended. The whole list is then saved.
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            if (!gameState.getCompletedItems().contains(newItem)) {
                                gameState.getCompletedItems().add(newItem);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(newItem), newItem);
                            }
                            // The replacement index comes from lastIndexOf, so it depends on
                            // GameState equality matching the entry loaded from preferences.
                            states.set(states.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            completedItems.add(newItem);
                            gameState.setCompletedItems(completedItems);
                            states.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Closing through the negative callback finishes without saving or setting a
                // result.
                finish();
            }
        };
        int score = getScore();
        // The congratulation prefix appears only when the score is above zero.
        dialog.setQuestion((score > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", min) + ":" + String.format("%02d", sec) + ". " + getString(R.string.your_score) + " " + score);
        // Not cancelable, so the player must pick a button and the activity always ends from here.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called from the timer's UI-thread callback once time reaches 0. It records the task with
     * score 0 using the same add-or-replace logic as the completed dialog.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(YesNoQuizGameActivity.this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!gameState.getCompletedItems().contains(newItem)) {
                                gameState.getCompletedItems().add(newItem);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(newItem), newItem);
                            }
                            states.set(states.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            completedItems.add(newItem);
                            gameState.setCompletedItems(completedItems);
                            states.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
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
     * Both dialog buttons resume the countdown. Unlike the opening dialog, start is left alone, so
     * reading time still counts toward the elapsed time shown at the end.
     */
    private void showInfoDialog(){
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true ){
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        infoDialog.setButtonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    /**
     * Pauses the countdown while the question is open. Yes stops the timer and saves the task with
     * score 0, then finishes; Cancel resumes the countdown.
     */
    private void showQuitDialog(){
        pauseTimer =true;
        BaseDialog baseDialog = new BaseDialog(YesNoQuizGameActivity.this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!gameState.getCompletedItems().contains(newItem)) {
                                gameState.getCompletedItems().add(newItem);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(newItem), newItem);
                            }
                            states.set(states.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            completedItems.add(newItem);
                            gameState.setCompletedItems(completedItems);
                            states.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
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
        baseDialog.setQuestion(getString(R.string.sure_to_quit_game));
        baseDialog.show();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the quit dialog instead of closing the
        // activity directly.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // A game closed by the system, without evaluation, quitting or time-out, stops its clock.
        stopTimer();
        super.onDestroy();
    }
}
