// Stand-in for the program's servers: one request as the handlers see it.
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Host, path, the parameters of query string and form body together, the cookies, and the file
 * part of a multipart body. The handler of a login-bound call finds the caller in user.
 */
public class Call {

    public final String host;
    public final String path;
    public final String method;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> cookies = new HashMap<>();
    public byte[] file;
    public String fileName;
    /** the caller, set by the service before its handler runs; null when not known */
    public JsonObject user;

    public Call(RecordedRequest request) {
        String h = request.getHeader("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
        method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        path = url.encodedPath();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String cookie = request.getHeader("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        } else if (type != null && type.startsWith("multipart/")) {
            readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the part with a filename as the file; other parts become parameters. */
    private void readMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    public String p(String name) {
        return params.get(name);
    }

    public long l(String name) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int i(String name, int fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : (int) l(name);
    }

    public long uid() {
        return Store.lng(user, "uid");
    }

    // ---------- paging ----------

    /**
     * Cursor paging of the box lists: the cursor ("timeline") is the offset of the next item;
     * none or "0" is the first page. Puts the page under itemsKey with timeline and next.
     */
    public JsonObject timelinePage(List<JsonObject> all, String itemsKey, int defaultSize) {
        int size = Math.max(1, i("size", defaultSize));
        int from = (int) Math.max(0, Math.min(all.size(), l("timeline")));
        int to = Math.min(all.size(), from + size);
        JsonObject out = new JsonObject();
        out.add(itemsKey, Store.array(all.subList(from, to)));
        out.addProperty("timeline", to);
        out.addProperty("next", to < all.size() ? 1 : 0);
        out.addProperty("count", all.size());
        return out;
    }

    /** Page-number paging of the forum lists; page starts at 1. */
    public static JsonArray page(List<JsonObject> all, int page, int size) {
        int from = Math.max(0, Math.min(all.size(), (Math.max(1, page) - 1) * size));
        return Store.array(all.subList(from, Math.min(all.size(), from + size)));
    }

    public static boolean hasPage(List<JsonObject> all, int page, int size) {
        return all.size() > Math.max(1, page) * size;
    }

    public static JsonElement copy(JsonElement e) {
        return e == null ? null : e.deepCopy();
    }
}
