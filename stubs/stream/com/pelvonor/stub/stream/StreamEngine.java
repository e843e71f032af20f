// Stand-in for the audio/video streaming, camera and beauty SDK: a device whose calls succeed and change nothing on screen.
package com.pelvonor.stub.stream;

/**
 * Keeps what the room asks about (whether it publishes, whether the mic is open); no media is captured, sent or
 * played, and the camera and beauty calls have nothing to act on.
 */
public class StreamEngine {
    private static final StreamEngine instance = new StreamEngine();

    private boolean publishing;
    private boolean micEnabled = true;

    public static StreamEngine getInstance() {
        return instance;
    }

    public synchronized void startPublish(String streamId) {
        publishing = true;
    }

    public synchronized void stopPublish() {
        publishing = false;
    }

    public synchronized boolean isPublishing() {
        return publishing;
    }

    public void startPlay(String streamId) {
    }

    public void stopPlay() {
    }

    public synchronized void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public synchronized boolean isMicEnabled() {
        return micEnabled;
    }

    public void switchCamera() {
    }

    public void pauseCamera() {
    }

    public void setBeautyLevel(int level) {
    }
}
