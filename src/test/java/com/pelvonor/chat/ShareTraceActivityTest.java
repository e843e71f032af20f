/*
 * Checks that opening another user's share link offers to bind them as the current user's inviter,
 * and that binding updates the server. openLink resolves the link through the package manager,
 * runs ShareTraceActivity for it and drains the main looper. A second open after binding must show
 * no further BindMasterDialog.
 */
package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.trace.BindMasterDialog;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTraceActivityTest extends ServerTest {
    /** Opens the share link as Android does: the activity whose intent filter takes it. */
    @SuppressWarnings("unchecked")
    private static void openLink(Activity from, String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the manifest's intent filters checks that the link scheme reaches this
        // activity, not only that the activity works.
        ResolveInfo ri = from.getPackageManager().resolveActivity(view, 0);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        assertSame(ShareTraceActivity.class, cls);
        Robolectric.buildActivity(cls, view).setup().destroy();
        // The looper is drained for a while after the activity is destroyed, so that replies and
        // dialogs it set off can arrive.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aShareLinkOfAnotherUserOffersToBindThemAsInviter() throws Exception {
        User master = server.newUser();
        master.nickname = "师傅";
        master.complete = true;
        Activity main = TestApp.newUserAtMain(server, "13800000032", "徒弟");
        User me = server.userByPhone("13800000032");

        openLink(main, "meetlive://sharetrace?code=" + master.inviteCode + "&uid=" + master.uid);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDesc) != null);
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("是否要绑定“师傅”", ((TextView) bind.findViewById(R.id.tvDesc)).getText().toString());
        bind.findViewById(R.id.tvOk).performClick();
        TestApp.waitUntil(() -> "拜师成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(master.uid, me.inviterUid);

        // once bound, the link prompts no more
        openLink(main, "meetlive://sharetrace?code=" + master.inviteCode + "&uid=" + master.uid);
        // No dialog is expected here, so there is nothing to wait for. The sleep and pump give the
        // server's reply time to arrive before the count.
        Thread.sleep(300);
        TestApp.pump();
        // getShownDialogs keeps every dialog shown during the test, so a count of 1 means only the
        // first link prompted.
        long prompts = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BindMasterDialog).count();
        assertEquals(1, prompts);
    }
}
