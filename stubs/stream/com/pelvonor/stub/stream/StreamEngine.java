// Stand-in for the audio/video streaming, camera and beauty SDK: a device whose calls succeed and change nothing on screen.
package com.pelvonor.stub.stream;

/**
 * Keeps the state the room asks about (publishing, mic, camera side, beauty level); no media is
 * captured, sent or played.
 */
public class StreamEngine {
    private static final StreamEngine instance = new StreamEngine();

    private boolean publishing;
    private boolean micEnabled = true;
    private boolean frontCamera = true;
    private boolean cameraPaused;
    private String playingStream;
    private int beautyLevel;

    public static StreamEngine getInstance() {
        return instance;
    }

    public synchronized void startPublish(String streamId) {
        publishing = true;
        cameraPaused = false;
    }

    public synchronized void stopPublish() {
        publishing = false;
    }

    public synchronized boolean isPublishing() {
        return publishing;
    }

    public synchronized void startPlay(String streamId) {
        playingStream = streamId;
    }

    public synchronized void stopPlay() {
        playingStream = null;
    }

    public synchronized String getPlayingStream() {
        return playingStream;
    }

    public synchronized void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public synchronized boolean isMicEnabled() {
        return micEnabled;
    }

    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    public synchronized void pauseCamera() {
        cameraPaused = true;
    }

    public synchronized void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public synchronized int getBeautyLevel() {
        return beautyLevel;
    }
}
