/*
 * Covers a room's fans club from both sides against the stub server, and provides dialogWithText,
 * which the other room tests reuse to find a dialog once it has drawn its text. In the anchor
 * test, the anchor creates a club from her own voice room, approves it through the admin route and
 * then renames it. In the viewer test, a club is created and approved through server calls, and
 * then a viewer joins it and opens the member list. fansEntry reads the room's club label, which
 * each step polls to see the club's state change.
 */
package com.pelvonor.chat.modules.room.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.room.OtherDevice;
import com.pelvonor.chat.modules.room.RoomActivityTest;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomFansGroupTest extends ServerTest {
    /** The dialog on top once it shows the view and that view has text. */
    public static Dialog dialogWithText(int id) {
        // Polls until a latest dialog exists and the given view in it is a TextView with at least
        // one character. The null check covers the time before any dialog has shown, and the
        // instanceof check covers a view that is absent or is not text.
        TestApp.waitUntil(() -> {
            View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
            return v instanceof TextView && ((TextView) v).length() > 0;
        });
        // Reads the latest dialog again after the wait, so it returns whichever dialog met the
        // condition.
        return ShadowDialog.getLatestDialog();
    }

    private static String fansEntry(Activity room) {
        return ((TextView) room.findViewById(R.id.tv_fans)).getText().toString();
    }

    @Test
    public void anchorCreatesAClubThatIsReviewedAndRenamesIt() throws Exception {
        Activity main = TestApp.newUserAtMain(server, "13800000001", "Anna");
        // The anchor's uid is read from the stored preferences after login, and is used in the
        // admin review and check-in calls.
        long anna = PreferenceManager.getInstance().getUserId();
        RoomController.getInstance().startVoiceRoom(main);
        Activity room = TestApp.next(main);
        // Before a club exists, the label shows the default club text.
        TestApp.waitUntil(() -> room.findViewById(R.id.fansGroupLayout) != null && "粉丝团".equals(fansEntry(room)));

        room.findViewById(R.id.fansGroupLayout).performClick();
        // The create dialog is awaited by the presence of its edit text rather than by text
        // content, because the field starts empty.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext) != null);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_edittext)).setText("星光");
        create.findViewById(R.id.text_sure).performClick();
        // After submitting, the label moves to the pending-review text and the create dialog has
        // closed.
        TestApp.waitUntil(() -> "审核中".equals(fansEntry(room)));
        assertFalse(create.isShowing());

        // The admin review route with pass=1 approves the club, after which the label shows the
        // chosen name.
        OtherDevice.call(server, "admin/club_review", "uid=" + anna + "&pass=1");
        TestApp.waitUntil(() -> "星光".equals(fansEntry(room)));

        // renaming costs 10 diamonds: the day's check-in pays them
        OtherDevice.call(server, "room/check_in", "token=" + PreferenceManager.getInstance().getToken() + "&id=" + anna);
        room.findViewById(R.id.fansGroupLayout).performClick();
        // The club dialog is awaited by its member count text, then its rename button opens the
        // rename dialog, which is taken as the latest dialog without waiting.
        dialogWithText(R.id.fans_group_count).findViewById(R.id.tv_update_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("*改名需 10 钻石", ((TextView) rename.findViewById(R.id.tv_tip)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_new_name)).setText("月光");
        rename.findViewById(R.id.tv_submit).performClick();
        TestApp.waitUntil(() -> "月光".equals(fansEntry(room)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerJoinsTheClubAndIsListedAmongItsMembers() throws Exception {
        OtherDevice anna = new OtherDevice(server, "13900000001", "Anna").goLive();
        // The name is URL-encoded because it travels as a query parameter.
        anna.call("club/create", "name=" + android.net.Uri.encode("星光"));
        OtherDevice.call(server, "admin/club_review", "uid=" + anna.uid + "&pass=1");
        Activity main = TestApp.newUserAtMain(server, "13800000002", "Bob");
        // joining costs 10 diamonds: the day's check-in pays them
        OtherDevice.call(server, "room/check_in", "token=" + PreferenceManager.getInstance().getToken() + "&id=" + anna.uid);
        // The club was created and approved before the viewer entered, so the label is asserted at
        // once without polling.
        Activity room = RoomActivityTest.enterRoom(main, anna.uid);
        assertEquals("星光", fansEntry(room));

        room.findViewById(R.id.fansGroupLayout).performClick();
        Dialog club = dialogWithText(R.id.fans_group_count);
        assertEquals("加入粉丝团 10[dd]", ((TextView) club.findViewById(R.id.fans_group_create_btn)).getText().toString());
        club.findViewById(R.id.fans_group_create_btn).performClick();
        // Joining asks for confirmation in a second dialog; its yes button completes the join, and
        // the club dialog then closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        TestApp.waitUntil(() -> !club.isShowing());

        room.findViewById(R.id.fansGroupLayout).performClick();
        Dialog joined = dialogWithText(R.id.fans_group_count);
        // After the dialog is reopened, the test waits for the members entry to become visible
        // before tapping it.
        TestApp.waitUntil(() -> joined.findViewById(R.id.fans_group_rank_layout).getVisibility() == View.VISIBLE);
        joined.findViewById(R.id.fans_group_rank_layout).performClick();
        Dialog members = dialogWithText(R.id.tv_title);
        TestApp.waitUntil(() -> ((RecyclerView) members.findViewById(R.id.fragment_ranking_recyclerview)).getAdapter().getItemCount() == 1);
        assertEquals("粉丝团成员(1)", ((TextView) members.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = members.findViewById(R.id.fragment_ranking_recyclerview);
        // The list is laid out by hand, as in the rank test, so its first child can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        // a member renews instead of joining
        assertEquals("续费粉丝团 10[dd]", ((TextView) members.findViewById(R.id.fans_group_create_btn)).getText().toString());
    }
}
