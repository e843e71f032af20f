/*
 * Turns one JSON room system message into a chat entry and later renders it as styled text. The
 * constructor reads the scalar fields, then uses the message "type" to pick one path: build a
 * GiftModel for draw and firework events, keep PK result fields, or load the "custom" action map
 * and let doRegext fill a localized template. doRegext also records where each action title sits
 * in the text. getSpannableString reads the state the constructor left (sub_type, awardModel,
 * new_content, actionList, regexIndexArrayList) and returns colored text with icon and click
 * spans. For pk_quit it also overwrites new_content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoomSystemEntity extends CommonChatEntity {
    /**
     * Placeholder key to Action, loaded from the "custom" JSON object. doRegext substitutes each
     * key's title into the text, and getSpannableString walks the same keys to attach spans. A key
     * removed here (firework_log removes "nickname") is neither substituted nor spanned.
     */
    protected Map<String,Action> actionList = new HashMap<>();
    /**
     * Per action key, the start and end offsets of its title inside the final new_content.
     * doRegext computes them and getSpannableString uses them as span bounds.
     */
    protected Map<String, RegexIndex> regexIndexArrayList = new HashMap<String, RegexIndex>();
    /**
     * Per action key, the text actually inserted for it, which may be a localized replacement
     * instead of the action's own title. doRegext's offset pass searches for these strings.
     */
    protected Map<String, String> regexArrayList = new HashMap<>();
    /**
     * Non-null defaults matter: the PK branch of getSpannableString passes these to
     * String.replace, which rejects a null replacement, when the JSON lacks the keys.
     */
    private String nickname = "";
    private String blood = "0";
    private String star = "0";
    /**
     * Holds the JSON "type" value and selects the branch in the constructor, doRegext and
     * getSpannableString. doRegext switches on it directly, so a null here throws inside that
     * switch, and the constructor's catch absorbs it.
     */
    private String sub_type;
    private String win_coin; // 钻石数
    private String gift_id; // 礼物id
    private String gift_number; // 礼物数量
    private String bag_id; // 福袋类型：1铜 2银 3金
    private String coins; //烟花奖励钻石数
    /**
     * The value "0" selects the lucky firework template in doRegext; any other value, including
     * null, uses the plain firework template.
     */
    private String from_gift;
    /**
     * Fills "[coin]" in the lucky firework template only.
     */
    private String draw_coins;
    /**
     * Non-null only for egg_draw_log, box_draw_log and draw_ball_log messages without custom
     * actions, and for firework_log. getSpannableString checks it before using the draw templates.
     */
    private GiftModel awardModel;
    /**
     * Compared with room_id for pk_quit to decide whether this room or the other side left the PK.
     */
    private String escape_id;

    /**
     * Final text for the generic rendering path. doRegext sets it from a template, or the
     * constructor copies the raw content into it; getSpannableString replaces it for pk_quit.
     */
    protected String new_content;

    public String getFrom_gift() {
        return from_gift;
    }

    /**
     * Parsing is wrapped in one try block, so malformed JSON or a failing step leaves the entity
     * with whatever fields were set before the failure instead of throwing.
     */
    public RoomSystemEntity(CommonChatEntity.UIType type, String room_id, String content){
        this.ui_type=type;
        this.room_id=room_id;
        setType(MsgTypeEnum.ROOM_SYS_MSG.getKey());
        // The sender label comes from the current top activity's resources, so an activity must be
        // available when the entity is built.
        setSenderName(MyApplication.getInstance().getTopAct().getString(R.string.system_messages));

        try {
            JSONObject jsonObject = JSON.parseObject(content);
            if(jsonObject.get("content")!=null){
                setContent(jsonObject.getString("content"));
            }
            // fastjson's getIntValue yields 0 when the key is missing.
            setShow_more_than_level(jsonObject.getIntValue("show_more_than_level"));
            actionList.clear();
            sub_type=jsonObject.getString("type");
            if (jsonObject.containsKey("win_coin")) {
                win_coin = jsonObject.getString("win_coin");
            }
            if (jsonObject.containsKey("gift_id")) {
                gift_id = jsonObject.getString("gift_id");
            }
            if (jsonObject.containsKey("gift_number")) {
                gift_number = jsonObject.getString("gift_number");
            }
            if (jsonObject.containsKey("bag_id")) {
                bag_id = jsonObject.getString("bag_id");
            }
            if (jsonObject.containsKey("coins")) {
                coins = jsonObject.getString("coins");
            }
            if (jsonObject.containsKey("nickname")) {
                nickname = jsonObject.getString("nickname");
            }
            if (jsonObject.containsKey("from_gift")) {
                from_gift = jsonObject.getString("from_gift");
            }
            if (jsonObject.containsKey("draw_coins")) {
                draw_coins = jsonObject.getString("draw_coins");
            }
            // The custom value counts as absent when missing, empty or the literal "[]". Only then
            // are the per-type fields parsed. Otherwise the action map is loaded and doRegext
            // builds the text.
            if(jsonObject.get("custom")==null || "[]".equalsIgnoreCase(jsonObject.getString("custom")) || TextUtils.isEmpty(jsonObject.getString("custom"))){
                if(TextUtils.equals(sub_type,"egg_draw_log") ||TextUtils.equals(sub_type,"box_draw_log") ){
                    awardModel = new GiftModel();
                    // The inner try lets a bad draw_effect value fail alone without skipping the
                    // award fields that follow.
                    try {
                        String effect= jsonObject.getString("draw_effect");
                        if (effect != null) {
                            // Effect mapping: "long_time_award_banner" gives type 2, "full_screen"
                            // gives 3, any other text gives 1. A missing draw_effect leaves the
                            // type unset.
                            if (effect.trim().equalsIgnoreCase("long_time_award_banner")) {
                                awardModel.setType(2);
                            } else if (effect.trim().equalsIgnoreCase("full_screen")){
                                awardModel.setType(3);
                            } else {
                                awardModel.setType(1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Draw logs use the key "roomid", while firework_log below reads "room_id".
                    Long roomId = jsonObject.getLong("roomid");
                    awardModel.setRoomid(roomId);
                    // String.valueOf on a null Long yields the text "null", so a missing roomid
                    // still sets in_room.
                    setIn_room(String.valueOf(roomId));
                    awardModel.setFrom_uid(jsonObject.getLong("uid"));
                    awardModel.setGift_img(jsonObject.getString("gift_filename"));
                    awardModel.setGift_name(jsonObject.getString("gift_name"));
                    awardModel.setGift_id(jsonObject.getLongValue("gift_id"));
                    awardModel.setFrom_avatar(jsonObject.getString("user_avatar"));
                    awardModel.setFrom_nickname(jsonObject.getString("user_nickname"));
                    awardModel.setTo_uid(jsonObject.getLong("to_uid"));
                    awardModel.setUser_wealth_level(jsonObject.getInteger("user_wealth_level"));
                    awardModel.setTo_nickname(jsonObject.getString("to_user_nickname"));
                    awardModel.setEgg_id(jsonObject.getInteger("egg_id"));
                    awardModel.setGift_number(jsonObject.getString("gift_number"));
                    awardModel.setShow_text(jsonObject.getString("show_text"));
                    // Exactly one of the egg and box flags is true here. getSpannableString uses
                    // isEgg to choose between the egg and box templates.
                    awardModel.setEgg(TextUtils.equals(sub_type,"egg_draw_log"));
                    awardModel.setBox(TextUtils.equals(sub_type,"box_draw_log"));
                }else if(TextUtils.equals(sub_type,"draw_ball_log")){
                    awardModel = new GiftModel();
                    // Ball draws keep only the number and the nickname that draw_ball_log
                    // rendering needs.
                    awardModel.setNumber(jsonObject.getInteger("number"));
                    awardModel.setFrom_nickname(jsonObject.getString("user_nickname"));

                }else if(TextUtils.equals(sub_type,"pk_quit")){
                    escape_id = jsonObject.getString("escape_id");
                }else if(TextUtils.equals(sub_type,"pk_draw") || TextUtils.equals(sub_type,"pk_victory") || TextUtils.equals(sub_type,"pk_defeat")){
                    if (jsonObject.containsKey("blood")) {
                        blood = jsonObject.getString("blood");
                    }
                    if (jsonObject.containsKey("nickname")) {
                        nickname = jsonObject.getString("nickname");
                    }
                    if (jsonObject.containsKey("star")) {
                        star = jsonObject.getString("star");
                    }
                }else{
                    // For any other type without actions, the raw content is shown as-is. If it is
                    // empty, getSpannableString returns null for types outside its regex list.
                    new_content = getContent();
                }
            }else{
                // Gson's TypeToken supplies the generic Map<String, Action> type, and fastjson
                // does the parsing. Each value fills an Action's action, params and title.
                Map<String, Action> map = JSON.parseObject(jsonObject.getString("custom").toString(), new TypeToken<Map<String,Action>>(){}.getType());
                actionList.putAll(map);
                // doRegext runs after the scalar fields above have been read, because its
                // templates use gift_id, win_coin, gift_number, bag_id, from_gift and draw_coins.
                doRegext();
            }

            // Runs after both branches, so a firework_log message always gets its effect model
            // whether or not it carried custom actions.
            if ("firework_log".equalsIgnoreCase(sub_type)) {
                awardModel = new GiftModel();
                awardModel.setGiftFrom(1);
                awardModel.setRoomid(jsonObject.getLong("room_id"));
                awardModel.setEffect_length(jsonObject.getLong("effect_length"));
                awardModel.setEffect_pic(jsonObject.getString("effect_pic"));
                awardModel.setEffect_audio(jsonObject.getString("effect_audio"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public GiftModel getAwardModel() {
        return awardModel;
    }

    public String getSub_type() {
        return sub_type;
    }

    /**
     * Builds new_content for the known action types in two passes. First the fixed placeholders
     * and every "[key]" are replaced with titles. Then the first index of each inserted title in
     * the finished text is recorded. Example: template "[nickname] joined" with key nickname and
     * title "Ann" gives "Ann joined", with start 0 and end 3.
     */
    private void doRegext() {
        switch (sub_type) {
            case "draw_log":
                new_content = MyApplication.getInstance().getTopAct().getString(R.string.room_system_draw_log);
                String gift = OtherUtils.getGiftName(gift_id);
                // If win_coin or gift_number is null, String.replace throws. new_content then
                // keeps the bare template from the line above, and the exception ends in the
                // constructor's catch.
                new_content = new_content.replace("[diamond]", win_coin).replace("[num]", gift_number).replace("[gift]", gift);
                Iterator<String> iterator1 = actionList.keySet().iterator();
                // Offsets are rebuilt from scratch so stale positions from earlier text cannot
                // survive.
                regexIndexArrayList.clear();
                while (iterator1.hasNext()) {
                    String key = iterator1.next();
                    String title = actionList.get(key).getTitle();
                    new_content=new_content.replace("[" + key + "]", title);
                    regexArrayList.put(key, title);
                    new_content.replace("[" + key + "]", actionList.get(key).getTitle());
                }

                // Offsets are taken only after every placeholder is replaced. An index taken
                // inside the first loop would shift whenever a later, differently sized
                // placeholder was replaced before it. indexOf returns the first match, so a title
                // that also occurs earlier in the text is located there.
                for (String key : regexArrayList.keySet()) {
                    String title = regexArrayList.get(key);
                    RegexIndex item = new RegexIndex();
                    item.start = new_content.indexOf(title);
                    item.end = item.start + title.length();
                    regexIndexArrayList.put(key, item);
                }
                break;
            case "bag_log":
                new_content = MyApplication.getInstance().getTopAct().getString(R.string.room_bag_log);
                String giftbag = OtherUtils.getGiftName(gift_id);
                String typebag;
                // bag_id "1", "2" and "3" map to bronze, silver and gold bag names; anything else
                // leaves "[typebag]" empty.
                switch (bag_id) {
                    case "1":
                        typebag = MyApplication.getInstance().getTopAct().getString(R.string.bronze_bag);
                        break;
                    case "2":
                        typebag = MyApplication.getInstance().getTopAct().getString(R.string.silver_bag);
                        break;
                    case "3":
                        typebag = MyApplication.getInstance().getTopAct().getString(R.string.gold_bag);
                        break;
                    default:
                        typebag = "";
                        break;
                }
                new_content = new_content.replace("[gift]", giftbag).replace("[number]", gift_number).replace("[typebag]", typebag);
                Iterator<String> iterator4 = actionList.keySet().iterator();
                regexIndexArrayList.clear();
                while (iterator4.hasNext()) {
                    String key = iterator4.next();
                    String title = actionList.get(key).getTitle();
                    // The go_play action shows the localized "try it now" text instead of its own
                    // title. That text is also what gets stored for the offset search, so the
                    // click span covers the visible words.
                    if (TextUtils.equals("[" + key + "]", "[go_play]")) {
                        title = MyApplication.getInstance().getTopAct().getString(R.string.try_it_now);
                        new_content = new_content.replace("[" + key + "]", title);
                    } else {
                        new_content = new_content.replace("[" + key + "]", title);
                    }
                    regexArrayList.put(key, title);
                    new_content.replace("[" + key + "]", actionList.get(key).getTitle());
                }
                for (String key : regexArrayList.keySet()) {
                    String title = regexArrayList.get(key);
                    RegexIndex item = new RegexIndex();
                    item.start = new_content.indexOf(title);
                    item.end = item.start + title.length();
                    regexIndexArrayList.put(key, item);
                }
                break;
            case "firework_log":
                // Lucky fireworks (from_gift "0") use a template with the drawn coin amount.
                // Dropping the nickname action keeps it out of both substitution and span
                // placement.
                if(TextUtils.equals("0",from_gift)){
                    new_content = MyApplication.getInstance().getTopAct().getString(R.string.room_fireworks_log_luck);
                    new_content = new_content.replace("[coin]",draw_coins);
                    actionList.remove("nickname");
                }else{
                    new_content = MyApplication.getInstance().getTopAct().getString(R.string.room_fireworks_log);
                }
                Iterator<String> iterator5 = actionList.keySet().iterator();
                regexIndexArrayList.clear();
                while (iterator5.hasNext()) {
                    String key = iterator5.next();
                    String title = actionList.get(key).getTitle();
                    // The link action is shown as the localized "go now" text, which is stored as
                    // its title for the offset search.
                    if (TextUtils.equals("[" + key + "]", "[link]")) {
                        title = MyApplication.getInstance().getTopAct().getString(R.string.immediately_to);
                        new_content = new_content.replace("[" + key + "]", title);
                    } else {
                        new_content = new_content.replace("[" + key + "]", title);
                    }
                    regexArrayList.put(key, title);
                    // After the line above has replaced the placeholder, this second replace only
                    // changes text if the replacement title itself contains "[key]".
                    new_content = new_content.replace("[" + key + "]", actionList.get(key).getTitle());
                }
                LogUtil.log("new Content --> " + new_content);
                for (String key : regexArrayList.keySet()) {
                    String title = regexArrayList.get(key);
                    RegexIndex item = new RegexIndex();
                    item.start = new_content.indexOf(title);
                    item.end = item.start + title.length();
                    regexIndexArrayList.put(key, item);
                }
                break;
            case "join_club":
            case "renew_club":
                // Join and renew share the same substitution and offset logic and differ only in
                // the template.
                new_content =TextUtils.equals(sub_type,"join_club")?MyApplication.getInstance().getTopAct().getString(R.string.room_joined_fans):MyApplication.getInstance().getTopAct().getString(R.string.room_renewed_fans);
                Iterator<String> iterator3 = actionList.keySet().iterator();
                regexIndexArrayList.clear();
                while (iterator3.hasNext()) {
                    String key = iterator3.next();
                    String title = actionList.get(key).getTitle();
                    new_content = new_content.replace("[" + key + "]", title);
                    regexArrayList.put(key, title);
                    new_content.replace("[" + key + "]", actionList.get(key).getTitle());
                }
                for (String key : regexArrayList.keySet()) {
                    String title = regexArrayList.get(key);
                    RegexIndex item = new RegexIndex();
                    item.start = new_content.indexOf(title);
                    item.end = item.start + title.length();
                    regexIndexArrayList.put(key, item);
                }
                break;
            default:
                // Types with custom actions but no case here show the raw content.
                // regexIndexArrayList stays empty, so their actions get no spans.
                LogUtil.log("xxxxxx getContent");
                new_content = getContent();
                break;
        }
    }


    /**
     * System messages carry no picture; getImgUrl returns an empty string to match.
     */
    @Override
    public boolean existImg() {
        return false;
    }

    @Override
    public String getImgUrl() {
        return "";
    }

    /**
     * One clickable keyword from the custom map. action selects the Clickable type in
     * getSpannableString, params is passed to the url, homepage and live handlers, and title is
     * the text substituted into the message.
     */
    public static class Action {
        String action;
        JSONObject params;
        String title;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public JSONObject getParams() {
            return params;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Character range [start, end) of an action's title in new_content, used directly as span
     * bounds.
     */
    class RegexIndex {
        int start;
        int end;
    }

    /**
     * Renders the message for display. The fixed-template types build their own "System messages:
     * ..." line. All other types style new_content with the sender prefix prepended. Returns null
     * only on the generic path when the type is outside the regex list and new_content is empty.
     * bmpDefault is used only for image-span actions.
     */
    public SpannableStringBuilder getSpannableString(Context context,Bitmap bmpDefault) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        // Egg and box draws need awardModel; without it they fall through to the generic path.
        if ((TextUtils.equals(sub_type, "egg_draw_log") || TextUtils.equals(sub_type, "box_draw_log")) && awardModel != null) {
            String gift = OtherUtils.getGiftName(gift_id);
            String name = OtherUtils.getEggName(String.valueOf(awardModel.getEgg_id()));
            String str = context.getString(awardModel.isEgg() ? R.string.room_egg_draw_log : R.string.room_box_draw_log);
            if(TextUtils.equals(sub_type, "egg_draw_log")){
                str= str.replace("[nickname]", awardModel.getFrom_nickname()).replace("[egg]", name).replace("[gift]",gift);
            }else{
                str= str.replace("[nickname]", awardModel.getFrom_nickname()).replace("[box]", name).replace("[gift]",gift).replace("[to_nickname]",awardModel.getTo_nickname());
            }
            // Example: with label "System" and text "Ann won", msg becomes "System: Ann won". The
            // nickname is found at index 8 and colored over 8 to 11.
            String msg = String.format("%s: %s", context.getString(R.string.system_messages), str);
            SpannableString msspSpannableString = new SpannableString(msg);
            int allMsgLength = msg.length();
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allMsgLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // indexOf finds the first occurrence, so a nickname that also appears inside the label
            // or earlier text is colored there instead.
            int position = msg.indexOf(awardModel.getFrom_nickname());
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), position,
                            position + awardModel.getFrom_nickname().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder(msspSpannableString);
        } else if(TextUtils.equals(sub_type, "draw_ball_log") && awardModel != null){
            String str = context.getString(R.string.room_draw_ball_log);
            str=str.replace("[nickname]",awardModel.getFrom_nickname()).replace("[number]",String.valueOf(awardModel.getNumber()));
            String msg = String.format("%s: %s", context.getString(R.string.system_messages), str);
            SpannableString msspSpannableString = new SpannableString(msg);
            int allMsgLength = msg.length();
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allMsgLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The four characters of "[dd]" stay in the text; the image span draws the diamond
            // icon over exactly those four positions.
            int position = msg.indexOf("[dd]");
            msspSpannableString
                    .setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), position, position + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            position = msg.indexOf(awardModel.getFrom_nickname());
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), position,
                            position + awardModel.getFrom_nickname().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder(msspSpannableString);
        } else if (TextUtils.equals(sub_type, "pk_quit")) {
            // A match means this room's own side fled; otherwise the message reports the other
            // side leaving.
            if(TextUtils.equals(escape_id,room_id)){
                new_content = context.getString(R.string.room_pk_flee_log);
            }else{
                new_content = context.getString(R.string.room_pk_other_flee_log);
            }
            String msg = String.format("%s: %s", context.getString(R.string.system_messages), new_content);
            SpannableString msspSpannableString = new SpannableString(msg);
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, msg.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder(msspSpannableString);
        } else if (TextUtils.equals(sub_type, "pk_victory") || TextUtils.equals(sub_type, "pk_defeat") || TextUtils.equals(sub_type, "pk_draw")) {
            String str = "";
            switch (sub_type) {
                case "pk_draw":
                    str = context.getString(R.string.room_pk_draw_log);
                    break;
                case "pk_defeat":
                    str = context.getString(R.string.room_pk_failure_log);
                    break;
                case "pk_victory":
                    str = context.getString(R.string.room_pk_victory_log);
                    break;
            }
            str = str.replace("[nickname]", nickname).replace("[blood]", blood).replace("[number]", star);
            String msg = String.format("%s: %s", context.getString(R.string.system_messages), str);
            SpannableString msspSpannableString = new SpannableString(msg);
            int allMsgLength = msg.length();
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allMsgLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors the first occurrence of the nickname in the full line, label included.
            int position = msg.indexOf(nickname);
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), position,
                            position + nickname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder(msspSpannableString);
        } else if (TextUtils.equals(sub_type, "firework_prize_log")) {
            String str = context.getString(R.string.room_fireworks_prize_log);
            str = str.replace("[nickname]", nickname).replace("[coin]", coins);
            String msg = String.format("%s: %s", context.getString(R.string.system_messages), str);
            SpannableString msspSpannableString = new SpannableString(msg);
            int allMsgLength = msg.length();
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, allMsgLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int position = msg.indexOf("[dd]");
            msspSpannableString
                    .setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), position, position + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            position = msg.indexOf(nickname);
            msspSpannableString
                    .setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), position,
                            position + nickname.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder(msspSpannableString);
        } else {
            // These types may have empty text but still render, because their text comes from
            // doRegext templates. "fruit" is in the list even though doRegext has no case for it.
            boolean regexType = TextUtils.equals(sub_type, "draw_log") || TextUtils.equals(sub_type, "join_club") || TextUtils.equals(sub_type, "renew_club") || TextUtils.equals(sub_type, "bag_log") || TextUtils.equals(sub_type, "fruit") || TextUtils.equals(sub_type, "firework_log");
            // 其他类型没有内容时不显示
            if (!regexType && TextUtils.isEmpty(new_content)) {
                return null;
            }

            SpannableString span = new SpannableString(new_content);

            //////////////// 文字颜色 Start ///////////////
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(getSystemTextColor())), 0, new_content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //////////////// 文字颜色 End ////////////////

            //////////////// 钻石图标 Start ///////////////
            int position = new_content.indexOf("[dd]");
            // Unlike the fixed-template paths, the icon is placed only when "[dd]" is present.
            if (position != -1) {
                span.setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), position, position + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //////////////// 钻石图标 End ////////////////

            //////////////// 关键字颜色+文字点击事件 Start ///////////////
            if (actionList != null && regexIndexArrayList != null) {
                for (String key : actionList.keySet()) {
                    Action action = actionList.get(key);

                    String actionName = action.getAction();
                    JSONObject params = action.getParams();
                    // A key left in actionList gets a span only if it has an entry in
                    // regexIndexArrayList. Only the draw_log, bag_log, firework_log and
                    // join_club/renew_club branches of doRegext fill it. Any other key is skipped.
                    RegexIndex index = regexIndexArrayList.get(key);
                    if (index == null) {
                        continue;
                    }
                    int start = index.start;
                    int end = index.end;
                    // The name color is applied before the Clickable, so both spans cover the same
                    // range; the Clickable also receives its own color resource.
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(getNameColor())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String title = actionList.get(key).getTitle();

                    // Only url, user/homepage and live/room pass params to Clickable; the others
                    // open fixed screens with null params. Action strings that match no branch
                    // keep only the color.
                    if (actionName.equalsIgnoreCase("url")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_URL, title, params, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("pay")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("update")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_SOFT_UPGRADE, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("kf")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_KF, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("user/homepage")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, title, params, getNameColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("live/room")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LIVE, title, params, R.color.room_fans_club_renew_btn_bg_color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("withdraw")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EXCHARGE, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("user/profile/edit")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EDIT_PROFILE, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("user/auth/card")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_IDENTIFY_AUTH, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("game/fruit")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_GAME_FRUIT, title, null, R.color.room_fans_club_renew_btn_bg_color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("rank/diamond")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_DIAMOND, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("game/lucky-bag")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LUCKY_BAG, title, null, R.color.room_fans_club_renew_btn_bg_color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("pay/vip")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY_VIP, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase("rank/invite-winner")) {
                        span.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_INVITE_WINNER, title, null, R.color.white), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (actionName.equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                        Drawable drawable = bmpDefault!=null ? new BitmapDrawable(bmpDefault) : context.getResources().getDrawable(R.drawable.loading_pic_default);
                        span.setSpan(new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            //////////////// 关键字颜色+文字点击事件 End ////////////////

            SpannableString senderName = new SpannableString(getSenderName() + ": ");
            // The color covers the sender name and the colon (length + 1) but not the trailing
            // space. The name is the same system label the constructor set, so the generic path
            // starts the same way as the fixed templates.
            senderName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.system_notice_color)), 0, getSenderName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.append(new SpannableStringBuilder(senderName));
            style.append(span);
        }

        return style;
    }

    /**
     * Builds the diamond icon span shared by the "[dd]" placements, drawn as a 15dp square aligned
     * to the text baseline.
     */
    public CenterImageSpan getDiamondImgSpan(Context context) {
        Drawable d = getDiamondDrawable(context.getResources().getDrawable(R.drawable.icon_diamond));
        return new CenterImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    /**
     * Bounds must be set because an image span sizes and draws from the drawable's bounds, which
     * start empty for a drawable loaded from resources.
     */
    private Drawable getDiamondDrawable(Drawable drawable) {
        if (drawable != null)
            drawable.setBounds(0, 0, OtherUtils.dpToPx(15), OtherUtils.dpToPx(15));
        return drawable;
    }

}
