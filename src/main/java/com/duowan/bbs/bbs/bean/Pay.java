/*
 * Wraps one gold amount, fixed at construction.
 */
package com.duowan.bbs.bbs.bean;

public class Pay {
    public int gold;

    public Pay(int gold) {
        this.gold = gold;
    }
}
