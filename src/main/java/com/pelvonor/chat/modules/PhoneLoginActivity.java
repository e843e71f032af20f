/*
 * Logs a user in by phone number and SMS code. Tapping the send-code label posts a request and
 * starts a one-second tick on the main looper that counts countDownSeconds down to zero, then
 * resetSendCode stops it and restores the label. Tapping login checks both fields and hands them
 * to UserHelper, which runs finish when the login passes.
 */
package com.pelvonor.chat.modules;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Login by phone number and an SMS code. The code is asked for with a 60 s countdown; a login that
 * passes ends in UserHelper's login listener and closes this screen.
 */
public class PhoneLoginActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private int countDownSeconds = 60;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run takes one second off: from 60 the label reads 59, 58 and so on down to 1 over 59
     * seconds, and the run that reaches 0 resets instead of rescheduling, so a new code can be
     * asked for 60 s after sending.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;
            if (countDownSeconds <= 0) {
                resetSendCode();
            } else {
                tvSendCode.setText(getString(R.string.reget_validate_code, countDownSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ((TitleBarLayout) findViewById(R.id.titleBar)).setOnBarClickListener(this);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        tvSendCode = findViewById(R.id.tvSendCode);
        tvSendCode.setOnClickListener(v -> sendCode());
        findViewById(R.id.tvLogin).setOnClickListener(v -> login());
    }

    private void sendCode() {
        // A running countdown blocks a new code.
        if (countDownSeconds != 60) return;
        String phone = etPhone.getText().toString();
        // Only the length is checked, so any 11 or more characters, digits or not, are sent.
        if (phone.length() < 11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone));
            return;
        }
        long time = System.currentTimeMillis() / 1000;
        Map<String, String> map = new HashMap<>();
        map.put("scene", "login");
        map.put("phone_code", "86");
        map.put("phone", phone);
        map.put("time", String.valueOf(time));
        // The hash is the MD5 of a fixed prefix, the phone and the epoch seconds joined in that
        // order, the same phone and time also sent as plain fields.
        map.put("hash", OtherUtils.md5_code("SMS_HASH_SALT" + phone + time));
        // The countdown starts without waiting for the answer; when showErrorCode returns true or
        // the request fails, resetSendCode lets the user ask again at once.
        MySingleton.getInstance().sendRequest(new NormalPostRequest(ApiUtils.getSmsCode(), response -> {
            if (MySingleton.showErrorCode(this, response)) resetSendCode();
        }, error -> {
            MySingleton.showVolleyError(this, error);
            resetSendCode();
        }, map));
        tvSendCode.setText(getString(R.string.reget_validate_code, countDownSeconds));
        handler.postDelayed(tick, 1000);
    }

    /**
     * Removing the callback first keeps a pending tick from counting on after the reset.
     */
    private void resetSendCode() {
        handler.removeCallbacks(tick);
        countDownSeconds = 60;
        tvSendCode.setText(R.string.get_validate_code);
    }

    private void login() {
        String phone = etPhone.getText().toString();
        if (phone.length() < 11) {
            ToastUtils.getInstance().showToast(getString(R.string.import_correct_phone));
            return;
        }
        String code = etCode.getText().toString();
        if (code.isEmpty()) {
            ToastUtils.getInstance().showToast(getString(R.string.input_validate_code));
            return;
        }
        UserHelper.getInstance().phoneLogin(this, phone, code, this::finish);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tick so it never touches the label of a destroyed screen.
        handler.removeCallbacks(tick);
    }
}
