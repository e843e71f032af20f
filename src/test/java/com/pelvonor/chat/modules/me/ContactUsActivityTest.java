/*
 * Opens customer service from row 1 of the Me tab's menu. The screen must list exactly two
 * questions in order. Tapping the second opens an answer screen titled with that question, with
 * its WebView loading the matching page from the stub server.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends ServerTest {
    @Test
    public void customerServiceListsTheQuestionsAndATapOpensTheAnswer() {
        Activity main = TestApp.newUserAtMain(server, "13800000091", "小问");
        main.findViewById(R.id.tv_tab_me).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_me_menu);
        // Row 1 is tapped next, so at least two rows must be laid out.
        TestApp.waitUntil(() -> menu.getChildCount() > 1);
        menu.getChildAt(1).performClick();
        Activity service = TestApp.next(main);
        RecyclerView queries = service.findViewById(R.id.rv_queries);
        TestApp.waitUntil(() -> queries.getChildCount() == 2);
        // Both question texts must match, in this order.
        assertEquals(Arrays.asList("充值后钻石没有到账怎么办？", "兰豆如何提现？"), TestApp.visibleTexts(queries));

        queries.getChildAt(1).performClick();
        Activity answer = TestApp.next(service);
        assertEquals("兰豆如何提现？", ((TextView) answer.findViewById(R.id.tv_bar_title)).getText().toString());
        // The answer's address is built from the server's base URL, so it points at the stub
        // server.
        assertEquals(server.url() + "/page/question_withdraw", shadowOf((WebView) answer.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
