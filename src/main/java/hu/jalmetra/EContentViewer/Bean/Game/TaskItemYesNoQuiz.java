/*
 * Holds one true-or-false statement read from the item's text and true keys; checked starts at 0
 * and is the only field set after construction.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

public class TaskItemYesNoQuiz {

    private final String text;
    private final boolean isTrue;
    private int checked;

    public TaskItemYesNoQuiz(String text, boolean isTrue) {
        this.text = text;
        this.isTrue = isTrue;
    }

    public String getText() {
        return text;
    }

    public boolean isTrue() {
        return isTrue;
    }

    /**
     * 0 unanswered, 1 answered true, -1 answered false.
     */
    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
