/*
 * Reads one offer in one language from the offer table, parsing its urls and galleries JSON arrays
 * into the lists an Offer holds, in array order.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.Bean.Offer;
import hu.jalmetra.EContentViewer.Bean.Url;
import hu.jalmetra.EContentViewer.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class OfferDAO {

    private final DBHelper helper;

    private OfferDAO(Context context) {
        helper = DBHelper.getInstance(context);
    }

    public static OfferDAO getInstance(Context context) {
        return new OfferDAO(context);
    }

    public Offer selectByIdAndLang(int id, String lang) {
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT name, long_description, urls, galleries FROM offer WHERE id = ? AND lang = ?",
                new String[]{String.valueOf(id), lang})) {
            // (id, lang) is the primary key, so at most one row matches; none gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            List<Url> urls = new ArrayList<>();
            JSONArray json = new JSONArray(c.getString(2));
            for (int i = 0; i < json.length(); i++) {
                // type and url are required, getInt and getString throwing when either is missing,
                // while a missing label becomes an empty string through optString.
                urls.add(new Url(json.getJSONObject(i).getInt("type"), json.getJSONObject(i).getString("url"),
                        json.getJSONObject(i).optString("label")));
            }
            List<String> galleries = new ArrayList<>();
            json = new JSONArray(c.getString(3));
            for (int i = 0; i < json.length(); i++) {
                galleries.add(json.getString(i));
            }
            return new Offer(id, c.getString(0), c.getString(1), urls, galleries);
        } catch (JSONException e) {
            // Malformed JSON or a missing required key ends here, wrapped with the offer id; the
            // cursor is still closed by the try.
            throw new IllegalStateException("bad urls or galleries of offer " + id, e);
        }
    }
}
