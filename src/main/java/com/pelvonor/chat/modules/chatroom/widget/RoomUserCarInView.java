/*
 * Binds one RoomDriveCar to a layout that getLayoutId names and initView searches for an avatar
 * and a text line, so show works only after initView has found both views. Subclasses keep this
 * binding and change only the background.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * The banner under an entrance car: the user's avatar and "<nickname> drives <car> in".
 */
public class RoomUserCarInView extends CustomBaseViewRelative {
    private SimpleDraweeView avatar;
    private TextView content;

    public RoomUserCarInView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_car_in_view;
    }

    @Override
    protected void initView() {
        avatar = findViewById(R.id.sdv_car_in_avatar);
        content = findViewById(R.id.tv_car_in_content);
    }

    public void show(RoomDriveCar car) {
        avatar.setImageURI(OtherUtils.getFileUrl(car.getAvatar()));
        // The nickname fills the first format argument of room_user_car_in and the car name fills
        // the second.
        content.setText(getContext().getString(R.string.room_user_car_in, car.getNickname(), car.getName()));
    }
}
