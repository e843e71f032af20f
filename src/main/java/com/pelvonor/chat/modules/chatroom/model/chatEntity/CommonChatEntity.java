package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.laolaiyue.meetlive.R;

/**
 * A message of a room's channel: which kind of room it came from, the room, its type, sender and
 * text.
 */
public class CommonChatEntity extends ChatEntity {
    public enum UIType {
        AUDIO,
        VIDEO
    }

    protected UIType ui_type;
    protected String room_id;
    private String type;
    private long uid;
    private String senderName;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private int show_more_than_level;
    private String in_room;

    public int getShow_more_than_level() {
        return show_more_than_level;
    }

    public void setShow_more_than_level(int show_more_than_level) {
        this.show_more_than_level = show_more_than_level;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    /** Colour resource of the message text. */
    public int getTextColor() {
        return R.color.room_msg_text_color;
    }

    /** Colour resource of system notices. */
    public int getSystemTextColor() {
        return R.color.room_msg_system_text_color;
    }

    /** Colour resource of highlighted nicknames. */
    public int getNameColor() {
        return R.color.room_msg_name_color;
    }

    /** Whether the chat line shows a picture (getImgUrl) after its text. */
    public boolean existImg() {
        return false;
    }

    public String getImgUrl() {
        return null;
    }

    /** The chat line: "sender: content" with the sender coloured. */
    public SpannableStringBuilder getSpannableString(Context context) {
        String name = senderName == null ? "" : senderName;
        String text = name + ": " + (content == null ? "" : content);
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(getTextColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), 0, name.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new SpannableStringBuilder(span);
    }
}
