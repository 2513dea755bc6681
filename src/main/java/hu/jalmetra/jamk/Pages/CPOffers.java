/*
 * Renders a list page of offers. The body is the template's start part with the button for the
 * current ordering marked active, then one filled item per offer, then the template's end part.
 * The four-argument constructor loads each offer by id in the given order, together with the item
 * template. buildListItem fills that template for each offer and tags its li with the offer id and
 * this page's id, which the click handler from renderDeviceReadyScript reads to navigate.
 */
package hu.jalmetra.jamk.Pages;

import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.CPListItem;
import hu.jalmetra.EContentViewer.Pages.ContentPage;
import hu.jalmetra.EContentViewer.db.DAO.OfferDAO;
import hu.jalmetra.jamk.MyApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CPOffers extends CPList {

    public final static String KEDVENC_ON = "kedvencek-gomb_aktiv";
    public final static String KEDVENC_OFF = "kedvencek-gomb";
    
    public final static String ERTEKELES_ON = "ertekeles-gomb_aktiv";
    public final static String ERTEKELES_OFF = "ertekeles-gomb";

    /**
     * Template for one list item, set only by the four-argument constructor. buildListItem and
     * renderDeviceReadyScript treat a null value or id 0 as having no template.
     */
    protected ContentPage listItem = null;

    private List<Integer> offerIds;

    private List<Offer> offers;

    /**
     * Code of the active ordering. It is used only to mark a button in renderBody; the offers keep
     * the order of offerIds.
     */
    private int ordering;

    private int listPageId;
    
    private int maxNum = 14;
    
    /**
     * Leaves offers, offerIds and listItem unset.
     */
    public CPOffers(int id, String lang) {
        super(id, lang);
    }
    
    public CPOffers(int id, String lang, List<Integer> ids, int ordering) {
        super(id, lang);
        this.lang = lang;
        this.ordering = ordering;
        this.offerIds = ids;

        // The item template id is chosen per language by MyApplicationContext.
        listItem = new CPListItem(MyApplicationContext.getOfferListItem(lang), lang);
        offers = new ArrayList<>();
        for (Integer offerId : offerIds) {
            // One DAO lookup per id, in the given order. A null result renders as nothing in
            // buildListItem.
            offers.add(OfferDAO.getInstance(this.getContext()).selectByIdAndLang(offerId, lang));
        }
    }

    @Override
    protected void renderBody() {
        String result = "";
        if (getContent().getContent_start() != null) {
            result = getContent().getContent_start();
            // highlight the button of the active ordering
            if (ordering == -3) {
                result = result.replace("abc-sorrend-gomb", "abc-sorrend-gomb_aktiv");
            } else if (ordering == 9999
                    || ordering == 91011121
                    || ordering == 12345678) {
                result = result.replace("legkozelebb-gomb", "legkozelebb-gomb_aktiv");
            } else if (ordering == -4) {
                result = result.replace("varosok-gomb", "varosok-gomb_aktiv");
            }
        }
        for (Offer offer : offers) {
            result = result.concat(buildListItem(offer));
        }
        // buildListItem(null) returns an empty string, so an empty list adds nothing between the
        // start and end parts.
        if (offers.size() == 0) { //Fallback
            result = result.concat(buildListItem(null));
        }
        result = result.concat(getContent().getContent_end());
        setContentPart(Enums.PagePartName.ptnBody, result);
    }

    @Override
    protected void renderDeviceReadyScript() {
        super.renderDeviceReadyScript();
        StringBuilder sb = new StringBuilder();
        // Elements with class off or on flip to the other class when clicked. Returning false from
        // a jQuery handler stops the default action and the bubbling.
        sb.append("$('.off,.on').click(function() {");
        sb.append("   if ($(this).hasClass('off')) {");
        sb.append("     $(this).removeClass('off').addClass('on');");
        sb.append("   }");
        sb.append("   else if ($(this).hasClass('on')) {");
        sb.append("     $(this).removeClass('on').addClass('off');");
        sb.append("   }");
        sb.append("   return false;");
        sb.append("});");
        // The li handler reads an attribute that buildListItem writes: offer_id when an item
        // template exists, otherwise content_id, which holds the list page's id.
        if (listItem != null && listItem.getId() != 0) {
            sb.append("$('li').click(function(){MyPlugin.navigateOfferContent($(this).closest('li').attr('offer_id'));});");
        } else {
            sb.append("$('li').click(function(){MyPlugin.linkMe($(this).closest('li').attr('content_id'));});");
        }
        setContentPart(Enums.PagePartName.ptnDeviceReadyScript, sb.toString());
    }

    protected String buildListItem(Offer offer) {
        if (offer == null) {
            return "";
        }
        String ret = "";
        // Without a template ret stays empty, and every replace below leaves it empty.
        if (listItem != null && listItem.getId() != 0) {
            ret = listItem.getContent().getContent_start();
        } 
        // Example: offer 42 on page 7 turns <li into <li offer_id='42' content_id='7' .
        ret = ret.replace("<li", String.format("<li offer_id='%d' content_id='%d' ", offer.getId(), id));
        
        ret = ret.replace("<!-- PH_BR_TITLE_PH -->", escapeHtml(offer.getName()));
        ret = ret.replace("<!-- PH_BR_DESC_PH -->", offer.getLongDescription() == null ? "" : offer.getLongDescription());
        String imagePh = MyApplicationContext.getOfferImagesDir() + File.separator + offer.getId() + ".png";
        // Unlike the detail page, the list image carries an empty alt attribute.
        ret = ret.replace("<!-- PH_BR_IMAGE_PH -->", "<img src=\"" + imagePh + "\" alt=\"\" />");
        return ret;
    }

    /**
     * Same encoding as in CPOffer: &, <, >, " and ' become entities, and null stays null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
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
