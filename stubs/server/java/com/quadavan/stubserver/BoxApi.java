// Stand-in for the program's servers: box API (app.example), chat rooms (chat.example), tasks (box.example).
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Answers {"code":0,"msg":"","data":...}. The caller is the Cookie ouid/otoken: uid 1 (or none) is
 * the built-in guest; a known uid with another token gets -5 (the app renews the token with
 * authAccessToken), an unknown uid -104 (the app falls back to guest). Calls that change a user's
 * data need an account that is not a guest.
 */
public class BoxApi {

    /**
     * Hosts that prefix every route key made by on(), so the same name can be served differently
     * per host.
     */
    static final String APP = "app.example";
    static final String CHAT = "chat.example";
    static final String TASK = "box.example";
    /**
     * Token placed on the built-in guest object that session() builds; session() never compares it
     * with the otoken cookie.
     */
    static final String GUEST_TOKEN = "lucifer_test_token";

    /**
     * Access levels for on(): OPEN runs the body without resolving a caller, ANY resolves the
     * caller (the guest included), and LOGIN also rejects any account whose guest flag is not 0
     * with code -1.
     */
    private static final int OPEN = 0;
    private static final int ANY = 1;
    private static final int LOGIN = 2;

    /**
     * A route's work: the element it returns becomes the data field (null leaves data out), and a
     * thrown Fail becomes a nonzero code.
     */
    interface Body {
        JsonElement run(Call c);
    }

    /** An answer with a code other than 0. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Shared by every route, so a change one call makes to a stored object is seen by every later
     * call.
     */
    private final Store store;
    private final PushHub push;
    /**
     * Set by register(); on() writes into it, so on() works only after register() has assigned it.
     */
    private Map<String, StubServer.Handler> routes;
    /**
     * Advanced once per getHotAlbums call with isChange 1 and kept for the life of this object, so
     * successive changes show different albums.
     */
    private int hotRound;

    public BoxApi(Store store, PushHub push) {
        this.store = store;
        this.push = push;
    }

    /**
     * The route key is the host, then /api/, then the name; a second registration with the same
     * host and name replaces the first, as Map.put does.
     */
    private void on(String host, String name, final int access, final Body body) {
        routes.put(host + "/api/" + name, c -> {
            JsonObject out = new JsonObject();
            try {
                if (access != OPEN) {
                    // c.user must be set before the body runs, because bodies read the caller from
                    // it; OPEN routes leave it as the wrapper found it.
                    c.user = session(c);
                    // The built-in guest carries guest 1, and authAccessToken stores its new users
                    // with guest 1, so both get -1 on LOGIN routes.
                    if (access == LOGIN && Store.lng(c.user, "guest") != 0) {
                        throw new Fail(-1, "请先登录");
                    }
                }
                // Success gives code 0 and an empty msg; a null result omits the data field rather
                // than sending null.
                JsonElement data = body.run(c);
                out.addProperty("code", 0);
                out.addProperty("msg", "");
                if (data != null) {
                    out.add("data", data);
                }
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
            }
            return out;
        });
    }

    /**
     * Resolves the caller from the ouid and otoken cookies: uid 1 or less (including a missing or
     * unreadable cookie, which parseLong turns into 0) gives a new guest object on every call,
     * which is never stored, so anything an ANY route writes onto it is lost when the call ends.
     */
    private JsonObject session(Call c) {
        long uid = parseLong(c.cookies.get("ouid"));
        if (uid <= 1) {
            JsonObject guest = new JsonObject();
            guest.addProperty("uid", 1);
            guest.addProperty("guest", 1);
            guest.addProperty("token", GUEST_TOKEN);
            return guest;
        }
        JsonObject user = store.find("users", "uid", uid);
        if (user == null) {
            throw new Fail(-104, "账号不存在，请重新登录");
        }
        // A missing otoken cookie never equals the stored token, so it also gets -5.
        if (!Store.str(user, "token").equals(c.cookies.get("otoken"))) {
            throw new Fail(-5, "登录已过期");
        }
        return user;
    }

    /**
     * Null, blank or non-numeric text all give 0; surrounding spaces are trimmed first, so " 42 "
     * gives 42.
     */
    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------- views: stored items as the app reads them ----------

    JsonObject account(long uid) {
        JsonObject u = store.find("users", "uid", uid);
        JsonObject a = new JsonObject();
        a.addProperty("id", uid);
        a.addProperty("nick", Store.str(u, "nick"));
        a.addProperty("head", Store.str(u, "head"));
        a.addProperty("gender", Store.lng(u, "gender"));
        a.addProperty("miniId", Store.lng(u, "miniId"));
        a.addProperty("yyuid", Store.lng(u, "yyuid"));
        a.addProperty("text", Store.str(u, "introduction"));
        return a;
    }

    /**
     * Works on a deep copy so the added user and isFavorite fields are never written into the
     * stored map; isFavorite is 1 when the caller's favMaps array holds the map's id.
     */
    private JsonObject mapView(JsonObject m, Call c) {
        JsonObject v = m.deepCopy();
        v.add("user", account(Store.lng(m, "uid")));
        v.addProperty("isFavorite", Store.arrayHas(c.user, "favMaps", Store.lng(m, "id")) ? 1 : 0);
        return v;
    }

    /**
     * Deep copy, as in mapView; isFavorite reads the caller's favNews array and isZan reads
     * likeNews.
     */
    private JsonObject newsView(JsonObject a, Call c) {
        JsonObject v = a.deepCopy();
        v.add("authorInfo", account(Store.lng(a, "uid")));
        v.addProperty("isFavorite", Store.arrayHas(c.user, "favNews", Store.lng(a, "id")) ? 1 : 0);
        v.addProperty("isZan", Store.arrayHas(c.user, "likeNews", Store.lng(a, "id")) ? 1 : 0);
        return v;
    }

