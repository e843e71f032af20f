package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The room the user is in (or is entering). Only what the home and rank screens call; the room
 * framework itself (room screen, helpers) comes with the live-room work.
 */
public class RoomController {
    private static final int PERMISSION_REQUEST_ROOM = 1301;
    private static RoomController instance;

    private RoomManager roomManager;
    private String room_cover;
    private String room_enter_cover;
    private Bundle extraInfo;
    private int startRoomFrom;

    public static synchronized RoomController getInstance() {
        if (instance == null) {
            instance = new RoomController();
        }
        return instance;
    }

    /**
     * Enters the room roomId (the owner's uid).
     */
    public void startVoiceRoom(Context context, String roomId) {
        roomManager = new RoomManager(roomId);
        extraInfo = null;
    }

    public void startLiveRoomWithFrom(Context context, int from) {
        startRoomFrom = from;
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public boolean isInRoom() {
        return roomManager != null;
    }

    /** A room's audio/video session is open (the room screens set it). */
    public boolean isExistZegoRoom() {
        return false;
    }

    /** The room is left for another screen and shown as a floating window. */
    public boolean isNeedFloat() {
        return false;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public void setExtraInfo(Context context, Bundle bundle) {
        this.extraInfo = bundle;
    }

    public static boolean checkDatingPushPermissions(BaseActivity activity) {
        return checkPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static boolean checkPermissions(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_ROOM);
        return false;
    }
}
