/*
 * Holds the HTML start and end of one content page; CPContent concatenates them, start first, into
 * the page body.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class Content {

    private final String content_start;
    private final String content_end;

    public Content(String content_start, String content_end) {
        this.content_start = content_start;
        this.content_end = content_end;
    }

    public String getContent_start() {
        return content_start;
    }

    public String getContent_end() {
        return content_end;
    }
}
