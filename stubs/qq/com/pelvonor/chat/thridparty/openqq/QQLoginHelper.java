// Stand-in for the app's wrapper of the QQ open SDK (not served; no QQ app here): shares reach nobody.
package com.pelvonor.chat.thridparty.openqq;

import android.app.Activity;

public class QQLoginHelper {

    public QQLoginHelper(Activity activity) {
    }

    /** flag 0 shares to a QQ chat, 1 to Qzone. Without QQ nothing is sent. */
    public void share(int flag, String title, String summary, String targetUrl, String imageUrl) {
    }
}
