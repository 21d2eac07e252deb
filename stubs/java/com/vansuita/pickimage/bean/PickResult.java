// Stand-in for PickImage: the result of a pick, the chosen image or the error.
package com.vansuita.pickimage.bean;

import android.net.Uri;

public class PickResult {
    private final Uri uri;
    private final Exception error;

    public PickResult(Uri uri, Exception error) {
        this.uri = uri;
        this.error = error;
    }

    public Uri getUri() {
        return uri;
    }

    /** null when the pick succeeded */
    public Exception getError() {
        return error;
    }
}
