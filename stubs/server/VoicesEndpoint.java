package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the server's voice catalogue (GET v3/products/voices, answered through ApiServer,
 * which checks the token): the voices put in with add, each
 * {"id","alias","title","size","price","downloadUrl","desc","previewUrl"}, in the order added.
 */
public final class VoicesEndpoint {
    private final JSONArray voices = new JSONArray();

    VoicesEndpoint() {
    }

    /** A voice of the catalogue: alias is the SVOX voice's name (e.g. svoxRuRu). */
    public synchronized void add(long id, String alias, String title, int size, int price, String downloadUrl,
            String description, String previewUrl) {
        try {
            voices.put(new JSONObject().put("id", id).put("alias", alias).put("title", title)
                    .put("size", String.valueOf(size)).put("price", String.valueOf(price))
                    .put("downloadUrl", downloadUrl).put("desc", description).put("previewUrl", previewUrl));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized JSONArray list() throws JSONException {
        return new JSONArray(voices.toString());
    }
}
