/*
 * Each method builds a fresh string from the host and, for API routes, the session token, both
 * read from PreferenceManager on every call, so a new host or login shows in the next URL built.
 * Methods taking q append it verbatim with no encoding or check. The agreement pages and asset or
 * file bases skip api() and so carry no token.
 */
package com.pelvonor.chat.utils;

import com.pelvonor.chat.PreferenceManager;

/**
 * URLs of the app's API. Each API URL already holds "?" and the session token; callers add
 * "&k=v" fragments. The host is the API-host setting of {@link PreferenceManager}.
 */
public class ApiUtils {

    public static String getHost() {
        // Not cached: a host saved later applies to every URL built after that.
        return PreferenceManager.getInstance().getApiHost();
    }

    private static String api(String route) {
        // Traced: host H, route room/in and token T give H/api/room/in?token=T, with the token
        // pasted as stored.
        return getHost() + "/api/" + route + "?token=" + PreferenceManager.getInstance().getToken();
    }

    /** Base of asset paths (sounds, effect files). */
    public static String getAssetHost() { return getHost() + "/assets/"; }
    /** Uploaded and static files. */
    public static String getFileHost() { return getHost() + "/file/"; }

    /**
     * These pages sit under /page/ and skip api(), so they carry no token query.
     */
    public static String getApiUserAgreement() { return getHost() + "/page/agreement"; }
    public static String getApiUserPrivacyAgreement() { return getHost() + "/page/privacy"; }
    public static String getApiUserAgreementPay() { return getHost() + "/page/agreement_pay"; }
    public static String getApiUserAgreementGirl() { return getHost() + "/page/agreement_girl"; }
    public static String getApiUserShareMoneyAgreement() { return getHost() + "/page/agreement_share_money"; }

    // session
    public static String getSmsCode() { return api("sms/code"); }
    /**
     * Login and setup routes go through api() like the rest, so they carry whatever token is
     * stored at the moment of the call.
     */
    public static String phoneLogin() { return api("login/phone"); }
    public static String quickLogin() { return api("login/quick"); }
    public static String wechatLogin() { return api("login/wechat"); }
    public static String getApiClientSet() { return api("client/set"); }
    public static String uploadFile() { return api("file/upload"); }

    /** Rows of the user (or app) data: "key1|key2|...[&x=v]"; the "|" goes out as %7C, its form that URIs allow. */
    public static String getApiUserInfo(String rowsAndQuery) { return api("user/info") + "&row=" + rowsAndQuery.replace("|", "%7C"); }
    /** A route handed out by the server (rank menus, reward links). */
    public static String getApiMiddle(String route, String q) { return api(route) + q; }

    // user
    public static String getApiUserSet() { return api("user/set"); }
    /**
     * Same route as the no-argument form, with q after the token. For example, q "&k=v" gives
     * .../user/set?token=T&k=v.
     */
    public static String getApiUserSet(String q) { return api("user/set") + q; }
    public static String getApiUserSetGender(String q) { return api("user/gender") + q; }
    /**
     * No-argument routes end at the token value, so any further parameters must come from the
     * caller.
     */
    public static String getUpdateUserInfo() { return api("user/update"); }
    public static String getApiCompleteInfo() { return api("user/complete"); }
    public static String getApiAvatarCreate(String q) { return api("avatar/create") + q; }
    public static String createPhoto() { return api("photo/create"); }
    public static String updatePhoto() { return api("photo/update"); }
    public static String deletePhoto() { return api("photo/delete"); }
    public static String getApiBackgroundCreate(String q) { return api("background/create") + q; }
    public static String getApiTagList() { return api("tag/list"); }
    public static String getApiAuthCreate(String q) { return api("auth/create") + q; }
    public static String getApiAuthPreCreate(String q) { return api("auth/pre_create") + q; }
    public static String bindPhone() { return api("phone/bind"); }
    /**
     * The fav and blacklist create/delete pairs differ only in the route's last segment and take
     * the same kind of q.
     */
    public static String getApiUserFavCreate(String q) { return api("fav/create") + q; }
    public static String getApiUserFavDelete(String q) { return api("fav/delete") + q; }
    public static String getApiUserBlacklistCreate(String q) { return api("blacklist/create") + q; }
    public static String getApiUserBlacklistDelete(String q) { return api("blacklist/delete") + q; }
    /** POST uid, remark_name: the name the logged-in user gives that user ("" removes it). */
    public static String setRemarkName() { return api("user/remark"); }
    /** POST id, type ("user"), content: the reason of the report. */
    public static String createReport() { return api("report/create"); }

