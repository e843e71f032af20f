package com.pelvonor.chat.modules.index.Dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.stub.server.StubServer;
import com.pelvonor.stub.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RandomUserListDialogTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void greetsTheUsersLeftTicked() {
        Activity main = TestApp.newUserAtMain(server, "13800000061", "我");
        List<RecommendUser.RecommendUserItem> users = new ArrayList<>();
        List<User> accounts = new ArrayList<>();
        for (String name : new String[]{"安娜", "鲍勃", "卡拉"}) {
            User u = server.newUser();
            u.nickname = name;
            accounts.add(u);
            RecommendUser.RecommendUserItem item = new RecommendUser.RecommendUserItem();
            item.setUid(String.valueOf(u.uid));
            item.setNickname(name);
            users.add(item);
        }
        RandomUserListDialog dialog = new RandomUserListDialog(main);
        dialog.show();
        dialog.setData(users);
        TestApp.pump();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals("[鲍勃]", TestApp.visibleTexts(list.findViewHolderForAdapterPosition(1).itemView).toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        dialog.findViewById(R.id.tv_btn).performClick();
        List<JSONObject> sent = server.state("greetings", ArrayList::new);
        TestApp.waitUntil(() -> sent.size() == 2 && !dialog.isShowing());
        assertEquals(accounts.get(0).uid, sent.get(0).getLongValue("to_uid"));
        assertEquals(accounts.get(2).uid, sent.get(1).getLongValue("to_uid"));
    }
}
