// Stand-in for the program's servers: forum API (bbs.forum.example).
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {"Version":"4","Charset":"UTF-8","Variables":{...},"Message":{"messageval","messagestr"}}.
 * The forum member is found by the auth value of the Cookie (given out by verifyToken); without
 * one, calls that need a member answer messageval "to_login". Variables always carry the
 * BaseEntity fields (member_uid, member_username, formhash, ...).
 */
public class ForumApi {

    static final String HOST = "bbs.forum.example";
    private static final int PAGE = 10;

    private static final int ANY = 1;
    private static final int LOGIN = 2;

    /** Fills vars; returns {messageval, messagestr} or null for no Message. */
    interface Body {
        String[] run(Call c, JsonObject vars);
    }

    private final Store store;
    private Map<String, StubServer.Handler> routes;

    public ForumApi(Store store) {
        this.store = store;
    }

    static String[] m(String val, String str) {
        return new String[]{val, str};
    }

    private void on(String name, final int access, final Body body) {
        routes.put(HOST + "/api/" + name, c -> {
            c.user = store.findStr("users", "auth", c.cookies.get("auth"));
            if (c.user != null && Store.lng(c.user, "bbsUid") == 0) {
                c.user = null;
            }
            JsonObject vars = base(c.user);
            String[] message = access == LOGIN && c.user == null ? m("to_login", "请先登录") : body.run(c, vars);
            JsonObject out = new JsonObject();
            out.addProperty("Version", "4");
            out.addProperty("Charset", "UTF-8");
            out.add("Variables", vars);
            if (message != null) {
                JsonObject msg = new JsonObject();
                msg.addProperty("messageval", message[0]);
                msg.addProperty("messagestr", message[1]);
                out.add("Message", msg);
            }
            return out;
        });
    }

    private JsonObject base(JsonObject user) {
        JsonObject vars = new JsonObject();
        vars.addProperty("cookiepre", "");
        vars.addProperty("member_uid", Store.lng(user, "bbsUid"));
        vars.addProperty("member_username", user == null ? "" : Store.str(user, "username"));
        vars.addProperty("groupid", user == null ? 7 : 10);
        vars.addProperty("formhash", user == null ? "guest0000" : Store.str(user, "formhash"));
        vars.addProperty("ismoderator", 0);
        vars.addProperty("readaccess", user == null ? 1 : 10);
        if (user != null) {
            vars.addProperty("auth", Store.str(user, "auth"));
            vars.addProperty("saltkey", Store.str(user, "saltkey"));
            vars.addProperty("newpm", 0);
            vars.addProperty("newnotice", store.where("notices", "uid", Store.lng(user, "bbsUid")).size());
        }
        return vars;
    }

    /** Gives the box account a forum member (bbsUid, username, auth, saltkey, formhash). */
    static void activate(Store store, JsonObject user) {
        if (Store.lng(user, "bbsUid") == 0) {
            user.addProperty("bbsUid", Math.max(200001, store.nextId("users", "bbsUid")));
            if (!user.has("username")) {
                user.addProperty("username", Store.str(user, "nick"));
            }
        }
        if (!user.has("auth")) {
            user.addProperty("auth", store.token());
            user.addProperty("saltkey", store.token().substring(0, 8));
            user.addProperty("formhash", store.token().substring(0, 8));
        }
    }

    // ---------- views ----------

    private JsonObject member(long bbsUid) {
        return store.find("users", "bbsUid", bbsUid);
    }

