package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.RoomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one room the user is in (or about to enter): its RoomManager (id, type, state) and, while
 * its screen is alive, its BaseRoomHelper. Rooms are entered through startVoiceRoom /
 * startLiveRoom, which open RoomActivity.
 */
public class RoomController {
    private static final int PERMISSION_REQUEST_ROOM = 1301;
    private static RoomController instance;

    private RoomManager roomManager;
    private BaseRoomHelper baseRoomHelper;
    private String room_cover;
    private String room_enter_cover;
    private Bundle extraInfo;
    private int startRoomFrom;
    private boolean matchingPk;
    private PkConn pkConn;

    public static synchronized RoomController getInstance() {
        if (instance == null) {
            instance = new RoomController();
        }
        return instance;
    }

    /**
     * Enters another user's room (its id is the owner's uid); the room's own type comes from the
     * server when the room opens.
     */
    public void startVoiceRoom(Context context, String roomId) {
        startRoom(context, roomId, null);
    }

    /**
     * Opens the user's own voice room as its anchor.
     */
    public void startVoiceRoom(Context context) {
        startRoom(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "voice");
    }

    /**
     * Opens the user's own live room as its anchor: the start-live panel shows until the show
     * starts. A room already running in the background is brought back instead.
     */
    public void startLiveRoom(Context context) {
        startRoom(context, String.valueOf(PreferenceManager.getInstance().getUserId()), "live");
    }

    public void startLiveRoomWithFrom(Context context, int from) {
        setStartRoomFrom(from);
        startLiveRoom(context);
    }

    private void startRoom(Context context, String roomId, String anchorRoomType) {
        Intent intent = new Intent(context, RoomActivity.class);
        if (isExistZegoRoom() && roomManager.getRoomId().equals(roomId)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            if (isExistZegoRoom()) {
                BaseRoomHelper oldHelper = baseRoomHelper; // onClose() lets go of it
                oldHelper.onClose();
                if (oldHelper.getActivity() != null) {
                    oldHelper.getActivity().finish();
                }
            }
            roomManager = new RoomManager(roomId, anchorRoomType);
            roomManager.setRoom_cover(room_cover);
            roomManager.setRoom_enter_cover(room_enter_cover);
            if (extraInfo != null) {
                intent.putExtras(extraInfo);
            }
        }
        extraInfo = null;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called when the room's screen goes away: the room is left.
     */
    public void onRoomClosed(RoomManager manager) {
        if (roomManager == manager) {
            baseRoomHelper = null;
            roomManager = null;
            matchingPk = false;
            pkConn = null;
        }
    }

    public RoomManager getRoomManager() {
        return roomManager;
    }

    public BaseRoomHelper getBaseRoomHelper() {
        return baseRoomHelper;
    }

    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
    }

    public boolean isAnchor() {
        return roomManager != null && roomManager.isAnchor();
    }

    public boolean isVoice() {
        return roomManager != null && "voice".equals(roomManager.getRoomType());
    }

    public boolean isInRoom() {
        return roomManager != null;
    }

    /**
     * A room screen exists (with its streams).
     */
    public boolean isExistZegoRoom() {
        return roomManager != null && baseRoomHelper != null;
    }

    /**
     * The room was entered (its state came from the server).
     */
    public boolean isRoomInSuc() {
        return roomManager != null && roomManager.getRoomStateInfo() != null;
    }

    /**
     * The user hosts a room whose show is on.
     */
    public boolean isLiving() {
        return isAnchor() && roomManager.isJoinPublish();
    }

    /**
     * A room is running while another screen is on top of it.
     */
    public boolean isNeedFloat() {
        return isExistZegoRoom() && baseRoomHelper.getActivity() != null
                && MyApplication.getInstance().getTopAct() != baseRoomHelper.getActivity();
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    /**
     * Extras handed to the next room screen.
     */
    public void setExtraInfo(Context context, Bundle bundle) {
        this.extraInfo = bundle;
    }

    public int getStartRoomFrom() {
        return startRoomFrom;
    }

    public void setStartRoomFrom(int startRoomFrom) {
        this.startRoomFrom = startRoomFrom;
    }

    /**
     * The gift panel guides to the bag while it holds something new (a bought pack, an egg's
     * prize): the panel then opens on the bag page.
     */
    public boolean isGiftGuide() {
        return "new_bag".equalsIgnoreCase(PreferenceManager.getInstance().getBagNewTip());
    }

    public boolean isMatchingPk() {
        return matchingPk;
    }

    public void setMatchingPk(boolean matchingPk) {
        this.matchingPk = matchingPk;
    }

    public PkConn getPkConn() {
        return pkConn;
    }

    public void setPkConn(PkConn pkConn) {
        this.pkConn = pkConn;
    }

    /**
     * True when the mic may be used; otherwise it is asked for and false is returned.
     */
    public static boolean checkAudioPermissions(BaseActivity activity) {
        return checkPermissions(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkPushVoicePermissions(Activity activity) {
        return checkPermissions(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Camera and mic, for showing oneself.
     */
    public static boolean checkPushPermissions(BaseActivity activity) {
        return checkPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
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
