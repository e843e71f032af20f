package com.pelvonor.chat.modules.new_user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MassTextingCustomActivityTest extends ServerTest {
    @Test
    public void theUsersGreetingsStartWithThePresetsAndOneAddedIsKeptAndSentByItsId() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000262", "小招");
        OtherDevice anna = new OtherDevice(server, "13800000263", "Anna");
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_sayhi).performClick();
        Activity screen = TestApp.next(main);
        LinearLayout greetings = screen.findViewById(R.id.ll_greet);
        TestApp.waitUntil(() -> greetings.getChildCount() == 3);
        assertEquals("你好呀，可以认识一下吗？", ((TextView) greetings.getChildAt(0)).getText().toString());

        ((TextView) screen.findViewById(R.id.et_greet)).setText("周末一起看电影吗？");
        screen.findViewById(R.id.tv_add).performClick();
        TestApp.waitUntil(() -> greetings.getChildCount() == 4);
        assertEquals(List.of("你好呀，可以认识一下吗？", "看了你的资料，感觉很有趣～", "在吗？一起聊聊天吧", "周末一起看电影吗？"), TestApp.visibleTexts(greetings));
        assertEquals("", ((TextView) screen.findViewById(R.id.et_greet)).getText().toString());

        // The greeting dialogs send it by its id.
        assertEquals("周末一起看电影吗？", OtherDevice.appUser(server).call("chat/say_hi", "to_uid=" + anna.uid + "&greet_id=4").getString("content"));
    }
}