    private String avatar(long bbsUid) {
        JsonObject u = member(bbsUid);
        return u != null && Store.str(u, "head") != null ? Store.str(u, "head")
                : String.format("http://avatar.bbs.forum.example/000/%02d/%02d/%02d_avatar_small.jpg",
                bbsUid / 10000 % 100, bbsUid / 100 % 100, bbsUid % 100);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject threadView(JsonObject t, Call c) {
        JsonObject v = t.deepCopy();
        long author = Store.lng(t, "authorid");
        JsonObject forum = store.find("forums", "fid", Store.lng(t, "fid"));
        v.addProperty("author", Store.str(member(author), "username"));
        v.addProperty("member_avatar", avatar(author));
        v.addProperty("forumname", Store.str(forum, "name"));
        v.addProperty("dateline", date(Store.lng(t, "dbdateline")));
        v.addProperty("lastpost", date(Store.lng(t, "dblastpost")));
        v.addProperty("favour_status", Store.arrayHas(c.user, "favThreads", Store.lng(t, "tid")) ? 1 : 0);
        v.addProperty("type_name", typeName(forum, Store.str(t, "typeid")));
        v.remove("poll");
        v.remove("voters");
        return v;
    }

    private static String typeName(JsonObject forum, String typeid) {
        if (forum != null && typeid != null && forum.has("types")) {
            for (JsonElement e : forum.getAsJsonArray("types")) {
                if (typeid.equals(Store.str(e.getAsJsonObject(), "typeid"))) {
                    return Store.str(e.getAsJsonObject(), "type_name");
                }
            }
        }
        return null;
    }

    private JsonObject commentView(JsonObject cm) {
        JsonObject v = cm.deepCopy();
        v.addProperty("author", Store.str(member(Store.lng(cm, "authorid")), "username"));
        v.addProperty("replied_username", Store.str(member(Store.lng(cm, "replied_uid")), "username"));
        v.addProperty("dateline", date(Store.lng(cm, "dbdateline")));
        return v;
    }

    private JsonObject postView(JsonObject p, int number) {
        JsonObject v = p.deepCopy();
        long author = Store.lng(p, "authorid");
        v.addProperty("author", Store.str(member(author), "username"));
        v.addProperty("username", Store.str(member(author), "username"));
        v.addProperty("member_avatar", avatar(author));
        v.addProperty("dateline", date(Store.lng(p, "dbdateline")));
        v.addProperty("number", String.valueOf(number));
        v.addProperty("pageIndex", (number - 1) / PAGE + 1);
        List<JsonObject> comments = store.where("postComments", "pid", Store.lng(p, "pid"));
        JsonObject box = new JsonObject();
        box.addProperty("count", comments.size());
        JsonArray list = new JsonArray();
        for (JsonObject cm : comments.subList(0, Math.min(3, comments.size()))) {
            list.add(commentView(cm));
        }
        box.add("list", list);
        v.add("comments", box);
        return v;
    }

    private JsonObject prestige(Call c, long fid) {
        if (c.user == null) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("open_sign", true);
        p.addProperty("open_pname", true);
        p.addProperty("sign_status", signedToday(c.user, fid));
        p.addProperty("attention_status", Store.arrayHas(c.user, "followForums", fid));
        p.addProperty("pvalue", Store.lng(c.user, "pvalue"));
        p.addProperty("plevel", 1 + Store.lng(c.user, "pvalue") / 100);
        p.addProperty("pname", "见习");
        p.addProperty("ban_status", false);
        p.add("plevel_setting", plevelSetting());
        return p;
    }

    /** Experience a forum level reaches up to: level n (1 + pvalue / 100) ends at n * 100. */
    private static JsonObject plevelSetting() {
        JsonObject setting = new JsonObject();
        for (int level = 1; level <= 15; level++) {
            setting.addProperty(String.valueOf(level), level * 100);
        }
        return setting;
    }

    private static boolean signedToday(JsonObject user, long fid) {
        JsonObject signs = user == null ? null : user.getAsJsonObject("signs");
        return signs != null && Store.str(signs, String.valueOf(fid)) != null
                && Store.str(signs, String.valueOf(fid)).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    private JsonObject thread(long tid) {
        return store.find("threads", "tid", tid);
    }

    void register(Map<String, StubServer.Handler> routes) {
        this.routes = routes;
        login();
        forums();
        threads();
        users();
        messages();
    }

    // ---------- login ----------

    private void login() {
        on("verifyToken", ANY, (c, vars) -> {
            JsonObject user = store.find("users", "uid", c.l("uid"));
            if (user == null || Store.lng(user, "yyuid") != c.l("yyuid")
                    || !String.valueOf(c.p("token")).equals(Store.str(user, "token"))) {
                return m("verify_token_failed", "登录信息已失效，请重新登录");
            }
            if (Store.lng(user, "bbsUid") == 0) {
                return m("user_need_activate", "请先开通论坛账号");
            }
            activate(store, user);
            copy(base(user), vars);
            return m("verify_token_succeed", "登录成功");
        });
        on("thirdLogin", ANY, (c, vars) -> m("user_need_activate", "请先开通论坛账号"));
        on("activeUser", ANY, (c, vars) -> {
            JsonObject user = store.find("users", "uid", c.l("mobileUid"));
            if (user == null || !String.valueOf(c.p("appToken")).equals(Store.str(user, "token"))) {
                return m("verify_token_failed", "登录信息已失效，请重新登录");
            }
            if (c.p("usernamenew") != null && Store.lng(user, "bbsUid") == 0) {
                user.addProperty("username", c.p("usernamenew"));
            }
            activate(store, user);
            copy(base(user), vars);
            return m("active_user_succeed", "激活成功");
        });
        on("validateLogin", ANY, (c, vars) -> c.user == null ? m("to_login", "请先登录") : m("login_valid", ""));
        on("getBindList", ANY, (c, vars) -> {
            JsonObject user = c.p("yyuid") != null ? store.find("users", "yyuid", c.l("yyuid"))
                    : store.findStr("users", "token", c.p("token"));
            if (user == null) {
                return m("user_not_exist", "用户不存在");
            }
            JsonObject info = new JsonObject();
            info.addProperty("username", Store.str(user, "username"));
            info.addProperty("nickname", Store.str(user, "nick"));
            info.addProperty("avatar", Store.str(user, "head"));
            info.addProperty("yyuid", Store.lng(user, "yyuid"));
            info.addProperty("isrealname", 1);
            info.add("bindList", user.has("binds") ? user.get("binds") : new JsonArray());
            vars.add("bindinfo", info);
            return null;
        });
        on("bindAccount", ANY, (c, vars) -> {
            JsonObject user = store.find("users", "yyuid", c.l("yyuid"));
            if (user == null) {
                return m("user_not_exist", "用户不存在");
            }
            JsonArray binds = new JsonArray();
            if (user.has("binds")) {
                for (JsonElement e : user.getAsJsonArray("binds")) {
                    if (!String.valueOf(c.p("type")).equals(Store.str(e.getAsJsonObject(), "type"))) {
                        binds.add(e);
                    }
                }
            }
            boolean unbind = "unbind".equals(c.p("op")) || "del".equals(c.p("op"));
            if (!unbind) {
                JsonObject b = new JsonObject();
                b.addProperty("type", c.p("type"));
                b.addProperty("openid", c.p("openid"));
                b.addProperty("bindTime", date(now()));
                binds.add(b);
            }
            user.add("binds", binds);
            return unbind ? m("unbind_succeed", "解绑成功") : m("bind_succeed", "绑定成功");
        });
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
    }

    // ---------- forums ----------

    private JsonObject forumItem(JsonObject f, Call c) {
        JsonObject v = new JsonObject();
        long fid = Store.lng(f, "fid");
        v.addProperty("fid", fid);
        v.addProperty("name", Store.str(f, "name"));
        v.addProperty("forum_name", Store.str(f, "name"));
        v.addProperty("type", "forum");
        v.addProperty("fup", Store.lng(f, "fup"));
        v.addProperty("icon", Store.str(f, "forumicon"));
        v.addProperty("iconpic", Store.str(f, "forumicon"));
        v.addProperty("is_attention", Store.arrayHas(c.user, "followForums", fid) ? 1 : 0);
        v.addProperty("sign_status", signedToday(c.user, fid) ? 1 : 0);
        v.addProperty("pname", "见习");
        v.addProperty("plevel", 1);
        return v;
    }

    private JsonObject forum(long fid) {
        return store.find("forums", "fid", fid);
    }

    private List<JsonObject> followed(Call c) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject user = c.user;
        if (c.l("uid") != 0) {
            user = member(c.l("uid"));
        }
        if (user != null && user.has("followForums")) {
            for (JsonElement e : user.getAsJsonArray("followForums")) {
                JsonObject f = forum(e.getAsLong());
                if (f != null) {
                    out.add(forumItem(f, c));
                }
            }
        }
        return out;
    }

    private void forums() {
        on("getForums", ANY, (c, vars) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : store.list("forumGroups")) {
                JsonObject v = g.deepCopy();
                v.addProperty("type", "group");
                out.add(v);
            }
            for (JsonObject f : store.list("forums")) {
                out.add(forumItem(f, c));
            }
            vars.add("forums", Store.array(out));
            return null;
        });
        on("getForumInfo", ANY, (c, vars) -> {
            JsonObject f = forum(c.l("fid"));
            if (f == null) {
                return m("forum_nonexistence", "版块不存在");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"fid", "name", "gamename", "forumicon", "attentioncount"}) {
                info.add(key, f.get(key));
            }
            info.addProperty("type", "forum");
            info.addProperty("posts", store.where("posts", "fid", c.l("fid")).size());
            info.addProperty("news_count", Store.lng(f, "news"));
            info.addProperty("video_count", Store.lng(f, "videos"));
            info.add("moderators", moderators(f, c));
            vars.add("forum", info);
            vars.add("prestige", prestige(c, c.l("fid")));
            return null;
        });
        on("getForumDisplay", ANY, (c, vars) -> {
            long fid = c.l("fid");
            JsonObject f = forum(fid);
            if (f == null) {
                return m("forum_nonexistence", "版块不存在");
            }
            List<JsonObject> threads = new ArrayList<>();
            List<JsonObject> hot = new ArrayList<>();
            for (JsonObject t : store.where("threads", "fid", fid)) {
                boolean digest = "1".equals(c.p("digest")) || "digest".equals(c.p("filter")) || "digest".equals(c.p("typeid"));
                boolean typed = c.p("typeid") != null && !"digest".equals(c.p("typeid"));
                if ((!typed || c.p("typeid").equals(Store.str(t, "typeid")))
                        && (!digest || Store.lng(t, "digest") > 0)
                        && (c.i("stick", 1) != 0 || Store.lng(t, "displayorder") == 0)) {
                    threads.add(t);
                }
                if (Store.lng(t, "displayorder") > 0) {
                    hot.add(t);
                }
            }
            threads = Store.sortDesc(threads, "dateline".equals(c.p("orderby")) ? "dbdateline" : "dblastpost");
            if (c.i("hot", 0) == 1) {
                threads = Store.sortDesc(threads, "replies");
            }
            List<JsonObject> stuck = new ArrayList<>();
            for (JsonObject t : threads) {
                if (Store.lng(t, "displayorder") > 0) {
                    stuck.add(t);
                }
            }
            threads.removeAll(stuck);
            threads.addAll(0, stuck);
            int page = c.i("page", 1);
            JsonArray list = new JsonArray();
            for (JsonElement t : Call.page(threads, page, PAGE)) {
                list.add(threadView(t.getAsJsonObject(), c));
            }
            JsonObject forum = f.deepCopy();
            forum.remove("types");
            forum.remove("moderators");
            forum.addProperty("threads", String.valueOf(store.where("threads", "fid", fid).size()));
            forum.addProperty("posts", String.valueOf(store.where("posts", "fid", fid).size()));
            vars.add("forum", forum);
            vars.add("forum_threadlist", list);
            vars.addProperty("has_more", Call.hasPage(threads, page, PAGE) ? 1 : 0);
            vars.addProperty("morePage", page + 1);
            vars.add("prestige", prestige(c, fid));
            vars.addProperty("has_digest", 1);
            JsonObject types = new JsonObject();
            types.addProperty("listable", true);
            types.addProperty("required", false);
            types.add("types", f.has("types") ? f.get("types") : new JsonArray());
            vars.add("threadtypes", types);
            JsonObject sub = new JsonObject();
            sub.addProperty("category", "全部版块");
            JsonArray subForums = new JsonArray();
            subForums.add(forum);
            sub.add("data", subForums);
            JsonArray sublist = new JsonArray();
            sublist.add(sub);
            vars.add("sublist", sublist);
            JsonObject top = new JsonObject();
            top.addProperty("open", hot.isEmpty() ? 0 : 1);
            JsonArray topList = new JsonArray();
            for (JsonObject t : hot) {
                JsonObject item = new JsonObject();
                item.addProperty("tid", Store.lng(t, "tid"));
                item.addProperty("subject", Store.str(t, "subject"));
                topList.add(item);
            }
            top.add("data", topList);
            vars.add("forumtophotthread", top);
            return null;
        });
        on("getModeratorList", ANY, (c, vars) -> {
            JsonObject f = forum(c.l("fid"));
            vars.add("moderators", f == null ? new JsonArray() : moderators(f, c));
            return null;
        });
        on("getRecommendForumList", ANY, (c, vars) -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : store.list("forums")) {
                JsonObject r = new JsonObject();
                r.addProperty("fid", Store.lng(f, "fid"));
                r.addProperty("name", Store.str(f, "name"));
                r.addProperty("icon", Store.str(f, "forumicon"));
                list.add(r);
            }
            vars.add("list", list);
            return null;
        });
        on("getAttentionForums", ANY, (c, vars) -> {
            vars.add("forumlist", Store.array(followed(c)));
            vars.add("plevel_setting", plevelSetting());
            return null;
        });
        on("getAttentionList", ANY, (c, vars) -> {
            vars.add("forumlist", Store.array(followed(c)));
            vars.add("plevel_setting", plevelSetting());
            return null;
        });
        on("attentionForums", LOGIN, (c, vars) -> {
            JsonObject result = new JsonObject();
            for (String fid : String.valueOf(c.p("fid")).split(",")) {
                JsonObject f = forum(parse(fid));
                if (f != null) {
                    if (!Store.arrayHas(c.user, "followForums", parse(fid))) {
                        Store.inc(f, "attentioncount", 1);
                    }
                    Store.arraySet(c.user, "followForums", parse(fid), true);
                    result.addProperty(fid.trim(), true);
                }
            }
            vars.add("list", result);
            vars.add("prestige", prestige(c, parse(String.valueOf(c.p("fid")).split(",")[0])));
            return m("attention_succeed", "关注成功");
        });
        on("cancelAttentionForums", LOGIN, (c, vars) -> {
            for (String fid : String.valueOf(c.p("fid")).split(",")) {
                JsonObject f = forum(parse(fid));
                if (f != null && Store.arrayHas(c.user, "followForums", parse(fid))) {
                    Store.inc(f, "attentioncount", -1);
                }
                Store.arraySet(c.user, "followForums", parse(fid), false);
            }
            return m("cancel_attention_succeed", "已取消关注");
        });
        on("sign", LOGIN, (c, vars) -> {
            long fid = c.l("fid");
            if (signedToday(c.user, fid)) {
                return m("sign_already", "今天已经签到过了");
            }
            if (!c.user.has("signs")) {
                c.user.add("signs", new JsonObject());
            }
            c.user.getAsJsonObject("signs").addProperty(String.valueOf(fid), new SimpleDateFormat("yyyyMMdd").format(new Date()));
            Store.inc(c.user, "signDays", 1);
            Store.inc(c.user, "pvalue", 5);
            JsonObject data = new JsonObject();
            data.addProperty("newplevel", 1 + Store.lng(c.user, "pvalue") / 100);
            data.addProperty("sign_days_sum", Store.lng(c.user, "signDays"));
            data.addProperty("sign_conti_days", Store.lng(c.user, "signDays"));
            data.addProperty("add_all_pvalue", 5);
            data.addProperty("add_all_money", 1);
            data.addProperty("latest_sign_time", now());
            vars.add("signdata", data);
            return m("sign_succeed", "签到成功");
        });
    }

    private JsonArray moderators(JsonObject f, Call c) {
        JsonArray out = new JsonArray();
        if (f.has("moderators")) {
            for (JsonElement e : f.getAsJsonArray("moderators")) {
                long uid = e.getAsLong();
                JsonObject mod = new JsonObject();
                mod.addProperty("uid", uid);
                mod.addProperty("username", Store.str(member(uid), "username"));
                mod.addProperty("groupid", 3);
                mod.addProperty("grouptitle", "版主");
                mod.addProperty("color", "#FF6600");
                mod.addProperty("member_avatar", avatar(uid));
                mod.addProperty("is_following", Store.arrayHas(c.user, "following", uid) ? 1 : 0);
                out.add(mod);
            }
        }
        return out;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------- threads and posts ----------

    private JsonObject newPost(Call c, JsonObject t, String message, int first) {
        JsonObject p = new JsonObject();
        p.addProperty("tid", Store.lng(t, "tid"));
        p.addProperty("fid", Store.lng(t, "fid"));
        p.addProperty("first", first);
        p.addProperty("authorid", Store.lng(c.user, "bbsUid"));
        p.addProperty("subject", first == 1 ? Store.str(t, "subject") : "");
        p.addProperty("message", message);
        p.addProperty("anonymous", c.l("anonymous"));
        p.addProperty("dbdateline", now());
        p.add("attachments", attachments(c.p("attachIds")));
        return store.add("posts", "pid", p);
    }

    /**
     * An anonymous post (anonymous=1) uses one of the member's anonymous cards, or buys one when
     * the member has more gold than anonymousCardPrice; false when it can do neither. Members with
     * allowanonymous need no card.
     */
    private boolean useAnonymousCard(Call c) {
        if (c.l("anonymous") != 1 || Store.lng(c.user, "allowanonymous") > 0) {
            return true;
        }
        if (Store.lng(c.user, "anonymousCards") > 0) {
            Store.inc(c.user, "anonymousCards", -1);
            return true;
        }
        long price = store.single("anonymousCardPrice").getAsLong();
        if (Store.lng(c.user, "gold") > price) {
            Store.inc(c.user, "gold", -price);
            return true;
        }
        return false;
    }

    /** What an unpaid reader gets of a priced thread's first post: its [free]...[/free] part, if any. */
    private static String freePart(String message) {
        Matcher m = Pattern.compile("\\[free\\]([\\s\\S]*?)\\[/free\\]").matcher(message);
        return m.find() ? m.group(1) : "";
    }

    private JsonArray attachments(String ids) {
        JsonArray out = new JsonArray();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject a = store.find("attachments", "aid", parse(id));
                if (a != null) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    private void threads() {
        on("getPostDetailAndComment", ANY, (c, vars) -> {
            JsonObject t = thread(c.l("tid"));
            if (t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            Store.inc(t, "views", 1);
            // a priced thread is unpaid for everyone but its author and its buyers
            boolean needPay = Store.lng(t, "price") > 0 && Store.lng(t, "authorid") != Store.lng(c.user, "bbsUid")
                    && !Store.arrayHas(c.user, "paidThreads", c.l("tid"));
            List<JsonObject> posts = store.where("posts", "tid", c.l("tid"));
            List<JsonObject> shown = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                JsonObject p = posts.get(i);
                if (c.i("onlyAuthor", 0) == 0 || Store.lng(p, "authorid") == Store.lng(t, "authorid")) {
                    JsonObject v = postView(p, i + 1);
                    if (needPay && Store.lng(p, "first") == 1) {
                        v.addProperty("message", freePart(Store.str(p, "message")));
                        v.remove("attachments");
                    }
                    shown.add(v);
                }
            }
            if (c.i("orderType", 0) == 1 && shown.size() > 1) {
                Collections.reverse(shown.subList(1, shown.size()));
            }
            int page = c.i("page", 1);
            if (c.l("pid") != 0) {
                for (int i = 0; i < shown.size(); i++) {
                    if (Store.lng(shown.get(i), "pid") == c.l("pid")) {
                        page = i / PAGE + 1;
                    }
                }
                vars.addProperty("jump_quote_reply_current_page", page);
            }
            vars.addProperty("fid", Store.lng(t, "fid"));
            // a moderator of the thread's forum (seed forums[].moderators) may manage it
            vars.addProperty("ismoderator", Store.arrayHas(forum(Store.lng(t, "fid")), "moderators", Store.lng(c.user, "bbsUid")) ? 1 : 0);
            vars.add("postlist", Call.page(shown, page, PAGE));
            vars.addProperty("totalpage", Math.max(1, (shown.size() + PAGE - 1) / PAGE));
            vars.addProperty("ppp", PAGE);
            JsonObject thread = threadView(t, c);
            thread.addProperty("need_pay", needPay ? 1 : 0);
            vars.add("thread", thread);
            vars.addProperty("forum_threadpay", needPay);
            if (t.has("poll")) {
                JsonObject poll = t.getAsJsonObject("poll").deepCopy();
                for (JsonElement e : poll.getAsJsonArray("polloptions")) {
                    e.getAsJsonObject().addProperty("width", String.format("%.0f%%", Store.num(e.getAsJsonObject(), "percent")));
                }
                poll.addProperty("allowvote", c.user != null && !Store.arrayHas(t, "voters", Store.lng(c.user, "bbsUid")));
                poll.addProperty("voterscount", t.has("voters") ? t.getAsJsonArray("voters").size() : 0);
                vars.add("special_poll", poll);
            }
            return null;
        });
        on("getComment", ANY, (c, vars) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cm : store.where("postComments", "pid", c.l("pid"))) {
                list.add(commentView(cm));
            }
            vars.addProperty("perpage", PAGE);
            vars.addProperty("count", list.size());
            vars.add("list", Call.page(list, c.i("page", 1), PAGE));
            return null;
        });
        on("getAnonymousInfo", ANY, (c, vars) -> {
            vars.addProperty("allowanonymous", Store.lng(c.user, "allowanonymous"));
            vars.addProperty("extcredits", Store.lng(c.user, "gold"));
            vars.addProperty("magic_num", Store.lng(c.user, "anonymousCards"));
            vars.addProperty("magic_price", store.single("anonymousCardPrice").getAsLong());
            return null;
        });
        on("newThread", LOGIN, (c, vars) -> {
            JsonObject f = forum(c.l("fid"));
            if (f == null) {
                return m("forum_nonexistence", "版块不存在");
            }
            if (!useAnonymousCard(c)) {
                return m("anonymous_card_insufficient", "您的匿名卡和金钱不足");
            }
            JsonObject t = new JsonObject();
            t.addProperty("fid", c.l("fid"));
            t.addProperty("authorid", Store.lng(c.user, "bbsUid"));
            t.addProperty("subject", c.p("subject"));
            String message = String.valueOf(c.p("message"));
            t.addProperty("summary", message.length() > 60 ? message.substring(0, 60) : message);
            t.addProperty("typeid", c.p("typeid"));
            t.addProperty("views", 0);
            t.addProperty("replies", 0);
            t.addProperty("displayorder", 0);
            t.addProperty("dbdateline", now());
            t.addProperty("dblastpost", now());
            JsonArray images = new JsonArray();
            for (JsonElement a : attachments(c.p("attachIds"))) {
                images.add(Store.str(a.getAsJsonObject(), "url"));
            }
            t.add("imagelist", images);
            t.addProperty("imagecount", images.size());
            t.addProperty("attachment", images.size() > 0 ? 2 : 0);
            store.add("threads", "tid", t);
            JsonObject p = newPost(c, t, message, 1);
            Store.inc(f, "todayposts", 1);
            vars.addProperty("tid", Store.lng(t, "tid"));
            vars.addProperty("pid", Store.lng(p, "pid"));
            return m("post_newthread_succeed", "发布成功");
        });
        on("getEditPost", LOGIN, (c, vars) -> {
            JsonObject p = store.find("posts", "pid", c.l("pid"));
            JsonObject t = thread(c.l("tid"));
            if (p == null || t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            vars.addProperty("first", Store.lng(p, "first"));
            vars.addProperty("message", Store.str(p, "message"));
            vars.addProperty("subject", Store.lng(p, "first") == 1 ? Store.str(t, "subject") : "");
            vars.addProperty("typeid", Store.str(t, "typeid"));
            JsonObject types = new JsonObject();
            JsonObject f = forum(Store.lng(t, "fid"));
            types.add("types", f != null && f.has("types") ? f.get("types") : new JsonArray());
            vars.add("threadTypes", types);
            return null;
        });
        on("editPost", LOGIN, (c, vars) -> {
            JsonObject p = store.find("posts", "pid", c.l("pid"));
            JsonObject t = thread(c.l("tid"));
            if (p == null || t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            if (Store.lng(p, "authorid") != Store.lng(c.user, "bbsUid")) {
                return m("post_edit_nopermission", "没有权限编辑");
            }
            p.addProperty("message", c.p("message"));
            if (c.p("attachIds") != null) {
                p.add("attachments", attachments(c.p("attachIds")));
            }
            if (Store.lng(p, "first") == 1) {
                t.addProperty("subject", c.p("subject"));
                t.addProperty("typeid", c.p("typeid"));
            }
            return m("post_edit_succeed", "编辑成功");
        });
        on("newComment", LOGIN, (c, vars) -> {
            JsonObject t = thread(c.l("tid"));
            if (t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            if (!useAnonymousCard(c)) {
                return m("anonymous_card_insufficient", "您的匿名卡和金钱不足");
            }
            String message = String.valueOf(c.p("message"));
            JsonObject quoted = c.l("repquote") != 0 ? store.find("posts", "pid", c.l("repquote")) : null;
            if (quoted != null) {
                message = "[quote]" + Store.str(member(Store.lng(quoted, "authorid")), "username") + ": "
                        + Store.str(quoted, "message") + "[/quote]" + message;
            }
            JsonObject p = newPost(c, t, message, 0);
            Store.inc(t, "replies", 1);
            t.addProperty("dblastpost", now());
            t.addProperty("lastposter", Store.str(c.user, "username"));
            vars.addProperty("tid", Store.lng(t, "tid"));
            vars.addProperty("pid", Store.lng(p, "pid"));
            return m("post_reply_succeed", "回复成功");
        });
        on("sendReplyComment", LOGIN, (c, vars) -> {
            JsonObject p = store.find("posts", "pid", c.l("pid"));
            if (p == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            JsonObject cm = new JsonObject();
            cm.addProperty("tid", c.l("tid"));
            cm.addProperty("pid", c.l("pid"));
            cm.addProperty("authorid", Store.lng(c.user, "bbsUid"));
            cm.addProperty("comment", c.p("message"));
            cm.addProperty("dbdateline", now());
            JsonObject to = c.l("commentId") != 0 ? store.find("postComments", "id", c.l("commentId")) : null;
            cm.addProperty("replied_uid", to == null ? 0 : Store.lng(to, "authorid"));
            store.add("postComments", "id", cm);
            return m("comment_add_succeed", "回复成功");
        });
        on("uploadImage", LOGIN, (c, vars) -> {
            if (c.file == null) {
                vars.addProperty("uploadstatus", -1);
                return null;
            }
            JsonObject a = new JsonObject();
            a.addProperty("uid", Store.lng(c.user, "bbsUid"));
            store.add("attachments", "aid", a);
            String path = "/forum/" + Store.lng(a, "aid") + ".png";
            store.uploads.put("img.example" + path, c.file);
            a.addProperty("url", "http://img.example" + path);
            a.addProperty("attachment", path);
            a.addProperty("filename", c.fileName);
            a.addProperty("filesize", String.valueOf(c.file.length));
            vars.addProperty("uploadstatus", Store.lng(a, "aid"));
            return null;
        });
        on("likeThread", LOGIN, (c, vars) -> {
            JsonObject t = thread(c.l("tid"));
            if (t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            if (Store.arrayHas(c.user, "likedThreads", c.l("tid"))) {
                return m("recommend_duplicate", "已经赞过了");
            }
            Store.arraySet(c.user, "likedThreads", c.l("tid"), true);
            Store.inc(t, "recommend_add", 1);
            return m("recommend_succed", "点赞成功");
        });
        on("likePost", LOGIN, (c, vars) -> {
            JsonObject p = store.find("posts", "pid", c.l("pid"));
            if (p == null || Store.arrayHas(c.user, "likedPosts", c.l("pid"))) {
                return m("recommend_duplicate", "已经赞过了");
            }
            Store.arraySet(c.user, "likedPosts", c.l("pid"), true);
            Store.inc(p, "support", 1);
            return m("recommend_succed", "点赞成功");
        });
        on("favorThread", LOGIN, (c, vars) -> {
            if (thread(c.l("tid")) == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            Store.arraySet(c.user, "favThreads", c.l("tid"), true);
            return m("favorite_do_success", "收藏成功");
        });
        on("cancenfavorThread", LOGIN, (c, vars) -> {
            Store.arraySet(c.user, "favThreads", c.l("tid"), false);
            return m("favorite_delete_succeed", "已取消收藏");
        });
        on("vote", LOGIN, (c, vars) -> {
            JsonObject t = thread(c.l("tid"));
            if (t == null || !t.has("poll")) {
                return m("poll_not_found", "投票不存在");
            }
            long me = Store.lng(c.user, "bbsUid");
            if (Store.arrayHas(t, "voters", me)) {
                return m("thread_poll_voted", "你已经投过票了");
            }
            String[] chosen = String.valueOf(c.p("options")).split(",");
            if (chosen.length > Math.max(1, Store.lng(t.getAsJsonObject("poll"), "maxchoices"))) {
                return m("poll_choose_most", "选项太多");
            }
            List<JsonObject> picked = new ArrayList<>();
            for (JsonElement e : t.getAsJsonObject("poll").getAsJsonArray("polloptions")) {
                for (String id : chosen) {
                    if (id.trim().equals(Store.str(e.getAsJsonObject(), "polloptionid"))) {
                        picked.add(e.getAsJsonObject());
                    }
                }
            }
            if (picked.isEmpty()) {
                // no option of this poll chosen: refused, nothing stored
                return m("poll_choose_most", "请选择投票选项");
            }
            for (JsonObject option : picked) {
                Store.inc(option, "votes", 1);
            }
            Store.arraySet(t, "voters", me, true);
            long total = 0;
            for (JsonElement e : t.getAsJsonObject("poll").getAsJsonArray("polloptions")) {
                total += Store.lng(e.getAsJsonObject(), "votes");
            }
            for (JsonElement e : t.getAsJsonObject("poll").getAsJsonArray("polloptions")) {
                e.getAsJsonObject().addProperty("percent", total == 0 ? 0 : 100f * Store.lng(e.getAsJsonObject(), "votes") / total);
            }
            return m("thread_poll_succeed", "投票成功");
        });
        on("payThread", LOGIN, (c, vars) -> {
            JsonObject t = thread(c.l("tid"));
            if (t == null) {
                return m("thread_nonexistence", "帖子不存在或已被删除");
            }
            if (Store.lng(c.user, "gold") < Store.lng(t, "price")) {
                return m("credits_balance_insufficient", "余额不足");
            }
            Store.inc(c.user, "gold", -Store.lng(t, "price"));
            Store.arraySet(c.user, "paidThreads", c.l("tid"), true);
            return m("thread_pay_succeed", "购买成功");
        });
        on("report", LOGIN, (c, vars) -> {
            JsonObject r = new JsonObject();
            r.addProperty("uid", Store.lng(c.user, "bbsUid"));
            r.addProperty("tid", c.l("tid"));
            r.addProperty("pid", c.l("pid"));
            r.addProperty("reason", c.p("reason"));
            store.add("reports", "id", r);
            return m("report_succeed", "举报成功");
        });
        on("searchPost", ANY, (c, vars) -> {
            countSearch(c);
            List<JsonObject> found = Store.search(store.list("threads"), c.p("keyword"), "subject", "summary");
            JsonArray list = new JsonArray();
            for (JsonElement e : Call.page(Store.sortDesc(found, "dbdateline"), (int) parse(String.valueOf(c.p("page"))), PAGE)) {
                JsonObject t = threadView(e.getAsJsonObject(), c);
                t.addProperty("id", Store.lng(t, "tid"));
                t.addProperty("message", Store.str(t, "summary"));
                list.add(t);
            }
            vars.add("searchresult", list);
            vars.addProperty("morePage", Math.max(1, parse(String.valueOf(c.p("page")))));
            List<JsonObject> forums = new ArrayList<>();
            for (JsonObject f : Store.search(store.list("forums"), c.p("keyword"), "name")) {
                forums.add(forumItem(f, c));
            }
            vars.add("forumresult", Store.array(forums));
            return null;
        });
        on("searchUser", ANY, (c, vars) -> {
            countSearch(c);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : Store.search(store.list("users"), c.p("keyword"), "username", "nick")) {
                if (Store.lng(u, "bbsUid") != 0) {
                    found.add(userItem(u, c));
                }
            }
            vars.add("searchresult", Call.page(found, (int) parse(String.valueOf(c.p("page"))), PAGE));
            vars.addProperty("morePage", Math.max(1, parse(String.valueOf(c.p("page")))));
            vars.add("forumresult", new JsonArray());
            return null;
        });
    }

    /** A first-page search counts once for its keyword among the hot words (WanheApi.getSearchHots). */
    private void countSearch(Call c) {
        String word = c.p("keyword") == null ? "" : c.p("keyword").trim();
        if (word.isEmpty() || parse(String.valueOf(c.p("page"))) > 1) {
            return;
        }
        JsonObject hot = store.findStr("hotWords", "word", word);
        if (hot == null) {
            hot = new JsonObject();
            hot.addProperty("word", word);
            store.add("hotWords", "wid", hot);
        }
        Store.inc(hot, "sort", 1);
    }

    private JsonObject userItem(JsonObject u, Call c) {
        long uid = Store.lng(u, "bbsUid");
        JsonObject v = new JsonObject();
        v.addProperty("uid", uid);
        v.addProperty("username", Store.str(u, "username"));
        v.addProperty("nickname", Store.str(u, "nick"));
        v.addProperty("member_avatar", avatar(uid));
        v.addProperty("avatar", avatar(uid));
        v.addProperty("is_subscribe", Store.arrayHas(c.user, "following", uid) ? 1 : 0);
        return v;
    }

    // ---------- users ----------

    /** uid 0 means the caller. */
    private JsonObject target(Call c) {
        return c.l("uid") == 0 ? c.user : member(c.l("uid"));
    }

    private List<JsonObject> followers(long bbsUid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : store.list("users")) {
            if (Store.arrayHas(u, "following", bbsUid)) {
                out.add(u);
            }
        }
        return out;
    }

    private void users() {
        on("getUserProfile", ANY, (c, vars) -> {
            JsonObject u = target(c);
            if (u == null) {
                return m("space_does_not_exist", "用户不存在");
            }
            long uid = Store.lng(u, "bbsUid");
            JsonObject space = userItem(u, c);
            space.addProperty("gender", Store.lng(u, "gender"));
            space.addProperty("credits", Store.lng(u, "pvalue"));
            space.addProperty("age", "");
            space.addProperty("friends", u.has("friends") ? u.getAsJsonArray("friends").size() : 0);
            space.addProperty("follower", followers(uid).size());
            space.addProperty("following", u.has("following") ? u.getAsJsonArray("following").size() : 0);
            space.addProperty("is_friend", Store.arrayHas(u, "following", Store.lng(c.user, "bbsUid")) && Store.arrayHas(c.user, "following", uid) ? 1 : 0);
            space.addProperty("groupid", 10);
            space.addProperty("extcredits1", Store.lng(u, "pvalue"));
            space.addProperty("extcredits2", Store.lng(u, "pvalue"));
            List<JsonObject> threads = Store.sortDesc(store.where("threads", "authorid", uid), "dbdateline");
            space.addProperty("threads", threads.size());
            space.addProperty("posts", store.where("posts", "authorid", uid).size());
            space.addProperty("favour_thread_num", u.has("favThreads") ? u.getAsJsonArray("favThreads").size() : 0);
            JsonArray names = new JsonArray();
            if (u.has("followForums")) {
                for (JsonElement e : u.getAsJsonArray("followForums")) {
                    names.add(Store.str(forum(e.getAsLong()), "name"));
                }
            }
            space.addProperty("attention_forums_num", names.size());
            space.add("attention_forums", names);
            JsonArray list = new JsonArray();
            for (JsonObject t : threads.subList(0, Math.min(3, threads.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("tid", Store.lng(t, "tid"));
                item.addProperty("subject", Store.str(t, "subject"));
                item.addProperty("summary", Store.str(t, "summary"));
                list.add(item);
            }
            space.add("threads_list", list);
            vars.add("space", space);
            return null;
        });
        on("getUserInfo", ANY, (c, vars) -> {
            JsonObject u = target(c);
            if (u == null) {
                return m("space_does_not_exist", "用户不存在");
            }
            JsonObject info = userItem(u, c);
            info.addProperty("gender", Store.lng(u, "gender"));
            info.addProperty("customstatus", "");
            info.addProperty("sightml", Store.str(u, "introduction"));
            info.addProperty("groupid", 10);
            info.addProperty("groupname", "见习");
            info.addProperty("credits", Store.lng(u, "pvalue"));
            info.addProperty("extcredits1", Store.lng(u, "pvalue"));
            info.add("medals", u.has("medals") ? u.getAsJsonArray("medals") : new JsonArray());
            vars.add("info", info);
            return null;
        });
        on("getYyuidOrUid", ANY, (c, vars) -> {
            JsonObject u = "uid".equals(c.p("type")) ? member(c.l("id")) : store.find("users", "yyuid", c.l("id"));
            JsonObject user = new JsonObject();
            user.addProperty("uid", Store.lng(u, "bbsUid"));
            user.addProperty("yyuid", Store.lng(u, "yyuid"));
            vars.add("user", user);
            return null;
        });
        on("getUserDynamic", LOGIN, (c, vars) -> {
            List<JsonObject> threads = new ArrayList<>();
            for (JsonObject t : store.list("threads")) {
                long author = Store.lng(t, "authorid");
                if (author == Store.lng(c.user, "bbsUid") || Store.arrayHas(c.user, "following", author)) {
                    threads.add(t);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : Call.page(Store.sortDesc(threads, "dbdateline"), (int) parse(String.valueOf(c.p("page"))), PAGE)) {
                JsonObject t = threadView(e.getAsJsonObject(), c);
                t.addProperty("channel", Store.str(t, "forumname"));
                t.addProperty("pic", t.has("imagelist") && t.getAsJsonArray("imagelist").size() > 0
                        ? t.getAsJsonArray("imagelist").get(0).getAsString() : null);
                t.remove("imagelist");
                list.add(t);
            }
            vars.addProperty("count", String.valueOf(threads.size()));
            vars.add("list", list);
            return null;
        });
        on("getUserCollectionList", ANY, (c, vars) -> {
            JsonObject u = target(c);
            List<JsonObject> items = new ArrayList<>();
            if (u != null && u.has("favThreads")) {
                for (JsonElement e : u.getAsJsonArray("favThreads")) {
                    JsonObject t = thread(e.getAsLong());
                    if (t != null) {
                        JsonObject v = threadView(t, c);
                        JsonObject item = new JsonObject();
                        item.addProperty("id", Store.lng(t, "tid"));
                        item.addProperty("favid", Store.lng(t, "tid"));
                        item.addProperty("tid", Store.lng(t, "tid"));
                        item.addProperty("fid", Store.lng(t, "fid"));
                        item.addProperty("uid", Store.lng(u, "bbsUid"));
                        item.addProperty("authorid", Store.lng(t, "authorid"));
                        item.addProperty("author", Store.str(v, "author"));
                        item.addProperty("title", Store.str(t, "subject"));
                        item.addProperty("description", Store.str(t, "summary"));
                        item.addProperty("forumname", Store.str(v, "forumname"));
                        item.addProperty("idtype", "tid");
                        item.addProperty("dateline", Store.lng(t, "dbdateline"));
                        items.add(item);
                    }
                }
            }
            Collections.reverse(items);
            vars.addProperty("count", items.size());
            vars.addProperty("perpage", PAGE);
            vars.add("list", Call.page(items, c.i("page", 1), PAGE));
            return null;
        });
        on("getUserThreadList", ANY, (c, vars) -> {
            JsonObject u = target(c);
            List<JsonObject> threads = u == null ? new ArrayList<JsonObject>() : store.where("threads", "authorid", Store.lng(u, "bbsUid"));
            JsonArray data = new JsonArray();
            for (JsonElement e : Call.page(Store.sortDesc(threads, "dbdateline"), c.i("page", 1), PAGE)) {
                data.add(threadView(e.getAsJsonObject(), c));
            }
            vars.addProperty("perpage", PAGE);
            vars.add("data", data);
            return null;
        });
        on("getUserReplyList", ANY, (c, vars) -> {
            // one row per thread the user replied in, with the user's replies there
            JsonObject u = target(c);
            Map<Long, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject p : Store.sortDesc(u == null ? new ArrayList<JsonObject>() : store.where("posts", "authorid", Store.lng(u, "bbsUid")), "dbdateline")) {
                JsonObject t = thread(Store.lng(p, "tid"));
                if (Store.lng(p, "first") == 1 || t == null) {
                    continue;
                }
                if (!rows.containsKey(Store.lng(t, "tid"))) {
                    JsonObject row = threadView(t, c);
                    row.add("messagelist", new JsonArray());
                    rows.put(Store.lng(t, "tid"), row);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("pid", Store.lng(p, "pid"));
                reply.addProperty("message", Store.str(p, "message"));
                reply.addProperty("time", date(Store.lng(p, "dbdateline")));
                rows.get(Store.lng(t, "tid")).getAsJsonArray("messagelist").add(reply);
            }
            vars.addProperty("perpage", PAGE);
            vars.add("data", Call.page(new ArrayList<>(rows.values()), c.i("page", 1), PAGE));
            return null;
        });
        on("getMySubscriberList", ANY, (c, vars) -> {
            JsonObject u = target(c);
            List<JsonObject> people = new ArrayList<>();
            if (u != null && "follower".equals(c.p("type"))) {
                people = followers(Store.lng(u, "bbsUid"));
            } else if (u != null && u.has("following")) {
                for (JsonElement e : u.getAsJsonArray("following")) {
                    if (member(e.getAsLong()) != null) {
                        people.add(member(e.getAsLong()));
                    }
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : people) {
                list.add(userItem(p, c));
            }
            vars.add("list", Call.page(list, c.i("page", 1), PAGE));
            return null;
        });
        on("subscriberUser", LOGIN, (c, vars) -> {
            if (member(c.l("uid")) == null || c.l("uid") == Store.lng(c.user, "bbsUid")) {
                return m("subscribe_failed", "不能关注这个用户");
            }
            boolean del = "del".equals(c.p("op"));
            Store.arraySet(c.user, "following", c.l("uid"), !del);
            return del ? m("subscribe_cancel_succeed", "已取消关注") : m("subscribe_succeed", "关注成功");
        });
        on("editUserProfile", LOGIN, (c, vars) -> {
            if (c.p("desc") != null) {
                c.user.addProperty("introduction", c.p("desc"));
            }
            if (c.file != null) {
                String path = "/avatar/" + store.token() + ".png";
                store.uploads.put("img.example" + path, c.file);
                c.user.addProperty("head", "http://img.example" + path);
                return m("api_uploadavatar_success", "头像已更新");
            }
            return m("profile_edit_succeed", "资料已更新");
        });
        on("editUserName", LOGIN, (c, vars) -> {
            if (store.findStr("users", "username", c.p("username")) != null) {
                return m("profile_username_duplicate", "用户名已被使用");
            }
            c.user.addProperty("username", c.p("username"));
            return m("profile_edit_succeed", "资料已更新");
        });
        on("getFriendList", ANY, (c, vars) -> {
            JsonObject u = target(c);
            List<JsonObject> list = new ArrayList<>();
            if (u != null && u.has("friends")) {
                for (JsonElement e : u.getAsJsonArray("friends")) {
                    JsonObject f = store.find("users", "uid", e.getAsLong());
                    if (f != null && Store.lng(f, "bbsUid") != 0) {
                        list.add(userItem(f, c));
                    }
                }
            }
            vars.addProperty("count", list.size());
            vars.add("list", Call.page(list, c.i("page", 1), 20));
            return null;
        });
        on("addFriend", LOGIN, (c, vars) -> {
            JsonObject f = member(c.l("uid"));
            if (f == null || !Store.arrayHas(c.user, "applies", Store.lng(f, "uid"))) {
                return friendRequest(c);
            }
            Store.arraySet(c.user, "applies", Store.lng(f, "uid"), false);
            Store.arraySet(c.user, "friends", Store.lng(f, "uid"), true);
            Store.arraySet(f, "friends", Store.lng(c.user, "uid"), true);
            return m("friends_add", "已成为好友");
        });
        on("friendOpAdd", LOGIN, (c, vars) -> {
            JsonObject f = member(c.l("uid"));
            if (f == null || f == c.user) {
                return m("friend_self_error", "不能添加自己为好友");
            }
            if (Store.arrayHas(c.user, "friends", Store.lng(f, "uid"))) {
                return m("you_have_friends", "你们已经是好友了");
            }
            Store.arraySet(c.user, "applies", Store.lng(f, "uid"), false);
            Store.arraySet(c.user, "friends", Store.lng(f, "uid"), true);
            Store.arraySet(f, "friends", Store.lng(c.user, "uid"), true);
            return m("do_success", "已成为好友");
        });
        on("friendOpIgnore", LOGIN, (c, vars) -> {
            JsonObject f = member(c.l("uid"));
            if (f != null) {
                Store.arraySet(c.user, "applies", Store.lng(f, "uid"), false);
                Store.arraySet(c.user, "friends", Store.lng(f, "uid"), false);
                Store.arraySet(f, "friends", Store.lng(c.user, "uid"), false);
            }
            return m("do_success", "已忽略");
        });
    }

    private String[] friendRequest(Call c) {
        JsonObject f = member(c.l("uid"));
        if (f == null || f == c.user) {
            return m("friend_self_error", "不能添加自己为好友");
        }
        if (Store.arrayHas(c.user, "friends", Store.lng(f, "uid"))) {
            return m("you_have_friends", "你们已经是好友了");
        }
        Store.arraySet(f, "applies", Store.lng(c.user, "uid"), true);
        JsonObject notice = new JsonObject();
        notice.addProperty("uid", Store.lng(f, "bbsUid"));
        notice.addProperty("type", "friend");
        notice.addProperty("new", 1);
        notice.addProperty("authorid", Store.lng(c.user, "bbsUid"));
        notice.addProperty("author", Store.str(c.user, "username"));
        notice.addProperty("note", Store.str(c.user, "username") + " 请求加你为好友 <a href=\"home.php?mod=spacecp&ac=friend&op=add&uid="
                + Store.lng(c.user, "bbsUid") + "&from=notice\">批准申请</a>");
        notice.addProperty("dateline", now());
        store.add("notices", "id", notice);
        return m("request_has_been_sent", "好友请求已发送");
    }

    // ---------- private messages ----------

    private JsonObject pmItem(JsonObject pm, long me) {
        long speaker = Store.lng(pm, "from");
        long talker = speaker == me ? Store.lng(pm, "to") : speaker;
        JsonObject v = new JsonObject();
        v.addProperty("msgid", Store.lng(pm, "id"));
        v.addProperty("content", Store.str(pm, "content"));
        v.addProperty("send_time", Store.lng(pm, "time"));
        v.addProperty("s_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(Store.lng(pm, "time") * 1000)));
        v.addProperty("s_time", new SimpleDateFormat("HH:mm").format(new Date(Store.lng(pm, "time") * 1000)));
        v.addProperty("spk_bbsuid", speaker);
        v.addProperty("spk_username", Store.str(member(speaker), "username"));
        v.addProperty("spk_avatar", avatar(speaker));
        v.addProperty("talker_bbsuid", talker);
        v.addProperty("talker_bbsusername", Store.str(member(talker), "username"));
        v.addProperty("talker_yyuid", Store.lng(member(talker), "yyuid"));
        v.addProperty("member_avatar", avatar(talker));
        v.addProperty("msg_status", speaker == me ? 9 : Store.lng(pm, "read") == 1 ? 24 : 16);
        return v;
    }

    private List<JsonObject> dialog(long me, long other) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pm : store.list("pms")) {
            long from = Store.lng(pm, "from");
            long to = Store.lng(pm, "to");
            if (from == me && to == other || from == other && to == me) {
                out.add(pm);
            }
        }
        return out;
    }

    private void messages() {
        on("getChatList", LOGIN, (c, vars) -> {
            long me = Store.lng(c.user, "bbsUid");
            List<Long> talkers = new ArrayList<>();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(store.list("pms"));
            Collections.reverse(all);
            for (JsonObject pm : all) {
                long from = Store.lng(pm, "from");
                long to = Store.lng(pm, "to");
                long other = from == me ? to : to == me ? from : 0;
                if (other != 0 && !talkers.contains(other)) {
                    talkers.add(other);
                    rows.add(pmItem(pm, me));
                }
            }
            vars.addProperty("newnotice", store.where("notices", "uid", me).size());
            vars.add("rs", Call.page(rows, c.i("page", 1), 20));
            return null;
        });
        on("getChat", LOGIN, (c, vars) -> {
            long me = Store.lng(c.user, "bbsUid");
            List<JsonObject> all = dialog(me, c.l("touid"));
            int unread = 0;
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject pm : all) {
                if (Store.lng(pm, "to") == me && Store.lng(pm, "read") == 0) {
                    unread++;
                }
                items.add(pmItem(pm, me));
                if (Store.lng(pm, "to") == me) {
                    pm.addProperty("read", 1);
                }
            }
            Collections.reverse(items);
            JsonObject rs = new JsonObject();
            rs.addProperty("talker_bbsuid", c.l("touid"));
            rs.addProperty("talker_bbsusername", Store.str(member(c.l("touid")), "username"));
            rs.addProperty("obj_bbsuid", me);
            rs.addProperty("obj_username", Store.str(c.user, "username"));
            rs.addProperty("dailogMsgNum", all.size());
            rs.addProperty("unreadDailogMsgNum", unread);
            rs.add("dailogMsgList", Call.page(items, c.i("page", 1), c.i("size", 20)));
            vars.add("rs", rs);
            return null;
        });
        on("chatUser", LOGIN, (c, vars) -> {
            JsonObject to = store.findStr("users", "username", c.p("username"));
            if (to == null || Store.lng(to, "bbsUid") == 0) {
                return m("message_can_not_send", "用户不存在");
            }
            JsonObject pm = new JsonObject();
            pm.addProperty("from", Store.lng(c.user, "bbsUid"));
            pm.addProperty("to", Store.lng(to, "bbsUid"));
            pm.addProperty("content", c.p("message"));
            pm.addProperty("time", now());
            store.add("pms", "id", pm);
            return m("pm_send_succeed", "发送成功");
        });
        on("getSystemMessageList", LOGIN, (c, vars) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : Store.sortDesc(store.where("notices", "uid", Store.lng(c.user, "bbsUid")), "dateline")) {
                JsonObject v = n.deepCopy();
                v.addProperty("member_avatar", avatar(Store.lng(n, "authorid")));
                v.addProperty("friendly_time", date(Store.lng(n, "dateline")));
                list.add(v);
                n.addProperty("new", 0);
            }
            vars.add("noticelist", Store.array(list));
            return null;
        });
    }
}
