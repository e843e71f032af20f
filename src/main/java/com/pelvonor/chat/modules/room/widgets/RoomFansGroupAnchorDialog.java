/*
 * Shows the current room anchor's fan club in a bottom sheet: avatar, nickname, member count,
 * rank, a rule entry and up to three member avatars. When the view is created, the click targets
 * are wired and initInfo runs. initInfo takes the room id from RoomController's RoomManager, sends
 * a Volley request for the anchor's user-info fields, and stores the parsed FansGroupData in
 * mFansGroupData before binding the views. The click handlers read that shared field, so the rule
 * and rename dialogs only reflect server data once the response has arrived. EventBus registration
 * is kept between onStart and onStop.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomFansGroupAnchorDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private Dialog dialog;

    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mCount; // 主播粉团数
    private ImageView mRule; // 规则
    private ConstraintLayout mFansGroupLayout;
    private ImageView mRank_1, mRank_2, mRank_3;
    private TextView mRank; // 粉团榜排名

    /**
     * Holds the last parsed response from initInfo and stays null until a successful reply, which
     * is why the rule and rename handlers check it before use.
     */
    private FansGroupData mFansGroupData;

    @Nullable
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // The translucent-status flag is only added on KitKat and later, the levels where that
        // flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        if (window != null) {
            //设置动画
            window.setWindowAnimations(R.style.beautyDialogAnim);

            // Pins the window to the bottom edge at full screen width, with height following the
            // content, so it appears as a bottom sheet.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view becomes the content of the dialog built in onCreateDialog; initInfo
        // runs last because its response callback writes into the views looked up here.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_room_fans_froup_anchor, container, false);
        mAvatar = view.findViewById(R.id.fans_group_avatar);
        mName = view.findViewById(R.id.fans_group_name);
        mCount = view.findViewById(R.id.fans_group_count);
        mRule = view.findViewById(R.id.fans_group_rule);
        mFansGroupLayout = view.findViewById(R.id.fans_group_rank_layout);
        mRank_1 = view.findViewById(R.id.fans_group_rank_1);
        mRank_2 = view.findViewById(R.id.fans_group_rank_2);
        mRank_3 = view.findViewById(R.id.fans_group_rank_3);
        mRank = view.findViewById(R.id.now_anchor_rank_rank);
        mFansGroupLayout.setOnClickListener(this);
        mRule.setOnClickListener(this);
        view.findViewById(R.id.tv_update_name).setOnClickListener(this);
        initInfo();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because EventBus throws when the same subscriber is registered
        // twice, and onStart can run again after onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatefansClubNameEvent event) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_rank_layout: // 粉团榜
                // Uses the child fragment manager so the list dialog belongs to this dialog
                // fragment.
                RoomFansGroupListDialog dialog = new RoomFansGroupListDialog();
                dialog.show(getChildFragmentManager(), "RoomFansGroupListDialog");
                break;
            case R.id.fans_group_rule: // 规则
                // Does nothing until a response with a club_intro has been parsed, so tapping
                // before the data loads is ignored.
                if (mFansGroupData != null && mFansGroupData.getClub_intro() != null) {
                    RankRuleDialog ruleDialog =
                            new RankRuleDialog(getActivity(), mFansGroupData.getClub_intro().getIntro(), mFansGroupData.getClub_intro().getDetail_name());
                    ruleDialog.show();
                }
                break;
            case R.id.tv_update_name:
                updateName();
                break;
        }
    }

    private void updateName() {
        RenameFansGroupNameDialog dialog;
        // Falls back to an empty button text when no info has been loaded, so the rename dialog
        // still opens.
        if (mFansGroupData != null) {
            dialog = new RenameFansGroupNameDialog(getActivity(), mFansGroupData.getUpdate_club_button_text());
        } else dialog = new RenameFansGroupNameDialog(getActivity(), "");
        dialog.show();
    }

    private void initInfo() {
        // With no room manager or a room id of 0 there is no anchor to query, so no request is
        // made and the views keep their layout defaults.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) return;
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }
        // Requests the pipe-separated list of fields for the anchor whose id is appended as the
        // uid parameter.
        String url = ApiUtils.getApiUserInfo("update_club_button_text|club_act_user_list|club_data|club_intro|in_club_name|nickname|avatar&uid=" + roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Parses only when showErrorCode returns false, and keeps the result in
                    // mFansGroupData for the click handlers.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        mFansGroupData = JSON.parseObject(response.toString(), FansGroupData.class);
                        if (mFansGroupData != null) {
                            mAvatar.setImageURI(OtherUtils.getFileUrl(mFansGroupData.getAvatar()));
                            mName.setText(mFansGroupData.getNickname());
                            // The member count fills the fans_group_count format string; a missing
                            // club_data throws here, and the catch below leaves the remaining
                            // views unbound.
                            mCount.setText(String.format(getResources().getString(R.string.fans_group_count), mFansGroupData.getClub_data().getNumber()));
                            mRank.setText(mFansGroupData.getClub_data().getRank());
                            mRule.setVisibility(mFansGroupData.getClub_intro() != null && !TextUtils.isEmpty(mFansGroupData.getClub_intro().getIntro()) ? View.VISIBLE : View.GONE);
                            // Loads up to three member avatars. With a list of two entries, slots
                            // one and two are loaded and the third slot is left as it was. An
                            // empty or null list hides the whole strip.
                            if (mFansGroupData.getClub_act_user_list() != null && !mFansGroupData.getClub_act_user_list().isEmpty()) {
                                mFansGroupLayout.setVisibility(View.VISIBLE);
                                OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(0).getAvatar(), mRank_1, getActivity());
                                if (mFansGroupData.getClub_act_user_list().size() > 1) {
                                    mRank_2.setVisibility(View.VISIBLE);
                                    OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(1).getAvatar(), mRank_2, getActivity());
                                }
                                if (mFansGroupData.getClub_act_user_list().size() > 2) {
                                    mRank_3.setVisibility(View.VISIBLE);
                                    OtherUtils.glideLoadCircleImage(mFansGroupData.getClub_act_user_list().get(2).getAvatar(), mRank_3, getActivity());
                                }
                            } else {
                                mFansGroupLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Starts at a 5 s timeout with up to three retries; with multiplier 1.0 Volley doubles the
        // timeout on each retry, so the attempts wait 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