    // rooms
    public static String getApiRoomIn(String q) { return api("room/in") + q; }
    /**
     * q must start with "&". Otherwise it runs into the token: "roomid=5" gives
     * ...?token=Troomid=5.
     */
    public static String getApiRoomOut(String q) { return api("room/out") + q; }
    public static String getApiRoomStartLive(String q) { return api("room/start_live") + q; }
    public static String getApiRoomUpMic(String q) { return api("room/up_mic") + q; }
    public static String getApiRoomDownMic(String q) { return api("room/down_mic") + q; }
    public static String getApiRoomRequestMic(String q) { return api("room/request_mic") + q; }
    public static String getApiRoomMicRequests(String q) { return api("room/mic_requests") + q; }
    /**
     * Takes no q, unlike pk/invite_friend just below it.
     */
    public static String getApiPkFriendList() { return api("pk/friend_list"); }
    public static String getApiPkInviteFriend(String q) { return api("pk/invite_friend") + q; }
    /** The room's message channel (see the IM stand-in). */
    public static String getApiImPoll(String q) { return api("im/poll") + q; }
    public static String getApiRoomUserList(String q) { return api("room/user_list") + q; }
    public static String getApiRankLast(String q) { return api("rank/last") + q; }
    public static String getApiRankList(String q) { return api("rank/list") + q; }
    public static String getApiRoomCheckIn(String q) { return api("room/check_in") + q; }
    public static String getApiClubJoin(String q) { return api("club/join") + q; }
    public static String getApiFansClubPickBadge(String q) { return api("club/pick_badge") + q; }
    public static String getApiFansRankList(String q) { return api("club/rank_list") + q; }
    public static String createFansGroup(String q) { return api("club/create") + q; }
    public static String updateFansGroupName(String q) { return api("club/rename") + q; }
    public static String pkJoinSeason(String q) { return api("pk/join_season") + q; }
    /**
     * pkCancel, pkBuy and getApiPKBuyBloodText take no q and end at the token.
     */
    public static String pkCancel() { return api("pk/cancel"); }
    public static String pkAccept(String q) { return api("pk/accept") + q; }
    public static String pkRefuse(String q) { return api("pk/refuse") + q; }
    public static String pkBuy() { return api("pk/buy"); }
    public static String getApiPKBuyBloodText() { return api("pk/buy_blood_text"); }
    /** Guards a user: "&uid=<user>&created_in=<CreateInType>". */
    public static String getApiWardBuy(String q) { return api("ward/buy") + q; }
    /** "&type=ward_list" (who guards the user) or "to_ward_list" (whom the user guards). */
    public static String getApiWardList(String q) { return api("ward/list") + q; }

    // gifts
    public static String getApiGiftLogCreate(String q) { return api("gift_log/create") + q; }
    /**
     * Shares the gift_log prefix with getApiGiftLogCreate but is its own route; both append q
     * unchanged.
     */
    public static String getApiGiftLogGroup(String q) { return api("gift_log/group") + q; }
    public static String getApiUserBagUse(String q) { return api("bag/use") + q; }
    /** Sends a motion to a room: "&id=<motion>&roomid=<room>". */
    public static String getApiRoomMotion(String q) { return api("room/motion") + q; }
    /** A chat line in a room: "&roomid=<room>&content=<text>&fly=<-1 plain, 0 room bullet, 1 broadcast bullet, 2 speaker>". */
    public static String getApiRoomChat(String q) { return api("room/chat") + q; }

    // wallet, tasks, games
    public static String openLuckyBag(String q) { return api("lucky_bag/open") + q; }
    public static String getTurntableLog(String q) { return api("turntable/log") + q; }
    public static String getApiTaskLogCreate(String q) { return api("task_log/create") + q; }
    public static String getApiWithdrawCreate(String q) { return api("withdraw/create") + q; }
    public static String getApiPayExchange(String q) { return api("pay/exchange") + q; }
    /**
     * Takes no q, so order fields have to be added by the caller.
     */
    public static String createOrder() { return api("order/create"); }
    public static String getInviteDetail(String q) { return api("invite/detail") + q; }

    public static String getApiLimoSetDefault(String q) { return api("limo/set_default") + q; }
    public static String getApiVideoAuthCreate(String q) { return api("video/auth_create") + q; }
    /** The real-person check passed by the face-recognition service. */
    public static String getApiFaceAuthCreate() { return api("face/auth_create"); }

    // dating
    public static String getApiCoinPopChatCancel(String q) { return api("pop_chat/cancel") + q; }
    /**
     * Neither hi route takes q; both end at the token.
     */
    public static String chatSayHi() { return api("chat/say_hi"); }
    public static String clickHi() { return api("chat/click_hi"); }

    // messages
    public static String getApiImUserPoll() { return api("im/user_poll"); }
    /**
     * Takes no q, unlike the room channel's getApiImPoll, which appends one.
     */
    public static String getApiChatSend() { return api("chat/send"); }
    /**
     * Takes q like the room routes: a leading "&" and values already encoded.
     */
    public static String getApiVideoChatCall(String q) { return api("video_chat/call") + q; }
}
