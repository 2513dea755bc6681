/*
 * Holds one type-in quiz item, the question and its expected answer, with an answered flag that
 * starts false and is the only mutable field.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

public class TaskItemTypeQuiz {

    private final String question;
    private final String answer;
    private boolean answered;

    public TaskItemTypeQuiz(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
