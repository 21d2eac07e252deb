// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): a header or footer of the layout.
package me.dkzwm.widget.srl.extra;

import android.view.View;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.indicator.IIndicator;

public interface IRefreshView {

    /** The view the layout shows above (header) or below (footer) its content. */
    View getView();

    /** The view starts coming out, before any refresh. */
    void onRefreshPrepare(SmoothRefreshLayout layout);

    void onRefreshBegin(SmoothRefreshLayout layout, IIndicator indicator);

    void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful);

    /** The view moved; status is one of SmoothRefreshLayout's SR_STATUS_ values. */
    void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, IIndicator indicator);
}
