package com.pelvonor.chat.thridparty.ilive;

/** Hears the end of a login, whatever route it took. */
public interface OnLoginListener {
    void onComplete(boolean isNewUser);
}
