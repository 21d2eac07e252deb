/*
 * Signs in as an account the stub server already holds. It reads that account's record by uid,
 * copies its token, yyuid, mini id, nick, head and gender into an AuthGuestResponse, and hands
 * that to UserApi.login. The record is then returned so tests can watch what the server later
 * writes to it.
 */
package com.quadavan.mwbox.user;

import com.google.gson.JsonObject;
import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.user.db.remote.AuthGuestResponse;
import com.quadavan.stubserver.StubServer;

/** Test helper: the program's own UserApi.login with a seeded account's session, as the server would hand it out. */
public final class SeedLogin {

    private SeedLogin() {
    }

    public static JsonObject as(StubServer server, long uid) {
        JsonObject u = server.store.find("users", "uid", uid);
        AuthGuestResponse r = new AuthGuestResponse();
        r.uid = uid;
        r.token = u.get("token").getAsString();
        r.yyuid = u.get("yyuid").getAsLong();
        r.miniId = u.get("miniId").getAsLong();
        r.userAccount = new AuthGuestResponse.User();
        r.userAccount.uid = uid;
        // The nested account carries the same uid, token and yyuid as the top-level fields.
        r.userAccount.token = r.token;
        r.userAccount.yyuid = r.yyuid;
        r.userAccount.nick = u.get("nick").getAsString();
        r.userAccount.head = u.get("head").getAsString();
        r.userAccount.gender = u.get("gender").getAsInt();
        UserApi.login(r);
        return u;
    }
}
