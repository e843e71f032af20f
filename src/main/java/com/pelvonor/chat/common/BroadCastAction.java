package com.pelvonor.chat.common;

/** Actions of the app's local broadcasts. */
public class BroadCastAction {
    /** WeChat handed back a login code (extra "code"). */
    public static final String ACTION_LOGIN_CODE = "com.pelvonor.chat.action.LOGIN_CODE";
}
