// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl): the pull position a refresh view reads.
package me.dkzwm.widget.srl.indicator;

/**
 * Positions are distances in pixels by which the header (or footer) has been pulled out.
 */
public interface IIndicator {

    /** The distance at which letting go starts a refresh: the refresh view's height. */
    int getOffsetToRefresh();

    int getCurrentPosY();

    /** The position before the latest move. */
    int getLastPosY();

    /** True while a finger is pulling the view. */
    boolean hasTouched();
}
