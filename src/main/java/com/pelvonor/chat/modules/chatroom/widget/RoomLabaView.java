package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;

/**
 * The horn banner: who blew the horn and what it says, for as long as the horn lasts.
 */
public class RoomLabaView extends AppCompatTextView {
    public RoomLabaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showHorn(RoomHornEntity horn, int durationMs) {
        setText(horn.getSenderName() + "：" + horn.getContent());
        setSelected(true);
    }

    public void destroy() {
        setText("");
    }
}
