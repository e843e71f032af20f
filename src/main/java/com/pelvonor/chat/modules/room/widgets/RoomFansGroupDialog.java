/*
 * Shows a bottom-anchored dialog for the fan group of the current room's id, with its avatar,
 * name, member count, rank, club level, up to three active member avatars, an end-time line, a
 * join or renew button and a list of tasks. When the view is created it looks up the room through
 * RoomController, requests the club data with Volley, parses the JSON into a FansGroupData with
 * fastjson and binds it to the views. The parsed object is the state shared with the click
 * handler, so the rule, join and renew actions do nothing until the first successful response.
 * Joining or renewing is first confirmed in a PopConfirmView prompt, then sends a second request
 * and closes the dialog on success.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.LuRecyclerViewUtils;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.FansClubLevelView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.FansGroupData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.room.adapter.RoomFansTaskAdapter;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;

import org.json.JSONObject;

public class RoomFansGroupDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private SimpleDraweeView mRank_1;
    private SimpleDraweeView mRank_2;
    private SimpleDraweeView mRank_3;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mCount;
    private ImageView mRule;
    private ConstraintLayout mFansGroupLayout;
    private ImageView mPower_1;
    private ImageView mPower_2;
    private TextView mBtn;
    private TextView mPowerTitle;
    private TextView mFansEndTime,mRank;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView mLRecyclerView;
    private RoomFansTaskAdapter mAdapter;
    /**
     * Container whose height is fixed to 350dp when the response carries tasks, so the task list
     * has room below the header.
     */
    private ConstraintLayout mfansGroupScrollview;
    private FansClubLevelView mFansClubLevelView;
    /**
     * Last parsed response. It is null until initInfo's request succeeds, and onClick reads it to
     * choose between the rule, join and renew actions.
     */
    private FansGroupData mFansGroupData;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window settings below are applied to the Dialog itself, before any content view
        // exists.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        // FLAG_TRANSLUCENT_STATUS only exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            // Anchors the window to the bottom edge at full screen width, with height following
            // the content, so it opens like a bottom sheet.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        return  dialog;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated against the container for its layout params but not attached; the fragment
        // attaches the returned view itself.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_room_fans_froup,container,false);
        mAvatar = root.findViewById(R.id.fans_group_avatar);
        mName = root.findViewById(R.id.fans_group_name);
        mCount = root.findViewById(R.id.fans_group_count);
        mRule = root.findViewById(R.id.fans_group_rule);
        mFansGroupLayout = root.findViewById(R.id.fans_group_rank_layout);
        mRank_1 = root.findViewById(R.id.fans_group_rank_1);
        mRank_2 = root.findViewById(R.id.fans_group_rank_2);
        mRank_3 = root.findViewById(R.id.fans_group_rank_3);
        mPower_1 = root.findViewById(R.id.fans_group_create_power_1);
        mPower_2 = root.findViewById(R.id.fans_group_create_power_2);
        mBtn = root.findViewById(R.id.fans_group_create_btn);
        mPowerTitle = root.findViewById(R.id.fans_group_create_power_title);
        mFansEndTime = root.findViewById(R.id.tv_fans_end_time);
        mRank = root.findViewById(R.id.now_anchor_rank_rank);
        mfansGroupScrollview = root.findViewById(R.id.fans_group_scrollview);
        mFansClubLevelView = root.findViewById(R.id.fansclublevelview);
        mLRecyclerView = root.findViewById(R.id.fans_group_task);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        mLRecyclerView.setLayoutManager(layoutManager);

        // The task adapter is wrapped in LRecyclerViewAdapter so a header view can sit above the
        // task rows.
        mAdapter = new RoomFansTaskAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // Pull-to-refresh is off because the data is loaded once, in initInfo, when the view is
        // created.
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setHasFixedSize(true);

        // The header is inflated with root as parent only to get its layout params; addHeaderView
        // places it above the task rows.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycleview_fans_task_head, (ViewGroup) root, false);
        mLRecyclerViewAdapter.addHeaderView(headerView);
        // Removes the library's load-more footer, since the task list is never paged.
        LuRecyclerViewUtils.removeFooterView(mLRecyclerView);
        // With nested scrolling off, the list does not start its own nested scroll inside the
        // enclosing layout.
        mLRecyclerView.setNestedScrollingEnabled(false);

        mRule.setOnClickListener(this);
        mFansGroupLayout.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        // Runs only after every view is found, because the response callback writes straight into
        // these fields.
        initInfo();

        return root;
    }

    /**
     * Loads the fan group data for the current room and binds it to the views. It returns quietly
     * when there is no room manager, no room state or a room id of 0, leaving the inflated
     * defaults on screen.
     */
    private void initInfo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }
        // The requested field names are joined with '|' and the uid and task_type query parameters
        // are appended after them.
        String url = ApiUtils.getApiUserInfo("club_act_user_list|club_data|in_club_name|join_club_button_text|club_task|club_data|join_club_data|club_intro|nickname|club_coin|avatar&uid=" + roomStateInfo.getId()+"&task_type=club");
        // A null request body makes JsonObjectRequest send a GET, and Volley delivers both
        // callbacks on the main thread, so views can be changed directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When showErrorCode handles an error response, nothing is bound and
                    // mFansGroupData keeps its previous value.
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }

                    // The whole response is re-parsed by fastjson into FansGroupData. This result
                    // is what onClick checks later.
                    mFansGroupData = JSON.parseObject(response.toString(),FansGroupData.class);
                    if (mFansGroupData != null) {
                        //展示房间信息
                        OtherUtils.glideLoadCircleImage(mFansGroupData.getAvatar(),mAvatar,getActivity());
                        mName.setText(mFansGroupData.getNickname());
                        // The member number is formatted into the fans_group_count string
                        // resource.
                        mCount.setText(String.format(getResources().getString(R.string.fans_group_count),mFansGroupData.getClub_data().getNumber()));
                        // The rule icon shows only when an intro object exists and its intro text
                        // is non-empty, which matches what the rule click needs.
                        mRule.setVisibility(mFansGroupData.getClub_intro() !=null && !TextUtils.isEmpty(mFansGroupData.getClub_intro().getIntro()) ? View.VISIBLE : View.GONE);
                        mRank.setText(mFansGroupData.getClub_data().getRank());
                        mFansClubLevelView.setAnchorLevel(mFansGroupData.getIn_club_name());

                        // The end-time line shows only for non-empty text, for example a member
                        // whose join data carries an expiry text.
                        if (!TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getEnd_at_text())){
                            mFansEndTime.setVisibility(View.VISIBLE);
                            mFansEndTime.setText(mFansGroupData.getJoin_club_data().getEnd_at_text());
                        } else {
                            mFansEndTime.setVisibility(View.GONE);
                        }
                        //主播粉丝团展示
                        if (!TextUtils.isEmpty(mFansGroupData.getJoin_club_button_text())){
                            mBtn.setVisibility(View.VISIBLE);
                            // The button label is passed through WealthUtil.formatWealth with a
                            // 20dp by 20dp size before being set.
                            mBtn.setText(WealthUtil.formatWealth(getContext(),mFansGroupData.getJoin_club_button_text(), OtherUtils.dpToPx(20), OtherUtils.dpToPx(20)));
                        } else {
                            mBtn.setVisibility(View.GONE);
                        }
                        // The active-member strip is hidden for a null or empty list; otherwise up
                        // to the first three avatars are shown in order.
                        if (mFansGroupData.getClub_act_user_list() == null || mFansGroupData.getClub_act_user_list().isEmpty()){
                            mFansGroupLayout.setVisibility(View.GONE);
                        } else {
                            mFansGroupLayout.setVisibility(View.VISIBLE);
                            // For a list of two users, rank 1 and rank 2 get avatars and the size
                            // > 2 branch is skipped, so rank 3 keeps its inflated state.
                            mRank_1.setImageURI(OtherUtils.getFileUrl(mFansGroupData.getClub_act_user_list().get(0).getAvatar()));
                            if (mFansGroupData.getClub_act_user_list().size() > 1){
                                mRank_2.setVisibility(View.VISIBLE);
                                mRank_2.setImageURI(OtherUtils.getFileUrl(mFansGroupData.getClub_act_user_list().get(1).getAvatar()));
                            }
                            if (mFansGroupData.getClub_act_user_list().size() > 2){
                                mRank_3.setVisibility(View.VISIBLE);
                                mRank_3.setImageURI(OtherUtils.getFileUrl(mFansGroupData.getClub_act_user_list().get(2).getAvatar()));
                            }
                        }

                        //粉丝团特权展示
                        if (mFansGroupData.getClub_task() != null && !mFansGroupData.getClub_task().isEmpty()){
                            // Tasks are appended to the adapter. The list is filled once, because
                            // initInfo runs once per created view.
                            mAdapter.addAll(mFansGroupData.getClub_task());
                            mLRecyclerView.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams lps = mfansGroupScrollview.getLayoutParams();
                            // The 350dp height is converted to pixels before it is written into
                            // the container's layout params.
                            lps.height = OtherUtils.dpToPx(350);
                            mfansGroupScrollview.setLayoutParams(lps);
                            mPowerTitle.setText(getContext().getString(R.string.fans_group_privileges_activated));
                        } else {
                            // With no tasks, the title switches to the create-power text and the
                            // task list is hidden.
                            mPowerTitle.setText(getContext().getString(R.string.fans_group_create_power));
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBtn.getLayoutParams();
                            layoutParams.setMargins(OtherUtils.dpToPx(16),OtherUtils.dpToPx(30),OtherUtils.dpToPx(16),0);
                            mLRecyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        // A 5000 ms first timeout, 3 retries and a backoff multiplier of 1 give up to four
        // attempts: Volley doubles the timeout each time, so 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    /**
     * One listener serves the rule icon, the active-member strip and the join button, told apart
     * by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fans_group_rule: //规则
                // Before the first response arrives mFansGroupData is null, so the rule dialog
                // cannot open.
                if (mFansGroupData !=null && mFansGroupData.getClub_intro() != null) {
                    new RankRuleDialog(getActivity(),mFansGroupData.getClub_intro().getIntro() , mFansGroupData.getClub_intro().getDetail_name()).show();
                }
                break;
            case R.id.fans_group_rank_layout: //显示粉丝列表
                // The member list opens in a child fragment manager, so it belongs to this dialog,
                // and it does not depend on loaded data.
                RoomFansGroupListDialog dialog = new RoomFansGroupListDialog();
                dialog.show(getChildFragmentManager(),"RoomFansGroupListDialog");
                break;
            case R.id.fans_group_create_btn: //加入或续费
                if (mFansGroupData != null) {
                    // No join data or an empty group name counts as not joined, so the join prompt
                    // is shown. Otherwise the renew prompt is shown, but only when club_coin is
                    // non-empty.
                    if (mFansGroupData.getJoin_club_data() == null || TextUtils.isEmpty(mFansGroupData.getJoin_club_data().getName())) {
                        PopConfirmView.getInstance()
                                .setLayoutId(R.layout.customview_popconfirmview2)
                                .setText(getContext().getString(R.string.join_fans))
                                .setNoText(getContext().getString(R.string.cancel))
                                .setYesText(getContext().getString(R.string.confirm))
                                .setYesClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mJoinOrRenewalFee();
                                    }
                                }).show(getActivity());
                    } else if (mFansGroupData != null) {
                        // When the member has join data but club_coin is empty, the click does
                        // nothing.
                        if (!TextUtils.isEmpty(mFansGroupData.getClub_coin())) {
                            PopConfirmView.getInstance()
                                    .setLayoutId(R.layout.customview_popconfirmview2)
                                    .setText(getResources().getString(R.string.room_renewal_fans))
                                    .setNoText(getContext().getString(R.string.cancel))
                                    .setYesText(getContext().getString(R.string.confirm))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mJoinOrRenewalFee();
                                        }
                                    }).show(getActivity());
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 加入或续费
     */
    private void mJoinOrRenewalFee() {
        // Sends the join or renew request, with the same call for both cases. The room is read
        // again at confirm time, so the target id is the room current then. It returns without a
        // request when there is no room or the id is 0.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }
        // Only to_uid is passed; the server response decides whether this counts as joining or
        // renewing.
        String url = ApiUtils.getApiClubJoin("&to_uid="+roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getActivity(), response)) {
                        return;
                    }
                    // On success the room's own user record is marked as joined, so other code
                    // reading RoomStateInfo sees the new state, and then the dialog closes.
                    roomStateInfo.getUser().setIs_join_club("1");
                    dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    private void pickFansGroup() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) {
            return;
        }
        RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
        if (roomStateInfo == null || roomStateInfo.getId() == 0) {
            return;
        }
        String url = ApiUtils.getApiFansClubPickBadge("&to_uid="+roomStateInfo.getId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (MySingleton.showErrorCode(getActivity(), response)) {
                    return;
                }
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
