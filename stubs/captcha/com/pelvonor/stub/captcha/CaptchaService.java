// Stand-in for the captcha service SDK: it cannot be reached here, so every verification is refused.
package com.pelvonor.stub.captcha;

import android.content.Context;
import android.widget.Toast;

public class CaptchaService {
    public interface Listener {
        void onVerified(String appId, String ticket, String randStr);
    }

    /**
     * Refuses: the listener is never called and the user is told the check is unavailable.
     */
    public static void verify(Context context, String route, String key, Listener listener) {
        Toast.makeText(context, "验证服务暂不可用", Toast.LENGTH_SHORT).show();
    }
}
