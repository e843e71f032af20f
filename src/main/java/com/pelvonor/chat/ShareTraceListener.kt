/*
 * Callback that receives the invite code and uid parsed from ShareTrace install parameters, each
 * possibly null.
 */
package com.pelvonor.chat

interface ShareTraceListener {
    fun onInstall(code: String?, uid: String?)
}
