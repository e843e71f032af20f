package com.pelvonor.chat.modules.protect;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WardDialogFragmentTest {
    @Test
    public void guardDialogShowsTheGuardedUserAndTheThreeGuardTabs() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WardDialogFragment ward = new WardDialogFragment(activity);
        ward.show("100001", "Anna", "", "2");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        TabLayout tabs = ward.getDialog().findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("购买守护", tabs.getTabAt(0).getText().toString());
        assertEquals("守护我的", tabs.getTabAt(2).getText().toString());
        TestApp.waitUntil(() -> ward.getDialog().findViewById(R.id.tv_nickname) != null);
        assertEquals("Anna", ((TextView) ward.getDialog().findViewById(R.id.tv_nickname)).getText().toString());
    }
}
