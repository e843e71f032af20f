/*
 * Reports another user from that user's homepage menu and follows the report through the report
 * screen. The test checks the title bar, then a refusal when no reason is given, then a successful
 * submission that closes the screen and is stored in the stub server's "reports" state.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends ServerTest {
    /**
     * Depth-first search from v for a TextView whose text equals text, which it then clicks. It
     * returns performClick's result, so a matching view with no click listener returns false and
     * the search moves on to later siblings; the method returns false if nothing was clicked.
     */
    private static boolean tapText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aReportFromAnotherUsersHomepageMenuIsSentWithItsReasonAndCloses() {
        User other = server.newUser();
        other.nickname = "小黑";
        other.complete = true;
        Activity main = TestApp.newUserAtMain(server, "13800000071", "小白");
        User me = server.userByPhone("13800000071");
        Activity home = TestApp.start(new Intent(main, HomepageActivity.class).putExtra("uid", String.valueOf(other.uid)));
        // The content container becomes visible once the other user's profile has loaded, and the
        // more button is used only after that.
        TestApp.waitUntil(() -> home.findViewById(R.id.cl_content_container).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.tv_bar_more).performClick();
        // The more menu is a dialog, so the search starts from the dialog window's decor view
        // rather than from the homepage. The boolean result is ignored here.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        Activity report = TestApp.next(home);
        assertEquals(List.of("返回", "举报", "提交"), TestApp.visibleTexts(report.findViewById(R.id.title_bar)));

        // with no reason the server refuses it and the screen stays
        report.findViewById(R.id.tv_bar_right).performClick();
        TestApp.waitUntil(() -> "请填写举报原因".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) report.findViewById(R.id.et_content)).setText("发布广告");
        report.findViewById(R.id.tv_bar_right).performClick();
        TestApp.waitUntil(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> reports = server.state("reports", ArrayList::new);
        // Exactly one report is stored, because the first submission without a reason was refused
        // and saved nothing.
        assertEquals(1, reports.size());
        assertEquals(me.uid, reports.get(0).getLongValue("uid"));
        assertEquals(other.uid, reports.get(0).getLongValue("id"));
        assertEquals("发布广告", reports.get(0).getString("content"));
    }
}
