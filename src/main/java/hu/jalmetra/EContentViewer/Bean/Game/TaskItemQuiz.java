/*
 * Holds one multiple-choice quiz item: its question and the answers GameTaskDAO reads from the
 * item's answers array, in that array's order.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.util.List;

public class TaskItemQuiz {

    private final String question;
    private final List<QuizAnswer> answers;

    public TaskItemQuiz(String question, List<QuizAnswer> answers) {
        this.question = question;
        this.answers = answers;
    }

    public String getQuestion() {
        return question;
    }

    public List<QuizAnswer> getAnswers() {
        return answers;
    }

    /**
     * One answer choice; answer and correct are fixed at construction, while checked starts false
     * and is the only field that changes afterwards.
     */
    public static class QuizAnswer {

        private final String answer;
        private final int correct;
        private boolean checked;

        public QuizAnswer(String answer, int correct) {
            this.answer = answer;
            this.correct = correct;
        }

        public String getAnswer() {
            return answer;
        }

        /**
         * 1 for a correct answer, 0 for a wrong one.
         */
        public int getCorrect() {
            return correct;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
