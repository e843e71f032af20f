/*
 * Tests the quick-greeting dialog that the main screen opens. Five complete users exist besides
 * the app user, and the dialog lists four of them with every box ticked. Tapping row 0 unticks it,
 * so only the other three are greeted; the test checks this against the uids the server records
 * under "greetings". A second opening unticks all four rows, and the send is then refused with a
 * toast: the dialog stays open and no greeting is added.
 */
package com.pelvonor.chat.modules.index.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RandomUserListDialogTest extends ServerTest {
    /** The main screen's 一键搭讪: four other users, all ticked; greets those left ticked, refuses none. */
    private RandomUserListDialog open(Activity main) {
        main.findViewById(R.id.rl_quick_action).performClick();
        // Waiting for scale 1 means the dialog's opening animation has finished, so clicks land on
        // a settled view.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RandomUserListDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view).getScaleX() == 1f);
        return (RandomUserListDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void quickGreetingGreetsTheOtherUsersLeftTicked() {
        for (String name : new String[]{"安娜", "鲍勃", "卡拉", "多拉", "伊娃"}) {
            User u = server.newUser();
            u.nickname = name;
            u.avatar = "default_avatar.png";
            u.complete = true;
        }
        // The app user is created after the five others.
        Activity main = TestApp.newUserAtMain(server, "13800000061", "我");
        RandomUserListDialog dialog = open(main);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // The expected set collects uids by matching nicknames, so the five names must be unique.
        Set<Long> ticked = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(((CheckBox) row.findViewById(R.id.cb_select)).isChecked());
            String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            // Row 0 is skipped because it is tapped off below; rows 1 to 3 stay ticked and make up
            // the expected set.
            for (User u : server.users()) if (i > 0 && u.nickname.equals(name)) ticked.add(u.uid);
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.tv_btn).performClick();
        // The list is held by reference and read again after the second attempt, to show that the
        // refused send added nothing.
        List<JSONObject> sent = server.state("greetings", ArrayList::new);
        // The dialog closes once the send has gone through, so the greetings are complete when the
        // test compares them.
        TestApp.waitUntil(() -> !dialog.isShowing());
        Set<Long> greeted = new HashSet<>();
        for (JSONObject g : sent) greeted.add(g.getLong("to_uid"));
        assertEquals(ticked, greeted);

        RandomUserListDialog again = open(main);
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        // Every row starts ticked, so one tap on each leaves none selected.
        for (int i = 0; i < 4; i++) list2.findViewHolderForAdapterPosition(i).itemView.performClick();
        again.findViewById(R.id.tv_btn).performClick();
        TestApp.waitUntil(() -> "请选择要打招呼的用户".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        // Still 3 from the first send: the empty selection reached no greeting.
        assertEquals(3, sent.size());
    }
}
