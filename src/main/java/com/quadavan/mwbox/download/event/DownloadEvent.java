/*
 * Progress report matched to a row by downloadId. Its size and length feed the row's progress
 * view.
 */
package com.quadavan.mwbox.download.event;

public class DownloadEvent {
    public int state;
    public long size;
    public long length;
    public int downloadId;


}
