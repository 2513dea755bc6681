package hu.jalmetra.EContentViewer.Pages;

import android.content.Context;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;

import java.util.EnumMap;
import java.util.Map;

/**
 * A page of the content database, rendered into an HTML document with jQuery loaded.
 */
public abstract class ContentPage {

    private static Context applicationContext;

    protected int id;
    protected String lang;
    protected Context context;

    private Content content;
    private final Map<Enums.PagePartName, String> parts = new EnumMap<>(Enums.PagePartName.class);

    /**
     * The app hands its application context to the library at start.
     */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public ContentPage(int id, String lang) {
        this.id = id;
        this.lang = lang;
        this.context = applicationContext;
        content = ContentDAO.getInstance(context).selectByPriKey(id, lang);
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setContentPart(Enums.PagePartName name, String part) {
        parts.put(name, part);
    }

    protected void renderBody() {
    }

    protected void renderDeviceReadyScript() {
    }

    /**
     * The page's HTML document: jQuery from the assets, the body part, the page function linkNative that
     * hands an action to the screen, and the device ready script run once the page has loaded.
     */
    public String render() {
        parts.clear();
        renderBody();
        renderDeviceReadyScript();
        String body = parts.get(Enums.PagePartName.ptnBody);
        String script = parts.get(Enums.PagePartName.ptnDeviceReadyScript);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<script src=\"js/jquery.min.js\"></script></head><body>"
                + (body == null ? "" : body)
                + "<script>function linkNative(action){MyPlugin.linkNative(action);}$(function(){" + (script == null ? "" : script) + "});</script>"
                + "</body></html>";
    }
}
