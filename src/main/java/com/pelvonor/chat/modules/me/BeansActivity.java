/*
 * Shows the user's bean balance and withdrawable cash, and offers two actions gated by an
 * agreement checkbox: exchange into coins via AppExchangeActivity and withdrawal via the
 * withdraw-create API. initData reloads the balances and withdraw rules on every onResume and
 * after each successful withdrawal. The stored rules feed the dialog behind the title bar's right
 * icon. While the box is unchecked, either button first shows a consent pop-up whose agree button
 * ticks the box and then runs the chosen action. mAgreementLinkClicked keeps a tap on the
 * agreement link from also toggling the checkbox through the label's own click handler.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.WithDrawRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.exchange.AppExchangeActivity;
import com.pelvonor.chat.modules.me.model.BeansRules;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.List;

public class BeansActivity extends BaseActivity {

    private TextView tvAgreement;
    private TickerView tv_money, tv_cash;
    private List<BeansRules> mRules;
    private CheckBox cbAgreement;
    /**
     * Set by the agreement link's onClick, and cleared either by the label's click handler or by
     * the runnable posted from that same onClick.
     */
    private boolean mAgreementLinkClicked;
    private Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the balances after returning from the exchange, detail
        // or verification screens.
        initData();
    }

    public void initView() {
        initTitleBar();
        tv_money = findViewById(R.id.tv_money);
        // The ticker needs a digit character list so it can animate between numeric values.
        tv_money.setCharacterLists(TickerUtils.provideNumberList());
        tv_money.setTypeface(typeface);

        tv_cash = findViewById(R.id.tv_cash);
        tv_cash.setCharacterLists(TickerUtils.provideNumberList());
        tv_cash.setTypeface(typeface);

        cbAgreement = findViewById(R.id.cb_agreement);
        tvAgreement = findViewById(R.id.tv_agreement);

        findViewById(R.id.btn_exchange).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (cbAgreement.isChecked()) {
                    doExchangeToCoins();
                } else {
                    // Passes 0, so once the user agrees, the pop-up continues with the coin
                    // exchange rather than the withdrawal.
                    showAgreement(0);
                }
            }
        });

        findViewById(R.id.ll_detail).setOnClickListener(v -> {
            Intent intent = new Intent(this, FairyTicketDetailActivity.class);
            intent.putExtra("detail_type", "ormosia_type");
            startActivity(intent);
        });

        // Each button's visibility comes from a stored permission flag, checked once when the view
        // is set up.
        findViewById(R.id.btn_excharge).setVisibility(PreferenceManager.getInstance().canWithdraw() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_exchange).setVisibility(PreferenceManager.getInstance().isShowExchange()? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_excharge).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                if (cbAgreement.isChecked()) {
                    doExchange();
                } else {
                    showAgreement(1);
                }
            }
        });
        initAgreement();
    }

    private void initAgreement() {
        String string = getString(R.string.recharge_share_money_agreement);
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        mAgreementLinkClicked = true;
                                        // Setting the flag lets the label's click handler, fired
                                        // by the same tap, skip toggling the checkbox. The posted
                                        // runnable clears the flag if that handler does not.
                                        widget.post(() -> mAgreementLinkClicked = false);
                                        AppChromeActivity.showWebView(BeansActivity.this,"共享经济伙伴协议", ApiUtils.getApiUserShareMoneyAgreement());
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                        ds.setColor(Color.parseColor("#707070"));
                                    }
                                }
                , 8, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press stops it from doing anything else on the label.
                return true;
            }
        });
        // Tapping the label outside the link toggles the checkbox, so the line acts as its caption.
        tvAgreement.setOnClickListener(v -> {
            if (mAgreementLinkClicked) {
                // A link tap is consumed here once, so opening the agreement leaves the checkbox
                // unchanged.
                mAgreementLinkClicked = false;
                return;
            }
            cbAgreement.setChecked(!cbAgreement.isChecked());
        });
    }

    /**
     * A type of 1 continues with doExchange (withdrawal) after consent; any other value continues
     * with the coin exchange.
     */
    private void showAgreement(int type) {
        SpannableString spannable = new SpannableString("请确认已阅读并同意《共享经济伙伴协议》");
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(BeansActivity.this,"共享经济伙伴协议", ApiUtils.getApiUserShareMoneyAgreement());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#707070"));
            }
        }, 9, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview2)
                .setText(spannable)
                .setNoText(getString(R.string.cancel))
                .setYesText(getString(R.string.has_read_and_agree))
                .setYesClickListener(v -> {
                    // Ticking the box first means later taps skip the pop-up while this screen
                    // stays open.
                    cbAgreement.setChecked(true);
                    if (type == 1) {
                        doExchange();
                    } else {
                        doExchangeToCoins();
                    }
                })
                .show(this);
    }

    private void doExchangeToCoins() {
        AppExchangeActivity.start(this);
    }

    private void doExchange() {
        PopLoading.getInstance().show(this);
        String url = ApiUtils.getApiWithdrawCreate("&row=money");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(BeansActivity.this);
                // optString returns "" for missing keys, so the equals checks below cannot hit
                // null.
                String err_code = response.optString("err_code");
                String err_msg = response.optString("err_msg");
                String status = response.optString("status");
                String msg = response.optString("msg");
                // On "ok" the result is set to RESULT_OK, a message pop-up appears only when msg
                // is non-blank, and the balances are reloaded.
                if (status.equals("ok")) {
                    setResult(RESULT_OK);
                    if (!msg.trim().isEmpty())
                        PopConfirmView.getInstance()
                                .setTitle(getString(R.string.tip))
                                .setLayoutId(R.layout.customview_popconfirmview2)
                                .setText(msg, true)
                                .setHideNo()
                                .setYesText(getString(R.string.ok))
                                .show(this);
                    initData();
                } else if (err_code.equals("no_auth") || err_code.equals("no_bank_id")) {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle("设置提现账号")
                            .setText(err_msg)
                            .setYesClickListener(v -> {
                                Intent intent = new Intent(BeansActivity.this, AuthNameActivity2.class);
                                startActivity(intent);
                            })
                            .setYesText("去设置")
                            .show(this);
                } else {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle(getString(R.string.tip))
                            .setText(err_msg)
                            .setHideNo()
                            .setYesText(getString(R.string.ok))
                            .show(this);
                }
            } catch (Exception e) {
                // Any exception in the handler still dismisses the loading pop-up.
                PopLoading.getInstance().hide(BeansActivity.this);
                e.printStackTrace();
            }

        }, error -> {
            PopLoading.getInstance().hide(BeansActivity.this);
            MySingleton.showVolleyError(this, error);
        });
        // With zero retries a timed-out withdrawal is never resent automatically, so one tap
        // withdraws at most once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void initData() {
        // Requests the rule list, the total balance and the withdrawable amount in a single
        // user-info call.
        String url = ApiUtils.getApiUserInfo("withdraw_rule|money|can_money");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(BeansActivity.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                // Both tickers show the value from format3Num, and the rule list is kept for
                // onBarRightMoreMenuClick.
                OtherUtils.setNumberTxt(tv_money, OtherUtils.format3Num(user.getMoney()));
                OtherUtils.setNumberTxt(tv_cash, OtherUtils.format3Num(user.getCan_money()));
                mRules = user.getWithdraw_rule();
            }
        }, error -> {
            MySingleton.showVolleyError(BeansActivity.this, error);
        });
        // Reads are retried up to 3 times, unlike the one-shot withdrawal request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private TitleBarLayout mTitleBar;
    private View mTitleBarContainer;
    private int mTitleBarContainerHeight;

    private void initTitleBar() {
        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBarTitle(getString(R.string.beans_withdraw));
        mTitleBar.showRightMoreMenuIcon(true);
        mTitleBar.setRightMenuIcon(R.drawable.icon_rules);
        mTitleBar.setOnBarClickListener(this);
    }

    @Override
    public void onBarRightMoreMenuClick() {
        // Nothing opens until initData has loaded a non-empty rule list.
        if (mRules == null || mRules.size() == 0) return;
        WithDrawRuleDialog withDrawRuleDialog = new WithDrawRuleDialog(mRules, this);
        withDrawRuleDialog.show();
    }

}
