/*
 * The room's chat area and the dispatcher of room-channel messages. onRoomMessage chooses by type
 * string. Chat types become entities that addMessage appends to messages, which backs the
 * RecyclerView adapter. Effect-only types go to the RoomGiftsManager singleton, and gifts, system
 * awards and level-ups go to both. The text input is reached through RoomController's helper chain
 * rather than held here. favOrFans is only stored for callers.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomMultipleModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomAnnEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomCheckInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomFavEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomFireworkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's chat area: a list of the room's messages (gifts, notices, motions), newest at the
 * bottom. It also hands the gift messages to the gift effects. It knows whether the user follows
 * the room's owner.
 */
public class RoomMessageList extends LinearLayout {
    /** The most lines kept; older ones drop off the top. */
    private static final int MAX_LINES = 200;

    /**
     * Only stored and read back; nothing in this class acts on it.
     */
    private boolean favOrFans;
    /**
     * The adapter's backing list; it changes only in addMessage, which also caps its size.
     */
    private final List<CommonChatEntity> messages = new ArrayList<>();
    private final RecyclerView listView;
    private final MessageAdapter adapter = new MessageAdapter();

    public RoomMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Built in code rather than inflated, and added as the layout's only child.
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFavOrFans(boolean favOrFans) {
        this.favOrFans = favOrFans;
    }

    public boolean isFavOrFans() {
        return favOrFans;
    }

    /**
     * True when the list used the back press (to close something of its own); it has nothing
     * that opens over the room.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * True when an opened message view was hidden; there is none.
     */
    public boolean hideRoomMessageView() {
        return false;
    }

    /** Adds a line at the bottom of the chat. */
    public void addMessage(CommonChatEntity entity) {
        messages.add(entity);
        if (messages.size() > MAX_LINES) {
            // Drops the oldest line. With 200 lines, a new one makes 201 and index 0 is removed,
            // giving 200 again. One removal suffices because each call adds exactly one line.
            messages.remove(0);
        }
        // A whole-list refresh, since removing the top line shifts every position.
        adapter.notifyDataSetChanged();
        // Keeps the newest line in view after each addition.
        listView.scrollToPosition(messages.size() - 1);
    }

    /**
     * A message of the room's channel that the chat or the gift effects show; false for other
     * types. The user's own gifts already played their effect when they were sent.
     */
    public boolean onRoomMessage(String type, String data) {
        // Entities are tagged AUDIO in a voice room and VIDEO otherwise.
        CommonChatEntity.UIType ui = RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO;
        // Assumes a room is open: getRoomManager() must be non-null when a message arrives.
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();
        long me = PreferenceManager.getInstance().getUserId();
        RoomGiftsManager gifts = RoomGiftsManager.getInstance();
        if (MsgTypeEnum.ROOM_GIFT.getKey().equals(type)) {
            GiftChatEntity entity = new GiftChatEntity(ui, roomId, data);
            // A gift message that could not be read still counts as handled but adds nothing.
            if (entity.getGiftModel() == null) {
                return true;
            }
            addMessage(entity);
            // The user's own gifts are skipped here because showLocalGiftEffect already played
            // them with the flag true.
            if (entity.getGiftModel().getFrom_uid() != me) {
                gifts.showGift(entity.getGiftModel(), false);
            }
        } else if (MsgTypeEnum.ROOM_SYS_MSG.getKey().equals(type)) {
            RoomSystemEntity entity = new RoomSystemEntity(ui, roomId, data);
            addMessage(entity);
            GiftModel award = entity.getAwardModel();
            // An award in a system message plays only for the user who won it; everyone else sees
            // just the chat line.
            if (award != null && award.getFrom_uid() == me) {
                gifts.showMyAward(award);
            }
        } else if (MsgTypeEnum.ROOM_ANN.getKey().equals(type)) {
            // The announcement is parsed into RoomAnnounce first, and this entity takes no room
            // id.
            addMessage(new RoomAnnEntity(ui, JSON.parseObject(data, RoomAnnounce.class)));
        } else if (MsgTypeEnum.ROOM_FIREWORK_DATA.getKey().equals(type)) {
            addMessage(new RoomFireworkEntity(ui, roomId, data));
        } else if (MsgTypeEnum.ROOM_FAV.getKey().equals(type)) {
            addMessage(new RoomFavEntity(ui, roomId, data));
        } else if ("room_check_in".equals(type)) {
            // The raw type string is passed on, since this type has no MsgTypeEnum entry.
            addMessage(new RoomCheckInEntity(ui, type, roomId, data));
        } else if (MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey().equals(type)) {
            addMessage(new RoomEndTalkEntity(ui, type, roomId, data));
        } else if (MsgTypeEnum.ROOM_END_LIVE.getKey().equals(type)) {
            addMessage(new RoomEndLiveEntity(ui, roomId, data));
        } else if (MsgTypeEnum.ROOM_USER_LEVEL_UP.getKey().equals(type)) {
            RoomUserLevelUpEntity entity = new RoomUserLevelUpEntity(ui, roomId, data);
            addMessage(entity);
            // The same entity that became a chat line also drives the level-up effect.
            gifts.showLevelUp(entity);
        } else if ("room_chat".equals(type)) {
            // The line is mapped straight onto CommonChatEntity by fastjson, so its type, uid,
            // senderName and content come from the JSON keys.
            CommonChatEntity entity = JSON.parseObject(data, CommonChatEntity.class);
            addMessage(entity);
        } else if ("room_motion".equals(type)) {
            addMessage(new RoomMotionEntity(ui, roomId, data));
        } else if ("room_limo".equals(type)) {
            // From here on, each type goes only to the effects and adds no chat line.
            gifts.showDriveCar(JSON.parseObject(data, RoomDriveCar.class));
        } else if ("room_road".equals(type)) {
            gifts.showRoad(new RoomRoadEntity(data));
        } else if ("room_multiple".equals(type)) {
            gifts.showMultipleAward(JSON.parseObject(data, RoomMultipleModel.class));
        } else if ("room_grand_prize".equals(type)) {
            gifts.showGrandPrize(JSON.parseObject(data, GiftModel.class));
        } else {
            // false tells the caller this type was not handled here.
            return false;
        }
        return true;
    }

