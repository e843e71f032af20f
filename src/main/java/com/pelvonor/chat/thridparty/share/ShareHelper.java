/*
 * Sends a ShareInfo link in one of two ways: WeChat gets a web-page message built with the open
 * SDK, and QQ gets the ShareInfo fields passed on to QQLoginHelper. Each entry returns without
 * doing anything when its context or helper, or the ShareInfo, is null.
 */
package com.pelvonor.chat.thridparty.share;

import android.content.Context;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a ShareInfo link to WeChat (scene 0 a chat, 1 Moments) or to QQ (flag 0 a chat, 1 Qzone).
 */
public class ShareHelper {

    public static void shareToWechat(Context context, long uid, int scene, ShareInfo shareInfo) {
        if (context == null || shareInfo == null) return;
        // The API object is created and registered on every share. If WeChat is missing, only a
        // toast shows and nothing is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants._WE_CHAT_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(context.getString(R.string.install_wechat));
            return;
        }
        api.registerApp(AppConstants._WE_CHAT_APP_ID_);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = shareInfo.getLink();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = shareInfo.getTitle();
        message.description = shareInfo.getDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request so its reply can be told apart. For example, uid 42 gives share_42_
        // followed by the current milliseconds.
        req.transaction = "share_" + uid + "_" + System.currentTimeMillis();
        req.message = message;
        // Any scene other than 1 goes to a chat, so 0 and unknown values both pick WXSceneSession.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void shareToQQ(QQLoginHelper helper, long uid, int flag, ShareInfo shareInfo) {
        // Uses an empty title when ShareInfo is null, but the overload below returns on a null
        // ShareInfo anyway.
        shareToQQ(helper, uid, flag, shareInfo == null ? "" : shareInfo.getTitle(), shareInfo);
    }

    public static void shareToQQ(QQLoginHelper helper, long uid, int flag, String title, ShareInfo shareInfo) {
        if (helper == null || shareInfo == null) return;
        helper.share(flag, title, shareInfo.getDesc(), shareInfo.getLink(), shareInfo.getAvatar());
    }
}
