// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): what a badge offset is measured from.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public enum BadgeAnchor {
    /** Right edge of the title's text. */
    CONTENT_RIGHT,
    /** Top edge of the title's text. */
    CONTENT_TOP
}
