/*
 * Pairs a pid with a name; the constructor sets both public fields.
 */
package com.duowan.bbs.bbs.event;

public class QuoteEvent {
    public int pid;
    public String name;

    public QuoteEvent(int pid, String name){
        this.pid = pid;
        this.name = name;
    }
}
