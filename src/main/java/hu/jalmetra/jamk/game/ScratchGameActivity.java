/*
 * Runs one timed quiz round: the player picks one of three answers to a question shown with an
 * image in a scratch view, and the result is saved into the stored game states. onCreate loads the
 * task named by the launching intent, picks one of its items at random, shuffles the answers,
 * builds the board, shows the question and starts a one-second countdown. Picking an answer locks
 * the choices and turns on the evaluate bubble. Evaluating stops the clock and marks the answers,
 * and a second tap opens the result dialog. The result, time-out and quit dialogs each save an
 * entry for this task and finish with RESULT_OK. The countdown runs on a Timer thread and shares
 * the volatile time and pauseTimer fields with the UI thread.
 */
package hu.jalmetra.jamk.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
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

/**
 * Plays a single task item per launch. All state lives in the fields below and is filled in the
 * order set by onCreate.
 */
public class ScratchGameActivity extends Activity {

    private TextView tvTime;
    private TextView tvTaskDescription;
    private TextView tvEvaluate;
    private TextView tvInfo;
    private ImageView ivQuit;
    private RelativeLayout rlButtons;

    private TextView tvQuestion;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ScratchView scratchView;

    /**
     * Milliseconds left on the countdown. It is decremented on the Timer thread and read on the UI
     * thread, hence volatile. It starts at the task's time in minutes times 60000.
     */
    private volatile long time;
    private String sTime;
    private GameTask task;
    private List<TaskItemScratch> taskItems;
    private TaskItemScratch taskItem;
    private GameItem gameItem;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * While true, timer ticks skip their decrement, so the clock freezes. The intro, info and quit
     * dialogs set it, and their close handlers clear it.
     */
    private volatile boolean pauseTimer = false;
    /**
     * False until evaluate runs. After that, the evaluate bubble's listener opens the result
     * dialog instead of evaluating again.
     */
    private boolean evaluated = false;
    /**
     * Wall-clock millis when play began. The intro dialog's handlers reset it, so its reading time
     * is left out of the reported time.
     */
    private long start;
    /**
     * Set once in evaluate. showCompletedDialog subtracts start from it to get the elapsed time it
     * shows.
     */
    private long gameEndTime;

