/*
 * One answer of a scratch task item, its text and correctness read from the text and true keys.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Answer {

    private final String text;
    private final boolean isTrue;

    public Answer(String text, boolean isTrue) {
        this.text = text;
        this.isTrue = isTrue;
    }

    public String getText() {
        return text;
    }

    public boolean isTrue() {
        return isTrue;
    }
}
