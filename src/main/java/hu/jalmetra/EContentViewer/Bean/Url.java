package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;
import java.util.List;

public class Url {

    // type codes: 10 borrow, 80 homepage, 20 facebook, 60 instagram, 40 youtube,
    // 90 wikipedia, 70 ticket, 71 booking, 120 webshop, 30 twitter
    public int type;
    public String url;
    public String label;

    public Url(int type, String url, String label) {
        this.type = type;
        this.url = url;
        this.label = label;
    }

    /**
     * The urls of the given type in their order; an empty list where there is none.
     */
    public static List<Url> getUrlsByType(List<Url> urls, int type) {
        List<Url> result = new ArrayList<>();
        if (urls != null) {
            for (Url url : urls) {
                if (url.type == type) {
                    result.add(url);
                }
            }
        }
        return result;
    }
}
