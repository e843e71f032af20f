package com.pelvonor.chat.modules;

import android.content.Intent;
import android.os.Bundle;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.register.RegisterInfoHelper;

/**
 * The launcher: a user who is logged in and has completed their info goes to the main screen, anyone
 * else to the login screen.
 */
public class SplashActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !PreferenceManager.getInstance().getToken().isEmpty();
        if (loggedIn && RegisterInfoHelper.validateUserInfoFromLocal()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
