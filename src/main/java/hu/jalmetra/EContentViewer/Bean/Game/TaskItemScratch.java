package hu.jalmetra.EContentViewer.Bean.Game;

import hu.jalmetra.EContentViewer.db.Bean.Answer;

import java.util.List;

public class TaskItemScratch {

    private final String question;
    private final String file;
    private final boolean rotate;
    private final List<Answer> answers;

    public TaskItemScratch(String question, String file, boolean rotate, List<Answer> answers) {
        this.question = question;
        this.file = file;
        this.rotate = rotate;
        this.answers = answers;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The path of the picture under the scratch surface.
     */
    public String getFile() {
        return file;
    }

    /**
     * True when the picture is shown turned by 90 degrees.
     */
    public boolean isRotate() {
        return rotate;
    }

    public List<Answer> getAnswers() {
        return answers;
    }
}