    /** The user's own gift, just sent: its effect plays at once. */
    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        // true marks a local send, as opposed to the false passed for other users' gifts in
        // onRoomMessage.
        RoomGiftsManager.getInstance().showGift(giftChatEntity.getGiftModel(), true);
    }

    /** The user's gift to everyone on the mic, just sent. */
    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        // Plays the same way as a single local gift; the model comes from the all-mic send's
        // "data".
        RoomGiftsManager.getInstance().showGift(giftChatEntity.getGiftModel(), true);
    }

    /** The input starts as a plain chat line: no bullet is picked until showFlyScreenButton. */
    public void initBulletPrice() {
        inputDialog().clearFlyScreen();
    }

    /** Opens the room's text input; a line to a user starts with "@name ". */
    public void showInputWindow(String toUid, String toName, String canSpeak) {
        // The same dialog instance across calls, so a picked fly mode persists until
        // initBulletPrice clears it.
        InputTextMsgDialog dialog = inputDialog();
        // show comes before setText because the input field is bound only in the dialog's
        // onCreate.
        dialog.show();
        if (!TextUtils.isEmpty(toName)) {
            dialog.setText("@" + toName + " ");
        }
    }

    private InputTextMsgDialog inputDialog() {
        return RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getInputTextMsgDialog();
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            CommonChatEntity entity = messages.get(position);
            // RoomSystemEntity is rendered through its own two-argument getSpannableString, with
            // null as the second argument.
            SpannableStringBuilder text = entity instanceof RoomSystemEntity
                    ? ((RoomSystemEntity) entity).getSpannableString(getContext(), null)
                    : entity.getSpannableString(getContext());
            holder.text.setText(text);
            // A line with empty text is hidden, so it leaves no blank row.
            holder.itemView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            if (entity.existImg()) {
                holder.image.setVisibility(VISIBLE);
                // The stored image name is turned into a loadable address by OtherUtils.getFileUrl
                // before loading.
                holder.image.setImageURI(OtherUtils.getFileUrl(entity.getImgUrl()));
            } else {
                holder.image.setVisibility(GONE);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView text;
            final SimpleDraweeView image;

            Holder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.tv_room_message);
                image = itemView.findViewById(R.id.sdv_room_message_image);
            }
        }
    }
}
