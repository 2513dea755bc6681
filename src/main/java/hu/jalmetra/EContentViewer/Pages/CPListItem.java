package hu.jalmetra.EContentViewer.Pages;

/**
 * The template of one item of a list page.
 */
public class CPListItem extends ContentPage {

    public CPListItem(int id, String lang) {
        super(id, lang);
    }
}
