package com.pelvonor.chat.base;

import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.WindowManager;

import androidx.annotation.NonNull;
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
    private final SparseArray<OnPermissionReqListener> permissionListeners = new SparseArray<>();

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
