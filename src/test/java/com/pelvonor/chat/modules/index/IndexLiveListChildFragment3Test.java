/*
 * Checks the home tab's live list. Through the onAir helper, which other tests also call, hosts
 * open voice rooms on the stub server via plain HTTP calls to its room route. With 23 rooms on
 * air, the test checks the first page under two banner items and the load of the next page on
 * scroll. A pull-to-refresh must bring back page one with a newly opened room first. Tapping that
 * room must enter RoomActivity with the host's uid as the room id.
 */
package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.modules.index.adpater.IndexLiveListItemAdapter;
import com.pelvonor.chat.modules.room.activities.RoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class IndexLiveListChildFragment3Test extends ServerTest {
    /** Another user who opens a voice room through the server's room route, and viewers who enter it. */
    static User onAir(StubServer server, String nickname, int viewers, String country) throws IOException {
        User u = server.newUser();
        u.nickname = nickname;
        u.extra.put("country", country);
        // The host enters a room whose id is its own uid and passes type=voice. Viewers then enter
        // the same id without a type.
        enter(server, u, u.uid, "&type=voice");
        for (int i = 0; i < viewers; i++) enter(server, server.newUser(), u.uid, "");
        return u;
    }

    private static void enter(StubServer server, User who, long roomId, String more) throws IOException {
        // The stream is opened only to fire the GET and is closed at once; the response body is
        // never read.
        new URL(server.url() + "/api/room/in?token=" + server.newToken(who) + "&id=" + roomId + more).openStream().close();
    }

    @Test
    public void homeTabListsRoomsUnderBannersLoadsTheNextPageRefreshesAndEntersARoom() throws Exception {
        // No viewers, so each room differs only in its name and the order in which it opened.
        for (int i = 0; i < 23; i++) onAir(server, "主播" + i, 0, "CN");
        Activity main = TestApp.newUserAtMain(server, "13800000001", "看客");
        LoadMoreRecyclerView list = main.findViewById(R.id.recycler_view);
        IndexLiveListItemAdapter adapter = (IndexLiveListItemAdapter) list.getAdapter();
        // two banner rows sharing a row, then the first 20 rooms (the same audience: newest first), two a row
        TestApp.waitUntil(() -> adapter.getItemCount() == 22);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // Each of these three positions spans 1: banners 0 and 1 share a row, and the first room
        // at position 2 starts the next row.
        assertEquals(1, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(1, spans.getSpanSize(2));
        // 22 items = 2 banners + 20 rooms. Position 2 holds 主播22, the newest, and position 21 is
        // twenty rooms down, at 主播3.
        assertEquals("主播22", adapter.getLiveListItem(2).nickname);
        assertEquals("主播3", adapter.getLiveListItem(21).nickname);

        list.scrollBy(0, 100_000);
        // 25 = 22 + the last three rooms (主播2, 主播1, 主播0), so 主播0 lands at position 24.
        TestApp.waitUntil(() -> adapter.getItemCount() == 25);
        assertEquals("主播0", adapter.getLiveListItem(24).nickname);

        User newcomer = onAir(server, "新主播", 1, "CN");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_layout);
        // Reads the private mListener field of SwipeRefreshLayout by reflection, so that the
        // refresh runs as a pull would run it; renaming that field breaks the test.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        // The count drops back to 22, page one only, and the newcomer, now the newest room, sits
        // first after the banners.
        TestApp.waitUntil(() -> adapter.getItemCount() == 22 && "新主播".equals(adapter.getLiveListItem(2).nickname));

        list.scrollToPosition(0);
        // After scrolling to the top, the pump lays out the holder at position 2 before it is
        // tapped.
        TestApp.pump();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_content).performClick();
        assertTrue(TestApp.next(main) instanceof RoomActivity);
        // onAir opened the room with the host's uid as its id, so the room id is that uid as a
        // string.
        assertEquals(String.valueOf(newcomer.uid), RoomController.getInstance().getRoomManager().getRoomId());
    }
}
