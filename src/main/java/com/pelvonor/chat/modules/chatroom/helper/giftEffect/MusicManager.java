/*
 * Keeps one MediaPlayer per string key, plus a map from raw resource ids to the key each was last
 * started under, so a raw sound can be stopped by its id. Every start first releases the player
 * under the same key. Raw sounds are created prepared and start at once; URL sounds prepare
 * asynchronously and start in the prepared callback. A player is removed and released when its
 * repeats run out or it reports an error.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.RawRes;

import com.pelvonor.chat.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays the room's sound effects: raw sounds of the app (keyed by name) and sounds streamed from
 * the asset host (keyed by URL). One player per key; starting a key again restarts it. repeat is
 * how many more times the sound plays after the first.
 */
public class MusicManager {
    private static MusicManager instance;
    private final Map<String, MediaPlayer> players = new HashMap<>();
    private final Map<Integer, String> rawKeys = new HashMap<>();

    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public void startLocalMusic(Context context, String key, @RawRes int rawId, int repeat) {
        // Releasing first makes a second start of the same key restart the sound instead of
        // layering two players.
        release(key);
        try {
            MediaPlayer player = MediaPlayer.create(context, rawId);
            // MediaPlayer.create returns null when the resource cannot be prepared; nothing is
            // stored then.
            if (player == null) {
                return;
            }
            rawKeys.put(rawId, key);
            players.put(key, player);
            play(key, player, repeat);
        } catch (Exception e) {
            LogUtil.log("startLocalMusic " + key + ": " + e);
        }
    }

    public void StartMusic(String url, int repeat) {
        release(url);
        try {
            MediaPlayer player = new MediaPlayer();
            // The player is stored before prepareAsync, so StopMusic or a new start while it is
            // preparing can find and release it.
            players.put(url, player);
            player.setDataSource(url);
            player.setOnPreparedListener(mp -> play(url, mp, repeat));
            player.setOnErrorListener((mp, what, extra) -> {
                release(url);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.log("StartMusic " + url + ": " + e);
            release(url);
        }
    }

    private void play(String key, MediaPlayer player, int repeat) {
        // The counter lives in an array so the lambda can change it. With repeat 2 the sound plays
        // three times: completions see 2 and then 1 and restart, then at 0 the key is released.
        final int[] left = {repeat};
        player.setOnCompletionListener(mp -> {
            if (left[0]-- > 0) {
                mp.seekTo(0);
                mp.start();
            } else {
                release(key);
            }
        });
        player.start();
    }

    public void StopMusic(String url) {
        release(url);
    }

    /** Stops a raw sound started with startLocalMusic. */
    public void stop(@RawRes int rawId) {
        // Removing the mapping makes a second stop for the same id do nothing.
        String key = rawKeys.remove(rawId);
        if (key != null) {
            release(key);
        }
    }

    public void stopAll() {
        // Entries are removed through the iterator, so emptying the map while walking it does not
        // throw ConcurrentModificationException.
        Iterator<String> it = players.keySet().iterator();
        while (it.hasNext()) {
            MediaPlayer player = players.get(it.next());
            it.remove();
            stopPlayer(player);
        }
        rawKeys.clear();
    }

    private void release(String key) {
        // For an unknown key, remove returns null and stopPlayer returns at once.
        stopPlayer(players.remove(key));
    }

    private static void stopPlayer(MediaPlayer player) {
        if (player == null) {
            return;
        }
        // isPlaying throws in an illegal state; the stop is then skipped, but release still runs.
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (Exception ignored) {
        }
        player.release();
    }
}
