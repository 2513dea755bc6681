package hu.jalmetra.jamk;

import android.app.Application;
import android.util.DisplayMetrics;

import hu.jalmetra.EContentViewer.Pages.ContentPage;

import java.io.File;

public class MyApplicationContext extends Application {

    private static MyApplicationContext instance;

    private static int[] screenDimension;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDimension = new int[]{metrics.widthPixels, metrics.heightPixels};
        ContentPage.init(this);
        // loads the saved game states, which GameUtil keeps from then on
        MyPreferences.getGameStates(this);
    }

    /**
     * The display's {width, height} in pixels.
     */
    public static int[] getScreenDimension() {
        return screenDimension;
    }

    /**
     * The content id of the offer page template; the content itself is kept per language.
     */
    public static int getOfferPage(String lang) {
        return instance.getResources().getInteger(R.integer.offer_page_content_id);
    }

    /**
     * The content id of the offer list item template; the content itself is kept per language.
     */
    public static int getOfferListItem(String lang) {
        return instance.getResources().getInteger(R.integer.offer_list_item_content_id);
    }

    /**
     * The folder of the app's files that holds each offer's image as id.png.
     */
    public static String getOfferImagesDir() {
        return new File(instance.getFilesDir(), "offers").getPath();
    }
}