    /**
     * The author is found through the video's uid and repeated in podcast; the nested video block
     * restates the stored fields and wraps the single playUrl as the one default entry of
     * videoUrls.
     */
    private JsonObject videoView(JsonObject m, Call c) {
        JsonObject v = m.deepCopy();
        long id = Store.lng(m, "id");
        JsonObject u = store.find("users", "uid", Store.lng(m, "uid"));
        JsonObject podcast = new JsonObject();
        podcast.addProperty("name", Store.str(u, "nick"));
        podcast.addProperty("yyuid", Store.lng(u, "yyuid"));
        podcast.addProperty("avatar", Store.str(u, "head"));
        podcast.addProperty("text", Store.str(u, "introduction"));
        v.add("podcast", podcast);
        v.addProperty("isFavorite", Store.arrayHas(c.user, "favVideos", id) ? 1 : 0);
        v.addProperty("isLiked", Store.arrayHas(c.user, "likeVideos", id) ? 1 : 0);
        JsonObject info = new JsonObject();
        info.addProperty("vid", id);
        info.addProperty("title", Store.str(m, "title"));
        info.addProperty("cover", Store.str(m, "cover"));
        info.addProperty("len", Store.lng(m, "len"));
        info.addProperty("width", Store.lng(m, "width"));
        info.addProperty("height", Store.lng(m, "height"));
        info.addProperty("publishTime", Store.lng(m, "publishTime"));
        info.addProperty("yyuid", Store.lng(u, "yyuid"));
        JsonObject url = new JsonObject();
        url.addProperty("definition", "高清");
        url.addProperty("isDefault", 1);
        JsonArray urls = new JsonArray();
        urls.add(Store.str(m, "playUrl"));
        url.add("urls", urls);
        JsonArray videoUrls = new JsonArray();
        videoUrls.add(url);
        info.add("videoUrls", videoUrls);
        v.add("video", info);
        return v;
    }

    /**
     * Shows at most the first three replies, in stored order, while replyCount gives them all: a
     * comment with 5 replies shows 3 and reports 5. The same JsonArray instance is put under both
     * replies and postReplies.
     */
    private JsonObject commentView(JsonObject cm, Call c) {
        JsonObject v = cm.deepCopy();
        long id = Store.lng(cm, "id");
        v.add("userInfo", account(Store.lng(cm, "uid")));
        v.addProperty("isZan", Store.arrayHas(c.user, "zanComments", id) ? 1 : 0);
        List<JsonObject> replies = store.where("replies", "_commentId", id);
        JsonArray shown = new JsonArray();
        for (JsonObject r : replies.subList(0, Math.min(3, replies.size()))) {
            shown.add(replyView(r));
        }
        v.add("replies", shown);
        v.add("postReplies", shown);
        v.addProperty("replyCount", replies.size());
        return v;
    }

    /**
     * replyUser is added only when replyUid is nonzero, so a reply to the comment itself has no
     * replyUser.
     */
    private JsonObject replyView(JsonObject r) {
        JsonObject v = r.deepCopy();
        v.add("userInfo", account(Store.lng(r, "uid")));
        if (Store.lng(r, "replyUid") != 0) {
            v.add("replyUser", account(Store.lng(r, "replyUid")));
        }
        return v;
    }

    /**
     * Turns one stored item into the form the app reads, for the calling user; used as
     * this::mapView and the like.
     */
    private interface View {
        JsonObject of(JsonObject item, Call c);
    }

