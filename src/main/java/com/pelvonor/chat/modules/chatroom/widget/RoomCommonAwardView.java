package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where a room shows the award banners of the gift effects.
 */
public class RoomCommonAwardView extends FrameLayout {
    public RoomCommonAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
