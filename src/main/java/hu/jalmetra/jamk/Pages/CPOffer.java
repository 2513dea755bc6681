/*
 * Renders the detail page of one offer as HTML by filling a shared page template loaded through
 * ContentDAO. The constructor loads the offer and the template. renderBody then marks the two
 * template buttons, passes the markup to buildOfferHtml, appends the template's end part and
 * stores the result as the page body. buildOfferHtml replaces HTML-comment placeholders with the
 * offer's image, title and description, and with link markup built per URL type code. escapeHtml
 * encodes the text taken from the offer before it is spliced in.
 */
package hu.jalmetra.jamk.Pages;

import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.jamk.MyApplicationContext;
import hu.jalmetra.jamk.MyPreferences;

import java.io.File;
import java.util.List;

public class CPOffer extends CPContent {

    /**
     * Class of the button that renderBody switches to KEDVENC_ON when
     * MyPreferences.isFavouritePage holds for the offer; String.replace swaps every occurrence in
     * the markup.
     */
    public final static String KEDVENC_OFF = "kedvencek-gomb";
    public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";

    /**
     * Class of the button that renderBody switches to ERTEKELES_ON when MyPreferences.isRatedPage
     * holds for the offer, again replacing every occurrence.
     */
    public final static String ERTEKELES_OFF = "ertekeles-gomb";
    public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";

    /**
     * Loaded once in the constructor. When it is null, buildOfferHtml yields an empty string and
     * the body holds only the template's end part.
     */
    private Offer offer;

    public CPOffer(int id, String lang) {
        super(id, lang);
        // The same id names both this page and the offer, so the offer is fetched with the id and
        // language passed to super.
        offer = OfferDAO.getInstance(getContext()).selectByIdAndLang(id, lang);

        // The page's content is replaced by the shared offer template, whose id
        // MyApplicationContext picks per language; renderBody reads its start and end parts.
        setContent(ContentDAO.getInstance(context).selectByPriKey(MyApplicationContext.getOfferPage(lang), lang));
    }

    @Override
    protected void renderBody() {
        // Stays empty when there is no template or its start part is null or empty, so the body is
        // then blank and the end part is not appended either.
        String str = "";
        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {
            // Adds the ids fav and rate by matching only the start of each class attribute, so the
            // active variants of the two buttons are matched as well.
            str = getContent().getContent_start()
                    .replace("class=\"kedvencek-gomb", "id=\"fav\" class=\"kedvencek-gomb")
                    .replace("class=\"ertekeles-gomb", "id=\"rate\" class=\"ertekeles-gomb");

            // The active switch runs only when the offer loaded, because the preference lookup
            // needs its id.
            if (offer != null && MyPreferences.isFavouritePage(context, offer.getId())) {
                str = str.replace(KEDVENC_OFF, KEDVENC_ON);
            }
            if (offer != null && MyPreferences.isRatedPage(context, offer.getId())) {
                str = str.replace(ERTEKELES_OFF, ERTEKELES_ON);
            }
            // With a null offer this returns an empty string, which drops the start part so only
            // the end part follows.
            str = buildOfferHtml(str);
            str = str.concat(getContent().getContent_end());
        }
        setContentPart(Enums.PagePartName.ptnBody, str);
    }


