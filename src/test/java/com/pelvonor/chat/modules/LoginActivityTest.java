package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void loginButtonWithoutTickedAgreementAsksToAgreeFirst() {
        Activity login = TestApp.next(TestApp.launch());
        assertTrue(login instanceof LoginActivity);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_agree).performClick();

        login.findViewById(R.id.tv_phone).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("请确认已阅读并同意《用户协议》和《隐私协议》", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        ask.findViewById(R.id.tv_yes).performClick();
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.cb_agreement)).isChecked());
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ask.isShowing());
    }
}
