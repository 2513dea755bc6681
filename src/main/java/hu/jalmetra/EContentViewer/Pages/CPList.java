package hu.jalmetra.EContentViewer.Pages;

/**
 * The base of list pages: its content holds the list's start and end.
 */
public abstract class CPList extends ContentPage {

    public CPList(int id, String lang) {
        super(id, lang);
    }
}
