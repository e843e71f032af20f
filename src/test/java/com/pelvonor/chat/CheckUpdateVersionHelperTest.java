/*
 * Checks the update prompt a newly registered user meets on reaching the main screen. The first
 * test publishes a release and expects the dialog to show its version name and notes with a cancel
 * button. Clicking update must close the dialog, start an install intent with the APK MIME type
 * and leave the published bytes in the cache under the version name. The second test publishes
 * other numbers and expects the cancel button gone.
 */
package com.pelvonor.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.server.ProfileRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateVersionHelperTest extends ServerTest {
    @Before
    public void start() throws Exception {
        // a new process: the automatic check has not run yet
        Field checked = CheckUpdateVersionHelper.class.getDeclaredField("checked");
        // JUnit runs this after ServerTest's own set-up. The static flag would otherwise keep an
        // earlier test's check, and the main screen would show no dialog.
        checked.setAccessible(true);
        checked.set(null, false);
    }

    @Test
    public void mainScreenOffersANewerReleaseAndDownloadsItForTheInstaller() throws Exception {
        byte[] apk = "PK-release-1.1".getBytes("UTF-8");
        ProfileRoutes.publish(server, false, apk, "1.1", 2, 1, "修复了一些问题");
        Activity main = TestApp.newUserAtMain(server, "13800000021", "小新");
        assertTrue(main instanceof MainActivity);
        // The test waits for a dialog that has the version view, because earlier dialogs, such as
        // the agreement during login, may still be the latest.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.versionName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本：1.1", ((TextView) dialog.findViewById(R.id.versionName)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancelButton).getVisibility());

        dialog.findViewById(R.id.updateButton).performClick();
        // The file and the intent are checked only after the dialog closes, so the test expects
        // the download and the install start to be done by then.
        TestApp.waitUntil(() -> !dialog.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(AppHelper.getLBApkCachePathDir(), "1.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aReleaseBelowTheOldestSupportedOneIsForced() throws Exception {
        ProfileRoutes.publish(server, false, new byte[]{1, 2, 3}, "2.0", 3, 2, "");
        TestApp.newUserAtMain(server, "13800000022", "小旧");
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton) != null);
        // A hidden cancel button leaves the user no way past the dialog other than updating.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).getVisibility());
    }
}
