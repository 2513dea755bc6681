/*
 * Robolectric tests of the HTML that ContentActivity loads into its web view. setUp stores three
 * content templates in the database: a page with an h1 (100), an li item (101) and a list (50). It
 * also stores two offers. screen builds an intent listing offers 4 and 3 under a given ordering.
 * page reads the last HTML loaded into the web view. script calls the MyPlugin interface from a
 * worker thread, as a page's script would. The tests check HTML escaping, item order, the lit
 * ordering button, the filled offer page, the gallery, and offers with missing data.
 */
package hu.jalmetra.jamk;

import static hu.jalmetra.jamk.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {

    /**
     * Each <!-- PH_..._PH --> comment is a placeholder for the activity to fill or drop; the offer
     * test checks that no PH_BLOCK marker is left.
     */
    private static final String OFFER_PAGE = "<div class=\"offer\"><h1><!-- PH_BR_TITLE_PH --></h1><!-- PH_BR_IMAGE_PH -->"
            + "<a class=\"kedvencek-gomb\"></a><a class=\"ertekeles-gomb\"></a><div><!-- PH_BR_DESC_PH --></div>"
            + "<!-- PH_BUTTONS_BORROW_PH --><!-- PH_BUTTONS_GALLERY_PH --><!-- PH_BLOCK_HOMEPAGE_PH -->"
            + "<!-- PH_BLOCK_FACEBOOK_PH --><!-- PH_BLOCK_YOUTUBE_PH --><!-- PH_BLOCK_TICKET_PH -->";

    @Before
    public void setUp() {
        // content_start and content_end wrap the page. The offer page's closing </div> sits in
        // content_end, which is why the tests look for "</div><script>".
        sql("INSERT INTO content (id, lang, content_start, content_end) VALUES (?, ?, ?, ?)", 100, "hu", OFFER_PAGE, "</div>");
        sql("INSERT INTO content (id, lang, content_start, content_end) VALUES (?, ?, ?, ?)", 101, "hu",
                "<li class=\"item\"><h2><!-- PH_BR_TITLE_PH --></h2><!-- PH_BR_IMAGE_PH --><p><!-- PH_BR_DESC_PH --></p></li>", "");
        sql("INSERT INTO content (id, lang, content_start, content_end) VALUES (?, ?, ?, ?)", 50, "hu",
                "<div class=\"list\"><a class=\"abc-sorrend-gomb\"></a><a class=\"legkozelebb-gomb\"></a><a class=\"varosok-gomb\"></a><ul>",
                "</ul></div>");
        // The name holds &, < and >, so escaping can be checked: "Kék & Fehér <Túra>" becomes "Kék
        // &amp; Fehér &lt;Túra&gt;". The tests show how the urls are used. Both type 80 urls
        // become homepage blocks in order, type 20 becomes a facebook block, and type 10 becomes
        // the borrow link. The borrow link's "&" comes out as "&amp;". Each gallery name is shown
        // as offers/<name>.png.
        sql("INSERT INTO offer (id, lang, name, long_description, urls, galleries) VALUES (?, ?, ?, ?, ?, ?)", 3, "hu",
                "Kék & Fehér <Túra>", "<p>Hegyi túra</p>",
                "[{\"type\":80,\"url\":\"https://a.example/1\",\"label\":\"Honlap 1\"},"
                        + "{\"type\":10,\"url\":\"https://a.example/kolcson?a=1&b=2\",\"label\":\"\"},"
                        + "{\"type\":20,\"url\":\"https://a.example/fb\",\"label\":\"Facebook\"},"
                        + "{\"type\":80,\"url\":\"https://a.example/2\",\"label\":\"Honlap 2\"}]",
                "[\"kepek\", \"hegy\"]");
        // Offer 4 has no urls or galleries; it drives the disabled-borrow and no-gallery checks.
        sql("INSERT INTO offer (id, lang, name, long_description) VALUES (?, ?, ?, ?)", 4, "hu", "Vár", "<p>Régi vár</p>");
    }

    private static Intent screen(int ordering) {
        // content_id 50 is the list template. The intent lists 4 before 3, and with ordering -3
        // the first test expects that same order in the page.
        return new Intent(app(), ContentActivity.class).putExtra("lang", "hu").putExtra("content_id", 50)
                .putExtra("offer_ids", new int[]{4, 3}).putExtra("ordering", ordering);
    }

    private static String page(ContentActivity activity) {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With the asset folder as base URL, relative sources such as js/jquery.min.js resolve
        // inside the app's assets.
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Calls MyPlugin as a page's script does, off the UI thread. */
    private static void script(ContentActivity activity, Consumer<ContentActivity.MyPlugin> call) throws Exception {
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ContentActivity.MyPlugin plugin = (ContentActivity.MyPlugin) shadowOf(webView).getJavascriptInterface("MyPlugin");
        // The call runs on its own thread, as a script bridge call would. join waits for it, and
        // idle then runs whatever it queued on the main looper, so a following page() sees the new
        // page.
        Thread script = new Thread(() -> call.accept(plugin));
        script.start();
        script.join();
        idle();
    }

    private static void navigate(ContentActivity activity, String offerId) throws Exception {
        script(activity, plugin -> plugin.navigateOfferContent(offerId));
    }

    @Test
    public void showsTheListOfOffersAndOpensATappedOne() throws Exception {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, screen(-3)).setup().get();
        String list = page(activity);
        assertTrue(list, list.contains("<script src=\"js/jquery.min.js\"></script>"));
        // Each li carries its offer_id and the list's content_id. The checks require offer 4 to
        // come before offer 3.
        int second = list.indexOf("<li offer_id='3' content_id='50' ");
        int first = list.indexOf("<li offer_id='4' content_id='50' ");
        assertTrue(list, first > 0 && second > first);
        assertTrue(list, list.contains("<h2>Kék &amp; Fehér &lt;Túra&gt;</h2>"));
        assertTrue(list, list.contains("$(function(){"));
        assertTrue(list, list.contains("MyPlugin.navigateOfferContent($(this).closest('li').attr('offer_id'))"));
        // The script block must come after the list template's content_end.
        assertTrue(list, list.indexOf("</ul></div>") < list.indexOf("<script>function linkNative"));

        navigate(activity, "3");
        assertTrue(page(activity).contains("<h1>Kék &amp; Fehér &lt;Túra&gt;</h1>"));
    }

    @Test
    public void theActiveOrderingsButtonIsLit() {
        // -3 and -4 each light their own button; 9999, 91011121 and 12345678 all light the same
        // one. Equal first and last indexes of "_aktiv" mean exactly one button is lit, and
        // ordering 0 lights none.
        int[] orderings = {-3, 9999, 91011121, 12345678, -4};
        String[] lit = {"abc-sorrend-gomb_aktiv", "legkozelebb-gomb_aktiv", "legkozelebb-gomb_aktiv", "legkozelebb-gomb_aktiv", "varosok-gomb_aktiv"};
        for (int i = 0; i < orderings.length; i++) {
            String list = page(Robolectric.buildActivity(ContentActivity.class, screen(orderings[i])).setup().get());
            assertTrue(list, list.contains(lit[i]));
            assertEquals(list, list.indexOf("_aktiv"), list.lastIndexOf("_aktiv"));
        }
        assertFalse(page(Robolectric.buildActivity(ContentActivity.class, screen(0)).setup().get()).contains("_aktiv"));
    }

    @Test
    public void offerPageIsFilledFromTheOffer() throws Exception {
        // File "jamk" and key "favourite_page_3" are MyPreferences' names, and mode 0 is
        // MODE_PRIVATE. With the flag set, offer 3's fav link gets the _aktiv class.
        app().getSharedPreferences("jamk", 0).edit().putBoolean("favourite_page_3", true).commit();
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, screen(0)).setup().get();
        navigate(activity, "3");
        String offer = page(activity);
        assertTrue(offer, offer.contains("<h1>Kék &amp; Fehér &lt;Túra&gt;</h1>"));
        // The image path is the offers folder under the files directory plus "3.png", the offer id
        // with .png.
        assertTrue(offer, offer.contains("<img src=\"" + new File(app().getFilesDir(), "offers/3.png").getPath() + "\" />"));
        assertTrue(offer, offer.contains("<div><p>Hegyi túra</p></div>"));
        assertTrue(offer, offer.contains("<a href=\"https://a.example/kolcson?a=1&amp;b=2\">"));
        assertTrue(offer, offer.contains("linkNative('show_gallery')"));
        assertTrue(offer, offer.contains("id=\"fav\" class=\"kedvencek-gomb_aktiv\""));
        int home1 = offer.indexOf("<div class=\"homepage simple white text block\"><a href=\"https://a.example/1\">");
        int home2 = offer.indexOf("<div class=\"homepage simple white text block\"><a href=\"https://a.example/2\">");
        int facebook = offer.indexOf("<div class=\"facebook simple white text block\"><a href=\"https://a.example/fb\">");
        // The facebook url lies between the two homepage urls in the data, yet its block comes
        // after both. Blocks follow the placeholder order in the template, and within a type they
        // follow url order.
        assertTrue(offer, home1 > 0 && home2 > home1 && facebook > home2);
        // The offer has no youtube url, so that block's placeholder is removed rather than left in
        // the page.
        assertFalse(offer, offer.contains("youtube") || offer.contains("PH_BLOCK"));
        assertTrue(offer, offer.contains("</div><script>"));
    }

    @Test
    public void theGalleryButtonShowsTheOffersGalleryPictures() throws Exception {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, screen(0)).setup().get();
        navigate(activity, "3");
        assertTrue(page(activity).contains("<script>function linkNative(action){MyPlugin.linkNative(action);}"));
        script(activity, plugin -> plugin.linkNative("show_gallery"));
        String gallery = page(activity);
        String offers = new File(app().getFilesDir(), "offers").getPath() + File.separator;
        // After show_gallery the whole page is just the gallery images, in the order of the
        // galleries array.
        assertEquals("<img src=\"" + offers + "kepek.png\" /><img src=\"" + offers + "hegy.png\" />", gallery);
    }

    @Test
    public void offerWithoutLinksOrGalleryHasADisabledBorrowButton() throws Exception {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, screen(0)).setup().get();
        navigate(activity, "4");
        String offer = page(activity);
        assertTrue(offer, offer.contains("<h1>Vár</h1>"));
        // With no type 10 url, the borrow button is a plain anchor with the disabled class. No
        // favourite flag is saved, so fav stays unlit.
        assertTrue(offer, offer.contains("<a class=\"disabled\">"));
        assertFalse(offer, offer.contains("show_gallery"));
        assertTrue(offer, offer.contains("id=\"fav\" class=\"kedvencek-gomb\""));
    }

    @Test
    public void anOfferWithNoDescriptionAndAMissingOfferStillRender() throws Exception {
        sql("INSERT INTO offer (id, lang, name) VALUES (?, ?, ?)", 5, "hu", "Leírás nélkül");
        // Offer 5 has no long_description, so its item renders an empty <p></p>. Offer 99 has no
        // row, yet navigating to it still renders the page template and its script, with no
        // offer_id in it.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, screen(0).putExtra("offer_ids", new int[]{5})).setup().get();
        String list = page(activity);
        assertTrue(list, list.contains("<h2>Leírás nélkül</h2>") && list.contains("<p></p></li>"));
        navigate(activity, "99");
        String missing = page(activity);
        assertFalse(missing, missing.contains("offer_id"));
        assertTrue(missing, missing.contains("</div><script>"));
    }
}
