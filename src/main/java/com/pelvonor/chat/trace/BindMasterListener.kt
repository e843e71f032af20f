/*
 * Callback that takes over the bind dialog's OK action.
 */
package com.pelvonor.chat.trace

interface BindMasterListener {
    fun onOkClick()
}
