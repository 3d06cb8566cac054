/*
 * Immutable record of one url, since all fields are final. It round-trips through a JSON object
 * string with the keys url, length and mime, which is how a store can keep it as text.
 */
package com.zaltatro.sdk.mediacache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is known of one origin url: its total length (-1 while unknown) and mime type.
 */
public class CacheEntry {
    public final String url;
    public final long length;
    public final String mime;

    public CacheEntry(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("length", length);
            // JSONObject.put with a null value removes the key, so a null mime is simply absent
            // from the text.
            json.put("mime", mime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Null for empty or malformed text.
     */
    public static CacheEntry fromJson(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // url and length are required, and a missing one throws and yields null; a missing
            // mime reads back as null through optString's fallback.
            return new CacheEntry(json.getString("url"), json.getLong("length"), json.optString("mime", null));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "CacheEntry{url='" + url + "', length=" + length + ", mime='" + mime + "'}";
    }
}
