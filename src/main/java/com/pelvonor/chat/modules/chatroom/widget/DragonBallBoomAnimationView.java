package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where a voice room plays the dragon-ball burst of the gift effects.
 */
public class DragonBallBoomAnimationView extends FrameLayout {
    public DragonBallBoomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
