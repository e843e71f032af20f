package com.pelvonor.chat.modules.room.activities;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;

/**
 * Base of the room screens; keeps the QQ helper that QQ shares from a room go through.
 */
public class BaseRoomActivity extends BaseActivity {
    private QQLoginHelper qqLoginHelper;

    public QQLoginHelper getQqLoginHelper() {
        if (qqLoginHelper == null) {
            qqLoginHelper = new QQLoginHelper(this);
        }
        return qqLoginHelper;
    }
}
