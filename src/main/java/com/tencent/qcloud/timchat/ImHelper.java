package com.tencent.qcloud.timchat;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.event.OnlineNoticeEvent;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.model.RoomPopVideoChat;
import com.pelvonor.chat.modules.online.OnlineUsersManager;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.stub.im.UserImChannel;
import com.tencent.qcloud.timchat.pop.MessagePopEntity;
import com.tencent.qcloud.timchat.pop.MessagePopService;
import com.tencent.qcloud.timchat.pop.MessagePopViewModel;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's IM: started after login with the message popup (LoginActivity stops both). Each message
 * goes to its part of the app: a text or gift to this session's conversation with its sender, shown in the chat
 * with them when it is on top, else in the popup; an online notice to OnlineUsersManager; a video-call offer to
 * PopVideoChatHelper.
 */
public class ImHelper {

    /** The messages exchanged with each user (uid) in this session, in order: text, and whether the user sent it. */
    private static final Map<String, List<Pair<String, Boolean>>> session = new HashMap<>();

    public static void start(Context context) {
        session.clear();
        OnlineUsersManager.getInstance().clearOnlineUser();
        // no popup left from an earlier session
        MessagePopViewModel.INSTANCE.getData().setValue(null);
        context.startService(new Intent(context, MessagePopService.class));
        UserImChannel.login(ApiUtils.getApiImUserPoll(), ImHelper::onMessage);
    }

    private static void onMessage(String type, String data) {
        switch (type) {
            case "chat_text":
            case "chat_gift":
                JSONObject msg = JSON.parseObject(data);
                boolean gift = "chat_gift".equals(type);
                String content = gift ? MyApplication.getInstance().getString(R.string.chat_gift_msg, msg.getString("gift_name")) : msg.getString("text");
                record(msg.getString("from_uid"), content, false);
                if (ChatActivity.receive(msg.getString("from_uid"), content, gift ? msg.toJavaObject(GiftList.GiftItem.class) : null)) return;
                MessagePopViewModel.INSTANCE.getData().setValue(new MessagePopEntity(msg.getString("from_uid"),
                        msg.getString("from_nickname"), OtherUtils.getFileUrl(msg.getString("from_avatar")), content));
                break;
            case "online_notice":
                OnlineUsersManager.getInstance().addOnlineUser(JSON.parseObject(data, OnlineUsers.class));
                EventBus.getDefault().post(new OnlineNoticeEvent());
                break;
            case "video_chat":
                PopVideoChatHelper.getInstance().showPopVideoChat(JSON.parseObject(data, RoomPopVideoChat.class));
                break;
        }
    }

    /** Adds a message to this session's conversation with the user. */
    public static void record(String uid, String text, boolean mine) {
        messagesWith(uid).add(new Pair<>(text, mine));
    }

    public static List<Pair<String, Boolean>> messagesWith(String uid) {
        List<Pair<String, Boolean>> list = session.get(uid);
        if (list == null) session.put(uid, list = new ArrayList<>());
        return list;
    }
}
