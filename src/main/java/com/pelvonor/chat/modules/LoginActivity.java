/*
 * Runs the login screen: it gates phone, WeChat and one-key login behind an agreement checkbox,
 * starts the chosen flow, and routes the user once login completes. onCreate wires UserHelper's
 * completion listener, the tap handlers and the views, then stops the popup service, logs out of
 * the IM channel and has OneKeyLoginHelper prefetch phone info, with its results arriving in
 * onGetTokenComplete. Each tap goes through isCheckedAgreement, which either lets the action run
 * or shows a confirm popup that reruns it after agreement. Login ends in onComplete, which opens
 * MainActivity or the registration-completion page, while the gender result in onActivityResult
 * ends in MainActivity through jump. The isClick flag, onResume and onPause together decide when
 * the shared PopLoading overlay is shown around a WeChat round trip.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cmic.sso.sdk.auth.TokenListener;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UmengEventHelper;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.config.AppConstants;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.dialog.AgreementDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.register.CompletedRegisterInfoActivity;
import com.pelvonor.chat.modules.register.RegisterInfoHelper;
import com.pelvonor.chat.receiver.WeChatLoginReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ACache;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.pop.MessagePopService;
import com.pelvonor.stub.im.UserImChannel;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also acts as the TokenListener for OneKeyLoginHelper, so one-key results of every type come back
 * to onGetTokenComplete on this instance.
 */
public class LoginActivity extends BaseActivity implements TokenListener {

    private AnimationSet set;
    /**
     * Window in milliseconds for the double-back exit in onKeyDown.
     */
    public static final long TIME_INTERVAL = 2000;
    public RadioButton mRbGalaOnline;
    public RadioButton mRbGalaTest;
    public RadioButton mRbGalaThisLocality;
    public RadioButton mRbHansServer;
    /**
     * Set true when a WeChat login starts so the next onResume reshows the loading overlay after
     * returning from WeChat; onResume clears it again.
     */
    public boolean isClick = false;
    private WeChatLoginReceiver weChatLoginReceiver;

    private IWXAPI wxapi;
    /**
     * Requested together under request code 1, which is the only code onRequestPermissionsResult
     * handles.
     */
    private String[] permissionMustNeedManifest = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private static final String KEY_PERMISSION_CHECK = "key_login_permission";    // 快捷登录权限
    public static final int GOOGLE_SIGN_IN = 110;