    /**
     * Read from the intent in getQuiz. gameId and gameLevelId select which GameState the result is
     * saved under.
     */
    private int gameId;
    private int gameLevelId;
    private String lang;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_scratch_game);
        sTime = getString(R.string.your_time) + ": ";

        // Order matters. initBoard reads task and gameItem, which getQuiz loads; showQuiz needs
        // the views from initUI; start calls hideEvaluateButton, which needs tvEvaluate.
        getQuiz();
        initUI();
        showQuiz();
        start();
    }

    /**
     * Records the start time and schedules the countdown first. For a game item of type 2 with a
     * long description, it then freezes the clock behind an intro dialog.
     */
    private void start() {
        start = System.currentTimeMillis();
        startTimer();
        hideEvaluateButton();
        if (gameItem.getTypeId() == 2) {
            GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
            String text = item.getLongDescriptionHTML();
            if (!TextUtils.isEmpty(text)) {
                // The Timer is already scheduled, so the pause flag is what keeps the countdown
                // from running while the intro is read.
                pauseTimer = true;
                final InfoDialog infoDialog = new InfoDialog(this, text, true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Either close button restarts the measured time. The countdown itself
                        // just resumes from where it was frozen.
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
     * Scales the background picture to the screen width and sizes rl_buttons to match. It then
     * places four round text bubbles over it by translating each one to fixed fractions of the
     * scaled width and height.
     */
    private void initBoard() {
        rlButtons = findViewById(R.id.rl_buttons);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_game);
        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();

        int screenW = MyApplicationContext.getScreenDimension()[0];
        // Keeps the aspect ratio. For example, a 1000×800 image on a 1080-pixel-wide screen
        // becomes 1080×864.
        int h = (int) ((float) (screenW * imgH) / imgW);

        bitmap = Bitmap.createScaledBitmap(bitmap, screenW, h, false);

        int bgH = bitmap.getHeight();

        // Base bubble diameter, about 17.7% of the screen width. On a 1080-pixel screen,
        // (int)(191.05) gives 191.
        int bubbleD = (int) (screenW * .1769);



        // The cast requires rl_buttons to sit inside a LinearLayout. Any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlButtons.getLayoutParams();
        params.width = screenW;
        params.height = bitmap.getHeight();
        rlButtons.setLayoutParams(params);

        rlButtons.setBackground(new BitmapDrawable(getResources(), bitmap));

        tvTime = new TextView(this);
        tvTime.setGravity(Gravity.CENTER);
        Typeface ubuntu = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-M.ttf");
        tvTime.setTypeface(ubuntu, Typeface.BOLD);
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTime.setText("");
        tvTime.setTextColor(getResources().getColor(R.color.text_dark));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bubbleD, bubbleD / 2);
        tvTime.setLayoutParams(layoutParams);
        // Centres the timer horizontally. With screenW 1080 and bubbleD 191, the integer division
        // (889 / 2) gives 444.
        tvTime.setTranslationX((screenW - bubbleD) / 2);

        tvEvaluate = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams((int) (bubbleD * 1.2), (int) (bubbleD * 1.2));
        tvEvaluate.setLayoutParams(layoutParams);
        tvEvaluate.setGravity(Gravity.CENTER);
        tvEvaluate.setTypeface(ubuntu, Typeface.BOLD);
        tvEvaluate.setTextColor(getResources().getColor(R.color.text_dark));
        tvEvaluate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        // The bubble's centre goes to 23.1% of the width. bubbleD / 2 is integer division, so 191
        // gives 95, and the x offset is 249.48 − 95 = 154.48.
        tvEvaluate.setTranslationX(screenW * .231f - (bubbleD / 2));
        tvEvaluate.setTranslationY(bgH * .1977f - (bubbleD / 2) + 5f);

        tvTaskDescription = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(bubbleD, bubbleD);
        tvTaskDescription.setLayoutParams(layoutParams);
        tvTaskDescription.setBackgroundResource(R.drawable.bt_active);
        tvTaskDescription.setGravity(Gravity.CENTER);
        tvTaskDescription.setTypeface(ubuntu, Typeface.BOLD);
        tvTaskDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTaskDescription.setTextColor(getResources().getColor(R.color.text_dark));
        tvTaskDescription.setTranslationX(screenW * .6045f - (bubbleD / 2));
        tvTaskDescription.setTranslationY(bgH * .5621f - (bubbleD / 2));

        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String taskDescription = "";
        if (gameType != null && gameType.getDescription() != null) {
            taskDescription += gameType.getDescription();
        }

        // With no game-type description, the bubble stays inactive, gets no text and has no click
        // listener.
        if (Toolkit.isNullOrEmpty(taskDescription)) {
            tvTaskDescription.setBackgroundResource(R.drawable.bt_inactive);
        } else {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }

        tvInfo = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams((int) (bubbleD * 1.4), (int) (bubbleD * 1.4));
        tvInfo.setLayoutParams(layoutParams);
        tvInfo.setBackgroundResource(R.drawable.bt_inactive);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setTypeface(ubuntu, Typeface.BOLD);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvInfo.setTextColor(getResources().getColor(R.color.text_dark));
        tvInfo.setTranslationX(screenW * .77f - (bubbleD / 2));
        tvInfo.setTranslationY(bgH * .1935f - (bubbleD / 2) + 5f);
        // Only item types 2 and 3 with a non-empty long description turn the info bubble on. Every
        // other type leaves it inactive and unclickable.
        switch (gameItem.getTypeId()) {
            case 2:
                GameItem item = GameItemDAO.getInstance(this).selectById(task.getGameItemId());
                String text = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(text)) {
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
                text = item.getLongDescriptionHTML();
                if (!TextUtils.isEmpty(text)) {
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

        rlButtons.addView(tvInfo);
        rlButtons.addView(tvTaskDescription);
        rlButtons.addView(tvTime);
        rlButtons.addView(tvEvaluate);
    }

    /**
     * Builds the board first, then binds the fixed views from the layout. The quit icon opens the
     * same dialog as the back key.
     */
    private void initUI() {
        initBoard();

        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuitDialog();
            }
        });

        tvQuestion = findViewById(R.id.tv_question);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);

        scratchView = findViewById(R.id.v_scratch);
        // The scratch surface is a flat drawable in the light text colour.
        scratchView.setScratchSurfaceDrawable(new ColorDrawable(getResources().getColor(R.color.text_light)));
    }

    /**
     * Turns the evaluate bubble on. It is called on the first answer pick and is not called again,
     * since the answers are then disabled.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setBackgroundResource(R.drawable.bt_active);
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same listener serves both phases. Before evaluation it stops the clock and
                // scores; after it, it opens the result dialog.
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
     * Clearing the listener means a tap does nothing until an answer is picked.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setBackgroundResource(R.drawable.bt_inactive);
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Shows the chosen item. Reading answers 0 to 2 requires at least three answers, or get throws
     * IndexOutOfBoundsException.
     */
    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());

        tv1.setText(taskItem.getAnswers().get(0).getText());
        tv2.setText(taskItem.getAnswers().get(1).getText());
        tv3.setText(taskItem.getAnswers().get(2).getText());

        // The item's image file is decoded and handed to the scratch view together with the item's
        // rotate flag.
        scratchView.setBackgroundBitmap(BitmapFactory.decodeFile(taskItem.getFile()), taskItem.isRotate());

        // Each answer view stores its position in selectedAnswerIndex. That position is also the
        // index into the shuffled answer list and into iv1..iv3.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 0;
                selectAnswer();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 1;
                selectAnswer();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 2;
                selectAnswer();
            }
        });
    }

    /**
     * Only one pick per round is possible: after the first tap, no answer view can be tapped
     * again.
     */
    private void disableAnswers() {
        tv1.setEnabled(false);
        tv2.setEnabled(false);
        tv3.setEnabled(false);
    }

    /**
     * Index of the picked answer, 0 to 2. It stays 0 until a pick; getScore and showCorrectAnswer
     * only run after a pick through the evaluate path.
     */
    int selectedAnswerIndex;

    /**
     * Highlights the picked answer with the green rounded background and white text. Any other
     * index changes nothing.
     */
    private void selectAnswer() {
        if (selectedAnswerIndex == 0) {
            tv1.setBackground(getResources().getDrawable(R.drawable.bg_green_rounded));
            tv1.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 1) {
            tv2.setBackground(getResources().getDrawable(R.drawable.bg_green_rounded));
            tv2.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 2) {
            tv3.setBackground(getResources().getDrawable(R.drawable.bg_green_rounded));
            tv3.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The answers were shuffled, so the correct one is found by its isTrue flag, not by position.
     * The first true answer wins.
     */
    private void showCorrectAnswer() {
        List<ImageView> ivAnswers = new ArrayList<>();
        ivAnswers.add(iv1);
        ivAnswers.add(iv2);
        ivAnswers.add(iv3);

        // falls back to the first answer when none is marked as correct
        int correctAnswerIndex = 0;

        for (int i = 0; i < taskItem.getAnswers().size(); i++) {
            if (taskItem.getAnswers().get(i).isTrue()) {
                correctAnswerIndex = i;
                break;
            }
        }

        ivAnswers.get(correctAnswerIndex).setVisibility(View.VISIBLE);
        ivAnswers.get(correctAnswerIndex).setImageResource(R.drawable.ic_correct);

        // A wrong pick also gets the wrong icon. A right pick shows only the correct icon on the
        // picked answer.
        if (correctAnswerIndex != selectedAnswerIndex) {
            ivAnswers.get(selectedAnswerIndex).setVisibility(View.VISIBLE);
            ivAnswers.get(selectedAnswerIndex).setImageResource(R.drawable.ic_wrong);
        }
    }

    /**
     * All or nothing: the task's full score if the picked answer is true, otherwise 0.
     */
    private int getScore() {
        if (taskItem.getAnswers().get(selectedAnswerIndex).isTrue()) {
            return task.getScore();
        } else {
            return 0;
        }
    }

    /**
     * Creates a fresh Timer and task. Timer.cancel makes a Timer unusable, so each start needs a
     * new one.
     */
    private void initTimer() {
        timer = new Timer();
        // Minutes to millis. For example, a time of 2 gives 120000, so 120 ticks reach zero.
        time = task.getTime() * 60 * 1000;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread once a second. A paused tick neither decrements nor
                // redraws.
                if (!pauseTimer) {
                    time -= 1000;
                    // Views may only be touched on the UI thread, so the redraw and the time-out
                    // check are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Cancelling stops further ticks, so the time-out dialog opens once.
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
     * Formats the remaining time as mm:ss. For example, 125000 ms gives minutes 2 and seconds
     * (125000 − 120000) / 1000 = 5, shown as "02:05".
     */
    private void updateTimer() {
        int minutes = (int) ((time / 1000) / 60);
        int seconds = (int) ((time - (minutes * 1000 * 60)) / 1000);

        tvTime.setText(
                String.format("%02d", minutes) + ":" +
                        String.format("%02d", seconds)
        );
    }

    /**
     * The first tick comes one second after start, so the label stays empty for that second.
     */
    private void startTimer() {
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Timer.cancel may be called more than once. evaluate and onDestroy rely on that after the
     * evaluate click has already cancelled.
     */
    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Freezes the round: it marks it evaluated, notes the end time, stops the clock, relabels the
     * bubble and reveals the answers.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();

        stopTimer();

        tvEvaluate.setText(getString(R.string.back));

        showCorrectAnswer();
    }

    /**
     * Leaving after evaluation goes through the result dialog, which saves the score.
     */
    private void back() {
        showCompletedDialog();
    }

    /**
     * Reads the ids from the intent, with missing ints defaulting to 0, and loads the task. It
     * picks one task item at random and shuffles its answers in place.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        // The DAO result is used without a null check, so the ids must name an existing task.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        // Copies the intent's game and item ids onto the task. The save code and the info lookups
        // read them back from it.
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemScratch>) task.getTaskItems();

        // Uniform pick among the task's items. An empty list makes nextInt throw
        // IllegalArgumentException.
        taskItem = taskItems.get(new Random().nextInt(taskItems.size()));

        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(ScratchGameActivity.this).selectById(gameItemId);
    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getAnswers());
    }

    /**
     * Shows the game type's description in a dialog whose OK and negative handlers do nothing
     * beyond closing.
     */
    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String taskDescription = "";
        if (gameType != null) {
            taskDescription += gameType.getDescription();
        }

        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        };
        baseDialog.setQuestion(taskDescription);
        baseDialog.show();
    }

    /**
     * Shows time and score after evaluation. OK saves the result and finishes, and the negative
     * handler just finishes.
     */
    private void showCompletedDialog() {
        // Elapsed time runs from start to evaluation. For example, 83500 ms gives minutes 1 and
        // seconds (83500 − 60000) / 1000 = 23, shown as "01:23".
        long time = gameEndTime - start;
        int minutes = (int) (time / 60000);
        int seconds = (int) ((time - (minutes * 1000 * 60)) / 1000);

        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Runs inside SpinnerTask. It loads the saved state list, updates or
                        // creates this level's state, saves it, then closes.
                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        // The state is looked up by game and level ids. If none is found, a new
                        // state is created and appended.
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            // Add or replace depends on GameState.Item equality. A repeated play
                            // of the same task overwrites the earlier entry instead of adding a
                            // duplicate.
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            // Writes the updated state back at its last position in the loaded
                            // list before saving.
                            gameStateList.set(gameStateList.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = getScore();
                            completedItems.add(completedItem);
                            state.setCompletedItems(completedItems);
                            gameStateList.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStateList);
                        // RESULT_OK is set on every saved exit: result, time-out and quit alike.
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
        // A non-zero score adds the congratulation text in front of the summary.
        int score = getScore();
        dialog.setQuestion(
                (score > 0 ? getString(R.string.congrat) + " " : "") +
                        getString(R.string.your_time) + ": " +
                        String.format("%02d", minutes) + ":" +
                        String.format("%02d", seconds) + ". " +
                        getString(R.string.your_score) + " " + score
        );
        // Not cancelable, so the dialog can only be closed through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the countdown reaches zero. OK saves the task with score 0 whatever was picked,
     * then finishes.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStateList.set(gameStateList.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = 0;
                            completedItems.add(completedItem);
                            state.setCompletedItems(completedItems);
                            gameStateList.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStateList);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            // The negative handler does nothing and no negative text is given. OK is the only way
            // out of this dialog.
            @Override
            public void onNegativeButtonClicked() {
            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Freezes the clock while the long description is open. Either close button resumes it; unlike
     * the intro, start is left alone.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        GameItem item = GameItemDAO.getInstance(ScratchGameActivity.this).selectById(task.getGameItemId());
        final InfoDialog infoDialog = new InfoDialog(ScratchGameActivity.this, item.getLongDescriptionHTML(), true) {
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
     * Freezes the clock and asks for confirmation. Yes records score 0 for this task and finishes,
     * and cancel resumes the countdown.
     */
    private void showQuitDialog() {
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                // Stopping the timer before saving keeps a tick from reaching zero and opening the
                // time-out dialog while the save runs.
                stopTimer();
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStateList = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            gameStateList.set(gameStateList.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item completedItem = new GameState.Item();
                            completedItem.gameItemId = task.getGameItemId();
                            completedItem.gameTaskId = task.getId();
                            completedItem.score = 0;
                            completedItems.add(completedItem);
                            state.setCompletedItems(completedItems);
                            gameStateList.add(state);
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
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    /**
     * Back is routed to the quit dialog, so leaving this way also pauses the clock, asks for
     * confirmation and saves score 0 if confirmed.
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
