// Stand-in for the program's servers: the data they keep, in memory, seeded from seed.json.
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collections of JSON objects by name (users, maps, news, videos, albums, comments, forums,
 * threads, posts, ...), whose fields carry the app's own field names, so an item goes out as it is
 * stored. Top-level seed entries that are not arrays are kept as single values (conditions,
 * version). Callers lock the store (synchronized on it) around a whole request.
 */
public class Store {

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, JsonElement> singles = new HashMap<>();
    /** uploaded files by path on img.example */
    final Map<String, byte[]> uploads = new HashMap<>();
    private long serial = System.currentTimeMillis() % 100000;

    public static Store load(InputStream in) throws IOException {
        Store store = new Store();
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (e.getValue().isJsonArray()) {
                    List<JsonObject> list = store.list(e.getKey());
                    for (JsonElement item : e.getValue().getAsJsonArray()) {
                        list.add(item.getAsJsonObject());
                    }
                } else {
                    store.singles.put(e.getKey(), e.getValue());
                }
            }
        }
        return store;
    }

    /** The live list of a collection; an unknown name gives a new empty one. */
    public List<JsonObject> list(String name) {
        List<JsonObject> list = collections.get(name);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(name, list);
        }
        return list;
    }

    public JsonElement single(String name) {
        return singles.get(name);
    }

    public JsonObject find(String name, String key, long value) {
        for (JsonObject o : list(name)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == value) {
                return o;
            }
        }
        return null;
    }

    public JsonObject findStr(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (value != null && o.has(key) && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    /** Items whose key equals value (numbers compared as numbers). */
    public List<JsonObject> where(String name, String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == value) {
                out.add(o);
            }
        }
        return out;
    }

    /** Adds item to the collection; when it has no idKey yet it gets the next free id. */
    public JsonObject add(String name, String idKey, JsonObject item) {
        if (idKey != null && !item.has(idKey)) {
            item.addProperty(idKey, nextId(name, idKey));
        }
        list(name).add(item);
        return item;
    }

    public long nextId(String name, String idKey) {
        long max = 0;
        for (JsonObject o : list(name)) {
            if (o.has(idKey)) {
                max = Math.max(max, o.get(idKey).getAsLong());
            }
        }
        return max + 1;
    }

    /** A fresh value for tokens, hashes and codes. */
    public synchronized String token() {
        serial++;
        return Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(serial);
    }

    // ---------- helpers over items ----------

    /** Items where any of keys contains keyword (case-insensitive); an empty keyword matches none. */
    public static List<JsonObject> search(List<JsonObject> items, String keyword, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return out;
        }
        String k = keyword.trim().toLowerCase();
        for (JsonObject o : items) {
            for (String key : keys) {
                String v = str(o, key);
                if (v != null && v.toLowerCase().contains(k)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** A sorted copy, largest value of key first. */
    public static List<JsonObject> sortDesc(List<JsonObject> items, final String key) {
        List<JsonObject> out = new ArrayList<>(items);
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(num(b, key), num(a, key));
            }
        });
        return out;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static long lng(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    public static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** Adds delta to a numeric field. */
    public static void inc(JsonObject o, String key, long delta) {
        o.addProperty(key, lng(o, key) + delta);
    }

    public static boolean arrayHas(JsonObject o, String key, long value) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) {
            return false;
        }
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.getAsLong() == value) {
                return true;
            }
        }
        return false;
    }

    /** Adds or removes value in the number array o[key]. */
    public static void arraySet(JsonObject o, String key, long value, boolean present) {
        JsonArray old = o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonElement e : old) {
            if (e.getAsLong() != value) {
                out.add(e);
            }
        }
        if (present) {
            out.add(new JsonPrimitive(value));
        }
        o.add(key, out);
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
