/*
 * Shows a bottom-sheet quick-recharge dialog and drives the payment that follows, all from one
 * shared instance. show() inflates or reuses the sheet, wires its two lists and buttons, then
 * requests the pay index; the sheet appears only after that response parses, and any request or
 * parse failure dismisses it. The confirm button goes through the agreement check to buy(), which
 * posts an order and hands the result to WeChat or Alipay. getInstance() clears msg and both
 * listeners, so setMsg and the listener setters must be chained after getInstance() and before
 * show(). Every dismissal clears mDialog, msg and created_in.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppPreferenceManager;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.customview.divider.GridSpaceItemDecoration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.PayConfig;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.recharge.adapter.PayMethodAdapter;
import com.pelvonor.chat.modules.recharge.adapter.SkuAdapter;
import com.pelvonor.chat.modules.recharge.model.PayInfoData;
import com.pelvonor.chat.modules.recharge.model.PayOrder;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * Clicks reaching this listener come from the sheet's root layout and the "more" button; only the
 * latter has a branch, so taps on the root layout are absorbed without effect.
 */
public class OnekeyRechargeView implements View.OnClickListener {

    /**
     * One instance is shared by every caller, so a second show() while the sheet is open reuses
     * the same dialog and overwrites context and listener.
     */
    private static OnekeyRechargeView _instance = null;
    private static final int MAX_RETRY_CONNECT_TO_GOOGLE_PLAY = 5;

    private Context context;

    private RechargeListener mRechargeListener;
    private BottomSheetDialog mDialog;
    private String msg;
    /**
     * Sent as the created_in query value; stays "" when show() gets a null action and is reset to
     * "" on every dismissal.
     */
    private String created_in = "";
    private RecyclerView mRvSku;
    private SkuAdapter skuAdapter;
    private RecyclerView mRvPayMethod;
    private PayMethodAdapter payMethodAdapter;
    private PayInfoData payInfoData;
    private PayConfig payConfig;
    private View.OnClickListener onYesClickListener;
    private View.OnClickListener onDismissClickListener;
    /**
     * Gates the dismiss callback and is reset to true after each dismissal.
     */
    private boolean mNeedHandleDismiss = true;
    private ProgressBar progressBar;
    private CheckBox cbAgreement;
    private TextView tvAgreement;

    /**
     * Reuses the cached instance but wipes msg and both click listeners on every call, so values
     * set in an earlier round never carry over.
     */
    public static OnekeyRechargeView getInstance() {
        if (_instance == null) {
            _instance = new OnekeyRechargeView();
        }
        _instance.msg = "";
        _instance.onYesClickListener = null;
        _instance.onDismissClickListener = null;
        return _instance;
    }

    public OnekeyRechargeView setMsg(String msg) {
        this.msg = msg;
        return _instance;
    }

