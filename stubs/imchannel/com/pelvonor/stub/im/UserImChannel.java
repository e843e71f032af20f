// Stand-in for the IM SDK's channel of the logged-in user: fetches the user's messages from the stand-in server and hands them to the app on the main thread.
package com.pelvonor.stub.im;

/**
 * One user at a time, from login to the end of the session; polled as a room's channel is. Messages the server
 * still holds for the user (sent while the app was away) come first.
 */
public class UserImChannel {
    private static final RoomImChannel channel = new RoomImChannel();

    /**
     * @param pollUrl the user's message URL, already holding "?"
     */
    public static void login(String pollUrl, RoomImChannel.Listener listener) {
        channel.join(pollUrl, 0, listener);
    }

    public static void logout() {
        channel.leave();
    }
}
