/*
 * Runs one timed quiz task inside a game level: it loads the task and its questions through the
 * DAOs named by the launching Intent, builds a scaled button strip and one block per question, and
 * counts a clock down once a second. Answers are toggled until every question has at least one
 * check. The evaluate button then locks the answers, redraws them with correct and wrong marks and
 * scores each question. The completed, failed (time ran out) and quit paths each merge a GameState
 * item into the list kept by MyPreferences, return RESULT_OK and finish.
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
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
import java.util.Timer;
import java.util.TimerTask;

public class QuizGameActivity extends Activity {

    private Timer timer;
    /**
     * Milliseconds left on the countdown. The timer thread writes it and the UI thread reads it,
     * hence volatile. It starts from task.getTime() minutes, so a value of 2 starts it at 120000.
     */
    private volatile long time;
    private TimerTask timerTask;

    private TextView tvTime;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private LinearLayout llContainer;
    private GameTask task;
    private RelativeLayout rlButtons;
    private ImageView ivQuit;

    private int quizType;
    private List<TaskItemQuiz> taskItems;
    private int gameId;
    private int gameLevelId;
    private String lang;
    /**
     * Wall-clock moment play started. It is reset when the opening info dialog closes, so reading
     * that dialog is not counted in the time shown at the end.
     */
    private long start;
    /**
     * While true, timer ticks still fire but leave time unchanged. It is set on the UI thread by
     * dialogs and read on the timer thread, hence volatile.
     */
    private volatile boolean pauseTimer = false;
    /**
     * One entry per question, in taskItems order. Each stays 0 until evaluation. It then gains
     * task.getScore() per checked correct answer, or becomes -1 once any checked answer is wrong
     * and stays there. Only the sign is used by getScore.
     */
    private int[] scores;
    /**
     * Switches showQuiz from input mode (answer listeners) to result mode (marks and scoring), and
     * switches the evaluate button from evaluating to leaving.
     */
    private boolean evaluated = false;
    /**
     * Moment of evaluation; together with start it gives the elapsed time shown in the completed
     * dialog.
     */
    private long gameEndTime;
    private String sTime;
    private GameItem gameItem;
    private TextView tvInfo;
    private TextView tvHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title request has to come before setContentView, since Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiz);

        sTime = getString(R.string.your_time);
        // Order matters: getQuiz loads task and gameItem, which initBoard reads. initUI creates
        // the views that showQuiz fills and that start and the timer write to.
        getQuiz();
        initUI();
        showQuiz();
        start();

    }

    /**
     * Starts the clock and leaves the evaluate button blank until every question is answered. For
     * a game item of type 2 with a long HTML description, that description is shown first with the
     * countdown paused. start is reset when the dialog closes by either button, so measured play
     * time begins only then.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();

        if (gameItem.getTypeId() == 2) {//Info
            GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String descr = item.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(descr)) {//show info dialog
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, descr, true) {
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
     * Builds the button strip. The bg_game bitmap is scaled to screen width keeping its aspect
     * ratio, and the four text buttons are placed by translations given as fractions of that
     * scaled width and height. Example: a 1000x400 bitmap on a 1080 px screen becomes 1080x432, a
     * button is 191 px (1080 × 0.1769), and the timer label is shifted (1080 − 191) / 2 = 444 px
     * right.
     */
    private void initBoard() {
        rlButtons = findViewById(R.id.rl_buttons);

        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_game);
        int w = bg.getWidth();
        int h = bg.getHeight();
        int screenWidth = MyApplicationContext.getScreenDimension()[0];

        int newHeight = (int) ((float) (h * screenWidth) / w);
        bg = Bitmap.createScaledBitmap(bg, screenWidth, newHeight, false);
        int rlHeight = bg.getHeight();
        int buttonW = (int) (screenWidth * 0.1769);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = screenWidth;
        params.height = bg.getHeight();
        rlButtons.setLayoutParams(params);

        rlButtons.setBackground(new BitmapDrawable(getResources(), bg));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");//set Ubuntu font
        tvTime.setTypeface(tf, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        // The timer label is one button wide and half a button high.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(buttonW, buttonW / 2);
        tvTime.setLayoutParams(p);
        tvTime.setTranslationX((screenWidth - buttonW) / 2);

        tvEvaluate = new TextView(this);
        // The evaluate button is 1.2 button widths square. Its translations subtract half a button
        // width from 23.1 % of the strip width and 19.77 % of its height, plus 5 px downward.
        p = new LinearLayout.LayoutParams((int) (buttonW * 1.2), (int) (buttonW * 1.2));
        tvEvaluate.setLayoutParams(p);
        tvEvaluate.setGravity(Gravity.CENTER);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");//set Ubuntu font
        tvEvaluate.setTypeface(tf, Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);

        tvEvaluate.setTranslationX(((screenWidth * 0.231f) - buttonW / 2));
        tvEvaluate.setTranslationY(rlHeight * 0.1977f - buttonW / 2 + 5);

        tvTaskDescription = new TextView(this);
        p = new LinearLayout.LayoutParams(buttonW, buttonW);
        tvTaskDescription.setLayoutParams(p);
        tvTaskDescription.setBackgroundResource(R.drawable.bt_active);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");//set Ubuntu font
        tvTaskDescription.setTypeface(tf, Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(screenWidth * 0.6045f - buttonW / 2);
        tvTaskDescription.setTranslationY(rlHeight * 0.5621f - buttonW / 2);

        // The help button becomes an active "?" that opens showDescriptionDialog only when the
        // task's GameType exists and has a non-empty description. Otherwise it stays blank with
        // the inactive background.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String strDescr = gameType != null ? gameType.getDescription() : "";
        if (!Toolkit.isNullOrEmpty(strDescr)) {//if has a description , make it clickable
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
        int infoW = (int) (buttonW * 1.4);
        p = new LinearLayout.LayoutParams(infoW, infoW);
        tvInfo.setLayoutParams(p);
        tvInfo.setBackgroundResource(R.drawable.bt_inactive);
        tvInfo.setGravity(Gravity.CENTER);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");//set Ubuntu font
        tvInfo.setTypeface(tf, Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(screenWidth * 0.77f - buttonW / 2);
        tvInfo.setTranslationY(rlHeight * 0.1935f - buttonW / 2 + 5);

        // Types 2 and 3 get an active info button when the game item has a long HTML description.
        // Types 0, 1 and any other value leave it blank and inactive. Only type 2 also shows that
        // description on its own in start.
        switch (gameItem.getTypeId()) {
            case 0:
            case 1:
                break;
            case 2:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String descr = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(descr)) {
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
                item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                descr = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(descr)) {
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


        // Children of the RelativeLayout are drawn in the order added, so where they overlap the
        // evaluate button lies on top.
        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    private void initUI() {
        initBoard();

        llContainer = findViewById(R.id.ll_container);

        // The quit icon opens the same confirmation as the hardware back button.
        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });
    }

    /**
     * Activates the evaluate button. A press before evaluation stops the clock and evaluates.
     * After evaluate has relabelled the button, a press opens the completed dialog through back.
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
     * Clearing the listener makes the blank button inert. Answer toggles call this whenever some
     * question is left with no check.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        tvEvaluate.setOnClickListener(null);
    }


    /**
     * Reads the task coordinates from the Intent: quiz_type defaults to 1 and the ids default to
     * 0. It loads the task from GameTaskDAO by level, game item and task id. The game and game
     * item ids are copied onto the task, so later lookups and saves use the values passed in.
     */
    private void getQuiz() {
        Intent intent = getIntent();
        lang = intent.getStringExtra("lang");
        quizType = intent.getIntExtra("quiz_type", 1);
        gameLevelId = intent.getIntExtra("level_id", 0);
        gameId = intent.getIntExtra("game_id", 0);
        int taskId = intent.getIntExtra("task_id", 0);
        int gameItemId = intent.getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemQuiz>) task.getTaskItems();

        // Quiz type 2 keeps one question chosen at random, emptying the list and re-adding it. For
        // example, with 5 questions nextInt(5) picks an index from 0 to 4.
        if (quizType == 2) {//pick 1 random item
            int rnd = new Random().nextInt(taskItems.size());
            TaskItemQuiz item = taskItems.get(rnd);
            taskItems.clear();
            taskItems.add(item);
        }

        // Sized after the type-2 reduction, so it matches the number of question blocks drawn.
        scores = new int[taskItems.size()];

        // Answer order is shuffled in place for each question. The correct flag travels with each
        // answer, so scoring is unaffected.
        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Rebuilds every question block from scratch. It is called once at start, when answers are
     * inputs, and once after evaluation, when the same layout shows the results. i is the block's
     * index into scores.
     */
    private void showQuiz() {
        llContainer.removeAllViews();

        int i = 0;
        for (final TaskItemQuiz item : taskItems) {
            LinearLayout llBlock = (LinearLayout) getLayoutInflater().inflate(R.layout.block_quiz, null, false);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.bottomMargin = 40;
            llBlock.setLayoutParams(p);
            TextView tvQuestion = llBlock.findViewById(R.id.tv_question);
            // The block layout holds six answer rows, which are made visible and filled in order,
            // one per answer of the question.
            LinearLayout[] llAnswers = new LinearLayout[6];
            View[] vLine = new View[6];
            llAnswers[0] = llBlock.findViewById(R.id.ll_1);
            llAnswers[1] = llBlock.findViewById(R.id.ll_2);
            llAnswers[2] = llBlock.findViewById(R.id.ll_3);
            llAnswers[3] = llBlock.findViewById(R.id.ll_4);
            llAnswers[4] = llBlock.findViewById(R.id.ll_5);
            llAnswers[5] = llBlock.findViewById(R.id.ll_6);
            vLine[0] = llBlock.findViewById(R.id.v_1);
            vLine[1] = llBlock.findViewById(R.id.v_2);
            vLine[2] = llBlock.findViewById(R.id.v_3);
            vLine[3] = llBlock.findViewById(R.id.v_4);
            vLine[4] = llBlock.findViewById(R.id.v_5);
            vLine[5] = llBlock.findViewById(R.id.v_6);
            final ImageView[] ivAnswer = new ImageView[6];
            ivAnswer[0] = llBlock.findViewById(R.id.iv_1);
            ivAnswer[1] = llBlock.findViewById(R.id.iv_2);
            ivAnswer[2] = llBlock.findViewById(R.id.iv_3);
            ivAnswer[3] = llBlock.findViewById(R.id.iv_4);
            ivAnswer[4] = llBlock.findViewById(R.id.iv_5);
            ivAnswer[5] = llBlock.findViewById(R.id.iv_6);

            TextView[] tvAnswer = new TextView[6];
            tvAnswer[0] = llBlock.findViewById(R.id.tv_answer_1);
            tvAnswer[1] = llBlock.findViewById(R.id.tv_answer_2);
            tvAnswer[2] = llBlock.findViewById(R.id.tv_answer_3);
            tvAnswer[3] = llBlock.findViewById(R.id.tv_answer_4);
            tvAnswer[4] = llBlock.findViewById(R.id.tv_answer_5);
            tvAnswer[5] = llBlock.findViewById(R.id.tv_answer_6);

            tvQuestion.setText(item.getQuestion());

            for (int k = 0; k < item.getAnswers().size(); k++) {
                llAnswers[k].setVisibility(View.VISIBLE);
                vLine[k].setVisibility(View.VISIBLE);
                tvAnswer[k].setText(item.getAnswers().get(k).getAnswer());

                // Each listener captures its own copy of the index, since k keeps changing after
                // the listener is made.
                int ind = k;
                if (!evaluated) {//checking for the 1st time
                    ivAnswer[k].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the answer's checked flag and its icon, then rechecks
                            // whether every question has a check. This makes the evaluate button
                            // appear or disappear with each tap.
                            item.getAnswers().get(ind).setChecked(!item.getAnswers().get(ind).isChecked());
                            if (item.getAnswers().get(ind).isChecked()) {
                                ivAnswer[ind].setImageResource(R.drawable.ic_cb_checked);
                            } else {
                                ivAnswer[ind].setImageResource(R.drawable.ic_cb_unchecked);
                            }
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    });


                } else {//show results
                    // Checked answers get a correct or wrong mark and update the question's score.
                    // An unchecked correct answer is still marked correct, so missed answers are
                    // shown. Example: checking A (correct) and B (wrong) leaves scores[i] = -1 in
                    // either shuffled order, because after -1 the >= 0 test blocks further
                    // additions.
                    if (item.getAnswers().get(k).isChecked()) {
                        if (item.getAnswers().get(k).getCorrect() == 1) {
                            ivAnswer[k].setImageResource(R.drawable.ic_cb_correct);

                            if (scores[i] >= 0) {//correct answer
                                scores[i] += task.getScore();
                            }
                        } else {
                            ivAnswer[k].setImageResource(R.drawable.ic_cb_wrong);
                            scores[i] = -1;//wrong
                        }
                    } else {
                        ivAnswer[k].setImageResource(item.getAnswers().get(k).getCorrect() == 1 ? R.drawable.ic_cb_correct : R.drawable.ic_cb_unchecked);
                    }
                }
            }
            llContainer.addView(llBlock);
            i++;
        }
    }

    /**
     * True when each question has at least one checked answer; the first unanswered question ends
     * the scan. With no questions at all it returns true.
     */
    private boolean checkAllAnswered() {
        boolean allOK = true;
        for (TaskItemQuiz t : taskItems) {
            boolean hasCheckedItem = false;
            for (TaskItemQuiz.QuizAnswer qi : t.getAnswers()) {
                if (qi.isChecked()) {
                    hasCheckedItem = true;
                    break;
                }
            }
            if (!hasCheckedItem) {//if even 1 has no check, not all are answered
                allOK = false;
                break;
            }
        }
        return allOK;
    }

    private void shuffleAnswers() {
        for (TaskItemQuiz t : taskItems) {
            Collections.shuffle(t.getAnswers());
        }
    }

    /**
     * Pays task.getScore() for each question whose entry is not negative, however many correct
     * answers were checked. Example: a task score of 10 and scores [10, -1, 20] give 20.
     */
    private int getScore() {
        int sc = 0;
        for (int i : scores) {
            if (i >= 0)
                sc += task.getScore();
        }
        return sc;
    }

    /**
     * Builds a fresh Timer and task each time, since a cancelled Timer cannot be scheduled again.
     * The countdown begins at task.getTime() minutes in milliseconds.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. The decrement happens there, while the label update
                // and game-over check are posted to the UI thread. While paused the tick does
                // nothing, so paused seconds are not deducted.
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // At zero or below the timer stops, and the fail dialog records the
                            // task with score 0.
                            if (time <= 0) {//game over
                                timer.cancel();
                                showFailDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Formats the remaining time as mm:ss. Example: time 119000 gives sec 119, m 1 and s (119000 −
     * 60000) / 1000 = 59, shown as "01:59". Minutes are not capped at 59.
     */
    private void updateTimer() {
        int sec = (int) (time / 1000);
        int m = sec / 60;
        int s = (int) ((time - m * 1000 * 60) / 1000);
        tvTime.setText(String.format("%02d", m) + ":" + String.format("%02d", s));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes one second after start, then one every second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer allows cancel to be called repeatedly. That matters because the button listener and
     * evaluate both stop the clock, and onDestroy can follow any earlier stop.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Records the end time, stops the clock, relabels the still-active button as back, and redraws
     * the blocks in result mode, where scores are filled in.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();//refresh answers
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Shows the task's GameType description with a single OK button. Both callbacks are empty, so
     * nothing happens beyond BaseDialog's own handling.
     */
    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String strDescr = gameType != null ? gameType.getDescription() + "" : "";

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        baseDialog.setQuestion(strDescr);
        baseDialog.show();
    }

    /**
     * Shows elapsed time and score. OK saves the result and closes the activity, while the
     * negative action closes it without saving. Example: elapsed 95000 ms gives m = 1 and s = 35,
     * shown as "01:35". The dialog is not cancelable.
     */
    private void showCompletedDialog() {

        long elapsed = gameEndTime - start;
        int m = (int) (elapsed / (1000 * 60));
        int s = (int) ((elapsed - m * 1000 * 60) / 1000);

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads the stored list and looks up this game and level's state. If
                        // found, an equal completed item is overwritten in place, otherwise the
                        // item is appended. The state then replaces the list entry found by
                        // lastIndexOf, so it must equal an element of the freshly loaded list.
                        // With no state, a new one holding just this item is appended.
                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        GameState st = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (st != null) {//save updated game level
                            st.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            if (!st.getCompletedItems().contains(newItem)) {
                                st.getCompletedItems().add(newItem);
                            } else {
                                st.getCompletedItems().set(st.getCompletedItems().indexOf(newItem), newItem);//replace
                            }
                            gameStateList.set(gameStateList.lastIndexOf(st), st);//replace
                        } else {//add new game
                            st = new GameState();
                            st.setGameId(gameId);
                            st.setGameLevelId(gameLevelId);
                            st.setTime(System.currentTimeMillis());
                            List<GameState.Item> lst = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = getScore();
                            lst.add(newItem);
                            st.setCompletedItems(lst);
                            gameStateList.add(st);//add
                        }
                        // The list is saved before finishing, and RESULT_OK is returned whatever
                        // the score.
                        MyPreferences.saveGameStates(getContext(), gameStateList);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {//finish, do not save
                finish();
            }
        };
        // The congratulation is prefixed only for a positive score.
        int sc = getScore();
        baseDialog.setQuestion((sc > 0 ? getString(R.string.congrat) + " " : "") + getString(R.string.your_time) + ": " + String.format("%02d", m) + ":" + String.format("%02d", s) + ". " + getString(R.string.your_score) + " " + sc);
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    /**
     * Shown when the countdown reaches zero. Its OK action records the task with score 0, merged
     * the same way as in the completed dialog. The dialog is not cancelable and its negative
     * callback is empty.
     */
    private void showFailDialog() {
        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        GameState st = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (st != null) {//add game item that has failed
                            st.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!st.getCompletedItems().contains(newItem)) {
                                st.getCompletedItems().add(newItem);
                            } else {
                                st.getCompletedItems().set(st.getCompletedItems().indexOf(newItem), newItem);//replace
                            }
                            gameStateList.set(gameStateList.lastIndexOf(st), st);//replace
                        } else {//add new game
                            st = new GameState();
                            st.setGameId(gameId);
                            st.setGameLevelId(gameLevelId);
                            st.setTime(System.currentTimeMillis());
                            List<GameState.Item> lst = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            lst.add(newItem);
                            st.setCompletedItems(lst);
                            gameStateList.add(st);//add
                        }

                        MyPreferences.saveGameStates(getContext(), gameStateList);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        baseDialog.setQuestion(getString(R.string.time_passed));
        baseDialog.setCancelable(false);
        baseDialog.show();
    }

    /**
     * Pauses the countdown while the item's long HTML description is open, and either button
     * resumes it. Unlike the dialog in start, start is not reset here, so time spent reading still
     * counts in the completed dialog's elapsed time.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
            @Override
            public void onBack() {//back to game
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
     * Pauses the countdown while asking for confirmation. Yes stops the clock for good and stores
     * the task with score 0, as a time-out does. Cancel resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog baseDialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {//quit,save GameState
                stopTimer();
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {

                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        GameState st = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (st != null) {//quit with failure, set score to 0
                            st.setTime(System.currentTimeMillis());
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            if (!st.getCompletedItems().contains(newItem)) {
                                st.getCompletedItems().add(newItem);
                            } else {
                                st.getCompletedItems().set(st.getCompletedItems().indexOf(newItem), newItem);//replace
                            }
                            gameStateList.set(gameStateList.lastIndexOf(st), st);//replace
                        } else {//add new game
                            st = new GameState();
                            st.setGameId(gameId);
                            st.setGameLevelId(gameLevelId);
                            st.setTime(System.currentTimeMillis());
                            List<GameState.Item> lst = new ArrayList<>();
                            GameState.Item newItem = new GameState.Item();
                            newItem.gameItemId = task.getGameItemId();
                            newItem.gameTaskId = task.getId();
                            newItem.score = 0;
                            lst.add(newItem);
                            st.setCompletedItems(lst);
                            gameStateList.add(st);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStateList);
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

    /**
     * Back goes through the quit dialog instead of closing at once, so leaving always asks first
     * and saves a score of 0 on yes.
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
