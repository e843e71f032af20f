// Stand-in for the ShareTrace SDK (cn.net.shoot.sharetracesdk): there is no attribution service here, so
// an install trace ends in onError; a wake-up reads the parameters of the link that opened the app.
package cn.net.shoot.sharetracesdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ShareTrace {
    public static final int ERR_NO_TRACE = -1;

    public static void getInstallTrace(ShareTraceInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERR_NO_TRACE, "no install trace service"));
    }

    /** Hands over the query of the intent's link, or null when the intent holds none. */
    public static void getWakeUpTrace(Intent intent, ShareTraceWakeUpListener listener) {
        Uri data = intent == null ? null : intent.getData();
        String query = data == null ? null : data.getEncodedQuery();
        listener.onWakeUp(query == null ? null : new AppData(query));
    }

    /** "a=1&b=2" -> {a=1, b=2}, values URL-decoded. */
    public static Map<String, String> parseUrlParams(String params) {
        Map<String, String> map = new HashMap<>();
        if (params == null) return map;
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
        }
        return map;
    }
}
