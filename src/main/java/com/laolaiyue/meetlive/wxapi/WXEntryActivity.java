/*
 * Receives the results WeChat delivers to the app. Each incoming intent, whether it launches the
 * activity or arrives later, goes to the SDK's handleIntent, which calls back onReq or onResp
 * here. Only a successful auth response is forwarded, as a local broadcast carrying its code. The
 * activity finishes in both onCreate and onResp, so it never stays on screen.
 */
package com.laolaiyue.meetlive.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat comes back here (the SDK's fixed place: the app's package + ".wxapi.WXEntryActivity"); a
 * granted login's code goes out as the local broadcast ACTION_LOGIN_CODE (extra "code").
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object has to exist before handleIntent, and onNewIntent reuses this same
        // object.
        api = WXAPIFactory.createWXAPI(this, AppConstants._WE_CHAT_APP_ID_, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent, so a later getIntent returns it rather than the one that first
        // launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type, or an auth whose errCode is not OK (for example a cancelled
        // login), sends nothing, so a waiting login screen hears nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(BroadCastAction.ACTION_LOGIN_CODE);
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
