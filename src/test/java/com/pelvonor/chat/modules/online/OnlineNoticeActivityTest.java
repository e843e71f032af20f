/*
 * Follows the online-notice flow on the Messages tab. The app's user follows Anna, and Anna logs
 * in again. The test checks the dot and the latest-notice text, then opens the notice screen,
 * which clears the OnlineUsersManager red-dot flag and lists Anna as a chip. Tapping the chip
 * starts a chat carrying her uid. The say-hi button opens the greeting dialog, and its second
 * greeting is sent exactly once.
 */
package com.pelvonor.chat.modules.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineNoticeActivityTest extends ServerTest {
    @Test
    public void aFollowedUserLoggingInShowsTheDotAndTheNoticeListsThemOpensTheirChatAndGreetsThem() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000004", "我");
        OtherDevice anna = new OtherDevice(server, "13800000171", "Anna");
        OtherDevice.appUser(server).call("fav/create", "fuid=" + anna.uid);
        main.findViewById(R.id.tv_tab_message).performClick();
        TestApp.pump();
        View dot = main.findViewById(R.id.iv_online_dot);
        // Creating Anna's device and following her do not raise the dot on their own; only the
        // later login does.
        assertEquals(View.GONE, dot.getVisibility());

        new OtherDevice(server, "13800000171", "Anna");   // logs in again
        TestApp.waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals("Anna 上线了", ((TextView) main.findViewById(R.id.tv_online_newest)).getText().toString());

        main.findViewById(R.id.ll_online_notice).performClick();
        Activity screen = TestApp.next(main);
        assertFalse(OnlineUsersManager.getInstance().isShowRedDot());
        RecyclerView notices = screen.findViewById(R.id.online_notice_recycle_view);
        TestApp.pump();
        RecyclerView chips = notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        assertEquals("[Anna]", TestApp.visibleTexts(chips).toString());

        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chat is checked through the intent Robolectric recorded as the next started
        // activity, whose "identify" extra must be Anna's uid.
        assertEquals(String.valueOf(anna.uid), shadowOf(screen).getNextStartedActivity().getStringExtra("identify"));
        TestApp.pump();
        // After the tap and a pump, the chip's name is drawn in opaque white, 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, ((TextView) chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getCurrentTextColor());

        notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_say_hi).performClick();
        // The dialog is found by its "accost" tag, and the looper is pumped again before its view
        // is read.
        TestApp.waitUntil(() -> ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("accost") != null);
        DialogFragment accost = (DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("accost");
        TestApp.pump();
        LinearLayout greetings = accost.getView().findViewById(R.id.ll_greet);
        assertEquals(3, greetings.getChildCount());
        greetings.getChildAt(1).performClick();
        TestApp.waitUntil(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
        List<?> sent = server.state("greetings", ArrayList::new);
        // Exactly one greeting is stored, so the tap sent once. The stored greeting is the second
        // preset, which matches child index 1.
        assertEquals(1, sent.size());
        assertTrue(sent.toString().contains("看了你的资料，感觉很有趣～"));
    }
}
