/*
 * Span for a tappable keyword in a system message. The caller gives a ClickType, a title, a colour
 * resource and a JSON object of params; updateDrawState paints the keyword and onClick switches on
 * the type to open a web page, a screen, a room, a dialog or the update check. Params are read by
 * name through param, and screens go through start, which lets the launch work from a context that
 * is not an activity.
 */
package com.pelvonor.chat.modules.avchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.exchange.AppExchangeActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.luckybag.LuckyBagDialog;
import com.pelvonor.chat.modules.me.AuthNameActivity2;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

/**
 * A keyword of a system message that acts when tapped: it opens the page, screen or room that its
 * action names, with the action's params. It is drawn in its colour, without an underline.
 */
public class Clickable extends ClickableSpan {

    /** The actions of a message's keywords; the key is the action's name in the message. */
    public enum ClickType {
        /**
         * key holds the action's name as it appears in a message, returned by getKey.
         */
        OPEN_URL("url"),
        OPEN_PAY("pay"),
        OPEN_SOFT_UPGRADE("update"),
        OPEN_KF("kf"),
        OPEN_HOMEPAGE("user/homepage"),
        OPEN_LIVE("live/room"),
        OPEN_EXCHARGE("withdraw"),
        OPEN_EDIT_PROFILE("user/profile/edit"),
        OPEN_IDENTIFY_AUTH("user/auth/card"),
        OPEN_GAME_FRUIT("game/fruit"),
        OPEN_RANK_DIAMOND("rank/diamond"),
        OPEN_LUCKY_BAG("game/lucky-bag"),
        OPEN_PAY_VIP("pay/vip"),
        OPEN_RANK_INVITE_WINNER("rank/invite-winner"),
        /** Not an action: the keyword is a picture. */
        IMAGE_SPAN("image");

        private final String key;

        ClickType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final Context context;
    private final ClickType type;
    private final String title;
    private final JSONObject params;
    private final int colorRes;

    public Clickable(Context context, ClickType type, String title, JSONObject params, int colorRes) {
        this.context = context;
        this.type = type;
        this.title = title;
        this.params = params;
        this.colorRes = colorRes;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour comes from the resource id given at construction, and turning off the
        // underline replaces ClickableSpan's default underlined link look.
        ds.setColor(context.getResources().getColor(colorRes));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // If no activity is found here (null), the update and lucky-bag branches do nothing.
        Activity activity = OtherUtils.scanForActivity(context);
        switch (type) {
            case OPEN_URL:
            case OPEN_KF:
            case OPEN_GAME_FRUIT:
            case OPEN_RANK_INVITE_WINNER:
                // Pages on the web: the params name the page.
                String url = param("url");
                if (!TextUtils.isEmpty(url)) {
                    AppChromeActivity.showWebView(context, title, url);
                }
                break;
            case OPEN_PAY:
            case OPEN_PAY_VIP:
                // Both pay actions open the same recharge screen, tagged with the room created-in
                // value.
                AppRechargeActivity.start(context, CreateInType.ROOM.getValue());
                break;
            case OPEN_SOFT_UPGRADE:
                if (activity != null) {
                    CheckUpdateVersionHelper.checkUpdateManual(activity);
                }
                break;
            case OPEN_HOMEPAGE:
                // uid arrives as text and is parsed to a long, because HomepageActivity is given
                // it as a long extra.
                if (!TextUtils.isEmpty(param("uid"))) {
                    start(new Intent(context, HomepageActivity.class).putExtra("uid", Long.parseLong(param("uid"))));
                }
                break;
            case OPEN_LIVE:
                String roomId = param("id");
                // An empty or missing id opens no room.
                if (!TextUtils.isEmpty(roomId)) {
                    RoomController.getInstance().startVoiceRoom(context, roomId);
                }
                break;
            case OPEN_EXCHARGE:
                AppExchangeActivity.start(context);
                break;
            case OPEN_EDIT_PROFILE:
                start(new Intent(context, EditUserInfoActivity.class));
                break;
            case OPEN_IDENTIFY_AUTH:
                start(new Intent(context, AuthNameActivity2.class));
                break;
            case OPEN_RANK_DIAMOND:
                // The rank screen shows the ranks of the room's menu, on the diamond rank: the rank of the
                // diamonds spent, whose lists are the wealth routes. The screen takes it by its position.
                RoomStateInfo state = RoomController.getInstance().getRoomManager() == null ? null
                        : RoomController.getInstance().getRoomManager().getRoomStateInfo();
                if (state != null && state.getRank_config() != null) {
                    // Defaults to the first tab; the loop keeps the last index whose config text
                    // holds a quote followed by rank/wealth, so for three configs where only the
                    // second matches it ends as 1, and with no match it stays 0.
                    int diamondRank = 0;
                    for (int i = 0; i < state.getRank_config().size(); i++) {
                        if (state.getRank_config().get(i).contains("\"rank/wealth")) diamondRank = i;
                    }
                    // The index goes as a string, and the list is copied into an ArrayList because
                    // putStringArrayListExtra takes only that type.
                    start(new Intent(context, RankActivity.class).putExtra("from", RankActivity.FROM_ROOM)
                            .putExtra(RankActivity.CURRENT_ITEM, String.valueOf(diamondRank))
                            .putStringArrayListExtra(RankActivity.RANK_CONFIG, new ArrayList<>(state.getRank_config())));
                }
                break;
            case OPEN_LUCKY_BAG:
                // The dialog needs a FragmentActivity's fragment manager; from any other context
                // nothing opens.
                if (activity instanceof FragmentActivity) {
                    new LuckyBagDialog().show(((FragmentActivity) activity).getSupportFragmentManager(), "lucky_bag");
                }
                break;
            // IMAGE_SPAN falls through to here, so tapping a picture keyword does nothing.
            default:
                break;
        }
    }

    /**
     * Null when there are no params or the name is absent, which is why callers test with
     * TextUtils.isEmpty.
     */
    private String param(String name) {
        return params == null ? null : params.getString(name);
    }

    private void start(Intent intent) {
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK; from an activity the new screen joins its task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
