// Stand-in for the Qiniu player (com.pili.pldroid.player): playback error callback.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    /** Return true when the error was handled. */
    boolean onError(int errorCode);
}
