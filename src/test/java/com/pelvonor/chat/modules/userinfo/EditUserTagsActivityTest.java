/*
 * Starts the tag picker with one tag already chosen and checks four things: the preselection, the
 * 10-tag cap shown in the title and kept on tap, the ids saved on the server, and the tags
 * returned to the caller.
 */
package com.pelvonor.chat.modules.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditUserTagsActivityTest extends ServerTest {
    /**
     * Only attached children are searched, so the wanted tag must be laid out on screen; a missing
     * tag fails the test at once with its name.
     */
    private static TextView chip(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_tag);
            if (name.contentEquals(tv.getText())) return tv;
        }
        throw new AssertionError("no tag " + name);
    }

    @Test
    public void theUsersTagsArePreselectedAtMostTenCanBeChosenAndTheChoiceIsSaved() {
        Activity main = TestApp.newUserAtMain(server, "13800000041", "小标");
        User me = server.userByPhone("13800000041");
        UserTag music = new UserTag();
        music.setId(3);
        music.setName("音乐");
        ArrayList<UserTag> mine = new ArrayList<>();
        mine.add(music);
        // The current tags travel as a serializable list extra under "tags", the same key the
        // result is read from below.
        Activity tags = TestApp.start(new Intent(main, EditUserTagsActivity.class).putExtra("tags", mine));
        TextView title = tags.findViewById(R.id.tv_bar_title);
        assertEquals("我的标签（1/10）", title.getText().toString());
        RecyclerView list = tags.findViewById(R.id.rvTags);
        // The list is expected to show twelve chips once loaded.
        TestApp.waitUntil(() -> list.getChildCount() == 12);
        assertTrue(chip(list, "音乐").isSelected());

        String[] more = {"旅行", "美食", "电影", "运动", "读书", "游戏", "摄影", "宠物", "舞蹈", "健身"};
        // Each tap is followed by a pump so the selection and title update land before the next
        // tap is counted.
        for (String name : more) {
            chip(list, name).performClick();
            TestApp.pump();
        }
        // the tenth tag was the last one taken: "健身" stays unselected
        assertEquals("我的标签（10/10）", title.getText().toString());
        // One preselected tag plus nine taps fill the ten places (1 + 9 = 10), so the tenth tap,
        // on 健身, is refused.
        assertTrue(!chip(list, "健身").isSelected());

        tags.findViewById(R.id.tv_bar_right).performClick();
        TestApp.waitUntil(tags::isFinishing);
        assertEquals(10, me.extra.getJSONArray("interests").size());
        // The server stores tag ids, and the preselected tag's id 3 must survive the edit.
        assertTrue(me.extra.getJSONArray("interests").contains(3));
        List<?> back = (List<?>) shadowOf(tags).getResultIntent().getSerializableExtra("tags");
        assertEquals(10, back.size());
    }
}
