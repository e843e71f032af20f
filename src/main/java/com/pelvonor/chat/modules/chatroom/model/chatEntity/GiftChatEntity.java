package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * A sent gift in the room chat. It is built from a send reply (its "gift_log"), from the "data" of
 * an all-mic send (allMic), or from a room gift message, which is the gift log itself.
 */
public class GiftChatEntity extends CommonChatEntity {

    private GiftModel giftModel;

    public GiftChatEntity(UIType ui_type, String room_id, String jsonString) {
        this(ui_type, room_id, jsonString, false);
    }

    public GiftChatEntity(UIType ui_type, String room_id, String jsonString, boolean allMic) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_GIFT.getKey());
        try {
            JSONObject object = JSON.parseObject(jsonString);
            JSONObject giftLog = object.getJSONObject("gift_log");
            giftModel = (giftLog != null ? giftLog : object).toJavaObject(GiftModel.class);
            setUid(giftModel.getFrom_uid());
            setSenderName(giftModel.getFrom_nickname());
        } catch (Exception e) {
            e.printStackTrace();
            giftModel = null;
        }
    }

    /** Null when the message could not be read. */
    public GiftModel getGiftModel() {
        return giftModel;
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        setContent(context.getString(R.string.room_gift_msg)
                .replace("[to_nickname]", String.valueOf(giftModel.getTo_nickname()))
                .replace("[gift]", String.valueOf(giftModel.getGift_name()))
                .replace("[number]", String.valueOf(giftModel.getNumber())));
        return super.getSpannableString(context);
    }
}
