/*
 * Extends Note with two strings for a video image and a video name.
 */
package com.quadavan.mwbox.comment.db.remote;

public class TaNote extends Note {
    public String fromVideoImg;
    public String fromVideoName;

}
