/*
 * A full-screen activity that turns the JSON strings in its intent into ranks and hosts an
 * IndexRankFragment for them. onCreate reads the origin flag, the initial page and the rank list,
 * and finishes at once when no ranks arrive. When opened from a room while one is active, the room
 * id and anchor details come from RoomController and are passed on to the fragment.
 */
package com.pelvonor.chat.modules.rank;

import android.os.Build;
import android.os.Bundle;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    /**
     * Compared against the "from" intent extra, which defaults to FROM_NORMAL when absent.
     */
    public static final int FROM_NORMAL = 1;
    public static final int FROM_ROOM = 2;

    public static final String CURRENT_ITEM = "current_item";
    public static final String RANK_CONFIG = "rank_config";
    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();
    private int mFrom = FROM_NORMAL;
    private String current_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_rank);
        hideStatusBar();
        initView();
        mFrom = getIntent().getIntExtra("from", FROM_NORMAL);
        current_item = getIntent().getStringExtra(CURRENT_ITEM);
        List<String> rankConfigs = getIntent().getStringArrayListExtra(RANK_CONFIG);
        // A missing or empty rank list closes the activity, since there is nothing to show.
        if (rankConfigs != null && !rankConfigs.isEmpty()) {
            setData(rankConfigs);
        } else {
            finish();
        }
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
    }

    private void setData(List<String> jsonData) {
        mRankList.clear();
        // Each string is parsed on its own and added in order, so the intent's order becomes the
        // page order.
        for (String item : jsonData) {
            MenuConfigModel.Rank data = JSONUtil.fromJSON(item, MenuConfigModel.Rank.class);
            mRankList.add(data);
        }

        if (mRankList != null) {
            String anchorName = "";
            String anchorAvatar = "";
            String anchorUid = "";
            String roomId = "";
            // The anchor values stay empty unless this is FROM_ROOM with an active room, and
            // IndexRankFragment then hides the anchor card.
            if (mFrom == FROM_ROOM) {
                // 在房间内打开榜单通过FROM_ROOM标识
                if (RoomController.getInstance().isInRoom()
                        && RoomController.getInstance().getRoomManager() != null) {
                    roomId = RoomController.getInstance().getRoomManager().getRoomId();
                    anchorAvatar = RoomController.getInstance().getRoomManager().getRoomStateInfo().getAvatar();
                    anchorName = RoomController.getInstance().getRoomManager().getRoomStateInfo().getNickname();
                    // The numeric id is turned into a String by concatenating it with "".
                    anchorUid = RoomController.getInstance().getRoomManager().getRoomStateInfo().getId() + "";
                }
            }
            // The fragment is added only when the container is empty; after the activity is
            // recreated, the fragment manager restores the existing fragment, so no second copy is
            // stacked.
            if (getSupportFragmentManager().findFragmentById(com.torvalia.roomlibrary.R.id.fl_container) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(com.torvalia.roomlibrary.R.id.fl_container, IndexRankFragment.newInstance(mRankList, roomId, current_item, anchorUid, anchorName, anchorAvatar))
                        .commitAllowingStateLoss();
            }
        }
    }
}
