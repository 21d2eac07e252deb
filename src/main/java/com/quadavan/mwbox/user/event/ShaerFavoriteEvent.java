/*
 * Event pairing a share target type from the social library with a favorite flag, both set once by
 * the constructor.
 */
package com.quadavan.mwbox.user.event;

import com.duowan.social.ShareObject;

public class ShaerFavoriteEvent {
    public ShareObject.ShareType shareType;
    public boolean isFav;

    public ShaerFavoriteEvent(ShareObject.ShareType shareType, boolean isFav){
        this.shareType = shareType;
        this.isFav = isFav;
    }
}
