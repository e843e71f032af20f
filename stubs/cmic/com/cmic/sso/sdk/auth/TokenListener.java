// Stand-in for the carrier one-key login SDK (com.cmic.sso.sdk): the listener of its answers.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** Gets each answer (resultCode, token when there is one) with the request code it was asked with. */
public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
