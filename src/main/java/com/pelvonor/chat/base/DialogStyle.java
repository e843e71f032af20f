package com.pelvonor.chat.base;

/** Where a dialog window sits and how it comes in (see GlobalExtra's setWindowAttributes). */
public enum DialogStyle {
    STYLE_NORMAL_DIALOG, STYLE_BOTTOM_DIALOG
}
