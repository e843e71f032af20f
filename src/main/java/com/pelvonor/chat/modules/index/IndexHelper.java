/*
 * Process-wide singleton that fetches the menu_config object and hands it to a callback as a JSON
 * string. Exactly one of onMenuConfig or onMenuConfigError runs per request. A server error, a
 * missing menu_config object and a network failure all take the error branch; for a network
 * failure the Volley error is shown first.
 */
package com.pelvonor.chat.modules.index;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 首页配置
 */
public class IndexHelper {

    private static final IndexHelper mInstance = new IndexHelper();

    public static IndexHelper getInstance() {
        return mInstance;
    }

    private IndexHelper() {
    }

    /**
     * 获取菜单配置（榜单等），回调菜单配置的JSON
     */
    public void getMenuConfig(Context context, IMenuConfigCallBack callBack) {
        String url = ApiUtils.getApiUserInfo("menu_config");
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            // Read before the error check; when the reply reports an error, this value is ignored.
            JSONObject menuConfig = jsonObject.optJSONObject("menu_config");
            if (MySingleton.showErrorCode(context, jsonObject) || menuConfig == null) {
                callBack.onMenuConfigError();
            } else {
                callBack.onMenuConfig(menuConfig.toString());
            }
        }, volleyError -> {
            MySingleton.showVolleyError(context, volleyError);
            callBack.onMenuConfigError();
        });
        // A 5000 ms timeout with 3 retries, each retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    public interface IMenuConfigCallBack {
        void onMenuConfig(String data);

        void onMenuConfigError();
    }
}
