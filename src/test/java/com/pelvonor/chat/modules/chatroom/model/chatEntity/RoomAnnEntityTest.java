/*
 * Checks that a room's chat shows an announcement line when the app user enters, and a new line
 * when the owner changes it. The test runs under Robolectric against the stub server. Two other
 * devices go live, and one of them sets its own announcement through user/set. The app user then
 * enters each room in turn from the same main screen.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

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
public class RoomAnnEntityTest extends ServerTest {
    /**
     * True only when one of the message list's visible texts equals the whole line, because
     * contains on the returned list compares whole elements.
     */
    private static boolean chatHas(Activity room, String line) {
        return TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains(line);
    }

    @Test
    public void eachRoomShowsItsAnnouncementOnEnteringAndANewOneWhenTheOwnerChangesIt() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        OtherDevice dora = new OtherDevice(server, "13900000004", "Dora").goLive();
        // Dora sets her announcement before anyone enters, so her room should show it instead of
        // the default line; the value is URL-encoded, with %20 standing for a space.
        dora.call("user/set", "key=room_ann&value=singing%20at%20eight");
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");

        Activity annasRoom = RoomActivityTest.enterRoom(main, anna.uid);
        // Anna set no announcement, so the expected line is the default welcome, which carries the
        // owner's nickname.
        TestApp.waitUntil(() -> chatHas(annasRoom, "系统公告：欢迎来到Anna的直播间，请文明聊天"));
        // Leaves the app's current room before finishing the activity, so that the second
        // enterRoom starts from the main screen with no room joined.
        OtherDevice.leaveAppRoom();
        annasRoom.finish();

        Activity dorasRoom = RoomActivityTest.enterRoom(main, dora.uid);
        TestApp.waitUntil(() -> chatHas(dorasRoom, "系统公告：singing at eight"));
        // Changes the announcement while Bob's room is open; the next wait needs the new line to
        // appear without Bob entering again.
        dora.call("user/set", "key=room_ann&value=now%20at%20nine");
        TestApp.waitUntil(() -> chatHas(dorasRoom, "系统公告：now at nine"));
    }
}
