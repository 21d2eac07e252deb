/*
 * Result of a follow action: follow flags per forum keyed by fid, plus the updated prestige.
 */
package com.duowan.bbs.bbs.response;

import com.duowan.bbs.bbs.bean.Prestige;
import com.quadavan.library.BaseEntity;

import java.util.HashMap;

public class AttentionActionResponse extends BaseEntity {

    public HashMap<Integer, Boolean> list; //<fid,is_follow>
    public Prestige prestige;

}
