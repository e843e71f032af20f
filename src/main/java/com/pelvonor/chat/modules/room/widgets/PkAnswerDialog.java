/*
 * Bottom dialog that answers an incoming friend PK request. setInfo() shows the requester and
 * starts a one-second Timer that counts the accept label down from the request's timeout and
 * dismisses the dialog when it runs out. Refuse and accept each send one request carrying the
 * requester's uid and origin=friend, and close the dialog only on success; accept also calls
 * startLiveRoom() when isNeedFloat() is true. The timer is shared state: a new setInfo() replaces
 * it, and it stops when the dialog is no longer showing or detaches.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.PKApplyEntity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PkAnswerDialog extends Dialog implements View.OnClickListener {
    private SimpleDraweeView mRightAvatar;
    private TextView mRightName;
    private TextView mRefuse;
    private TextView mAccept;
    private Context mContext;
    /**
     * Request being answered; set by setInfo(), and refuse or accept do nothing while it is null.
     */
    private PKApplyEntity mPKApplyEntity;

    public PkAnswerDialog(Context context) {
        super(context, R.style.dialog_click);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_answer_pk);
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
        mRightAvatar = findViewById(R.id.right_avatar);
        mRightName = findViewById(R.id.right_name);
        mRefuse = findViewById(R.id.dialog_refuse);
        mAccept = findViewById(R.id.dialog_accept);
        mRefuse.setOnClickListener(this);
        mAccept.setOnClickListener(this);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes non-repeated back key events, so pressing back does not close the
                // dialog; it closes by refuse, accept or the countdown.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    /**
     * Call after show(): the views are looked up in onCreate(), which runs on the first show.
     */
    public void setInfo(PKApplyEntity pkApplyEntity) {
        if (pkApplyEntity == null) return;
        mPKApplyEntity = pkApplyEntity;
        mRightAvatar.setImageURI(OtherUtils.getFileUrl(pkApplyEntity.getFrom_user().getAvatar()));
        mRightName.setText(pkApplyEntity.getFrom_user().getNickname());
        mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), pkApplyEntity.getTimeout()));
        //倒计时
        setTimeStart(pkApplyEntity.getTimeout());
    }

    //倒计时
    private Timer mTimer;
    /**
     * Seconds left; changed on the Timer thread and read by the posted label update.
     */
    private int countDown = 0;

    /**
     * Ticks start after 1000 ms and repeat every 1000 ms. With timeout 10 the label reads 10, then
     * 9 down to 0, and the eleventh tick takes countDown to -1 and dismisses, about 11 s after
     * setInfo().
     */
    private void setTimeStart(int rewardTime) {
        countDown = rewardTime;
        // Cancel any earlier countdown so a second setInfo() restarts it instead of running two
        // timers.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A dialog closed some other way stops its own timer on the next tick.
                if (!isShowing()) {
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    return;
                }
                countDown--;

                if (countDown < 0) {
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    dismiss();//倒计时结束后关闭
                } else {
                    // run() is on the Timer thread, so the text change is posted to the view's
                    // thread.
                    mAccept.post(() -> mAccept.setText(String.format(mContext.getResources().getString(R.string.pk_answer_accept), countDown)));
                }
            }
        }, 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_refuse:
                refusePk();
                break;
            case R.id.dialog_accept:
                acceptPk();
                break;
        }
    }

    private void refusePk() {
        if (mPKApplyEntity == null || mContext == null) return;
        // The requester's uid goes in as to_uid, with origin=friend, appended to the refuse URL.
        String url = ApiUtils.pkRefuse("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=friend");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(mContext, response)) {
                        return;
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors leave the dialog open; the countdown still closes it later.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void acceptPk() {
        if (mPKApplyEntity == null || mContext == null) return;
        String url = ApiUtils.pkAccept("&to_uid=" + mPKApplyEntity.getFrom_user().getUid() + "&origin=friend");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(mContext, response)) {
                        return;
                    }
                    // startLiveRoom() runs only when isNeedFloat() is true, before the dialog is
                    // dismissed.
                    if (RoomController.getInstance().isNeedFloat()) {
                        RoomController.getInstance().startLiveRoom(mContext);
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the countdown so the Timer does not keep ticking for a window that is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