    /**
     * Returns at once for a null context; otherwise the dialog is built but not shown here,
     * because showDialog() runs only from the pay-index response.
     */
    public void show(Context context, String created_in_action, RechargeListener rechargeListener) {
        if (context == null)
            return;
        this.context = context;
        this.mRechargeListener = rechargeListener;
        // mDialog is nulled on dismissal, so a fresh sheet is inflated for each round; only a
        // repeat call while it is still alive reuses the existing views.
        if (mDialog == null) {
            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.onekey_recharge_layout, null);
            mDialog = new BottomSheetDialog(context);
            mDialog.setContentView(v);
            View bottomSheet = mDialog.getWindow().findViewById(com.fy.tablayout.R.id.design_bottom_sheet);
            // Clears the sheet container's background so only the inflated layout's own background
            // is visible.
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }
        if (created_in_action != null)
            created_in = created_in_action;
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);

        progressBar = mDialog.findViewById(R.id.pb_status_loading);
        mRvSku = mDialog.findViewById(R.id.rv_sku);
        mRvSku.setLayoutManager(new GridLayoutManager(context, 3));
        mRvSku.setHasFixedSize(true);
        // Guards against stacking spacing decorations when the same RecyclerView is set up again
        // by a repeat show().
        if (mRvSku.getItemDecorationCount() == 0) {
            mRvSku.addItemDecoration(new GridSpaceItemDecoration(3, OtherUtils.dpToPx(8), OtherUtils.dpToPx(12)));
        }
        // New adapters on every call start both lists empty until bindData() fills them.
        skuAdapter = new SkuAdapter();
        mRvSku.setAdapter(skuAdapter);
        mRvPayMethod = mDialog.findViewById(R.id.rv_pay_method);
        mRvPayMethod.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        payMethodAdapter = new PayMethodAdapter();
        mRvPayMethod.setAdapter(payMethodAdapter);
        TextView tvNoMoney = mDialog.findViewById(R.id.tv_no_money);
        if (!"".equals(msg)) {
            tvNoMoney.setVisibility(View.VISIBLE);
            tvNoMoney.setText(WealthUtil.formatWealth(context, msg, OtherUtils.dpToPx(18), OtherUtils.dpToPx(18)));
        } else {
            tvNoMoney.setVisibility(View.VISIBLE);
        }
        mDialog.findViewById(R.id.layout).setOnClickListener(this);
        mDialog.findViewById(R.id.btn_more).setOnClickListener(this);
        // Confirmation goes through checkAgreement(), which buys directly or first asks for
        // agreement.
        mDialog.findViewById(R.id.textView_ok).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                checkAgreement();
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialog = null;
                msg = "";
                created_in = "";
                if (mNeedHandleDismiss && onDismissClickListener != null)
                    onDismissClickListener.onClick(null);
                if (mRechargeListener != null)
                    mRechargeListener.onRechargeSuc();
                mNeedHandleDismiss = true;
            }
        });
        mDialog.setOnShowListener(dialog -> {
            BottomSheetDialog bsDialog = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = bsDialog.findViewById(com.fy.tablayout.R.id.design_bottom_sheet);
            // Peek height equal to the screen height makes the sheet open at full height instead
            // of partly expanded.
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(OtherUtils.getScreenHeight(context));
        });
        tvAgreement = mDialog.findViewById(R.id.tv_agreement);
        cbAgreement = mDialog.findViewById(R.id.cb_agreement);
        initAgreement();
        initData();
    }

    /**
     * Makes everything from character 8 of the agreement resource clickable; the string must have
     * at least 8 characters or setSpan throws.
     */
    private void initAgreement() {
        String agreementTxt = context.getString(R.string.recharge_agreement);
        SpannableString spannableString = new SpannableString(agreementTxt);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#707070"));
            }
        }, 8, agreementTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the tap flash.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Consuming long clicks keeps a long press from starting any other long-press handling on
        // the text.
        tvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // A tap outside the span toggles the checkbox, so the whole label acts as its label.
        tvAgreement.setOnClickListener(v -> {
            cbAgreement.performClick();
        });
    }

    public void show(Context context, String created_in_action) {
        show(context, created_in_action, null);
    }


    private void initData() {
        // The action and quick flag are fixed; only created_in varies, appended to the query
        // without encoding.
        String url = ApiUtils.getApiUserInfo("pay_index&created_in_action=box&quick=1&created_in=" + created_in);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The spinner is hidden before the error check, so it disappears on both the
                    // success and server-error paths.
                    progressBar.setVisibility(View.GONE);
                    if (!MySingleton.showErrorCode(context, response)) {
                        // Parsing or binding errors land in the catch and dismiss the sheet rather
                        // than showing it half-filled.
                        payInfoData = JSON.parseObject(response.toString(), PayInfoData.class);
                        bindData();
                        showDialog();
                    } else {
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
                dismiss();
            }
        });
        // 5000 ms timeout with up to 3 retries at Volley's default backoff multiplier before
        // onErrorResponse runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Guarantees one selected SKU and one selected pay method before the adapters render, keeping
     * server selections when present.
     */
    private void bindData() {
        boolean hasSelectSku = false;
        for (int i = 0; i < payInfoData.component2().getGoodsList().size(); i++) {
            if (payInfoData.component2().getGoodsList().get(i).isSelected() == 1) {
                hasSelectSku = true;
            }
        }
        // With goods but no server selection, the first item is selected; an empty list leaves
        // nothing selected, which checkAgreement() later stops on.
        if (!hasSelectSku && payInfoData.component2().getGoodsList().size() > 0) {
            payInfoData.component2().getGoodsList().get(0).setSelected(1);
        }
        skuAdapter.refresh(payInfoData.component2().getGoodsList());
        boolean hasSelectPayMethod = false;
        int selectPosition = 0;
        int lastUsePosition = 0;
        // If several methods are flagged, selectPosition ends at the last flagged one;
        // lastUsePosition likewise ends at the last id matching the saved method, or stays 0 when
        // none matches.
        for (int i = 0; i < payInfoData.component2().getPayList().size(); i++) {
            if (payInfoData.component2().getPayList().get(i).isSelected() == 1) {
                hasSelectPayMethod = true;
                selectPosition = i;
            }
            if (AppPreferenceManager.getInstance().getLastRechargePayMethodType().equalsIgnoreCase(payInfoData.component2().getPayList().get(i).getId())) {
                lastUsePosition = i;
            }
        }
        // Without a preselected pay method, fall back to the last one used
        if (!hasSelectPayMethod && payInfoData.component2().getPayList().size() > 0) {
            payInfoData.component2().getPayList().get(lastUsePosition).setSelected(1);
        }
        payMethodAdapter.refresh(payInfoData.component2().getPayList());
        // Scrolls only for positions above 1, since the first two entries are treated as already
        // on screen; for example a selection at index 3 scrolls, index 1 does not.
        if (hasSelectPayMethod && selectPosition > 1) {
            mRvPayMethod.smoothScrollToPosition(selectPosition);
        } else if (!hasSelectPayMethod && lastUsePosition > 1) {
            mRvPayMethod.smoothScrollToPosition(lastUsePosition);
        }
    }

    /**
     * A failing show() drops the dialog reference so a later show() builds a new one.
     */
    public void showDialog() {
        if (mDialog != null && context != null) {
            try {
                mDialog.show();
            } catch (Exception e) {
                mDialog = null;
            }
        }
    }

    /**
     * State is reset even if dismiss() throws, so the next round never inherits this round's
     * message or created_in.
     */
    private void dismiss() {
        if (mDialog != null && context != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {

            }
        }
        mDialog = null;
        msg = "";
        created_in = "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_more) {
            // Hands off to the full recharge screen with source "quick" and closes this sheet.
            AppRechargeActivity.start(context, "quick");
            dismiss();
        }
    }

    private void openAgreement() {
        AppChromeActivity.showWebView(context, "充值协议", ApiUtils.getApiUserAgreementPay());
    }

    /**
     * An empty SKU list, which happens while the pay index is still loading or came back empty,
     * makes the button do nothing.
     */
    private void checkAgreement() {
        if (skuAdapter.getItemCount() == 0)
            return;
        if (cbAgreement.isChecked()) {
            buy();
        } else {
            showXieYiGuide();
        }
    }

    /**
     * The prompt text has 17 characters; the span from index 9 to 17 covers its last eight, the
     * bracketed agreement title, so only that part opens the agreement.
     */
    private void showXieYiGuide() {
        SpannableString spannableString = new SpannableString("请确认已阅读并同意《用户充值协议》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF3A5A"));
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                .setText(spannableString)
                .setNoText(context.getString(R.string.cancel))
                .setYesText(context.getString(R.string.has_read_and_agree))
                .setYesClickListener(v -> {
                    cbAgreement.setChecked(true);
                    buy();
                }).show(context);
    }

    public OnekeyRechargeView setYesClickListener(View.OnClickListener listener) {
        this.onYesClickListener = listener;
        return _instance;
    }

    public OnekeyRechargeView setDismissClickListener(View.OnClickListener listener) {
        this.onDismissClickListener = listener;
        return _instance;
    }

    /**
     * The chosen pay method is saved before the WeChat check, so it becomes the next default even
     * when the purchase stops because WeChat is missing.
     */
    private void buy() {
        PayInfoData.PayIndex.PayTypeItem selectPay = payMethodAdapter.getSelectedType();
        AppPreferenceManager.getInstance().setLastRechargePayMethodType(selectPay.getId());
        if (selectPay.getType() == 1 && !isWechatInstalled())
            return;
        PayInfoData.PayIndex.GoodsItem selectedGoodsItem = skuAdapter.getSelected();
        Map<String, String> params = new ArrayMap<>();
        params.put("pay_id", selectPay.getId());
        // The goods item's name is what the order endpoint receives as goods_id.
        params.put("goods_id", selectedGoodsItem.getName());
        NormalPostRequest request = new NormalPostRequest(ApiUtils.createOrder(), (JSONObject response) -> {
            LogUtil.log("order --> " + response.toString());
            if (!MySingleton.showErrorCode(context, response)) {
                PayOrder order = JSON.parseObject(response.toString(), PayOrder.class);
                // Type 1 goes to WeChat and type 2 to Alipay; any other type creates the order but
                // starts no payment.
                if (selectPay.getType() == 1) {
                    payByWechat(order);
                } else if (selectPay.getType() == 2) {
                    payByAliPay(order);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(context, error);
        }, params);
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Returns without feedback when the order carries no WeChat block; otherwise it only sends the
     * request, and the sheet stays open here.
     */
    private void payByWechat(PayOrder order) {
        if (order.getWechat() == null)
            return;
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, order.getWechat().getAppId(), false);
        msgApi.registerApp(order.getWechat().getAppId());
        PayReq request = new PayReq();
        request.appId = order.getWechat().getAppId();
        request.partnerId = order.getWechat().getPartnerId();
        request.prepayId = order.getWechat().getPrepayId();
        request.packageValue = order.getWechat().getPackage_();
        request.nonceStr = order.getWechat().getNonceStr();
        request.timeStamp = order.getWechat().getTimestamp();
        request.sign = order.getWechat().getSign();
        msgApi.sendReq(request);
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; context must be an
     * Activity for both the PayTask and the UI-thread callbacks.
     */
    private void payByAliPay(PayOrder order) {
        if (context == null)
            return;
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(order.getAlipay(), true);
                LogUtil.log("alipay --> " + result.toString());
                String resultStatus = result.get("resultStatus");
                // Only resultStatus 9000 is treated as success, closing the sheet; every other
                // status, including a null one, shows the failure toast and leaves the sheet open
                // for another try.
                if ("9000".equalsIgnoreCase(resultStatus)) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                            ToastUtils.getInstance().showToast(context.getString(R.string.pay_suc));
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(context.getString(R.string.pay_fail));
                        }
                    });
                }
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();

    }

    /**
     * Checked with the app's configured WeChat id instead of the order's, because this runs before
     * any order exists; shows an install hint when WeChat is absent.
     */
    private boolean isWechatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants._WE_CHAT_PAY_APP_ID_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(context.getString(R.string.install_wechat));
            return false;
        }
        return true;
    }

    /**
     * Called by the dismiss listener on every dismissal of the sheet, not only after a successful
     * payment.
     */
    public interface RechargeListener {
        void onRechargeSuc();
    }
}
