/*
 * Carries four integer values from an anonymous-posting reply, kept under the reply's own field
 * names.
 */
package com.duowan.bbs.bbs.response;

import com.quadavan.library.BaseEntity;

public class AnonymousVar extends BaseEntity {
    /**
     * allowanonymous : 0
     * extcredits : 0
     * magic_num : 0
     * magic_price : 0
     */

    public int allowanonymous;
    public int extcredits;
    public int magic_num;
    public int magic_price;

}
