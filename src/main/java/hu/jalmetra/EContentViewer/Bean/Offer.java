/*
 * Holds one offer in one language as OfferDAO reads it: name, long description, the links parsed
 * from its urls JSON and the gallery names from its galleries JSON.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.List;

public class Offer {

    private final int id;
    private final String name;
    private final String longDescription;
    /**
     * Kept in JSON order with all link types mixed; Url.getUrlsByType picks out the links of one
     * type.
     */
    private final List<Url> additionalUrls;
    private final List<String> galleries;

    public Offer(int id, String name, String longDescription, List<Url> additionalUrls, List<String> galleries) {
        this.id = id;
        this.name = name;
        this.longDescription = longDescription;
        this.additionalUrls = additionalUrls;
        this.galleries = galleries;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<Url> getAdditionalUrls() {
        return additionalUrls;
    }

    public List<String> getGalleries() {
        return galleries;
    }
}
