// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): what a MagicIndicator hosts.
package net.lucode.hackware.magicindicator.abs;

/**
 * A navigator is a View shown inside a MagicIndicator. It gets the pager's page events and
 * rebuilds itself from its data on notifyDataSetChanged.
 */
public interface IPagerNavigator {

    /** Called once the MagicIndicator has added the navigator as its child. */
    void onAttachToMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