    /**
     * Keeps the input order, so a list sorted before views() stays sorted.
     */
    private static List<JsonObject> views(List<JsonObject> items, Call c, View view) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            out.add(view.of(o, c));
        }
        return out;
    }

    private JsonObject listOf(List<JsonObject> items) {
        JsonObject out = new JsonObject();
        out.add("list", Store.array(items));
        return out;
    }

    /** The user's favourites of one kind, newest first. */
    private List<JsonObject> favourites(Call c, String key, String collection) {
        List<JsonObject> out = new ArrayList<>();
        if (c.user.has(key)) {
            for (JsonElement e : c.user.getAsJsonArray(key)) {
                JsonObject item = store.find(collection, "id", e.getAsLong());
                if (item != null) {
                    out.add(item);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    /**
     * A missing item ends the call with code 404 and a message built from what.
     */
    private JsonObject item(String collection, long id, String what) {
        JsonObject o = store.find(collection, "id", id);
        if (o == null) {
            throw new Fail(404, what + "不存在");
        }
        return o;
    }

    /** Marks id in the user's array key, counting it in item[countKey]. */
    private void toggle(Call c, String key, JsonObject item, String countKey, boolean on) {
        long id = Store.lng(item, "id");
        if (Store.arrayHas(c.user, key, id) != on) {
            Store.arraySet(c.user, key, id, on);
            if (countKey != null) {
                Store.inc(item, countKey, on ? 1 : -1);
            }
        }
    }

    /**
     * Gives null both for text that is not JSON and for JSON that is not an object; callers pass
     * String.valueOf of a parameter, so a missing parameter arrives as the text null, which parses
     * to a JSON null and also gives null.
     */
    private static JsonObject parse(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Must run before any request is served: it assigns routes first because every helper below
     * calls on(), which writes into it.
     */
    void register(Map<String, StubServer.Handler> routes) {
        this.routes = routes;
        session();
        maps();
        news();
        videos();
        comments();
        search();
        users();
        friends();
        chat();
        tasks();
    }

    // ---------- session ----------

    private void session() {
        // The uid comes from uidCode and falls back to the ouid cookie; a known uid gets a fresh
        // token, so its old token then fails session() with -5, and otherwise a new stored user
        // with guest 1 is made.
        on(APP, "authAccessToken", OPEN, c -> {
            long uid = parseLong(decodeUid(c.p("uidCode")));
            if (uid <= 1) {
                uid = parseLong(c.cookies.get("ouid"));
            }
            JsonObject user = uid > 1 ? store.find("users", "uid", uid) : null;
            if (user == null) {
                user = newUser(c, 1);
            } else {
                user.addProperty("token", store.token());
            }
            return loginResult(user);
        });
        // Scans every user and keeps the last whose thirdUid and thirdType match; a match only
        // gets a new token, while a new user is stored with guest 0 and takes nick and head from
        // the call when they are given.
        on(APP, "loginByThird", OPEN, c -> {
            JsonObject user = null;
            for (JsonObject u : store.list("users")) {
                if (c.p("thirdUid") != null && c.p("thirdUid").equals(Store.str(u, "thirdUid"))
                        && String.valueOf(c.p("thirdType")).equals(Store.str(u, "thirdType"))) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser(c, 0);
                user.addProperty("thirdType", c.p("thirdType"));
                user.addProperty("thirdUid", c.p("thirdUid"));
                if (c.p("nick") != null) {
                    user.addProperty("nick", c.p("nick"));
                }
                if (c.p("head") != null) {
                    user.addProperty("head", c.p("head"));
                }
            } else {
                user.addProperty("token", store.token());
            }
            return loginResult(user);
        });
        // Runs for the built-in guest too, where the token lands on the throwaway guest object and
        // is lost.
        on(APP, "bindPushToken", ANY, c -> {
            c.user.addProperty("pushToken", c.p("token"));
            return null;
        });
        // Works on the user named by the yyuid parameter, not on the caller; the returned fields
        // are read after ForumApi.activate has run on that user.
        on(APP, "registerBBS", ANY, c -> {
            JsonObject user = store.find("users", "yyuid", c.l("yyuid"));
            if (user == null) {
                throw new Fail(1, "账号不存在");
            }
            ForumApi.activate(store, user);
            JsonObject out = new JsonObject();
            out.addProperty("memberUid", Store.lng(user, "bbsUid"));
            out.addProperty("auth", Store.str(user, "auth"));
            out.addProperty("saltkey", Store.str(user, "saltkey"));
            out.addProperty("memberUsername", Store.str(user, "username"));
            return out;
        });
    }

    /** uidCode is DES (key shared with the app's Des) over the uid, in Base64. */
    private static String decodeUid(String code) {
        if (code == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec("quadavan".getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getDecoder().decode(code)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The uid is at least 10001: if nextId gives 5 the user gets uid 10001 and yyuid 50000000 +
     * 10001 = 50010001; the nick is a guest or player label followed by the uid.
     */
    private JsonObject newUser(Call c, int guest) {
        JsonObject user = new JsonObject();
        long uid = Math.max(10001, store.nextId("users", "uid"));
        user.addProperty("uid", uid);
        user.addProperty("yyuid", 50000000L + uid);
        user.addProperty("token", store.token());
        user.addProperty("guest", guest);
        user.addProperty("nick", (guest == 1 ? "游客" : "玩家") + uid);
        user.addProperty("head", "http://img.example/head/" + uid + ".png");
        user.addProperty("gender", 1);
        user.addProperty("introduction", "");
        user.addProperty("gold", 0);
        user.addProperty("mobileSign", c.p("mobileSign"));
        return store.add("users", "uid", user);
    }

    /**
     * Copies only the listed keys the user actually has into userAccount, so absent ones such as
     * mobile are left out rather than sent as null; uid, token, yyuid and guest appear both at the
     * top and inside userAccount.
     */
    private JsonObject loginResult(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("uid", Store.lng(user, "uid"));
        out.addProperty("token", Store.str(user, "token"));
        out.addProperty("yyuid", Store.lng(user, "yyuid"));
        out.addProperty("guest", Store.lng(user, "guest"));
        out.addProperty("miniId", Store.lng(user, "miniId"));
        JsonObject account = new JsonObject();
        for (String key : new String[]{"uid", "nick", "head", "gender", "mobile", "inRegion", "inCity",
                "introduction", "qqId", "weiboId", "weixinId", "qqNick", "weiboNick", "weixinNick",
                "birthday", "guest", "token", "yyuid"}) {
            if (user.has(key)) {
                account.add(key, user.get(key));
            }
        }
        out.add("userAccount", account);
        return out;
    }

    // ---------- maps ----------

    private void maps() {
        // Banners and entries are filtered by their tab field against the type parameter.
        on(APP, "getBannerV105", ANY, c -> listOf(store.where("banners", "tab", c.l("type"))));
        on(APP, "getEntries", ANY, c -> listOf(store.where("entries", "tab", c.l("type"))));
        // Keeps albums marked hot that are not of kind 3 (the kind served as video albums below),
        // then returns at most four.
        on(APP, "getHotAlbums", ANY, c -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject a : store.list("albums")) {
                if (Store.lng(a, "hot") == 1 && Store.lng(a, "kind") != 3) {
                    hot.add(albumView(a, c));
                }
            }
            if (c.l("isChange") == 1 && !hot.isEmpty()) {
                // Each change rotates left by hotRound*4 modulo the count: with 6 hot albums the
                // first change starts the list at index 4 and the second at index 8 % 6 = 2; the
                // rotation is taken from the stored order each time, since hot is rebuilt per
                // call.
                Collections.rotate(hot, -(++hotRound * 4 % hot.size()));
            }
            return listOf(hot.subList(0, Math.min(4, hot.size())));
        });
        on(APP, "getConditions", ANY, c -> store.single("conditions"));
        // condition is JSON text; a missing or unreadable one gives cond null.
        on(APP, "getByTypeV2", ANY, c -> {
            JsonObject cond = c.p("condition") == null ? null : parse(c.p("condition"));
            long original = Store.lng(cond, "isOriginal");
            long type = Store.lng(cond, "mapType");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.list("maps")) {
                boolean isOriginal = Store.lng(m, "isOriginal") == 1;
                // Only maps with status 1 count; isOriginal 0 or less means any, 1 means only
                // original maps and any other positive value means only non-original ones, while
                // mapType 0 or less means any type.
                if (Store.lng(m, "status") == 1
                        && (original <= 0 || (original == 1) == isOriginal)
                        && (type <= 0 || Store.lng(m, "type") == type)) {
                    out.add(mapView(m, c));
                }
            }
            // tabType 1 sorts by downloadCount, anything else by createTime, both largest first.
            out = Store.sortDesc(out, Store.lng(cond, "tabType") == 1 ? "downloadCount" : "createTime");
            return c.timelinePage(out, "maps", 10);
        });
        on(APP, "getDetail", ANY, c -> {
            JsonObject out = new JsonObject();
            out.add("map", mapView(item("maps", c.l("mapId"), "地图"), c));
            return out;
        });
        // Album kinds: 1 maps, 2 news, 3 videos.
        on(APP, "getAlbums", ANY, c -> albums(c, 1));
        on(APP, "getNewsAlbums", ANY, c -> albums(c, 2));
        on(APP, "getVideoAlbums", ANY, c -> albums(c, 3));
        // Keeps maps whose albumIds contain the album, copying name and introduction into title
        // and summary of the view.
        on(APP, "getMapsInAlbum", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store.list("maps")) {
                if (Store.arrayHas(m, "albumIds", c.l("albumId"))) {
                    JsonObject v = mapView(m, c);
                    v.addProperty("title", Store.str(m, "name"));
                    v.addProperty("summary", Store.str(m, "introduction"));
                    out.add(v);
                }
            }
            return c.timelinePage(out, "maps", 20);
        });
        on(APP, "subscribeAlbum", LOGIN, c -> subscribe(c, true));
        on(APP, "cancelSubscribeAlbum", LOGIN, c -> subscribe(c, false));
        on(APP, "addFavor", LOGIN, c -> {
            toggle(c, "favMaps", item("maps", c.l("mapId"), "地图"), "favoriteCount", true);
            return null;
        });
        on(APP, "cancelFavor", LOGIN, c -> {
            toggle(c, "favMaps", item("maps", c.l("mapId"), "地图"), "favoriteCount", false);
            return null;
        });
        on(APP, "getFavors", ANY, c -> c.timelinePage(views(favourites(c, "favMaps", "maps"), c, this::mapView), "maps", 10));
        // type 4 counts an import, 5 a download, and any other value a share.
        on(APP, "addCount", ANY, c -> {
            JsonObject m = item("maps", c.l("mapId"), "地图");
            Store.inc(m, c.l("type") == 4 ? "importCount" : c.l("type") == 5 ? "downloadCount" : "shareCount", 1);
            return null;
        });
        // Only marks the id in the caller's installs; the map is not looked up, so an unknown id
        // is recorded as well.
        on(APP, "addInstallMapRecord", ANY, c -> {
            Store.arraySet(c.user, "installs", c.l("mapId"), true);
            return null;
        });
        // src and dest are stored as the JSON text of the values, so a string keeps its quotes and
        // an absent key becomes the text null; the record gets no id and is appended straight to
        // the list.
        on(APP, "addImportRecord", LOGIN, c -> {
            JsonObject json = parse(String.valueOf(c.p("json")));
            if (json == null) {
                throw new Fail(1, "参数错误");
            }
            JsonObject record = new JsonObject();
            record.addProperty("uid", c.uid());
            record.addProperty("src", String.valueOf(json.get("src")));
            record.addProperty("dest", String.valueOf(json.get("dest")));
            record.addProperty("createTime", System.currentTimeMillis());
            store.list("importRecords").add(record);
            return null;
        });
        // Reversed so the caller's most recently appended record comes first.
        on(APP, "getRecords", LOGIN, c -> {
            List<JsonObject> out = store.where("importRecords", "uid", c.uid());
            Collections.reverse(out);
            return listOf(out);
        });
        on(APP, "uploadPack", LOGIN, c -> upload(c, "static.example", "pack", ".zip"));
        // The id from the app is dropped before copying so store.add gives the new map its own id.
        on(APP, "addMap", LOGIN, c -> {
            JsonObject json = parse(String.valueOf(c.p("json")));
            if (json == null) {
                throw new Fail(1, "参数错误");
            }
            json.remove("id");
            JsonObject m = new JsonObject();
            m.addProperty("uid", c.uid());
            m.addProperty("status", 1);
            m.addProperty("createTime", System.currentTimeMillis());
            copyMap(json, m);
            store.add("maps", "id", m);
            return null;
        });
        // ownMap checks that the map exists and belongs to the caller before any field is copied.
        on(APP, "updateMap", LOGIN, c -> {
            JsonObject json = parse(String.valueOf(c.p("json")));
            JsonObject m = ownMap(c, Store.lng(json, "id"));
            copyMap(json, m);
            return null;
        });
        on(APP, "updatePack", LOGIN, c -> {
            ownMap(c, c.l("mapId")).addProperty("url", c.p("url"));
            return null;
        });
        // Removes the stored map itself; favourites and comment counts that point at its id are
        // left as they are.
        on(APP, "cancelContribute", LOGIN, c -> {
            store.list("maps").remove(ownMap(c, c.l("mapId")));
            return null;
        });
        on(APP, "getContributeRecord", ANY, c -> c.timelinePage(views(Store.sortDesc(store.where("maps", "uid", c.uid()), "createTime"), c, this::mapView), "maps", 10));
        // Lists another user's maps by yyuid; an unknown yyuid gives an empty page rather than an
        // error.
        on(APP, "getContributeRecordV2", ANY, c -> {
            JsonObject u = store.find("users", "yyuid", c.l("yyuid"));
            List<JsonObject> maps = u == null ? new ArrayList<>() : store.where("maps", "uid", Store.lng(u, "uid"));
            return c.timelinePage(views(Store.sortDesc(maps, "createTime"), c, this::mapView), "maps", 10);
        });
    }

    /**
     * Gives 404 for an unknown map and code 1 when the map's uid is not the caller's.
     */
    private JsonObject ownMap(Call c, long id) {
        JsonObject m = item("maps", id, "地图");
        if (Store.lng(m, "uid") != c.uid()) {
            throw new Fail(1, "不是你的地图");
        }
        return m;
    }

    /** Copies a MapJson onto a stored map; pics arrive as a JSON array text or comma list. */
    private static void copyMap(JsonObject json, JsonObject m) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("pics")) {
                m.add(e.getKey(), e.getValue());
            }
        }
        String pics = Store.str(json, "pics");
        if (pics != null) {
            JsonArray list = new JsonArray();
            if (pics.trim().startsWith("[")) {
                list = new JsonParser().parse(pics).getAsJsonArray();
            } else {
                for (String p : pics.split(",")) {
                    if (!p.trim().isEmpty()) {
                        list.add(p.trim());
                    }
                }
            }
            m.add("pics", list);
        }
    }

    /**
     * isSubscribed is 1 when the caller's subAlbums holds the album id; the stored album is not
     * changed.
     */
    private JsonObject albumView(JsonObject a, Call c) {
        JsonObject v = a.deepCopy();
        v.addProperty("isSubscribed", Store.arrayHas(c.user, "subAlbums", Store.lng(a, "id")) ? 1 : 0);
        return v;
    }

    private JsonElement albums(Call c, int kind) {
        return c.timelinePage(views(store.where("albums", "kind", kind), c, this::albumView), "albums", 20);
    }

    /**
     * The album id is read from the bid field of the json parameter; toggle is given no count key,
     * so album counters stay as they are.
     */
    private JsonElement subscribe(Call c, boolean on) {
        JsonObject json = parse(String.valueOf(c.p("json")));
        toggle(c, "subAlbums", item("albums", Store.lng(json, "bid"), "专辑"), null, on);
        return null;
    }

    /**
     * Each upload gets a fresh store.token() as its file name, is kept in store.uploads under host
     * plus path, and is answered with the matching http URL.
     */
    private JsonElement upload(Call c, String host, String dir, String ext) {
        if (c.file == null) {
            throw new Fail(1, "没有文件");
        }
        String path = "/" + dir + "/" + store.token() + ext;
        store.uploads.put(host + path, c.file);
        JsonObject out = new JsonObject();
        out.addProperty("url", "http://" + host + path);
        return out;
    }

    // ---------- news ----------

    private void news() {
        // getHeader filters by type and getSubTags by pid, both over the same headers collection.
        on(APP, "getHeader", ANY, c -> listOf(store.where("headers", "type", c.l("type"))));
        on(APP, "getSubTags", ANY, c -> listOf(store.where("headers", "pid", c.l("pid"))));
        on(APP, "getEntry", ANY, c -> {
            JsonObject out = new JsonObject();
            out.add("list", Store.array(store.list("entryGroups")));
            return out;
        });
        // An article matches when its tagIds array holds the tag or its single tagId equals it,
        // then the matches are sorted by publishTime, newest first.
        on(APP, "getHeadlineByTagId", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : store.list("news")) {
                if (Store.arrayHas(a, "tagIds", c.l("tagId")) || Store.lng(a, "tagId") == c.l("tagId")) {
                    out.add(newsView(a, c));
                }
            }
            return c.timelinePage(Store.sortDesc(out, "publishTime"), "heandlines", 10);
        });
        on(APP, "getHeadlineRecommend", ANY, c -> c.timelinePage(views(Store.sortDesc(store.list("news"), "readCount"), c, this::newsView), "heandlines", 10));
        on(APP, "getAlbumTags", ANY, c -> listOf(store.where("albumTags", "albumId", c.l("albumId"))));
        on(APP, "getNewsDetail", ANY, c -> newsView(item("news", c.l("headlineId"), "文章"), c));
        // Returns the first five articles with the tag as one page, next 0.
        on(APP, "getRelatedNews", ANY, c -> {
            List<JsonObject> out = views(store.where("news", "tagId", c.l("tagId")), c, this::newsView);
            JsonObject page = new JsonObject();
            page.add("heandlines", Store.array(out.subList(0, Math.min(5, out.size()))));
            page.addProperty("next", 0);
            return page;
        });
        on(APP, "addReadCount", ANY, c -> {
            Store.inc(item("news", c.l("headlineId"), "文章"), "readCount", 1);
            return null;
        });
        // Likes count in zanCount; favourites of news have no counter.
        on(APP, "addHeadlineLike", LOGIN, c -> {
            toggle(c, "likeNews", item("news", c.l("headlineId"), "文章"), "zanCount", true);
            return null;
        });
        on(APP, "cancelLike", LOGIN, c -> {
            toggle(c, "likeNews", item("news", c.l("headlineId"), "文章"), "zanCount", false);
            return null;
        });
        on(APP, "addNewsFavor", LOGIN, c -> {
            toggle(c, "favNews", item("news", c.l("headlineId"), "文章"), null, true);
            return null;
        });
        on(APP, "cancelNewsFavor", LOGIN, c -> {
            toggle(c, "favNews", item("news", c.l("headlineId"), "文章"), null, false);
            return null;
        });
        on(APP, "getArticlesFavors", ANY, c -> c.timelinePage(views(favourites(c, "favNews", "news"), c, this::newsView), "heandlines", 10));
    }

    // ---------- videos ----------

    private void videos() {
        // Video albums (kind 3) marked hot, all of them and in stored order, with no rotation
        // unlike getHotAlbums.
        on(APP, "getVideoHotAlbums", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : store.where("albums", "kind", 3)) {
                if (Store.lng(a, "hot") == 1) {
                    out.add(albumView(a, c));
                }
            }
            return listOf(out);
        });
        // type 2 sorts by playCount, any other type by publishTime.
        on(APP, "getVideoHot", ANY, c -> c.timelinePage(views(Store.sortDesc(store.list("videos"),
                c.l("type") == 2 ? "playCount" : "publishTime"), c, this::videoView), "videos", 10));
        on(APP, "getMoreRecommend", ANY, c -> c.timelinePage(views(Store.sortDesc(store.list("videos"), "likeCount"), c, this::videoView), "videos", 10));
        // The six most played videos as one page, next 0.
        on(APP, "getVideoRecommend", ANY, c -> {
            List<JsonObject> out = views(Store.sortDesc(store.list("videos"), "playCount"), c, this::videoView);
            JsonObject page = new JsonObject();
            page.add("videos", Store.array(out.subList(0, Math.min(6, out.size()))));
            page.addProperty("next", 0);
            return page;
        });
        on(APP, "getVideoByTagId", ANY, c -> c.timelinePage(views(store.where("videos", "tagId", c.l("tagId")), c, this::videoView), "videos", 10));
        on(APP, "getVideoDetail", ANY, c -> videoView(item("videos", c.l("videoId"), "视频"), c));
        // type 5 counts a download, any other value a play.
        on(APP, "addVideoCount", ANY, c -> {
            Store.inc(item("videos", c.l("videoId"), "视频"), c.l("type") == 5 ? "downloadCount" : "playCount", 1);
            return null;
        });
        on(APP, "addType", LOGIN, c -> videoMark(c, true));
        on(APP, "cancelType", LOGIN, c -> videoMark(c, false));
        on(APP, "getVideoFavors", ANY, c -> c.timelinePage(views(favourites(c, "favVideos", "videos"), c, this::videoView), "videos", 10));
    }

    /**
     * type 1 is a favourite counted in favoriteCount; any other type is a like counted in
     * likeCount.
     */
    private JsonElement videoMark(Call c, boolean on) {
        JsonObject v = item("videos", c.l("videoId"), "视频");
        if (c.l("type") == 1) {
            toggle(c, "favVideos", v, "favoriteCount", on);
        } else {
            toggle(c, "likeVideos", v, "likeCount", on);
        }
        return null;
    }

    // ---------- comments (type 1 video, 2 news, 3 map) ----------

    private static String target(long type) {
        return type == 1 ? "videos" : type == 2 ? "news" : "maps";
    }

    private void comments() {
        on(APP, "getListByBid", ANY, c -> c.timelinePage(views(Store.sortDesc(comments(c), "createTime"), c, this::commentView), "comments", 10));
        // Sorted by zanCount and only comments with at least one zan are kept.
        on(APP, "getHotListByBid", ANY, c -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject cm : Store.sortDesc(comments(c), "zanCount")) {
                if (Store.lng(cm, "zanCount") > 0) {
                    hot.add(commentView(cm, c));
                }
            }
            return c.timelinePage(hot, "comments", 3);
        });
        // Replies of the comment in stored order.
        on(APP, "getReplies", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : store.where("replies", "_commentId", c.l("commentId"))) {
                out.add(replyView(r));
            }
            return c.timelinePage(out, "replies", 50);
        });
        // content is either JSON with text, which supplies bid, text and pics (pics only when it
        // is an array), or plain text, which gets bid 0; for example type 2 with
        // {"bid":7,"text":"hi"} stores a comment on news 7 and raises that article's commentCount
        // by one.
        on(APP, "commentAdd", LOGIN, c -> {
            JsonObject post = parse(String.valueOf(c.p("content")));
            JsonObject cm = new JsonObject();
            cm.addProperty("uid", c.uid());
            cm.addProperty("type", c.l("type"));
            cm.addProperty("createTime", System.currentTimeMillis());
            cm.addProperty("zanCount", 0);
            JsonObject extend = new JsonObject();
            if (post != null && post.has("text")) {
                cm.addProperty("bid", Store.lng(post, "bid"));
                cm.addProperty("content", Store.str(post, "text"));
                extend.addProperty("text", Store.str(post, "text"));
                extend.add("pics", post.has("pics") && post.get("pics").isJsonArray() ? post.get("pics") : new JsonArray());
            } else {
                cm.addProperty("bid", 0);
                cm.addProperty("content", c.p("content"));
                extend.addProperty("text", c.p("content"));
                extend.add("pics", new JsonArray());
            }
            cm.add("extend", extend);
            store.add("comments", "id", cm);
            // A bid of 0 or one with no stored item leaves every commentCount unchanged.
            JsonObject target = store.find(target(c.l("type")), "id", Store.lng(cm, "bid"));
            if (target != null) {
                Store.inc(target, "commentCount", 1);
            }
            return null;
        });
        // _commentId is taken from the found comment, so getReplies and commentView can find the
        // reply; _type, _bid and replyUid come from the parameters as given.
        on(APP, "commentReply", LOGIN, c -> {
            JsonObject cm = item("comments", c.l("commentId"), "评论");
            JsonObject r = new JsonObject();
            r.addProperty("uid", c.uid());
            r.addProperty("replyUid", c.l("replyUid"));
            r.addProperty("content", c.p("content"));
            r.addProperty("createTime", System.currentTimeMillis());
            r.addProperty("_type", c.l("type"));
            r.addProperty("_commentId", Store.lng(cm, "id"));
            r.addProperty("_bid", c.l("bid"));
            store.add("replies", "id", r);
            return null;
        });
        // zan 1 turns the mark on and any other value off; data is an empty string rather than
        // absent.
        on(APP, "commentZan", LOGIN, c -> {
            toggle(c, "zanComments", item("comments", c.l("commentId"), "评论"), "zanCount", c.l("zan") == 1);
            return new JsonPrimitive("");
        });
        on(APP, "fileUploadImage", LOGIN, c -> upload(c, "img.example", "upload", ".png"));
    }

    /**
     * Comments of one target: bid and type must both match the parameters.
     */
    private List<JsonObject> comments(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject cm : store.where("comments", "bid", c.l("bid"))) {
            if (Store.lng(cm, "type") == c.l("type")) {
                out.add(cm);
            }
        }
        return out;
    }

    // ---------- search ----------

    private List<JsonObject> userViews(List<JsonObject> users, Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            if (Store.lng(u, "guest") == 0) {
                out.add(userInfo(u, c));
            }
        }
        return out;
    }

    /**
     * Counts are of all matches, while each list holds at most the first three, so userCount may
     * read 10 with three users listed.
     */
    private void search() {
        on(APP, "search", ANY, c -> {
            String k = c.p("keyword");
            List<JsonObject> news = Store.search(store.list("news"), k, "title", "digest");
            List<JsonObject> maps = Store.search(store.list("maps"), k, "name", "introduction");
            List<JsonObject> users = userViews(Store.search(store.list("users"), k, "nick"), c);
            List<JsonObject> videos = Store.search(store.list("videos"), k, "title");
            JsonObject out = new JsonObject();
            out.addProperty("headlineCount", news.size());
            out.addProperty("mapCount", maps.size());
            out.addProperty("userCount", users.size());
            out.addProperty("videoCount", videos.size());
            out.add("headlineList", Store.array(views(news.subList(0, Math.min(3, news.size())), c, this::newsView)));
            out.add("mapList", Store.array(views(maps.subList(0, Math.min(3, maps.size())), c, this::mapView)));
            out.add("userList", Store.array(users.subList(0, Math.min(3, users.size()))));
            out.add("videoList", Store.array(views(videos.subList(0, Math.min(3, videos.size())), c, this::videoView)));
            return out;
        });
        // The single-kind searches page every match under the key list.
        on(APP, "searchMap", ANY, c -> c.timelinePage(views(Store.search(store.list("maps"), c.p("keyword"), "name", "introduction"), c, this::mapView), "list", 10));
        on(APP, "searchNews", ANY, c -> c.timelinePage(views(Store.search(store.list("news"), c.p("keyword"), "title", "digest"), c, this::newsView), "list", 10));
        on(APP, "searchVideo", ANY, c -> c.timelinePage(views(Store.search(store.list("videos"), c.p("keyword"), "title"), c, this::videoView), "list", 10));
        on(APP, "searchUser", ANY, c -> c.timelinePage(userViews(Store.search(store.list("users"), c.p("keyword"), "nick"), c), "list", 10));
    }

    // ---------- users ----------

    private JsonObject userInfo(JsonObject u, Call c) {
        long uid = Store.lng(u, "uid");
        JsonObject out = account(uid);
        out.remove("text");
        out.addProperty("text", Store.str(u, "introduction"));
        out.addProperty("gold", Store.lng(u, "gold"));
        out.addProperty("friendCount", u.has("friends") ? u.getAsJsonArray("friends").size() : 0);
        out.addProperty("isFriend", Store.arrayHas(c.user, "friends", uid) ? 1 : 0);
        out.add("miniIds", u.has("miniIds") ? u.get("miniIds") : new JsonArray());
        out.addProperty("mapContributeCount", store.where("maps", "uid", uid).size());
        long bbsUid = Store.lng(u, "bbsUid");
        out.addProperty("bbsTopicCount", bbsUid == 0 ? 0 : store.where("threads", "authorid", bbsUid).size());
        int fans = 0;
        for (JsonObject o : store.list("users")) {
            if (bbsUid != 0 && Store.arrayHas(o, "following", bbsUid)) {
                fans++;
            }
        }
        out.addProperty("bbsFansCount", fans);
        out.addProperty("bbsFollowCount", u.has("following") ? u.getAsJsonArray("following").size() : 0);
        return out;
    }

    private void users() {
        // yyuid 0 means the caller, guest included; any other value is looked up and gives code 1
        // when unknown.
        on(APP, "getUserInfoById", ANY, c -> {
            JsonObject u = c.l("yyuid") == 0 ? c.user : store.find("users", "yyuid", c.l("yyuid"));
            if (u == null) {
                throw new Fail(1, "用户不存在");
            }
            return userInfo(u, c);
        });
        // The user's videos, newest first, paged, with the podcast card added to the page object.
        on(APP, "getPodcastInfo", ANY, c -> {
            JsonObject u = store.find("users", "yyuid", c.l("yyuid"));
            if (u == null) {
                throw new Fail(1, "用户不存在");
            }
            JsonObject out = c.timelinePage(views(Store.sortDesc(store.where("videos", "uid", Store.lng(u, "uid")), "publishTime"), c, this::videoView), "videos", 10);
            JsonObject podcast = new JsonObject();
            podcast.addProperty("name", Store.str(u, "nick"));
            podcast.addProperty("yyuid", Store.lng(u, "yyuid"));
            podcast.addProperty("avatar", Store.str(u, "head"));
            podcast.addProperty("text", Store.str(u, "introduction"));
            out.add("podcast", podcast);
            return out;
        });
        // These write straight onto the caller's stored object and answer with no data.
        on(APP, "updateNick", LOGIN, c -> set(c, "nick", c.p("nick")));
        on(APP, "updateHead", LOGIN, c -> set(c, "head", c.p("head")));
        on(APP, "updateGender", LOGIN, c -> {
            c.user.addProperty("gender", c.l("gender"));
            return null;
        });
        on(APP, "updateText", LOGIN, c -> set(c, "introduction", c.p("introduction")));
        // Sets the main mini id and also adds it to the list, so the main one is always listed
        // after this call.
        on(APP, "updateMiniId", LOGIN, c -> {
            c.user.addProperty("miniId", c.l("miniId"));
            Store.arraySet(c.user, "miniIds", c.l("miniId"), true);
            return null;
        });
        // Each listed id is marked isMain 1 when it equals the caller's main miniId.
        on(APP, "getMiniIds", ANY, c -> {
            JsonArray list = new JsonArray();
            if (c.user.has("miniIds")) {
                for (JsonElement e : c.user.getAsJsonArray("miniIds")) {
                    JsonObject mini = new JsonObject();
                    mini.addProperty("uid", c.uid());
                    mini.addProperty("miniId", e.getAsLong());
                    mini.addProperty("isMain", e.getAsLong() == Store.lng(c.user, "miniId") ? 1 : 0);
                    list.add(mini);
                }
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        // The added id becomes main only when there is none yet (miniId 0).
        on(APP, "addMiniId", LOGIN, c -> {
            Store.arraySet(c.user, "miniIds", c.l("miniId"), true);
            if (Store.lng(c.user, "miniId") == 0) {
                c.user.addProperty("miniId", c.l("miniId"));
            }
            return null;
        });
        // Deleting the main id resets the main to 0 and leaves the others as they are.
        on(APP, "deleteMiniId", LOGIN, c -> {
            Store.arraySet(c.user, "miniIds", c.l("miniId"), false);
            if (Store.lng(c.user, "miniId") == c.l("miniId")) {
                c.user.addProperty("miniId", 0);
            }
            return null;
        });
        on(APP, "updateMainMiniId", LOGIN, c -> {
            if (!Store.arrayHas(c.user, "miniIds", c.l("miniId"))) {
                throw new Fail(1, "没有这个迷你号");
            }
            c.user.addProperty("miniId", c.l("miniId"));
            return null;
        });
        // Made once as 100000 + uid (uid 10001 gives 110001) and then kept; isAdded tells whether
        // the caller has already entered someone's code.
        on(APP, "getInviteCode", LOGIN, c -> {
            if (!c.user.has("inviteCode")) {
                c.user.addProperty("inviteCode", 100000 + c.uid());
            }
            JsonObject out = new JsonObject();
            out.addProperty("inviteCode", Store.lng(c.user, "inviteCode"));
            out.addProperty("isAdded", Store.lng(c.user, "inviteAdded"));
            return out;
        });
        // The inviter is found by code and must not be the caller; the caller may enter a code
        // only once, and the invite task is then counted for the caller, not the inviter, giving
        // an empty object when no such task is stored.
        on(APP, "addInviteCode", LOGIN, c -> {
            JsonObject inviter = store.find("users", "inviteCode", c.l("code"));
            if (inviter == null || inviter == c.user) {
                throw new Fail(1, "邀请码无效");
            }
            if (Store.lng(c.user, "inviteAdded") == 1) {
                throw new Fail(1, "已经填写过邀请码");
            }
            c.user.addProperty("inviteAdded", 1);
            JsonObject task = store.findStr("tasks", "name_alias", "invite");
            return task == null ? new JsonObject() : complete(c.user, task);
        });
        // The caller's messages, newest first.
        on(APP, "getMessages", ANY, c -> c.timelinePage(Store.sortDesc(store.where("messages", "uid", c.uid()), "createTime"), "messages", 20));
        on(APP, "feedback", ANY, c -> {
            JsonObject f = new JsonObject();
            f.addProperty("uid", c.uid());
            f.addProperty("content", c.p("content"));
            f.addProperty("createTime", System.currentTimeMillis());
            store.add("feedback", "id", f);
            return null;
        });
    }

    /**
     * A null value is stored as a JSON null, as Gson's addProperty does; the null return leaves
     * data out of the answer.
     */
    private static JsonElement set(Call c, String key, String value) {
        c.user.addProperty(key, value);
        return null;
    }

    // ---------- friends ----------

    private JsonObject friendItem(long uid, int isApply) {
        JsonObject u = store.find("users", "uid", uid);
        JsonObject f = new JsonObject();
        f.addProperty("uid", uid);
        f.addProperty("yyuid", Store.lng(u, "yyuid"));
        f.addProperty("nick", Store.str(u, "nick"));
        f.addProperty("head", Store.str(u, "head"));
        f.addProperty("gender", Store.lng(u, "gender"));
        f.addProperty("isApply", isApply);
        return f;
    }

    /**
     * The target is named by the uid parameter, must exist and must not be the caller, else code
     * 1.
     */
    private JsonObject other(Call c) {
        JsonObject u = store.find("users", "uid", c.l("uid"));
        if (u == null || u == c.user) {
            throw new Fail(1, "用户不存在");
        }
        return u;
    }

    private void friends() {
        on(APP, "getFriendList", ANY, c -> friendList(c, "friends", 0));
        on(APP, "getFriendApplyList", ANY, c -> friendList(c, "applies", 0));
        // friend and black come from the caller's arrays, beBlack from the other user's blacks
        // array.
        on(APP, "getFriendRel", ANY, c -> {
            JsonObject u = store.find("users", "uid", c.l("uid"));
            JsonObject out = new JsonObject();
            out.addProperty("friend", Store.arrayHas(c.user, "friends", c.l("uid")));
            out.addProperty("black", Store.arrayHas(c.user, "blacks", c.l("uid")));
            out.addProperty("beBlack", Store.arrayHas(u, "blacks", c.uid()));
            return out;
        });
        // The request is stored in the target's applies; the push goes out only the first time, so
        // repeated requests don't notify again.
        on(APP, "friendApply", LOGIN, c -> {
            JsonObject u = other(c);
            if (Store.arrayHas(c.user, "friends", c.l("uid"))) {
                throw new Fail(1, "你们已经是好友了");
            }
            if (!Store.arrayHas(u, "applies", c.uid())) {
                Store.arraySet(u, "applies", c.uid(), true);
                push.friendApply(c.l("uid"));
            }
            return null;
        });
        // Takes the other user out of the caller's applies and adds each to the other's friends,
        // so friendship is kept on both sides.
        on(APP, "friendAdd", LOGIN, c -> {
            JsonObject u = other(c);
            Store.arraySet(c.user, "applies", c.l("uid"), false);
            Store.arraySet(c.user, "friends", c.l("uid"), true);
            Store.arraySet(u, "friends", c.uid(), true);
            return null;
        });
        on(APP, "friendDeleteApply", LOGIN, c -> {
            Store.arraySet(c.user, "applies", c.l("uid"), false);
            return null;
        });
        // Removes the friendship from both users, mirroring friendAdd.
        on(APP, "friendDelete", LOGIN, c -> {
            JsonObject u = other(c);
            Store.arraySet(c.user, "friends", c.l("uid"), false);
            Store.arraySet(u, "friends", c.uid(), false);
            return null;
        });
        // black 1 adds the user to the caller's blacks and any other value removes them; other(c)
        // is called only to check the target.
        on(APP, "friendBlack", LOGIN, c -> {
            other(c);
            Store.arraySet(c.user, "blacks", c.l("uid"), c.l("black") == 1);
            return null;
        });
    }

    private JsonElement friendList(Call c, String key, int isApply) {
        JsonArray list = new JsonArray();
        if (c.user.has(key)) {
            for (JsonElement e : c.user.getAsJsonArray(key)) {
                list.add(friendItem(e.getAsLong(), isApply));
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    // ---------- chat rooms ----------

    private JsonObject chatUser(long uid) {
        return push.sender(uid);
    }

    private void chat() {
        // members is stripped from each copy; lineCount is the count PushHub reports online in the
        // group, and hasAuth is 1 only for accounts with guest 0.
        on(CHAT, "getGroups", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : store.list("chatGroups")) {
                JsonObject v = g.deepCopy();
                v.remove("members");
                v.addProperty("lineCount", push.online(Store.lng(g, "id")).size());
                v.addProperty("hasAuth", Store.lng(c.user, "guest") == 0 ? 1 : 0);
                out.add(v);
            }
            return listOf(out);
        });
        on(CHAT, "joinGroup", LOGIN, c -> {
            Store.arraySet(item("chatGroups", c.l("groupId"), "聊天室"), "members", c.uid(), true);
            return null;
        });
        on(CHAT, "exitGroup", LOGIN, c -> {
            Store.arraySet(item("chatGroups", c.l("groupId"), "聊天室"), "members", c.uid(), false);
            return null;
        });
        // The last 20 stored messages of the group in stored order: with 25 the answer holds the
        // ones at 5 to 24.
        on(CHAT, "getRecentMsg", ANY, c -> {
            List<JsonObject> msgs = store.where("groupMessages", "groupId", c.l("groupId"));
            return listOf(msgs.subList(Math.max(0, msgs.size() - 20), msgs.size()));
        });
        on(CHAT, "getOnlineUsers", ANY, c -> {
            List<JsonObject> out = new ArrayList<>();
            for (long uid : push.online(c.l("groupId"))) {
                out.add(chatUser(uid));
            }
            return listOf(out);
        });
    }

    // ---------- tasks ----------

    private JsonObject taskView(JsonObject user, JsonObject task) {
        JsonObject v = task.deepCopy();
        String alias = Store.str(task, "name_alias");
        long done = user.has("taskDone") ? Store.lng(user.getAsJsonObject("taskDone"), alias) : 0;
        long need = Math.max(1, Store.lng(task, "require_num"));
        v.addProperty("value", Math.min(done, need));
        v.addProperty("status", done >= need ? 4 : 1);
        v.addProperty("status_name", done >= need ? "已完成" : "未完成");
        return v;
    }

    /** Counts one completion; the gold goes to the user when the task becomes complete. */
    private JsonObject complete(JsonObject user, JsonObject task) {
        if (!user.has("taskDone")) {
            user.add("taskDone", new JsonObject());
        }
        JsonObject done = user.getAsJsonObject("taskDone");
        String alias = Store.str(task, "name_alias");
        long need = Math.max(1, Store.lng(task, "require_num"));
        long before = Store.lng(done, alias);
        done.addProperty(alias, before + 1);
        JsonObject v = taskView(user, task);
        v.addProperty("title", Store.str(task, "task_name"));
        boolean nowComplete = before < need && before + 1 >= need;
        v.addProperty("gold", nowComplete ? Store.lng(task, "gold") : 0);
        if (nowComplete) {
            Store.inc(user, "gold", Store.lng(task, "gold"));
        }
        return v;
    }

    private void tasks() {
        // Data is the bare array, not wrapped in list; the built-in guest has no taskDone, so
        // every task shows as not done.
        on(TASK, "getRenWuList", ANY, c -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : store.list("tasks")) {
                out.add(taskView(c.user, t));
            }
            return out;
        });
        // The token parameter must be the MD5 hex of the caller's stored token followed by ts,
        // compared ignoring case; the task is looked up by the action alias first and by taskId
        // only when no alias matches.
        on(TASK, "reportRenWu", LOGIN, c -> {
            if (!md5(Store.str(c.user, "token") + c.p("ts")).equalsIgnoreCase(String.valueOf(c.p("token")))) {
                throw new Fail(1, "校验失败");
            }
            JsonObject task = store.findStr("tasks", "name_alias", c.p("action"));
            if (task == null) {
                task = store.find("tasks", "task_id", c.l("taskId"));
            }
            if (task == null) {
                throw new Fail(1, "没有这个任务");
            }
            return complete(c.user, task);
        });
    }

    /**
     * Lowercase hex, two digits per byte, so 32 characters; a missing MD5 algorithm is rethrown
     * unchecked.
     */
    static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
