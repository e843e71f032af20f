package com.pelvonor.chat.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.listener.OnPermissionReqListener;
import com.pelvonor.chat.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: title-bar clicks (back finishes), full screen, permission requests.
 */
public class BaseActivity extends AppCompatActivity implements TitleBarLayout.OnBarClickListener {
    protected User user;
    /** Read by onCreate: false leaves the window's status bar as the screen set it. */
    protected boolean custom_status_bar = true;
    /** The screen's root view when the base class builds one; null otherwise. */
    protected View mainView;
    private final SparseArray<OnPermissionReqListener> permissionListeners = new SparseArray<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (custom_status_bar) {
            initStatusBar();
        }
    }

    /** The status bar of a normal screen: shown, in the theme's colour. */
    protected void initStatusBar() {
        showStatusBar();
    }

    /** Window settings of a screen that draws under the status bar. */
    protected void setWindowAttributes() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void showStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setStatusBarStyle(int screen_orientation, boolean full_screen, boolean set_translucent_bg) {
        setRequestedOrientation(screen_orientation);
        if (full_screen) hideStatusBar(); else showStatusBar();
        if (set_translucent_bg) setWindowAttributes();
    }

    public void setStatusBarColor(int drawableResource) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, drawableResource));
    }

    /** Full screen: the status bar is hidden. */
    public void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True when all the permissions are held. Otherwise the missing ones are asked for and the listener
     * hears the answer (granted only when all of them are).
     */
    public boolean permissionCheck(String[] permissions, int requestCode, OnPermissionReqListener listener) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return true;
        permissionListeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OnPermissionReqListener listener = permissionListeners.get(requestCode);
        if (listener == null) return;
        permissionListeners.remove(requestCode);
        if (grantResults.length == 0) { listener.onPermissionDenied(); return; }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }

    @Override
    public void onBarBackClick() {
        finish();
    }

    @Override
    public void onBarRightTextClick() {
    }

    @Override
    public void onBarRightTextClick2() {
    }

    @Override
    public void onBarRightMoreMenuClick() {
    }
}
