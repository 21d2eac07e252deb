/*
 * Event object holding one public text value, set at construction.
 */
package com.quadavan.mwbox.map.event;

public class MapDescChangeEvent {

    public String content;

    public MapDescChangeEvent(String content) {
        this.content = content;
    }
}
