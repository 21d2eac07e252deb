/*
 * Carries one edit command as an integer type code. DownloadFragment switches on these constants
 * to update its visible rows.
 */
package com.quadavan.mwbox.download.event;

public class DownloadEdiEvent {

    public static final int EDIT_TYPE = 0;
    public static final int NOMAL_TYPE = 1;
    public static final int DELETE_TYPE = 2;
    public static final int ALLSELECT_TYPE = 3;
    public static final int CANCEL_SELECT_TYPE = 4;
    public int type;

    public DownloadEdiEvent(int type) {
        this.type = type;
    }
}
