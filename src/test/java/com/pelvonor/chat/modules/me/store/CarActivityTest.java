/*
 * Drives the car feature end to end against the stub server. The user is given two cars, picks one
 * on the car screen reached from the Me tab, and previews it. The user then enters a live room,
 * where the car view shows and a "room_limo" message naming the car and the user reaches the
 * host's device. A second test pushes a "room_limo" message straight into a room and checks that
 * the car view appears. useButton finds a car row by its name and returns that row's use button,
 * waiting until the list has bound the row.
 */
package com.pelvonor.chat.modules.me.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.stub.server.RoomRoutes;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest extends ServerTest {
    /** The use button of the car row with that name, once the list shows it. */
    private static TextView useButton(RecyclerView cars, String name) {
        // A one-slot array lets the lambda record the row, since a captured local must be
        // effectively final. Once set, the slot stays set across polls. If two rows share the
        // name, the last one scanned wins.
        View[] row = new View[1];
        TestApp.waitUntil(() -> {
            for (int i = 0; i < cars.getChildCount(); i++) {
                if (name.contentEquals(((TextView) cars.getChildAt(i).findViewById(R.id.seat_drive_name)).getText())) row[0] = cars.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0].findViewById(R.id.seat_drive_use);
    }

    @Test
    public void userPicksOneOfTwoCarsFromTheMeTabAndEntersARoomWithIt() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity main = TestApp.newUserAtMain(server, "13800000081", "小车");
        User me = server.userByPhone("13800000081");
        // end_at is in seconds: the current epoch second plus 86400, so both cars stay valid for
        // one day.
        long end = System.currentTimeMillis() / 1000 + 86400;
        me.extra.put("limos", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", 1).fluentPut("end_at", end))
                .fluentAdd(new JSONObject().fluentPut("id", 2).fluentPut("end_at", end)));

        main.findViewById(R.id.tv_tab_me).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_me_menu);
        // The Me menu is read only after all four of its rows are bound; the third row, at index
        // 2, opens the car screen.
        TestApp.waitUntil(() -> menu.getChildCount() == 4);
        menu.getChildAt(2).performClick();
        Activity carScreen = TestApp.next(main);
        RecyclerView cars = carScreen.findViewById(R.id.rv_my_car);
        TextView use = useButton(cars, "白色轿车");
        assertEquals("使用", use.getText().toString());
        use.performClick();
        // After the tap, the chosen car's button reads 取消使用 while the other car's button still
        // reads 使用, so only one car is marked in use. The row is looked up again on each poll
        // instead of reusing the old button reference.
        TestApp.waitUntil(() -> "取消使用".contentEquals(useButton(cars, "白色轿车").getText()));
        assertEquals("使用", useButton(cars, "红色跑车").getText().toString());

        // the preview downloads the car's animation and shows its layer (a failed download hides it)
        cars.getChildAt(0).findViewById(R.id.seat_drive_preview).performClick();
        TestApp.waitUntil(() -> carScreen.findViewById(R.id.fragment_animation_rl).getVisibility() == View.VISIBLE);

        // the room plays the chosen car as the user comes in, on the user's own screen too
        main.findViewById(R.id.tv_tab_home).performClick();
        Activity room = RoomActivityTest.enterRoom(main, anna.uid);
        TestApp.waitUntil(() -> room.findViewById(R.id.room_drive_car).getVisibility() == View.VISIBLE);
        // after=0 asks for the room's messages from the start. The loop keeps the data of the last
        // "room_limo" entry, and that data is a JSON string parsed below.
        JSONArray messages = anna.call("im/poll", "room=" + anna.uid + "&after=0").getJSONArray("list");
        String car = null;
        for (int i = 0; i < messages.size(); i++) {
            if ("room_limo".equals(messages.getJSONObject(i).getString("type"))) car = messages.getJSONObject(i).getString("data");
        }
        assertEquals("白色轿车", JSONObject.parseObject(car).getString("name"));
        assertEquals("小车", JSONObject.parseObject(car).getString("nickname"));
    }

    @Test
    public void aCarThatComesWithItsSoundTimeDrivesInToo() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        Activity room = RoomActivityTest.enterRoom(TestApp.newUserAtMain(server, "13800000082", "Bob"), anna.uid);
        // The pushed payload gives sound_time as the string "3", while animation_android_time is
        // the number 3000.
        RoomRoutes.push(server, anna.uid, "room_limo", new JSONObject().fluentPut("name", "红色跑车").fluentPut("nickname", "Carl")
                .fluentPut("animation_android", "limo_1.webp").fluentPut("animation_android_time", 3000)
                .fluentPut("sound", "limo_1.mp3").fluentPut("sound_time", "3"));
        TestApp.waitUntil(() -> room.findViewById(R.id.room_drive_car).getVisibility() == View.VISIBLE);
    }
}
