package hu.jalmetra.EContentViewer.Bean.Game;

public class GameType {

    // game type ids, each with the task item class that its tasks hold
    public static final int QUIZ = 1;            // TaskItemQuiz
    public static final int YES_NO_QUIZ = 2;     // TaskItemYesNoQuiz
    public static final int TYPE_QUIZ = 3;       // TaskItemTypeQuiz
    public static final int LETTER_SHUFFLE = 4;  // TaskItemLetterShuffle
    public static final int SCRATCH = 5;         // TaskItemScratch

    private final int id;
    private final String description;

    public GameType(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
