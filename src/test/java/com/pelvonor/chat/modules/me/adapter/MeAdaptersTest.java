/*
 * Robolectric tests of four list adapters, with no server involved. Each adapter is attached to a
 * RecyclerView in a plain activity and laid out at a fixed size, so its rows are bound at once.
 * Each test checks row visibility states and what a click does: starting an intent, showing a
 * dialog or calling a listener.
 */
package com.pelvonor.chat.modules.me.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.MallConversionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The "me" module's list adapters, each in a list on a screen as a screen hosting it would show it. */
@RunWith(RobolectricTestRunner.class)
public class MeAdaptersTest {
    /**
     * setUp gives each test a fresh activity. It hosts the lists, and shadowOf reads the
     * activities it starts.
     */
    private Activity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Makes the list the screen's content view, replacing any earlier one. It then measures and
     * lays the list out at exactly 1080x1920, so RecyclerView binds every row that fits without
     * needing a looper pass.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(RecyclerView list, int i) {
        // The position must lie within the laid-out 1920-pixel height; otherwise no holder exists
        // and the call throws.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void incomeRankShowsBadgesForTheTopThreeThenNumbersAndOpensTheTappedUser() {
        IncomeRankAdapter adapter = new IncomeRankAdapter(screen);
        List<User> users = new ArrayList<>();
        // Four users, with uids 101 to 104 and nicknames 用户1 to 用户4.
        for (int i = 1; i <= 4; i++) {
            User u = new User();
            u.setUid(100 + i);
            u.setNickname("用户" + i);
            users.add(u);
        }
        adapter.addAll(users);
        RecyclerView list = show(adapter);

        // The first rank shows an image badge, and its number text is hidden.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_rank_num).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_rank_num).getVisibility());
        // The fourth row shows its rank as the text "4" next to the nickname. Neither "1000" text
        // is set by the test.
        assertEquals(Arrays.asList("4", "用户4", "1000", "1000"), TestApp.visibleTexts(row(list, 3)));
        row(list, 3).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), opened.getComponent().getClassName());
        // Clicking the fourth row opens the homepage with uid 104, passed as a long extra.
        assertEquals(104L, opened.getLongExtra("uid", 0));
    }

    @Test
    public void mallRowsBuyWithAConfirmAndSendThroughConversionBagRowsOnlyUse() {
        RecyclerView mall = show(new MallAdapter(screen, false));
        // The test adds no items, so the rows come from the adapter itself. With false, the use
        // button is GONE; with true, further down, it is shown and the buy button becomes
        // INVISIBLE but keeps its space.
        assertEquals(View.GONE, row(mall, 0).findViewById(R.id.tv_use_btn).getVisibility());
        row(mall, 1).findViewById(R.id.tv_buy_btn).performClick();
        assertTrue(TestApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.mall_buy_hint)));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        row(mall, 2).findViewById(R.id.tv_send_btn).performClick();
        assertEquals(MallConversionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        RecyclerView bag = show(new MallAdapter(screen, true));
        assertEquals(View.VISIBLE, row(bag, 0).findViewById(R.id.tv_use_btn).getVisibility());
        assertEquals(View.INVISIBLE, row(bag, 0).findViewById(R.id.tv_buy_btn).getVisibility());
    }

    @Test
    public void coverCandidatesMarkTheSelectedOneAndReportTheTappedPosition() {
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Image img = new Image();
            img.setFilename("/sdcard/DCIM/" + i + ".jpg");
            img.setSelected(i == 1);
            images.add(img);
        }
        // The listener lambda writes the tapped position into this array; -1 means the listener
        // was never called.
        int[] tapped = {-1};
        RecyclerView list = show(new VideoSetCoverAdapter(screen, (parent, view, position, id) -> tapped[0] = position, images));
        assertEquals(0, ((ColorDrawable) row(list, 0).findViewById(R.id.vBg).getBackground()).getColor());
        // Only the selected image, index 1, gets the 0xFFFE5F99 background; the unselected one has
        // color 0.
        assertEquals(0xFFFE5F99, ((ColorDrawable) row(list, 1).findViewById(R.id.vBg).getBackground()).getColor());
        row(list, 1).findViewById(R.id.small_img).performClick();
        assertEquals(1, tapped[0]);
    }

    @Test
    public void photosShowTheLockOnUnpaidCoversAndRemoveByIndex() {
        PhotoListAdapter adapter = new PhotoListAdapter(screen);
        ArrayList<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Photo p = new Photo();
            p.setId(50 + i);
            p.setPay(i);
            // Photo 0 has pay 0 and public_at 0, and photo 1 has 1 for both. The lock and its
            // background show on photo 0 only.
            p.setPublic_at(i);
            photos.add(p);
        }
        adapter.addAll(photos);
        RecyclerView list = show(adapter);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_lock_image).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.check_bg).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.check_lock_image).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.check_bg).getVisibility());

        assertEquals(50L, adapter.removePhoto(0));
        // removePhoto returns the removed photo's id, 50 for index 0. After that one item is left,
        // so index 1 is past the end: the call returns 0 and the item count stays at 1.
        assertEquals(0L, adapter.removePhoto(1));
        assertEquals(1, adapter.getItemCount());
    }
}
