// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark under the tab titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * An indicator gets the page events and the bounds of every title, in the navigator's content
 * coordinates, each time the titles are laid out.
 */
public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onTitleBoundsProvided(List<Rect> titleBounds);
}
