/*
 * Covers first-time sign-up. A phone login with a new number must land on the info screen, where
 * the test sets an avatar from the device's pictures, a gender and a nickname. It then checks the
 * server record and that a fresh launch opens the main screen directly. The second test clears the
 * nickname and expects the screen to refuse, stay open and leave the record incomplete.
 */
package com.pelvonor.chat.modules.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.ServerTest;
import com.pelvonor.chat.TestApp;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CompletedRegisterInfoActivityTest extends ServerTest {
    @Test
    public void newUserLogsInByPhoneCompletesInfoAndNextLaunchGoesStraightToMain() throws Exception {
        Activity register = TestApp.loginByPhone(server, "13800000001");
        assertTrue(register instanceof CompletedRegisterInfoActivity);

        // avatar: the picker hands over the newest picture on the device, which is uploaded
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Robolectric runs on the host JVM, so javax.imageio writes a real 300 by 200 image into
        // the public Pictures folder. mkdirs makes sure the folder exists first.
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
        register.findViewById(R.id.viewAvatarHolder).performClick();
        TextView avatarDesc = register.findViewById(R.id.tvAvatarDesc);
        // The changed avatar caption is taken as the sign that the picked image was uploaded.
        TestApp.waitUntil(() -> "更换头像".contentEquals(avatarDesc.getText()));
        assertEquals(View.VISIBLE, register.findViewById(R.id.sdvAvatar).getVisibility());

        register.findViewById(R.id.rb_gender_male).performClick();
        TextView name = register.findViewById(R.id.etNickName);
        // The nickname field is expected to fill in once a gender is picked. The test waits for
        // that before overwriting it, so the typed name is not replaced afterwards.
        TestApp.waitUntil(() -> name.length() > 0);
        name.setText("小明");
        register.findViewById(R.id.tvNext).performClick();
        TestApp.waitUntil(register::isFinishing);
        Activity main = TestApp.next(register);
        assertTrue(main instanceof MainActivity);

        User u = server.userByPhone("13800000001");
        assertTrue(u.complete);
        assertEquals("小明", u.nickname);
        // Gender 1 corresponds to the male option clicked above.
        assertEquals(1, u.gender);
        assertNotNull(server.file(u.avatar));

        assertTrue(TestApp.next(TestApp.launch()) instanceof MainActivity);
    }

    @Test
    public void emptyNicknameIsRefused() {
        Activity register = TestApp.loginByPhone(server, "13800000002");
        register.findViewById(R.id.rb_gender_male).performClick();
        TextView name = register.findViewById(R.id.etNickName);
        TestApp.waitUntil(() -> name.length() > 0);
        // Empties the prefilled nickname so that Next is pressed with no name.
        register.findViewById(R.id.ivClear).performClick();
        register.findViewById(R.id.tvNext).performClick();
        TestApp.pump();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // The refused submit must not reach the server, so the account stays incomplete.
        assertFalse(server.userByPhone("13800000002").complete);
    }
}
