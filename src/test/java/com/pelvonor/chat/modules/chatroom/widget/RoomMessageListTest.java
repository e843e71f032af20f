/*
 * Checks two kinds of system notice in a voice room's chat. The first comes from a listener
 * tapping follow. The second is pushed by the stub server as a room_sys_msg event that carries a
 * link. GiftPickerViewTest.enterVoiceRoom puts a new listener into the owner's room, and each test
 * finishes that room at the end.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.session.gift.GiftPickerViewTest;
import com.pelvonor.stub.server.RoomRoutes;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomMessageListTest extends ServerTest {
    @Test
    public void aFollowInTheRoomShowsAsANoticeInItsChat() throws Exception {
        User owner = server.newUser();
        owner.nickname = "主播小美";
        Activity room = GiftPickerViewTest.enterVoiceRoom(server, owner, "13900000094", "新粉丝");
        // The follow icon in the room; the expected notice is built from the follower's nickname
        // and the owner's nickname set above.
        room.findViewById(R.id.iv_fav).performClick();
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("系统消息: 新粉丝关注了主播小美"));
        room.finish();
    }

    @Test
    public void aSystemNoticeWithALinkShowsInTheChat() throws Exception {
        User owner = server.newUser();
        Activity room = GiftPickerViewTest.enterVoiceRoom(server, owner, "13900000095", "听众");
        // Pushes a room_sys_msg event whose custom.go holds an action and a title. Only the
        // content text is checked, and the chat shows it after the system-message prefix.
        RoomRoutes.push(server, owner.uid, "room_sys_msg", new JSONObject().fluentPut("type", "fruit").fluentPut("content", "Carl在水果机赢了500钻石，快去玩")
                .fluentPut("custom", new JSONObject().fluentPut("go", new JSONObject().fluentPut("action", "game/fruit").fluentPut("title", "快去玩"))));
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("系统消息: Carl在水果机赢了500钻石，快去玩"));
        room.finish();
    }
}
