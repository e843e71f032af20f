package com.pelvonor.chat.modules.index.adpater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexDatingListAdapterTest {
    @Test
    public void theDatingHeaderShowsTheOnlineCountAndOpensSpeedDating() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        IndexDatingListAdapter adapter = new IndexDatingListAdapter(screen);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        TestApp.pump();

        adapter.setBannerData("girl.png", "boy.png", "88");
        TestApp.pump();
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("88人在线", ((TextView) header.findViewById(R.id.tv_online_num)).getText().toString());

        header.findViewById(R.id.dating_view).performClick();
        assertEquals(SpeedDatingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
