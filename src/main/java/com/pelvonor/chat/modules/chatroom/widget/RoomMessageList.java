package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The room's chat area. It knows whether the user follows the room's owner.
 */
public class RoomMessageList extends LinearLayout {
    private boolean favOrFans;

    public RoomMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setFavOrFans(boolean favOrFans) {
        this.favOrFans = favOrFans;
    }

    public boolean isFavOrFans() {
        return favOrFans;
    }

    /**
     * True when the list used the back press (to close something of its own); it has nothing
     * that opens over the room.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when an opened message view was hidden; there is none.
     */
    public boolean hideRoomMessageView() {
        return false;
    }
}
