package com.pelvonor.chat.modules.room.manager;

/**
 * The live/voice room the user is in, if any. (Only what the files in the build call so far; the
 * room screens bring the rest.)
 */
public class RoomController {
    private static final RoomController instance = new RoomController();
    /** The room is left for another screen and shown as a floating window. */
    private boolean needFloat;
    /** A room's audio/video session is open. */
    private boolean existZegoRoom;

    public static RoomController getInstance() {
        return instance;
    }

    public boolean isNeedFloat() {
        return needFloat;
    }

    public boolean isExistZegoRoom() {
        return existZegoRoom;
    }
}
