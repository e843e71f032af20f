/*
 * Asks the server for the latest app version through a Volley JSON request and compares its
 * numbers with the installed version code. If the installed code is below support_number, a forced
 * NewVersionDialog opens; if it is below number, an optional one opens. The static flag checked
 * limits the automatic entry points to one check per process lifetime. Manual entry points bypass
 * that flag. The static isManualUpdate flag is read when a response arrives and decides whether a
 * "no new version" toast appears. checkBeautyVersion sends a variant request and always opens a
 * non-forced dialog for the returned file.
 */
package com.pelvonor.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvalia.qingshu.modules.version.NewVersionDialog;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SoftVersion;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * 检查新版本自动更新
 */

public class CheckUpdateVersionHelper {
    /**
     * Set by the two automatic entry points, so each later automatic call returns at once. Manual
     * checks ignore it.
     */
    private static boolean checked;

    public static void checkVersionUpdate(Activity activity) {
        // Despite being automatic, this call passes manual=true. The URL gets &manual=1, and a
        // response without soft_version shows the failure toast.
        if (checked)
            return;
        isManualUpdate = false;
        checked = true;
        checkUpdate(activity, true);
    }

    public static void checkVersionUpdateNotHidePopLoading(Activity activity) {
        if (checked)
            return;
        isManualUpdate = false;
        checked = true;
        // needPopLoading is false here, so the response leaves any loading popup open for the
        // caller to close.
        checkUpdate(activity, true, false);
    }

    private static void checkUpdate(final Activity activity, boolean manual) {
        checkUpdate(activity, manual, true);
    }

    /**
     * Shared by all calls and read only inside the response callback. If two checks overlap, the
     * value set by the latest caller applies to both.
     */
    private static boolean isManualUpdate;

    public static void checkUpdateManual(Activity activity) {
        // Manual checks skip the checked flag and always hit the network.
        isManualUpdate = true;
        checkUpdate(activity, true);
    }

    /**
     * 拉接口获取新版本信息
     */
    public static void checkUpdateByNet(Activity activity) {
        // Passes manual=false, so there is no &manual=1 and no failure toast. isManualUpdate is
        // still set, so "no new version" is toasted.
        isManualUpdate = true;
        checkUpdate(activity, false);
    }

    private static void checkUpdate(final Activity activity, boolean manual, final boolean needPopLoading) {
        // For example, manual=true builds the query "soft_version&manual=1" before ApiUtils turns
        // it into the full URL.
        String url = ApiUtils.getApiUserInfo("soft_version" + (manual ? "&manual=1" : ""));
        final JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                // Nothing in this method shows PopLoading. It only hides a popup the caller may
                // have opened.
                if (needPopLoading)
                    PopLoading.getInstance().hide(activity);
                if (response.has("soft_version")) {
                    SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                    // support_number is tried first, then number, each compared with the installed
                    // version code. Below support_number the update is forced; below number it is
                    // offered. Either dialog opens only when a filename is present.
                    if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getSupport_number() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                        newUpdate(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName(), true);
                    } else if (softVersion.getSoft_version() != null && softVersion.getSoft_version().getNumber() > OtherUtils.getVersionCode(activity) && !TextUtils.isEmpty(softVersion.getSoft_version().getFilename())) {
                        newUpdate(activity, softVersion.getSoft_version().getIntro(), softVersion.getSoft_version().getFilename(), softVersion.getSoft_version().getName(), false);
                    } else {
                        // A response with no qualifying update is silent for automatic checks and
                        // shows a toast only when isManualUpdate is set.
                        if (isManualUpdate)
                            ToastUtils.getInstance().showToast(activity, activity.getString(R.string.update_no_new), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A response without a soft_version key means the check failed. It is reported
                    // only when the manual argument is true.
                    if (manual)
                        ToastUtils.getInstance()
                                .showToast(activity, activity.getResources().getString(R.string.update_check_faild));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On network error, only the loading popup is closed. No toast is shown.
            if (needPopLoading)
                PopLoading.getInstance().hide(activity);
        });
        // 5 s timeout and up to 3 retries. With a backoff multiplier of 1.0 each retry doubles the
        // timeout (5 s, 10 s, 20 s, 40 s), so the 4 tries can take about 75 s in all.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * 检查版本更新弹窗
     */
    private static void newUpdate(Activity activity, String content, String filename, String version, boolean isForce) {
        // isForce comes from the support_number branch and is passed to the dialog, which decides
        // how a forced update behaves.
        new NewVersionDialog(activity).show(version, content, filename, isForce);
    }

    public static void checkBeautyVersion(Activity activity) {
        // This method shows its own loading popup and hides it in both the success and error
        // callbacks.
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        String url = ApiUtils.getApiUserInfo("soft_version&manual=1&to_full=1");
        final JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {
                PopLoading.getInstance().hide(activity);
                // When MySingleton.showErrorCode reports an error code for the response, nothing
                // further runs.
                if (MySingleton.showErrorCode(activity, response)) {
                    return;
                }

                if (response.has("soft_version")) {
                    SoftVersion softVersion = JSON.parseObject(response.toString(), SoftVersion.class);
                    if (softVersion != null) {
                        // Any exception while reading the version or showing the dialog lands in
                        // the catch below and is only printed.
                        String soFileName = softVersion.getSoft_version().getFilename();
                        String content = "加载美颜工具";
                        String version = softVersion.getSoft_version().getName();
                        NewVersionDialog newVersionDialog = new NewVersionDialog(activity);
                        // The dialog is always opened as non-forced, with fixed intro text instead
                        // of the server's intro.
                        newVersionDialog.show(version, content, soFileName, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> PopLoading.getInstance().hide(activity));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
