/*
 * Event object holding two public int values, isOriginal and mapType, both set at construction.
 */
package com.quadavan.mwbox.map.event;

public class MapFilterChangeEvent {

    public int isOriginal;
    public int mapType;

    public MapFilterChangeEvent(int isOriginal, int mapType) {
        this.isOriginal = isOriginal;
        this.mapType = mapType;
    }
}
