/*
 * Checks that when a third user draws a gift box that wins the firework, every viewer in the room
 * gets coins. The test also checks that the chat shows a notice naming the sender and the amount.
 * Anna goes live, Bob enters through the app, and Carl joins by room/in. Carl is funded by writing
 * his coin balance straight into the server's user record.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomFireworkEntityTest extends ServerTest {
    @Test
    public void aBoxDrawThatWinsTheFireworkTellsEachOneInTheRoomTheCoinsItGaveThem() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
        OtherDevice carl = new OtherDevice(server, "13900000003", "Carl");
        carl.call("room/in", "id=" + anna.uid);
        // Sets Carl's balance on the server record itself, so the draw below has a known starting
        // point of 800.
        server.userByUid(carl.uid).coins = 800;

        // the box's prizes: 蛋糕, 钻戒, 跑车, then the firework
        carl.call("gift_log/create", "gift_id=41&to_uid=" + anna.uid + "&roomid=" + anna.uid + "&number=4");
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("系统消息: Carl燃放了烟花，你获得[dd]20"));
        assertEquals(20, server.userByPhone("13800000002").coins);
        assertEquals(500, server.userByUid(carl.uid).coins);
    }
}
