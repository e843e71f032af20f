/*
 * Checks the greeting editor reached from the Me tab. It starts with three preset greetings, and a
 * typed greeting is appended as a fourth row while the input is cleared. A greeting dialog built
 * from only that item's id then sends its text, which shows up in the stub server's "greetings"
 * state.
 */
package com.pelvonor.chat.modules.new_user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.new_user.dialog.AccostChatDialog;
import com.pelvonor.chat.modules.new_user.model.AccostInfoModel;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        // The first preset is checked only once all three rows exist, since they fill in after the
        // screen opens.
        TestApp.waitUntil(() -> greetings.getChildCount() == 3);
        assertEquals("你好呀，可以认识一下吗？", ((TextView) greetings.getChildAt(0)).getText().toString());

        ((TextView) screen.findViewById(R.id.et_greet)).setText("周末一起看电影吗？");
        screen.findViewById(R.id.tv_add).performClick();
        TestApp.waitUntil(() -> greetings.getChildCount() == 4);
        assertEquals(List.of("你好呀，可以认识一下吗？", "看了你的资料，感觉很有趣～", "在吗？一起聊聊天吧", "周末一起看电影吗？"), TestApp.visibleTexts(greetings));
        assertEquals("", ((TextView) screen.findViewById(R.id.et_greet)).getText().toString());

        // The greeting dialog sends it by its id.
        AccostInfoModel.AccostItem added = new AccostInfoModel.AccostItem();
        // Only the id is set on the item, so the greeting text later found on the server must come
        // from the id alone. The test uses "4" for the greeting that was added as the fourth row.
        added.setId("4");
        AccostChatDialog dialog = AccostChatDialog.newInstance(String.valueOf(anna.uid), List.of(added));
        dialog.show(((AppCompatActivity) screen).getSupportFragmentManager(), "accost");
        // show commits the fragment transaction asynchronously, so the looper is pumped before the
        // dialog's view is read.
        TestApp.pump();
        ((LinearLayout) dialog.getView().findViewById(R.id.ll_greet)).getChildAt(0).performClick();
        TestApp.waitUntil(() -> server.state("greetings", ArrayList::new).toString().contains("周末一起看电影吗？"));
    }
}
