package myapps.com.livetranistatus.data.local;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of strings (a passenger's fields) in one preference string, as a JSON array, so
 * every field comes back exactly as it went in, whatever characters it holds.
 */
public class ListCodec {

    public static String encode(List<String> list) {
        return new JSONArray(list).toString();
    }

    /**
     * Throws JSONException when the text is not a JSON array.
     */
    public static ArrayList<String> decode(String encoded) throws JSONException {
        JSONArray array = new JSONArray(encoded);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
