/*
 * Callback contract with one method, onReceiveAward, taking no arguments and returning nothing.
 */
package com.pelvonor.chat.modules.me.listener;

public interface OnTaskClickListener {

    void onReceiveAward();
}
