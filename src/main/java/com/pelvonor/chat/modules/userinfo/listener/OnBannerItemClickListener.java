package com.pelvonor.chat.modules.userinfo.listener;

import android.view.View;

import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;

/** A tap on a header page; canClick is false for a photo that the viewer may not open. */
public interface OnBannerItemClickListener {
    void onBannerItemClick(UserHeaderPic item, View view, boolean canClick);
}