    /**
     * Copied from the login listener in onComplete; jump reads it later, so before any completion
     * it stays false.
     */
    private boolean mIsNewUser = false;
    /**
     * Time of the last first press of Back, compared against TIME_INTERVAL.
     */
    private long mLastClickTime = 0;
    private String loginType = "default";

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ToastUtils.getInstance().showToast(LoginActivity.this, "安全验证未通过，或被取消，请重试");
        }
    };

    /**
     * Order matters: setCallBack installs the completion listener before any login can start, and
     * initView must run before showUserAgreementDialog because that method posts on mCbAgreement,
     * which initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setNavigationBarColor(Color.BLACK);
        hideStatusBar();
        setCallBack();
        initClickEvent();
        initView();

        // Stops the message popup service and logs out of the IM channel before a new login is
        // made on this screen.
        stopService(new Intent(this, MessagePopService.class));
        UserImChannel.logout();

        // Initialises the one-key helper with this activity as its listener and prefetches phone
        // info; that result returns as TYPE_PHONE_INFO and is dropped in onGetTokenComplete.
        OneKeyLoginHelper.getInstance().init(this, 0);
        OneKeyLoginHelper.getInstance().setTokenListener(this);
        OneKeyLoginHelper.getInstance().getPhoneInfo();
        showUserAgreementDialog(); // 展示用户条约弹窗

        UserHelper.getInstance().getSetClient();
    }

    /**
     * Shows the agreement dialog 300 ms later, posted through the checkbox view so it runs on the
     * UI thread after onCreate has returned.
     */
    private void showUserAgreementDialog() {
        mCbAgreement.postDelayed(() -> {
            AgreementDialog agreementDialog = new AgreementDialog(this, R.style.AddBroadcastDialogStyle);
            agreementDialog.show();
            agreementDialog.setDialogClickListener(() -> {
            });
        }, 300);
    }

    private RadioGroup radioGroup;
    private CheckBox mCbAgreement;
    private TextView mTvAgreement;

    /**
     * The debug server switcher stays hidden; stored api types 0 to 3 check the four buttons in
     * the order they are found here, and any other value leaves none checked.
     */
    private void initView() {
        radioGroup = this.findViewById(R.id.rg_switch_for_debug);
        radioGroup.setVisibility(View.GONE);
        int apiType = PreferenceManager.getInstance().getApiType();
        mRbGalaOnline = findViewById(R.id.rb_gala_online);
        mRbGalaOnline.setChecked(apiType == 0);
        mRbGalaTest = findViewById(R.id.rb_gala_test);
        mRbGalaTest.setChecked(apiType == 1);
        mRbGalaThisLocality = findViewById(R.id.rb_gala_this_locality);
        mRbGalaThisLocality.setChecked(apiType == 2);
        mRbHansServer = findViewById(R.id.rb_gala_hans_server);
        mRbHansServer.setChecked(apiType == 3);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        mCbAgreement = findViewById(R.id.cb_agreement);
        mTvAgreement = findViewById(R.id.tv_agreement);
        // A tap on the agreement text is forwarded to the checkbox, so the whole line toggles
        // agreement.
        mTvAgreement.setOnClickListener(v -> {
            mCbAgreement.performClick();
        });
        initAgreement();
    }

    /**
     * Builds the agreement line from login_policy with both titles formatted in, then makes each
     * title a tappable link that opens its page in AppChromeActivity.
     */
    private void initAgreement() {
        String userAgreementText = getString(R.string.user_agreement);
        String privacyAgreementText = getString(R.string.privacy_agreement);
        String agreementText = String.format(getString(R.string.login_policy), userAgreementText, privacyAgreementText);
        SpannableString spannableString = new SpannableString(agreementText);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(LoginActivity.this, getString(R.string.user_agreement), ApiUtils.getApiUserAgreement());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF3A5A"));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppChromeActivity.showWebView(LoginActivity.this, getString(R.string.privacy_agreement), ApiUtils.getApiUserPrivacyAgreement());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#FF3A5A"));
            }
        };
        // indexOf finds the first occurrence only; if the format string leaves a title out, that
        // link is simply not added and nothing fails.
        int userAgreementIndex = agreementText.indexOf(userAgreementText);
        if (userAgreementIndex != -1) {
            spannableString.setSpan(userAgreementSpan, userAgreementIndex, userAgreementIndex + userAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyAgreementIndex = agreementText.indexOf(privacyAgreementText);
        if (privacyAgreementIndex != -1) {
            spannableString.setSpan(privacySpan, privacyAgreementIndex, privacyAgreementIndex + privacyAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvAgreement.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the titles
        // render coloured but do nothing when tapped.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉长按的背景颜色
        mTvAgreement.setHighlightColor(Color.TRANSPARENT);
        // Consuming long presses keeps the text view from starting its own long-press handling on
        // the links.
        mTvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Maps a radio button id to api types 0 to 3 in the same order initView uses, falls back to 0
     * for an unknown id, and stores the result.
     */
    private void setApiType(int checkedId) {
        int apiType = 0;
        if (checkedId == mRbGalaOnline.getId()) {
            apiType = 0;
        } else if (checkedId == mRbGalaTest.getId()) {
            apiType = 1;
        } else if (checkedId == mRbGalaThisLocality.getId()) {
            apiType = 2;
        } else if (checkedId == R.id.rb_gala_hans_server) {
            apiType = 3;
        }
        PreferenceManager.getInstance().setApiType(apiType);
    }

    /**
     * Cancels the animation set if one was made, unregisters from EventBus, releases the one-key
     * helper, and unregisters the WeChat receiver only if a WeChat login created it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (set != null) {
            set.cancel();
            set.reset();
        }
        EventBus.getDefault().unregister(this);
        OneKeyLoginHelper.getInstance().quit();
        if (weChatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        }
    }

    /**
     * The listener fires when UserHelper finishes a login started here; the new-user flag is
     * stored on the application and on mIsNewUser before the loading overlay is hidden.
     */
    private void setCallBack() {
        UserHelper.getInstance().setOnLoginListener(new OnLoginListener() {
            @Override
            public void onComplete(boolean isNewUser) {
                MyApplication.getInstance().setNewUser(isNewUser);
                mIsNewUser = isNewUser;
                PopLoading.getInstance().hide(LoginActivity.this);
                // 本地校验是否填过用户信息
                if (RegisterInfoHelper.validateUserInfoFromLocal()) {
                    toMainActivity(isNewUser);
                } else {
                    // When the local check fails the registration page opens on top and this
                    // screen stays in the stack, unlike the main-page path, which finishes it.
                    Intent intent = new Intent(LoginActivity.this, CompletedRegisterInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Clear-top with single-top reuses a MainActivity already below in the stack; the extras tell
     * it the entry came from login and whether the user is new, and finish removes this screen.
     */
    private void toMainActivity(boolean isNewUser) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("from", "login");
        intent.putExtra("isNewUser", isNewUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Used after the gender request; passes the flag saved by the last onComplete.
     */
    private void jump() {
        toMainActivity(mIsNewUser);
    }

    /**
     * Shared by all five login views; each of the three actions runs only if isCheckedAgreement
     * returns true, and the from string passed must match a case in that method's popup so the
     * same action reruns after agreement.
     */
    NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1500) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_phone:
                case R.id.tv_phone:
                    if (isCheckedAgreement("phone")) {
                        initUmengAfterAgree();
                        goPhoneLogin();
                    }
                    break;
                case R.id.iv_wechat:
                case R.id.tv_wechat:
                    if (isCheckedAgreement("wechat")) {
                        initUmengAfterAgree();
                        wechatLogin();
                    }
                    break;
                case R.id.tv_quick_login:
                    if (isCheckedAgreement("quick_login")) {
                        initUmengAfterAgree();
                        quickLoginClick();
                    }
                    break;
            }
        }
    };

    private void initClickEvent() {
        findViewById(R.id.iv_phone).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_phone).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_wechat).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.iv_wechat).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.tv_quick_login).setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * The first quick login in a cache period asks for permissions and later taps go straight to
     * quickLogin. Example: an empty cached value calls checkPermission, which stores "checked"
     * before requesting, so the next tap skips the request while that entry lasts.
     */
    private void quickLoginClick() {
        loginType = "quick_login";
        PopLoading.getInstance().show(this);
        String checkedPermission = ACache.get(this).getAsString(KEY_PERMISSION_CHECK);
        // 头一次需要给存储权限
        if (TextUtils.isEmpty(checkedPermission)) {
            checkPermission();
        } else {
            quickLogin();
        }
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        loginType = "wechat";
        // isClick is set before any SDK call so the return from WeChat reshows the overlay in
        // onResume; the not-installed branch resets it because no app switch follows.
        isClick = true;
        try {
            //实例化wx
            wxapi = WXAPIFactory.createWXAPI(LoginActivity.this, AppConstants._WE_CHAT_APP_ID_, true);
            //检查wx是否安装
            if (!wxapi.isWXAppInstalled()) {
                isClick = false;
                ToastUtils.getInstance().showToast(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            //注册广播
            registerBroadcastReceiver();
            //初始化微信api
            wxapi.registerApp(AppConstants._WE_CHAT_APP_ID_);
            //发送请求
            sendAuthRequest();
        } catch (Exception e) {
            // Any failure in creating, registering or sending is only printed, and the user sees
            // no message.
            e.printStackTrace();
        }
    }

    /**
     * Requests the user-info scope with a fixed state value and shows the loading overlay while
     * the user confirms in WeChat; the receiver registered just before picks up the returned code.
     */
    private void sendAuthRequest() {
        //微信请求发起
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        wxapi.sendReq(req);
        PopLoading.getInstance().setText("正在登录").show(this);
    }

    /**
     * 注册广播接收器
     */
    public void registerBroadcastReceiver() {
        // One receiver instance is reused across attempts. Each call drops any earlier
        // registration before registering it for ACTION_LOGIN_CODE again.
        if (weChatLoginReceiver == null) {
            weChatLoginReceiver = new WeChatLoginReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        //添加action
        intentFilter.addAction(BroadCastAction.ACTION_LOGIN_CODE);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).unregisterReceiver(weChatLoginReceiver);
        LocalBroadcastManager.getInstance(MyApplication.applicationContext).registerReceiver(weChatLoginReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 登陆完成后页面返回恢复 login页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which hides the overlay: leaving for WeChat hides it and the first
        // resume afterwards shows it again, while clearing isClick keeps later resumes from
        // showing it.
        if (isClick) {
            PopLoading.getInstance().show(this);
        }

        isClick = false;
    }

    /**
     * Back presses with repeat count 0 arm or trigger the exit and held-key repeats are ignored.
     * Example: a press at 0 ms shows the toast, a press at 1500 ms is under 2000 and finishes; a
     * press at 2500 ms instead shows the toast again and becomes the new start. Returns false for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime < TIME_INTERVAL) {
                finish();
            } else {
                ToastUtils.getInstance().showToast(getString(R.string.one_more_time_will_exit));
            }
            mLastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Handles request code 1 from checkPermission; any denial shows a toast, and only a first
     * install with both storage permissions granted clears the cache directory and redownloads
     * resources. Example: empty arrays leave granted and both storage flags false, so the toast
     * shows and the cleanup is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array (the request was cancelled) counts as denied.
        boolean granted = grantResults.length > 0;
        boolean grantedReadPermission = granted;
        boolean grantedWritePermission = granted;
        switch (requestCode) {
            case 1:
                // A denial of READ_PHONE_STATE alone still allows the cache reset below.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            grantedReadPermission = false;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            grantedWritePermission = false;
                        }
                    }
                }
                if (!granted) {
                    ToastUtils.getInstance().showToast(getString(R.string.no_camera_permission));
                }
                if (grantedReadPermission && grantedWritePermission) {
                    if (PreferenceManager.getInstance().getFirstInstall()) {
                        // Runs on a new thread so deleting the cache tree and downloading every
                        // resource file stay off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.deleteFileNoDirectory(new File(AppHelper.getLBRootCachePathDir()));
                                ResourceHelper.getInstance().DownloadAllResourceFile();
                            }
                        }).start();
                    }

                }

        }
    }

    private void goPhoneLogin() {
        loginType = "phone";
        phoneLogin();
    }


    /**
     * Clears isClick so returning from the phone screen does not reshow the overlay, then opens
     * that screen with request code 101.
     */
    private void phoneLogin() {
        isClick = false;
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Only request code 200 with RESULT_OK is handled: the chosen gender, 0 if the extra is
     * missing, is sent to the server, and when showErrorCode returns false for the response it is
     * saved locally before jump opens the main page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            PopLoading.getInstance().setText("").show(this);
            final int selectedGender = data.getIntExtra("selectedGender", 0);
            // A gender value of 2 also records event "120" before the request is sent.
            if (selectedGender == 2) {
                BuriedPointHelper.doBuriedPoint("120");
            }
            String url = ApiUtils.getApiUserSetGender("&gender=" + selectedGender);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PopLoading.getInstance().hide(LoginActivity.this);
                            if (!MySingleton.showErrorCode(LoginActivity.this, response)) {
                                PreferenceManager.getInstance().setUserGender(selectedGender);
                                jump();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(LoginActivity.this, error);
                    PopLoading.getInstance().hide(LoginActivity.this);
                }
            }
            );
            // 5000 ms timeout, no retries and backoff 1.0, so one slow or failed attempt goes
            // straight to the error listener, which shows the error and hides the overlay.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }


    /**
     * The marker is written before asking, so a later tap skips this path even if the dialog is
     * dismissed; quick login proceeds whether the permissions are granted, denied or already held.
     */
    private void checkPermission() {
        ACache.get(this).put(KEY_PERMISSION_CHECK, "checked", 36000);
        boolean hasPermission = permissionCheck(permissionMustNeedManifest, 1, new OnPermissionReqListener() {
            @Override
            public void onPermissionGranted() {
                quickLogin();
            }

            @Override
            public void onPermissionDenied() {
                quickLogin();
            }
        });
        if (hasPermission) {
            quickLogin();
        }
    }

    /**
     * Shows the overlay and starts the one-key login; its token result comes back in
     * onGetTokenComplete.
     */
    private void quickLogin() {
        PopLoading.getInstance().show(this);
        OneKeyLoginHelper.getInstance().quickLogin();
    }

    @Override
    public void onGetTokenComplete(int resultType, JSONObject resultData) {
        LogUtil.log("onGetTokenComplete jsonObject --> " + resultData);
        // Phone-info results are ignored entirely, before quit is called, so the helper stays
        // active for them.
        if (resultType == OneKeyLoginHelper.TYPE_PHONE_INFO) {
            return;
        }
        // The helper is released for every non-phone-info result before branching. Example: code
        // 103000 with a token posts UserHelper.quickLogin 20 ms later on the UI thread; 103000
        // without a token, or any code but 200020, logs the code and falls back to phone login,
        // with the empty token or "x" as the logged token; 200020 does nothing.
        String resultCode = resultData.optString("resultCode");
        OneKeyLoginHelper.getInstance().quit();
        if ("103000".equalsIgnoreCase(resultCode)) {
            String token = resultData.optString("token");
            if (!TextUtils.isEmpty(token)) {
                mTvAgreement.postDelayed(
                        () -> UserHelper.getInstance().quickLogin(LoginActivity.this, token),
                        20);
            } else {
                oneKeyLoginLog(resultCode, token);
                goPhoneLogin();
            }
        } else if ("200020".equalsIgnoreCase(resultCode)) {
            // 用户取消登录
        } else {
            oneKeyLoginLog(resultCode, "x");
            goPhoneLogin();
        }
    }

    /**
     * Reports the failed code and token to Umeng as one "code - token" string.
     */
    private void oneKeyLoginLog(String resultCode, String resultToken) {
        UmengEventHelper.INSTANCE.onOneKeyLoginErrorEvent(this, resultCode + " - " + resultToken);
    }

    /**
     * Hides the overlay whenever the screen leaves the foreground; onResume restores it only after
     * a WeChat tap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PopLoading.getInstance().hide(this);
    }

    /**
     * Returns the checkbox state at once; when unchecked it returns false and also shows a confirm
     * popup with both titles as links, whose yes button ticks the box, initialises Umeng and
     * reruns the action named by from. An unknown from only ticks the box.
     */
    private boolean isCheckedAgreement(String from) {
        boolean isChecked = mCbAgreement.isChecked();
        if (!isChecked) {
            String privacyTip = "请确认已阅读并同意《用户协议》和《隐私协议》";
            SpannableString spannableString = new SpannableString(privacyTip);
            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppChromeActivity.showWebView(LoginActivity.this, getString(R.string.user_agreement), ApiUtils.getApiUserAgreement());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#FF3A5A"));
                }
            };
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppChromeActivity.showWebView(LoginActivity.this, getString(R.string.privacy_agreement), ApiUtils.getApiUserPrivacyAgreement());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#FF3A5A"));
                }
            };
            // These offsets are fixed to the literal privacyTip above: 9 to 15 covers the first
            // bracketed title including its brackets, and 16 to 22 the second one, to the end of the string.
            // Any change to the wording must move these numbers with it.
            spannableString.setSpan(userAgreementSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(privacySpan, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            PopConfirmView.getInstance()
                    .setLayoutId(R.layout.customview_popconfirmview2)
                    .setText(spannableString)
                    .setYesText(getString(R.string.has_read_and_agree))
                    .setNoText(getString(R.string.cancel))
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCbAgreement.setChecked(true);
                            initUmengAfterAgree();
                            switch (from) {
                                case "wechat":
                                    wechatLogin();
                                    break;
                                case "phone":
                                    goPhoneLogin();
                                    break;
                                case "quick_login":
                                    quickLoginClick();
                                    break;
                            }

                        }
                    })
                    .show(this);
        }
        return isChecked;
    }

    /**
     * Umeng is initialised only after agreement, and this runs on every agreed action, so it may
     * be called more than once while the screen is open.
     */
    private void initUmengAfterAgree() {
        UMConfigure.init(this, AppConstants._UM_APP_KEY_, MyApplication.CHANNEL_NAME, UMConfigure.DEVICE_TYPE_PHONE, "UMENG_PUSH_SECRET_PLACEHOLDER");
    }
}
