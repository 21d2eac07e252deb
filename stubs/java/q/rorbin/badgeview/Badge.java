// Stand-in for BadgeView (q.rorbin.badgeview): a number badge bound to a view.
package q.rorbin.badgeview;

/**
 * Each setter returns the badge, so calls can be chained.
 */
public interface Badge {

    /** Shows the number; 0 or less hides the badge, above 99 shows "99+". */
    Badge setBadgeNumber(int badgeNum);

    /** Distance of the badge from the target's top and end edges, in dp or pixels. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Text size, in sp or pixels. */
    Badge setBadgeTextSize(float size, boolean isSpValue);
}
