/*
 * Announces a firework prize result for the current user. The constructor parses the "special"
 * awards (uid and coins pairs), the "common_uid" list, "common_coin" and an optional user nickname
 * and uid. getAward works out the current user's prize from these. getSpannableString fills the
 * room_my_lucky_prize_log template with the nickname and that award, prefixes the system label,
 * swaps the "[dd]" marker for a 15dp diamond image and highlights the name.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomFireworkEntity extends CommonChatEntity {

    /**
     * Created lazily on the first parsed award, so an empty "special" array leaves it null.
     */
    private List<SpecailAward> special;
    /**
     * Ids of users who get the common prize, compared in getAward against the current user id.
     */
    private List<Integer> common_uid;
    private long common_coin;

    public RoomFireworkEntity(UIType ui_type, String room_id, String jsonString) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey());
        try {
            JSONObject object = JSONObject.parseObject(jsonString);
            // The common fields and "user" are read only inside this branch. A payload without
            // "special" leaves them at their defaults, so getAward returns 0 and the sender name
            // stays unset.
            if (object.get("special") != null) {
                JSONArray array = object.getJSONArray("special");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject awardObject = array.getJSONObject(i);
                    SpecailAward specail = new SpecailAward();
                    specail.setUid(awardObject.getLong("uid"));
                    specail.setCoins(awardObject.getLong("coins"));
                    if (special == null) {
                        special = new ArrayList<>();
                    }
                    special.add(specail);
                }
                common_uid = JSONArray.parseArray(object.getString("common_uid"), Integer.class);
                // A missing "common_coin" throws on unboxing; the catch then skips the user fields
                // that follow.
                common_coin = object.getLong("common_coin");

                if (object.get("user") != null) {
                    JSONObject userObject = object.getJSONObject("user");
                    if (userObject.get("nickname") != null) {
                        setSenderName(userObject.getString("nickname"));
                    }
                    if (userObject.get("uid") != null) {
                        setUid(userObject.getLong("uid"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String nickName = getSenderName();

        String originalString = context.getString(R.string.room_my_lucky_prize_log);
        // With an empty nickname neither placeholder is replaced, so both [nickname] and [coin]
        // stay in the text.
        if (!TextUtils.isEmpty(nickName)) {
            originalString = originalString.replace("[nickname]", nickName).replace("[coin]", String.valueOf(getAward()));
        }

        String sysNoticesText = String.format("%s: %s", context.getString(R.string.system_messages), originalString);

        SpannableString spannableString = new SpannableString(sysNoticesText);

        int sysNoticesLength = sysNoticesText.length();

        //全部内容都统一底色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())),
                0, sysNoticesLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置钻石icon
        int startIndex = sysNoticesText.indexOf("[dd]");
        spannableString.setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()),
                startIndex, startIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same emptiness check as the replacement above, so a name is highlighted only when it
        // was substituted.
        if (!TextUtils.isEmpty(nickName)) {
            //高亮对应的名字
            int nickNameStartIndex = sysNoticesText.indexOf(nickName);
            int nickNameSize = nickName.length();
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())),
                    nickNameStartIndex, nickNameStartIndex + nickNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(spannableString);

        return messageBuilder;
    }

    /**
     * Loads icon_diamond, sizes it and wraps it in a CenterImageSpan with baseline alignment.
     */
    public CenterImageSpan getDiamondImgSpan(Context context) {
        Drawable drawableClear = context.getResources().getDrawable(R.drawable.icon_diamond);
        Drawable new_drawable = getDiamondDrawable(drawableClear);

        return new CenterImageSpan(new_drawable, ImageSpan.ALIGN_BASELINE);

    }

    /**
     * 钻石图标大小设为 15dp
     */
    private Drawable getDiamondDrawable(Drawable old_drawable) {
        // An image span draws the drawable at its bounds, so a 15dp square is set here. A null
        // drawable is returned unchanged.
        if (old_drawable != null)
            old_drawable.setBounds(0, 0, OtherUtils.dpToPx(15), OtherUtils.dpToPx(15));
        return old_drawable;
    }

    /**
     * Returns the first match: a special entry for the current user wins, then the common list,
     * else 0. E.g. with user id 42 and special [{uid 7, coins 500}, {uid 42, coins 80}], the
     * result is 80. If 42 is only in common_uid [42, 9] with common_coin 10, the result is 10. The
     * user id is read from PreferenceManager on every comparison.
     */
    public long getAward() {

        if (special != null) {
            for (int i = 0; i < special.size(); i++) {
                SpecailAward specailAward = special.get(i);

                if (specailAward.getUid() == PreferenceManager.getInstance().getUserId()) {
                    LogUtil.log("return 0 --> " + specailAward.getCoins());
                    return specailAward.getCoins();
                }
            }
        }

        if (common_uid != null) {
            for (int i = 0; i < common_uid.size(); i++) {
                // The Integer is unboxed to int before the comparison with the stored user id.
                if (common_uid.get(i).intValue() == PreferenceManager.getInstance().getUserId()) {
                    LogUtil.log("return 1 --> " + common_coin);
                    return common_coin;
                }
            }
        }

        LogUtil.log("return 3 --> 0");
        return 0;
    }

    /**
     * One special prize: the receiving uid and its coin amount, filled from each element of
     * "special".
     */
    class SpecailAward {

        long coins;
        long uid;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

}
