// Stand-in for the app's wrapper of the Facebook share SDK (not served; no Facebook app here): shares reach nobody.
package com.pelvonor.chat.thridparty.share;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareManager {

    public static void shareToFacebookWebpage(Activity activity, ShareInfo shareInfo) {
    }

    public static void shareToFacebook(Activity activity, ShareInfo shareInfo, Bitmap bitmap) {
    }
}
