package com.pelvonor.chat.config;

/** Keys of outside services (placeholders here) and the app's folder name. */
public class AppConstants {
    public static String _UM_APP_KEY_ = "UM_APP_KEY_PLACEHOLDER";
    public static String _WE_CHAT_APP_ID_ = "WE_CHAT_APP_ID_PLACEHOLDER";
    /** The WeChat Pay app id (quick recharge checks WeChat with it). */
    public static String _WE_CHAT_PAY_APP_ID_ = "WE_CHAT_PAY_APP_ID_PLACEHOLDER";
    /** The carrier one-key login's app id and key. */
    public static String _CMCC_APP_ID_ = "CMCC_APP_ID_PLACEHOLDER";
    public static String _CMCC_APP_KEY_ = "CMCC_APP_KEY_PLACEHOLDER";
    /** Folder of the app's files on external storage. */
    public static String _CACHE_FOOT_DIRECTORY = "MeetLive";
}
