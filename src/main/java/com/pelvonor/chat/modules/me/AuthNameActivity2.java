/*
 * Runs a real-name verification screen where the user enters a name, an ID number and a bank or
 * account number, and the screen submits them to the auth-create API. On start, initData fetches
 * the stored auth record, the remaining attempt count and is_auth_type. A non-zero type locks the
 * name and ID fields and prefills them, while a missing auth record clears every field through
 * reauth. The commit button is enabled only from onTextChanged. A click goes to commit, which
 * validates the ID first, or straight to commitDirect when is_auth_type is 1. After each submit
 * response the attempt count is re-fetched through getAuthRestTimes.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.CommitSucDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Auth;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.face.IdentityCardAuthActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.IdcardValidator;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the TextWatcher for all three input fields, so any edit in any of them re-evaluates
 * whether the commit button is enabled.
 */
public class AuthNameActivity2 extends BaseActivity implements View.OnClickListener, TextWatcher {
    private TitleBarLayout mTitleBar;
    private TextView commitButton, tv_tip;
    EditText nameEdit;
    private EditText cardIdEdit, bankCardEdit;
    private boolean mIsGeneralizeApk = false;
    private final static String ALIPAY_PATTERN_PHONE = "\\d{11}$",
            ALIPAY_PATTERN_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private TextView tv_auth_rest_times;
    private ScrollView svContent;
    private StatusView statusView;
    private View mViewRequestFocus;
    /**
     * Holds is_auth_type from the server, defaulting to 0 when absent. With 0 the fields stay
     * editable; 1 skips ID validation on submit and prefills bank_id; any other non-zero value
     * prefills auth_type_id instead.
     */
    private int mAuthType;
    /**
     * Copied into the bank field by changeAnchorType.
     */
    private String mBankCardNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_name2);
        mTitleBar = findViewById(R.id.topLayout);
        mTitleBar.setBarTitle(R.string.real_name_auth);
        mTitleBar.setOnBarClickListener(this);
        // initView must run before initData, because the response handler writes into the views
        // that initView looks up.
        initView();
        initData();
    }


    private void initView() {
        mViewRequestFocus = findViewById(R.id.requestFocus);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        cardIdEdit = (EditText) findViewById(R.id.cardIdEdit);
        bankCardEdit = findViewById(R.id.bankCardEdit);
        commitButton = (TextView) findViewById(R.id.commitButton);
        nameEdit.addTextChangedListener(this);
        cardIdEdit.addTextChangedListener(this);
        bankCardEdit.addTextChangedListener(this);
        commitButton.setOnClickListener(v -> {
            try {
                // requireNonNull throws when no view has focus, and the empty catch swallows that
                // so the submit still proceeds.
                Objects.requireNonNull(getCurrentFocus()).clearFocus();
            } catch (Exception e) {
            }
            // Type 1 goes straight to commitDirect and bypasses the ID-number validation in
            // commit.
            if (mAuthType == 1) {
                commitDirect();
            } else {
                commit();
            }
        });

        tv_auth_rest_times = (TextView) findViewById(R.id.tv_auth_rest_times);

        TextView tvUserAgreement = findViewById(R.id.userAgreement);
        tvUserAgreement.setHighlightColor(Color.TRANSPARENT);
        SpannableString spannable = new SpannableString(getString(R.string.auth_always_fail));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF5B6F"));
        // Colours only the first character of the string; the same span object is reused on the
        // tip text below.
        spannable.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(AuthNameActivity2.this, ContactUsActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setFakeBoldText(true);
                ds.setColor(Color.parseColor("#ff4d81"));
                ds.setUnderlineText(false);
            }
        };
        // The link runs from index 8 to the end of the resource string, so rewording the string
        // shifts what is clickable.
        spannable.setSpan(clickableSpan, 8, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only receives taps with LinkMovementMethod installed; the transparent
        // highlight stops the tapped range from flashing.
        tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserAgreement.setText(spannable);


        tv_tip = findViewById(R.id.tv_tip);
        String string = getString(R.string.auth_name_tip);
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#ff4d81"));
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        AppChromeActivity.showWebView(AuthNameActivity2.this, "用户协议", ApiUtils.getApiUserAgreement());
                                    }
                                }
                , 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(Color.parseColor("#ff4d81"));
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        AppChromeActivity.showWebView(AuthNameActivity2.this, "隐私协议", ApiUtils.getApiUserPrivacyAgreement());
                                    }
                                }
                , 21, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tip.setText(spannableString);
        tv_tip.setHighlightColor(Color.TRANSPARENT);


        statusView = findViewById(R.id.status_view);
        // The loading state stays up until the user-info success handler hides it and reveals
        // svContent.
        statusView.showLoading();
        svContent = findViewById(R.id.sv_content);
    }

    private void initData() {
        // The requested fields are joined with "|", and the response supplies auth, is_auth,
        // auth_rest_times and is_auth_type.
        String url = ApiUtils.getApiUserInfo("auth|is_auth|auth_rest_times|is_auth_type");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            statusView.hide();
            svContent.setVisibility(View.VISIBLE);
            // The type is read and the fields are locked before the error-code check, so the lock
            // applies even when the response carries an error code.
            mAuthType = response.optInt("is_auth_type", 0);
            if (mAuthType != 0) {
                disableViews();
            }
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    Auth mAuth = user.getAuth();
                    if (mAuth != null) {
                        mViewRequestFocus.requestFocus();
                        nameEdit.setText(mAuth.getCard_name());
                        cardIdEdit.setText(mAuth.getCard_id());
                        if (mAuthType != 0) {
                            // For example, type 1 fills the bank field with bank_id and relabels
                            // the button "submit", while type 2 fills it with auth_type_id and
                            // keeps the label set by changeAnchorType.
                            bankCardEdit.setText(mAuthType == 1 ? mAuth.getBank_id() : mAuth.getAuth_type_id());
                            if (mAuthType == 1) {
                                commitButton.setText(getResources().getString(R.string.submit));
                            }
                        } else {
                            bankCardEdit.setText("");
                        }
                    } else {
                        // Without an auth record, reauth runs 200 ms later to blank all three
                        // fields and re-fetch the attempt count.
                        nameEdit.postDelayed(this::reauth, 200);
                    }
                    String auth_rest_times = user.getAuth_rest_times();
                    tv_auth_rest_times.setText(String.format(getString(R.string.remaining_auth_count), auth_rest_times));
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
        });
        // A 5 s timeout with up to 3 retries; a backoff multiplier of 1 keeps every attempt at 5
        // s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void disableViews() {
        nameEdit.setEnabled(false);
        cardIdEdit.setEnabled(false);
        // Resets the bank field to mBankCardNumber and the button label to "next"; initData then
        // overwrites both when an auth record exists.
        changeAnchorType(0);
    }


    /**
     * Compiles the pattern on every call, and matches() requires the whole input to match, so
     * "\\d{11}$" accepts exactly eleven digits.
     */
    private boolean matchPattern(String ALIPAY_PATTERN, String content) {
        Pattern pattern = Pattern.compile(ALIPAY_PATTERN);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    private void commit() {
        // An invalid ID shows a toast and puts the cursor at the end of the ID field. The request
        // only goes out after the check passes.
        if (!IdcardValidator.isValidatedAllIdcard(cardIdEdit.getText().toString())) {
            ToastUtils.getInstance().showToast(this, getString(R.string.id_number_not_correct));
            cardIdEdit.requestFocus();
            cardIdEdit.setSelection(cardIdEdit.getText().length());
            return;
        }
        commitDirect();
    }

    private void commitDirect() {
        // A bank field holding only whitespace counts as empty, and no loading pop-up is shown in
        // that case.
        if (TextUtils.isEmpty(bankCardEdit.getText().toString().trim())) {
            ToastUtils.getInstance().showToast(getString(R.string.input_your_bank_id_number));
            return;
        }
        // The loading pop-up is hidden in both the success and the error handler.
        PopLoading.getInstance().show(this);
        // Name and ID go out as typed (URL-encoded). Only the bank field is trimmed, matching the
        // emptiness check above. auth_type is always "1", whatever mAuthType is.
        String params = "&card_name=" + Uri.encode(nameEdit.getText().toString()) +
                "&card_id=" + Uri.encode(cardIdEdit.getText().toString());
        params += "&bank_id=" + Uri.encode(bankCardEdit.getText().toString().trim());
        params += "&auth_type=" + "1";

        String url = ApiUtils.getApiAuthCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            PopLoading.getInstance().hide(AuthNameActivity2.this);
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                // Stores gender only when it is 1 or 2 and differs from the saved value. For
                // example, saved 1 and response 2 stores 2 and resets the first-pay and
                // avchat-mask flags.
                if (response.has("gender")) {
                    int response_gender = response.optInt("gender", 0);
                    if ((response_gender == 1 || response_gender == 2) && response_gender != PreferenceManager.getInstance().getUserGender()) {
                        PreferenceManager.getInstance().setUserGender(response_gender);
                        PreferenceManager2.getInstance().setFirstPayClose(false);
                        PreferenceManager2.getInstance().setAvchatMask(false);
                        PreferenceManager2.getInstance().setAvchatMaskTips(true);
                    }
                }
                // Refreshes the cached user, then shows the success dialog; its yes button closes
                // this screen.
                UserHelper.getInstance().refreshUserInfo();
                CommitSucDialog commitSucDialog = new CommitSucDialog(this, R.style.AddBroadcastDialogStyle);
                commitSucDialog.show();
                commitSucDialog.bindData(getString(R.string.auth_name_suc));
                commitSucDialog.setYesClick(new CommitSucDialog.OnYesClick() {
                    @Override
                    public void onYesClick() {
                        finish();
                    }
                });
            }
            // Runs after success and after error-coded responses, but not after network errors,
            // which go to the error lambda.
            getAuthRestTimes();
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
            PopLoading.getInstance().hide(AuthNameActivity2.this);
        });
        // Zero retries stop a timed-out verification from being sent again and using up a second
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);

        // The tracking event fires as soon as the request is queued, whatever the outcome.
        BuriedPointHelper.doBuriedPoint("200");
    }

    /**
     * Sends the entered values to IdentityCardAuthActivity with request code 100, which
     * onActivityResult checks.
     */
    private void goIdentityCardValidate() {
        Intent intent = new Intent(this, IdentityCardAuthActivity.class);
        intent.putExtra("name", nameEdit.getText().toString());
        intent.putExtra("ic_number", cardIdEdit.getText().toString());
        intent.putExtra("is_personal_auth", true);
        intent.putExtra("bank_card_number", bankCardEdit.getText().toString());
        startActivityForResult(intent, 100);
    }

    /**
     * Fetches only auth_rest_times, and refreshes the counter text the same way initData does.
     */
    private void getAuthRestTimes() {
        String url = ApiUtils.getApiUserInfo("auth_rest_times");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, response -> {
            if (!MySingleton.showErrorCode(AuthNameActivity2.this, response)) {
                User user = JSONUtil.fromJSON(response, User.class);
                if (user != null) {
                    String auth_rest_times = user.getAuth_rest_times();
                    tv_auth_rest_times.setText(String.format(getString(R.string.remaining_auth_count), auth_rest_times));
                    tv_auth_rest_times.setVisibility(View.VISIBLE);
                }
            }
        }, error -> {
            MySingleton.showVolleyError(AuthNameActivity2.this, error);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int name = nameEdit.getText().toString().trim().length();
        boolean enable = true;
        // && binds tighter than ||, so the button is enabled only when the trimmed name is
        // non-empty and the untrimmed ID is exactly 15 or 18 characters long. For example, name
        // "A" with a 17-character ID gives alpha 0.5 and a disabled button. The bank field plays
        // no part.
        if (name == 0 || cardIdEdit.getText().toString().length() != 15 && cardIdEdit.getText().toString().length() != 18) {
            enable = false;
        }
        commitButton.setAlpha(enable ? 1f : 0.5f);
        commitButton.setEnabled(enable);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBarBackClick() {
        supportFinishAfterTransition();
    }

    @Override
    public void onClick(View v) {

    }


    private void changeAnchorType(int index) {
        int mobileViewTextColor = ContextCompat.getColor(this, R.color.white);
        int normalViewTextColor = ContextCompat.getColor(this, R.color.common_black);
        // A null mBankCardNumber displays as empty text. The cursor is then moved to the end of
        // whatever was set.
        bankCardEdit.setText(mBankCardNumber);
        commitButton.setText(R.string.next);
        bankCardEdit.setSelection(bankCardEdit.getText().toString().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches goIdentityCardValidate; a show_kefu extra set to true opens the
        // feedback dialog.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean show_kefu = data.getBooleanExtra("show_kefu", false);
                if (show_kefu) {
                    showFeedbackDialog();
                }
            }
        }
        // reauth runs for every result, whatever the request or result code, so returning here
        // always blanks the form.
        reauth();
    }

    /**
     * Each setText fires onTextChanged, so clearing the fields also disables the commit button.
     */
    private void reauth() {
        nameEdit.setText("");
        bankCardEdit.setText("");
        cardIdEdit.setText("");
        getAuthRestTimes();
    }


    private void showFeedbackDialog() {

    }

}
