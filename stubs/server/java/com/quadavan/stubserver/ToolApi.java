// Stand-in for the program's servers: tool, game category and hot word API (www.example).
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Answers {"code":0,"msg":"","data":...}. No cookie: the user is the uid parameter; tool
 * favourites are kept per uid.
 */
public class ToolApi {

    static final String HOST = "www.example";

    private final Store store;

    public ToolApi(Store store) {
        this.store = store;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "");
        out.add("data", data);
        return out;
    }

    private JsonObject favourites(long uid) {
        JsonObject fav = store.find("toolFavorites", "uid", uid);
        if (fav == null) {
            fav = new JsonObject();
            fav.addProperty("uid", uid);
            fav.add("tools", new JsonArray());
            store.list("toolFavorites").add(fav);
        }
        return fav;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put(HOST + "/api/getSearchHots", c -> {
            List<JsonObject> hot = Store.sortDesc(store.list("hotWords"), "sort");
            return ok(Store.array(hot.subList(0, Math.min(10, hot.size()))));
        });
        routes.put(HOST + "/api/getGameCates", c -> ok(Store.array(store.list("gameCates"))));
        routes.put(HOST + "/api/getToolAll", c -> ok(Store.array(store.list("tools"))));
        routes.put(HOST + "/api/getFavoritesTool", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : favourites(c.l("uid")).getAsJsonArray("tools")) {
                JsonObject tool = store.find("tools", "tool_id", id.getAsLong());
                if (tool != null) {
                    list.add(tool);
                }
            }
            return ok(list);
        });
        routes.put(HOST + "/api/toolOp", c -> {
            JsonObject fav = favourites(c.l("uid"));
            if (store.find("tools", "tool_id", c.l("toolId")) == null) {
                JsonObject out = new JsonObject();
                out.addProperty("code", 1);
                out.addProperty("msg", "工具不存在");
                return out;
            }
            if ("add".equals(c.p("op"))) {
                Store.arraySet(fav, "tools", c.l("toolId"), true);
            } else if ("del".equals(c.p("op"))) {
                Store.arraySet(fav, "tools", c.l("toolId"), false);
            }
            JsonObject status = new JsonObject();
            status.addProperty("isCollect", Store.arrayHas(fav, "tools", c.l("toolId")) ? 1 : 0);
            status.addProperty("status", 1);
            return ok(status);
        });
    }
}
