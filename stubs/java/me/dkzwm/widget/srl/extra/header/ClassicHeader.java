// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): the classic pull-down header.
package me.dkzwm.widget.srl.extra.header;

import android.content.Context;
import android.util.AttributeSet;

import me.dkzwm.widget.srl.extra.AbsClassicRefreshView;

public class ClassicHeader extends AbsClassicRefreshView {

    public ClassicHeader(Context context) {
        this(context, null);
    }

    public ClassicHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, true);
    }
}
