package com.pelvonor.chat.modules.me.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void ownedCarIsListedCanBeMadeTheDefaultAndDroppedAndPreviewed() {
        Activity main = TestApp.newUserAtMain(server, "13800000081", "小车");
        User me = server.userByPhone("13800000081");
        me.extra.put("limos", new JSONArray().fluentAdd(new JSONObject().fluentPut("id", 1).fluentPut("end_at", System.currentTimeMillis() / 1000 + 86400)));
        Activity cars = TestApp.start(new Intent(main, CarActivity.class));
        TestApp.waitUntil(() -> cars.findViewById(R.id.seat_drive_use) != null);
        assertEquals("红色跑车", ((TextView) cars.findViewById(R.id.seat_drive_name)).getText().toString());
        TextView use = cars.findViewById(R.id.seat_drive_use);
        assertEquals("使用", use.getText().toString());
        use.performClick();
        TestApp.waitUntil(() -> "取消使用".contentEquals(((TextView) cars.findViewById(R.id.seat_drive_use)).getText()));
        assertEquals(1, me.extra.getLongValue("limo_default"));
        cars.findViewById(R.id.seat_drive_use).performClick();
        TestApp.waitUntil(() -> "使用".contentEquals(((TextView) cars.findViewById(R.id.seat_drive_use)).getText()));
        assertEquals(0, me.extra.getLongValue("limo_default"));

        // The preview downloads the car's animation and shows its layer (a failed download hides it).
        cars.findViewById(R.id.seat_drive_preview).performClick();
        TestApp.waitUntil(() -> cars.findViewById(R.id.fragment_animation_rl).getVisibility() == View.VISIBLE);
    }
}
