// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    /** Bounds of each title in the strip, in strip coordinates. */
    void onTitlePositions(List<Rect> positions);

    void onPageScrolled(int position, float positionOffset);
}
