/*
 * Dialog for starting a PK. Each onStart() fetches the user's PK fields, parses them into
 * PkInvite, and fills the rule icon, strand view, star count, avatar, name and level. The friend
 * and random buttons either open FriendPkDialog or report random PK to OnClickPkListener, and
 * dismiss in both cases. Tapping the add-strand control while strands are below max fetches a
 * price text, asks for confirmation through PopConfirmView, then calls the buy endpoint and adds a
 * strand to the view on success. mPkBlood and the rule icon's tag carry data from setData() to the
 * click handlers.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.model.PKBlood;
import com.pelvonor.chat.modules.room.model.PkInvite;
import com.pelvonor.chat.modules.room.widgets.pkstrand.PKHaemalStrandView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import org.json.JSONObject;

public class PKInviteDialog extends Dialog implements View.OnClickListener {
    /**
     * Context for error handling, toasts and child dialogs; only the two-argument constructor sets
     * it, and it also sets mListener.
     */
    private Context mContext;
    private PKHaemalStrandView mStrandView;
    private LevelView mLevelView;
    private ImageView mRule;
    private TextView mTvLeftSeat;
    private SimpleDraweeView mSdvAvatar;
    private TextView mTvName;
    /**
     * Parsed strand counts from pk_blood; stays null when that field is empty, and then no
     * purchase is offered.
     */
    private PKBlood mPkBlood;
    private PkInvite mPkInviteData;
    private OnClickPkListener mListener;
    /**
     * Time of the last accepted buy tap in ms; it starts at 0, so the first tap always passes the
     * 1500 ms guard.
     */
    private long lastBuyClickTime;

    public interface OnClickPkListener {
        /**
         * formType names the chosen way to start a PK; this dialog only ever passes 2, from the
         * random PK button.
         */
        void onClickPk(int formType);
    }

    public PKInviteDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public PKInviteDialog(Context context, OnClickPkListener listener) {
        super(context, R.style.CommonDialogStyle);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_invite_pk);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        mStrandView = findViewById(R.id.pk_strand_view);
        // Registers this dialog as the strand view's add listener; onClick() acts on it for the
        // iv_add_strand id.
        mStrandView.setOnAddStrandClickListener(this);
        mLevelView = findViewById(R.id.level_view);
        mRule = findViewById(R.id.iv_rule);
        mRule.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mTvLeftSeat = findViewById(R.id.tv_left_seat);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        mTvName = findViewById(R.id.tv_nickname);
        findViewById(R.id.tv_friend_pk).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                // FriendPkDialog needs a support FragmentManager, so it opens only when the
                // context is an AppCompatActivity; this dialog closes either way.
                if (mContext instanceof AppCompatActivity) {
                    FriendPkDialog friendPkDialog = new FriendPkDialog();
                    friendPkDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "FriendPkDialog");
                }
                dismiss();
            }
        });
        findViewById(R.id.tv_random_pK).setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onNoDoubleClick(View v) {
                if (mListener != null) {
                    mListener.onClickPk(2);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart() rather than onCreate() refreshes the data each time the dialog is
        // shown again.
        initData();
    }

    private void initData() {
        // Asks the user info endpoint only for the listed fields, joined by '|'.
        final String pk_invite_url = ApiUtils.getApiUserInfo("pk_rule|pk_blood|pk_level_name|pk_level_star|avatar|nickname|live_level");
        JsonObjectRequest request = new JsonObjectRequest(pk_invite_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode() returns true, nothing is parsed and the views keep what
                    // they had.
                    if (MySingleton.showErrorCode(mContext, response)) {
                        return;
                    }
                    mPkInviteData = JSON.parseObject(response.toString(), PkInvite.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the dialog keeps its layout defaults or earlier data.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5 s timeout, up to 3 retries, backoff multiplier 1.0; this fetch only reads data, so
        // repeating it is harmless.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setData() {
        if (!TextUtils.isEmpty(mPkInviteData.getPk_rule())) {
            mRule.setVisibility(View.VISIBLE);
            // The rule text rides on the icon's tag, where onClick() reads it back for
            // RankRuleDialog.
            mRule.setTag(mPkInviteData.getPk_rule());
        } else {
            // INVISIBLE rather than GONE, so the icon still takes its space in the layout.
            mRule.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mPkInviteData.getPk_blood())) {
            // pk_blood arrives as a JSON string inside the response, so it is parsed a second
            // time.
            mPkBlood = JSON.parseObject(mPkInviteData.getPk_blood(), PKBlood.class);
            mStrandView.setVisibility(View.VISIBLE);
            mStrandView.bindData(mPkBlood);
        } else {
            mStrandView.setVisibility(View.GONE);
        }
        // E.g. pk_level_star 3 shows as x3.
        mTvLeftSeat.setText(String.format("x%s", mPkInviteData.getPk_level_star()));
        mSdvAvatar.setImageURI(OtherUtils.getFileUrl(mPkInviteData.getAvatar()));
        mTvName.setText(mPkInviteData.getNickname());
        mLevelView.setLiveLevel(Integer.valueOf(mPkInviteData.getLive_level()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_add_strand:
                // Offer a purchase only when counts are known and below max, e.g. now 2 of max 3.
                if (mPkBlood != null && mPkBlood.getNow() < mPkBlood.getMax()) {
                    getCurrentBuyPriceTip();
                }
                break;
            case R.id.iv_rule:
                String pkRule = (String) mRule.getTag();
                if (!TextUtils.isEmpty(pkRule)) {
                    new RankRuleDialog(mContext, pkRule, mContext.getString(R.string.rules)).show();
                }
                break;
        }
    }

    private void getCurrentBuyPriceTip() {
        String url = ApiUtils.getApiPKBuyBloodText();
        PopLoading.getInstance().show(mContext);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                PopLoading.getInstance().hide(mContext);
                try {
                    // status ok carries the price sentence in msg; otherwise err_msg, if present,
                    // is toasted, and a response with neither only hides the loader.
                    if (response.has("status") && response.getString("status").equals("ok")) {
                        showAskBuyDialog(response.optString("msg"));
                    } else if (response.has("err_msg")) {
                        ToastUtils.getInstance().showToast(response.optString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PopLoading.getInstance().hide(mContext);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                ToastUtils.getInstance().showToast(mContext.getString(R.string.net_error));
            }
        });
        // Zero retries: a request that times out after 10 s is not sent again by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void showAskBuyDialog(String msg) {
        LogUtil.log("showHasNoStrandDialog");
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2).setText(msg, false).
                setYesText(mContext.getString(R.string.yes)).setYesClickListener(v -> buyPk()).
                setNoText(mContext.getString(R.string.no)).show(mContext);
    }

    private void buyPk() {
        //防重复
        if ((System.currentTimeMillis() - lastBuyClickTime) < 1500) return;
        lastBuyClickTime = System.currentTimeMillis();

        String url = ApiUtils.pkBuy();
        PopLoading.getInstance().show(mContext);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                PopLoading.getInstance().hide(mContext);
                try {
                    if (MySingleton.showErrorCode(mContext, response)) {
                        return;
                    }
                    ToastUtils.getInstance().showToast(mContext.getString(R.string.room_succeed));
                    if (mStrandView != null) {
                        // The view adds the strand locally; the dialog's data is not fetched
                        // again.
                        mStrandView.addStrand();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(mContext);
                ToastUtils.getInstance().showToast(mContext.getString(R.string.net_error));
            }
        });
        // Same zero-retry policy as the price fetch, so Volley never resends a slow buy call.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
