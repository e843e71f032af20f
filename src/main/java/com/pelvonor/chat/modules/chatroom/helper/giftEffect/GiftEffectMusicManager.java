package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.pelvonor.chat.utils.LogUtil;

/**
 * Plays the sound of the luxury gift on screen, from a downloaded file. A new sound replaces the
 * one playing.
 */
public class GiftEffectMusicManager {
    private static GiftEffectMusicManager instance;
    private MediaPlayer player;

    public static synchronized GiftEffectMusicManager getInstance() {
        if (instance == null) {
            instance = new GiftEffectMusicManager();
        }
        return instance;
    }

    /** repeat: how many more times the sound plays after the first. */
    public void StartMusic(String path, int repeat) {
        stop();
        try {
            final int[] left = {repeat};
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                if (left[0]-- > 0) {
                    mp.seekTo(0);
                    mp.start();
                } else {
                    stop();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.log("GiftEffectMusicManager " + path + ": " + e);
            stop();
        }
    }

    /** Plays the sound once; an empty path plays nothing. */
    public void play(String path) {
        if (TextUtils.isEmpty(path)) {
            stop();
            return;
        }
        StartMusic(path, 0);
    }

    public void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
    }
}
