/*
 * Holds one letter-shuffle task item, the question and its answer that GameTaskDAO reads from the
 * item's question and answer keys.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

public class TaskItemLetterShuffle {

    private final String question;
    private final String answer;

    public TaskItemLetterShuffle(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
