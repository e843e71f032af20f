/*
 * Walks the two-step city picker: a province row starts the city list for a result and passes on
 * the province code, then the chosen city comes back. The province screen then saves both names to
 * the server and finishes with the city as its own result. The city activity is started by hand
 * and its result is delivered by hand, because Robolectric records started activities but runs
 * neither step itself.
 */
package com.pelvonor.chat.modules.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoEditCitySelectProvinceActivityTest extends ServerTest {
    /**
     * The rows load asynchronously, so the helper waits for the first one; only attached rows are
     * searched, and a name not on screen fails with an AssertionError.
     */
    private static void tap(Activity a, String name) {
        ViewGroup list = a.findViewById(R.id.recyclerView);
        TestApp.waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aProvinceThenOneOfItsCitiesIsSavedAndReturned() {
        Activity main = TestApp.newUserAtMain(server, "13800000071", "小城");
        User me = server.userByPhone("13800000071");
        Activity provinces = TestApp.start(new Intent(main, UserInfoEditCitySelectProvinceActivity.class));
        tap(provinces, "浙江");
        Intent toCities = shadowOf(provinces).getNextStartedActivityForResult().intent;
        // 浙江 is expected to carry code 33 to the city list.
        assertEquals(33, toCities.getIntExtra("code", 0));
        Activity cities = TestApp.start(toCities);
        tap(cities, "宁波");
        // The city result is passed back under the same intent that started it, which is what lets
        // the province screen match the reply.
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        TestApp.waitUntil(provinces::isFinishing);
        assertEquals("宁波", shadowOf(provinces).getResultIntent().getStringExtra("city"));
        assertEquals("浙江", me.extra.getString("province"));
        assertEquals("宁波", me.extra.getString("city"));
    }
}
