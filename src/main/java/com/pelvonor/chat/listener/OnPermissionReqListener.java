/*
 * Reports the result of a permission request as either granted or denied.
 */
package com.pelvonor.chat.listener;

public interface OnPermissionReqListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
