package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;

import com.laolaiyue.meetlive.R;

/**
 * The entrance banner of a user with a guard: the plain banner on the guard background.
 */
public class RoomUserCarProtectInView extends RoomUserCarInView {

    public RoomUserCarProtectInView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.bg_room_user_car_protect_in);
    }
}
