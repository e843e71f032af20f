/*
 * Opens the gift panel in a voice room as a user holding 5000 coins, sends gifts through it and
 * watches the room's effect views. A luxury gift must play full screen, run on the runway banner
 * and level the owner up with a chat line. Three lucky gifts must pay back a multiplier and show a
 * grand-prize banner. Banner texts are recorded as they change, because the effects end faster
 * than the test polls.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerViewTest;
import com.pelvonor.stub.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoomGiftsManagerTest extends ServerTest {
    /**
     * The sender's server record; its coins are read directly to tell when a send has landed.
     */
    private User me;
    private Activity room;
    /**
     * The gift dialog fragment, found by its tag after the room's gift button is tapped.
     */
    private GiftPickerDialogFragment panel;

    @Before
    public void openGiftPanel() throws Exception {
        User owner = server.newUser();
        owner.nickname = "主播小美";
        room = GiftPickerViewTest.enterVoiceRoom(server, owner, "13900000093", "土豪");
        me = server.userByPhone("13900000093");
        // 5000 coins cover one 1000-coin luxury gift, or three 10-coin lucky gifts, with room to
        // spare.
        me.coins = 5000;
        room.findViewById(R.id.iv_gift).performClick();
        TestApp.pump();
        panel = (GiftPickerDialogFragment) ((FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("gift_picker");
    }

    @Test
    public void aLuxuryGiftPlaysFullScreenRunsTheRunwayAndLevelsTheOwnerUp() {
        // The recorder is attached before sending, so no text the runway shows is missed.
        List<String> runway = textsShownBy(room.findViewById(R.id.room_luxury_paodao_view).findViewById(R.id.tv_content));
        send(2, 8);   // 游艇: 1000 coins, luxury: the owner's live level goes from 1 to 2
        TestApp.waitUntil(() -> room.findViewById(R.id.room_luxury_gift_view).getVisibility() == View.VISIBLE);
        TestApp.waitUntil(() -> runway.contains("土豪送给主播小美游艇[gift_icon]"));
        TestApp.waitUntil(() -> room.findViewById(R.id.room_level_up_view).getVisibility() == View.VISIBLE);
        TestApp.waitUntil(() -> TestApp.visibleTexts(room.findViewById(R.id.room_message_list)).contains("主播小美: 升级到了LV.2"));
    }

    @Test
    public void everyThirdLuckyGiftWinsAMultiplierAndAGrandPrize() {
        List<String> grandPrizeTexts = textsShownBy(room.findViewById(R.id.room_grand_prize_view).findViewById(R.id.tv_content));
        for (int i = 1; i <= 3; i++) {
            send(0, 0);   // 幸运星: 10 coins; the third wins 10 × 10 back
        }
        // Three sends cost 30 and the third returns 100, so the balance ends at 5000 - 30 + 100 =
        // 5070.
        TestApp.waitUntil(() -> me.coins == 5000 - 30 + 100);
        TestApp.waitUntil(() -> room.findViewById(R.id.room_multiple_award_view).getVisibility() == View.VISIBLE);
        TestApp.waitUntil(() -> grandPrizeTexts.contains("恭喜土豪喜获[dd]100"));
    }

    /** The texts the view shows, as they come (effects come and go faster than the test looks). */
    private static List<String> textsShownBy(TextView view) {
        // Only afterTextChanged records. Each change adds the whole new text, so repeats are kept
        // in order.
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    /** Sends the gift at the position of the page from the open panel. */
    private void send(int page, int position) {
        ((ViewPager) panel.getDialog().findViewById(R.id.gift_gift_viewpager)).setCurrentItem(page);
        // Page 0 reads the lucky-gift fragment and any other page the regular gift fragment, so
        // page 2 in the luxury test reads the regular grid.
        View pageView = (page == 0 ? panel.getGiftPickerView().getLuckyGiftFragment() : panel.getGiftPickerView().getGiftFragment()).getView();
        RecyclerView grid = pageView.findViewById(R.id.rv_gift_grid);
        // The grid loads asynchronously. Waiting for the item count, then scrolling and waiting
        // for a holder, makes sure the row at this position is laid out before it is clicked.
        TestApp.waitUntil(() -> grid.getAdapter().getItemCount() > position);
        grid.scrollToPosition(position);
        TestApp.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The balance is read after the gift is picked and before send is pressed, so the final
        // wait ends only once this send has changed the server's coins.
        long before = me.coins;
        pageView.findViewById(R.id.btn_gift_send).performClick();
        TestApp.waitUntil(() -> me.coins != before);
    }
}
