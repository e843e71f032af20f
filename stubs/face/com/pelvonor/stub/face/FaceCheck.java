// Stand-in for the face-recognition service SDK (the real-person check): there is no such service here, so every
// check passes.
package com.pelvonor.stub.face;

import android.app.Activity;

public class FaceCheck {
    public interface Listener {
        void onPassed();
    }

    /**
     * Passes: the listener hears at once that the face in front of the camera is a real person's.
     */
    public static void verify(Activity activity, Listener listener) {
        listener.onPassed();
    }
}
