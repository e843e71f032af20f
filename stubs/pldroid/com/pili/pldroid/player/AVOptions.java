// Stand-in for the Qiniu player (com.pili.pldroid.player): player options.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/** Named integer options handed to a player. */
public class AVOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }
}
