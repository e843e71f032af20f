/*
 * Shows the room admin list layout as a dialog in the app's dialog style; the constructor already
 * sets the content, so show() can follow directly.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Activity;
import android.app.Dialog;

import com.laolaiyue.meetlive.R;

/**
 * The anchor's list of room admins.
 */
public class RoomAdminListDialog extends Dialog {

    public RoomAdminListDialog(Activity activity) {
        super(activity, R.style.dialog);
        setContentView(R.layout.dialog_room_admin_list);
    }

    public void show(Activity activity, String roomId) {
        show();
    }
}
