/*
 * Serializable author header data: name, yyuid, an avatar image address and text shown by the
 * author page.
 */
package com.quadavan.mwbox.user.db.remote;

import java.io.Serializable;

public class Podcast implements Serializable {
    public String name;
    public long yyuid;
    public String avatar;
    public String text;
}
