package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.Enums;

/**
 * A plain content page: its body is its content's start and end.
 */
public class CPContent extends ContentPage {

    public CPContent(int id, String lang) {
        super(id, lang);
    }

    @Override
    protected void renderBody() {
        if (getContent() != null) {
            setContentPart(Enums.PagePartName.ptnBody, getContent().getContent_start() + getContent().getContent_end());
        }
    }
}
