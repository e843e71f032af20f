package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Every screen the manifest declares opens for a logged-in user (a plain start, no extras). */
@RunWith(RobolectricTestRunner.class)
public class ManifestScreensTest extends ServerTest {
    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        TestApp.newUserAtMain(server, "13800001111", "Screens");
        android.content.Context app = RuntimeEnvironment.getApplication();
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : screens) {
            // the city list opens only with the province its caller picked (UserInfoEditCitySelectProvinceActivityTest)
            if (info.name.endsWith("UserInfoEditCitySelectCityActivity")) continue;
            // the photo viewer opens only with the photo its caller passes (HomepageScreensTest)
            if (info.name.endsWith("PhotoBigViewerActivity")) continue;
            try {
                Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
                Robolectric.buildActivity(c, new Intent(app, c)).setup();
                TestApp.pump();
            } catch (Throwable t) {
                failed.add(info.name + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
