/*
 * Event holding an Android Bundle of values and an int code, both filled in by whoever posts it.
 */
package com.quadavan.mwbox.user.event;

import android.os.Bundle;

public class WeixinEvent {
    public Bundle values;
    public int code;
}