    /**
     * Returns str with this offer's placeholders filled, or an empty string when no offer is
     * loaded. Each section follows one pattern: take the offer's additional URLs of one type code,
     * build markup for them, then replace that section's placeholder. An empty string removes the
     * placeholder of a type that has no URLs.
     */
    protected String buildOfferHtml(String str) {
        String html = "";
        if (offer != null) {
            // Example: for offer id 42 the path is the images directory, then the platform
            // separator, then 42.png, such as dir/42.png on Unix-like systems.
            String imagePh = MyApplicationContext.getOfferImagesDir() + File.separator + offer.getId() + ".png";
            // The title goes through escapeHtml, while the long description is inserted unchanged,
            // so any markup in it is kept. A null description becomes empty.
            html = str
                    .replace("<!-- PH_BR_IMAGE_PH -->", "<img src=\"" + imagePh + "\" />")
                    .replace("<!-- PH_BR_TITLE_PH -->", escapeHtml(offer.getName()))
                    .replace("<!-- PH_BR_DESC_PH -->", offer.getLongDescription() == null ? "" : offer.getLongDescription());

            // url type codes: 10 borrow, 80 homepage, 20 facebook, 60 instagram, 40 youtube,
            // 90 wikipedia, 70 ticket, 71 booking, 120 webshop, 30 twitter
            List<Url> urls = Url.getUrlsByType(offer.getAdditionalUrls(), 10);
            // Default borrow button: an anchor with class disabled and no href. It is used when
            // the offer has no URL of type 10.
            String coreBlockStr = "<div class=\"round opac button\"><a class=\"disabled\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
            if (urls != null && !urls.isEmpty()) {
                // Only the first type 10 URL is linked; any further ones are ignored.
                coreBlockStr = "<div class=\"round opac button\"><a href=\"" + escapeHtml(urls.get(0).url) + "\"><div class=\"icon\"></div><div class=\"label\"></div></a></div>";
            }

            html = html.replace("<!-- PH_BUTTONS_BORROW_PH -->", coreBlockStr);

            // The gallery button calls linkNative('show_gallery') instead of following an href.
            // With no galleries its placeholder stays in place as an HTML comment.
            if (offer.getGalleries() != null && !offer.getGalleries().isEmpty()) {
                coreBlockStr = "<div class=\"round images button\">" +
                               "<a onClick=\"linkNative('show_gallery')\">" +
                               "<div class=\"icon\"></div>" +
                               "<div class=\"label\"></div>" +
                               "</a>" +
                               "</div>";
                html = html.replace("<!-- PH_BUTTONS_GALLERY_PH -->", coreBlockStr);
            }         

            // Each homepage URL yields one block, with its escaped address as href and its escaped
            // label as text, appended in list order. The later sections build the same markup and
            // differ only in the first class name.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 80);
            // Reset before each section so blocks of the previous type are not carried into this
            // placeholder.
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"homepage simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_HOMEPAGE_PH -->", coreBlockStr);

            // Type 20 links, given the facebook class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 20);
            coreBlockStr = "";
            for (Url url : urls) {
                String itemBlock = "<div class=\"facebook simple white text block\">" +
                                   "<a href=\"" + escapeHtml(url.url) + "\">" +
                                   "<div class=\"icon\"></div>" +
                                   "<div class=\"content\">" + escapeHtml(url.label) +
                                   "<div class=\"plain text action button\"></div>" +
                                   "</div>" +
                                   "</a>" +
                                   "</div>";
                coreBlockStr += itemBlock;
            }
            html = html.replace("<!-- PH_BLOCK_FACEBOOK_PH -->", coreBlockStr);

            // Type 60 links, given the instagram class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 60);
            coreBlockStr = "";
            for (Url url : urls) {
                String itemBlock = "<div class=\"instagram simple white text block\">" +
                                   "<a href=\"" + escapeHtml(url.url) + "\">" +
                                   "<div class=\"icon\"></div>" +
                                   "<div class=\"content\">" + escapeHtml(url.label) +
                                   "<div class=\"plain text action button\"></div>" +
                                   "</div>" +
                                   "</a>" +
                                   "</div>";
                coreBlockStr += itemBlock;
            }
            html = html.replace("<!-- PH_BLOCK_INSTAGRAM_PH -->", coreBlockStr);

            // Type 40 links, given the youtube class; a null list leaves an empty string for the
            // placeholder.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 40);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"youtube simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_YOUTUBE_PH -->", coreBlockStr);

            // Type 90 links, given the wikipedia class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 90);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"wikipedia simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_WIKIPEDIA_PH -->", coreBlockStr);

            // Type 70 links, given the ticket class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 70);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"ticket simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_TICKET_PH -->", coreBlockStr);

            // Type 71 links, given the booking class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 71);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"booking simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_BOOKING_PH -->", coreBlockStr);

            // Type 120 links, given the webshop class.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 120);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"webshop simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_WEBSHOP_PH -->", coreBlockStr);

            // Type 30 links, given the twitter class; this is the last placeholder filled.
            urls = Url.getUrlsByType(offer.getAdditionalUrls(), 30);
            coreBlockStr = "";
            if (urls != null) {
                for (Url url : urls) {
                    String itemBlock = "<div class=\"twitter simple white text block\">" +
                                       "<a href=\"" + escapeHtml(url.url) + "\">" +
                                       "<div class=\"icon\"></div>" +
                                       "<div class=\"content\">" + escapeHtml(url.label) +
                                       "<div class=\"plain text action button\"></div>" +
                                       "</div>" +
                                       "</a>" +
                                       "</div>";
                    coreBlockStr += itemBlock;
                }
            }
            html = html.replace("<!-- PH_BLOCK_TWITTER_PH -->", coreBlockStr);
        }

        // Empty when offer is null, which renderBody relies on to drop the start part.
        return html;
    }

    /**
     * Encodes the five characters that carry meaning in HTML text and attribute values and copies
     * all other characters; null stays null. Example: Tom & "Jerry" becomes Tom &amp;
     * &quot;Jerry&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Starts with the input length as capacity; each escape makes the builder grow as needed.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
