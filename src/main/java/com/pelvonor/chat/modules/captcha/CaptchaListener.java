package com.pelvonor.chat.modules.captcha;

/**
 * Told when the user has passed a captcha, with what the server checks it by.
 */
public interface CaptchaListener {
    void onSuccess(String appid, String ticket, String randstr);
}
