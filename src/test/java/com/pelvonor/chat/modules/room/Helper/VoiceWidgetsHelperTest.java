/*
 * Runs the app inside a voice room owned by a second device and entered from the home list through
 * RoomActivityTest.enterRoom. Before each test, setUp signs that owner up and opens its voice room
 * on the server. The tests take a seat and leave it through the seat menu, check the horn banner
 * for messages sent before and after entering, and follow the owner from the top bar. firstSeat
 * and withText read the seat grid and find menu entries by their text.
 */
package com.pelvonor.chat.modules.room.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceWidgetsHelperTest extends ServerTest {
    private OtherDevice anna;

    @Before
    public void setUp() throws Exception {
        anna = new OtherDevice(server, "13900000001", "Anna");
        anna.call("room/in", "id=" + anna.uid + "&type=voice");
    }

    /**
     * Reads the name label of the first seat cell. A free seat shows its numbered label, and a
     * taken one shows the seated user's nickname.
     */
    private static String firstSeat(Activity room) {
        ViewGroup seats = room.findViewById(R.id.seat_grid);
        return ((TextView) seats.getChildAt(0).findViewById(R.id.seat_name)).getText().toString();
    }

    /**
     * Depth-first search over children in order, returning the first TextView whose text equals
     * the given string, or null if none matches. A caller that clicks the result therefore fails
     * with a NullPointerException when the entry is missing.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The instanceof test in the loop condition ends the loop at leaf views before any cast is
        // attempted.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listenerTakesAFreeSeatAndLeavesItFromTheSeatMenu() throws Exception {
        // Recording permission is granted before entering, so taking the seat can switch the mic
        // on, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
        assertEquals("1号麦", firstSeat(room));

        room.findViewById(R.id.up_mic).performClick();
        TestApp.waitUntil(() -> "Bob".equals(firstSeat(room)));
        assertTrue(RoomController.getInstance().getBaseRoomHelper().isMicOn());

        ((ViewGroup) room.findViewById(R.id.seat_grid)).getChildAt(0).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu must show exactly these three entries, in this order.
        assertEquals("[闭麦, 下麦, 查看主页]", TestApp.visibleTexts(menu.getWindow().getDecorView()).toString());
        withText(menu.getWindow().getDecorView(), "下麦").performClick();
        TestApp.waitUntil(() -> "1号麦".equals(firstSeat(room)));
    }

    @Test
    public void aHornBlownInTheRoomShowsItsBannerToThoseInItAndToThoseWhoComeDuringIt() throws Exception {
        OtherDevice carl = new OtherDevice(server, "13900000003", "Carl");
        carl.call("room/in", "id=" + anna.uid);
        // The sender's coins are set before each gift so the purchase can go through. The same is
        // repeated before the second horn.
        server.userByUid(carl.uid).coins = 200;
        // the golden egg's fourth prize is a speaker (喇叭) into the bag; each horn uses one
        carl.call("gift_log/create", "gift_id=31&to_uid=" + anna.uid + "&roomid=" + anna.uid + "&number=4");
        carl.call("room/chat", "roomid=" + anna.uid + "&fly=2&content=hello");

        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
        TextView horn = room.findViewById(R.id.room_laba);
        // The first horn was sent before the app entered, so this wait shows that someone joining
        // during it still sees the banner.
        TestApp.waitUntil(() -> horn.getVisibility() == View.VISIBLE && "Carl：hello".equals(horn.getText().toString()));

        server.userByUid(carl.uid).coins = 200;
        carl.call("gift_log/create", "gift_id=31&to_uid=" + anna.uid + "&roomid=" + anna.uid + "&number=4");
        carl.call("room/chat", "roomid=" + anna.uid + "&fly=2&content=again");
        // The second horn, sent while the app is in the room, must replace the banner text.
        TestApp.waitUntil(() -> "Carl：again".equals(horn.getText().toString()));
    }

    @Test
    public void followFromTheVoiceRoomTopBarAlsoHidesTheRoomsFollowButton() throws Exception {
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000002", "Bob"), anna.uid);
        // Before following, the room's own follow icon is visible, so the later GONE shows the
        // top-bar follow changed it.
        assertEquals(View.VISIBLE, room.findViewById(R.id.iv_fav).getVisibility());

        room.findViewById(R.id.button_Fav).performClick();
        TestApp.waitUntil(() -> room.findViewById(R.id.button_Fav).getVisibility() == View.GONE);
        assertEquals(View.GONE, room.findViewById(R.id.iv_fav).getVisibility());
        // The message list's follow flag, reached through the room controller's helpers, must also
        // record the follow.
        assertTrue(RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().isFavOrFans());
    }
}
