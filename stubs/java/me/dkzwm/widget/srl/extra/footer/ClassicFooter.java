// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): the classic pull-up footer.
package me.dkzwm.widget.srl.extra.footer;

import android.content.Context;

import me.dkzwm.widget.srl.extra.AbsClassicRefreshView;

public class ClassicFooter extends AbsClassicRefreshView {

    public ClassicFooter(Context context) {
        super(context, null, 0, false);
    }
}
