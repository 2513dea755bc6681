package hu.jalmetra.jamk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.jamk.Pages.CPOffer;
import hu.jalmetra.jamk.Pages.CPOffers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The content screen: shows the list of the offers given by intent, and the pages that the list's
 * scripts open through MyPlugin.
 */
public class ContentActivity extends Activity {

    private WebView webView;
    private String lang;
    private int offerOnScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(new MyPlugin(), "MyPlugin");
        setContentView(webView);

        lang = getIntent().getStringExtra("lang");
        List<Integer> offerIds = new ArrayList<>();
        int[] ids = getIntent().getIntArrayExtra("offer_ids");
        if (ids != null) {
            for (int id : ids) {
                offerIds.add(id);
            }
        }
        showPage(new CPOffers(getIntent().getIntExtra("content_id", 0), lang, offerIds,
                getIntent().getIntExtra("ordering", 0)));
    }

    private void showPage(ContentPage page) {
        // the assets' jQuery loads relative to this base, the offer images by their file paths
        webView.loadDataWithBaseURL("file:///android_asset/", page.render(), "text/html", "utf-8", null);
    }

    /**
     * Called by the pages' scripts, off the UI thread, with the ids as the scripts pass them.
     */
    public class MyPlugin {

        @JavascriptInterface
        public void navigateOfferContent(final String offerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    offerOnScreen = Integer.parseInt(offerId);
                    showPage(new CPOffer(offerOnScreen, lang));
                }
            });
        }

        /**
         * show_gallery shows the pictures of the galleries of the offer on screen; other actions do nothing.
         */
        @JavascriptInterface
        public void linkNative(final String action) {
            if (!"show_gallery".equals(action)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuilder html = new StringBuilder();
                    for (String gallery : OfferDAO.getInstance(ContentActivity.this).selectByIdAndLang(offerOnScreen, lang).getGalleries()) {
                        String imagePh = MyApplicationContext.getOfferImagesDir() + File.separator + gallery + ".png";
                        html.append("<img src=\"").append(imagePh).append("\" />");
                    }
                    webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "utf-8", null);
                }
            });
        }

        @JavascriptInterface
        public void linkMe(final String contentId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPage(new CPContent(Integer.parseInt(contentId), lang));
                }
            });
        }
    }
}
