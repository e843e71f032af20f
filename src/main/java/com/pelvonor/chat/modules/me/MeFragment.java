/*
 * Builds and fills the current user's profile tab. The layout is inflated once and kept in
 * rootView, and initView wires the tappable rows and sets up the menu list. initData fetches the
 * user record through a Volley queue, fastjson parses it into user, and setData copies nickname,
 * avatar and staff uid into PreferenceManager and writes counts, levels and balances into the
 * views. The first fetch must come from loadData or a direct initData call; after that mHasLoad
 * makes every onResume refetch. Header taps reach onClick and menu taps reach onMeMenuClick, and
 * both only start activities.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.GenderAndAgeView;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.debug.DebugActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.invite.InviteActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.me.dialog.MeMenuAdapter;
import com.pelvonor.chat.modules.me.fansclub.FansClubActivity2;
import com.pelvonor.chat.modules.me.level.LevelActivity;
import com.pelvonor.chat.modules.me.model.MeMenuItem;
import com.pelvonor.chat.modules.me.store.CarActivity;
import com.pelvonor.chat.modules.new_user.MassTextingCustomActivity;
import com.pelvonor.chat.modules.rate.MLRateActivity;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.userinfo.AuthListActivity;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header views and as the menu adapter's item listener, so
 * every tap on this screen is handled in this class.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, MeMenuAdapter.MeMenuItemClickListener {
    private View rootView;
    private SimpleDraweeView sdvAvatar;//头像
    private TextView tvName, tvId;//昵称 + ID
    private GenderAndAgeView genderView;//性别年龄
    private LevelView levelView;//魅力、财富等级
    private TextView tvFollowerNum;//粉丝数
    private TextView tvFollowingNum;//关注数
    private TextView tvVisitorNum;//访客数
    private TextView tvDiamond, tvBean, tvInviteMoney;//钻石 / 兰豆 / 收益的兰豆
    private RecyclerView rvMenu;

    /**
     * Gates the loading popup so it appears only on the first initData call; later refreshes run
     * without it.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by initData before the request finishes, so it means a fetch was started, not that one
     * succeeded; onResume and loadData both read it.
     */
    private boolean mHasLoad = false;


    private MeMenuAdapter menuAdapter;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is inflated and wired only once per fragment instance; later onCreateView calls
        // reuse it and the fields initView bound.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            initView();
        }

        // A reused rootView may still be attached to the previous container, and Android throws
        // when a view that already has a parent is added to another one, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        // Sizes the status_bar placeholder to the device's status bar height by changing its
        // LayoutParams object in place.
        ViewGroup.LayoutParams lp = rootView.findViewById(R.id.status_bar).getLayoutParams();
        lp.height = OtherUtils.getStatusBarHeight(MyApplication.applicationContext);

        sdvAvatar = rootView.findViewById(R.id.sdv_avatar);//头像
        tvName = rootView.findViewById(R.id.tv_nickname);//昵称
        tvId = rootView.findViewById(R.id.tv_id);//ID

        genderView = rootView.findViewById(R.id.genderview);//性别年龄显示
        levelView = rootView.findViewById(R.id.levelview);//魅力财富等级显示
        levelView.setOnClickListener(v -> gotoLevelAct());

        tvFollowingNum = rootView.findViewById(R.id.tv_following_count);//关注的数量
        tvFollowerNum = rootView.findViewById(R.id.tv_follower_count);//粉丝的数量
        tvVisitorNum = rootView.findViewById(R.id.tv_visitor_count);//访客的数量

        tvDiamond = rootView.findViewById(R.id.tv_diamond);//钻石
        tvBean = rootView.findViewById(R.id.tv_bean);//兰豆
        tvInviteMoney = rootView.findViewById(R.id.tv_invite_money);//兰豆 收益

        // All of these views share onClick, which dispatches on the view id.
        rootView.findViewById(R.id.following_layout).setOnClickListener(this);
        rootView.findViewById(R.id.follower_layout).setOnClickListener(this);
        rootView.findViewById(R.id.visitor_layout).setOnClickListener(this);

        //个人信息
        rootView.findViewById(R.id.cl_userinfo).setOnClickListener(this);
        rootView.findViewById(R.id.icon_sayhi).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sayhi).setOnClickListener(this);

        rootView.findViewById(R.id.icon_picture).setOnClickListener(this);
        rootView.findViewById(R.id.tv_picture).setOnClickListener(this);
        rootView.findViewById(R.id.icon_video).setOnClickListener(this);
        rootView.findViewById(R.id.tv_video).setOnClickListener(this);

        rootView.findViewById(R.id.ll_diamond).setOnClickListener(this);
        rootView.findViewById(R.id.ll_bean).setOnClickListener(this);
        rootView.findViewById(R.id.ll_task).setOnClickListener(this);
        rootView.findViewById(R.id.ll_fans).setOnClickListener(this);
        rootView.findViewById(R.id.ll_anchor_rate).setOnClickListener(this);
        rootView.findViewById(R.id.ll_invite).setOnClickListener(this);
        //粉丝俱乐部显示
        boolean isShowClub = PreferenceManager.getInstance().isShowClub();
        rootView.findViewById(R.id.ll_fans).setVisibility(isShowClub ? View.VISIBLE : View.GONE);

        //邀请好友数据显示
        boolean isShowInvite = PreferenceManager.getInstance().isShowInvite();
        rootView.findViewById(R.id.ll_invite).setVisibility(isShowInvite ? View.VISIBLE : View.GONE);

        //男性没有个人风采切换
        View llFemaleShow = rootView.findViewById(R.id.ll_female_show);
        // The picture and video section shows only when the stored gender is 2; like the flags
        // above, it is read once per instance.
        llFemaleShow.setVisibility(PreferenceManager.getInstance().getUserGender() == 2 ? View.VISIBLE : View.GONE);

        rvMenu = rootView.findViewById(R.id.rv_me_menu);
        rvMenu.setHasFixedSize(true);
        rvMenu.setNestedScrollingEnabled(false);
        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the menu list and gets a freshly built one from setData after
        // each successful fetch.
        menuAdapter = new MeMenuAdapter(getContext(), getMenus());


        menuAdapter.setMenuItemClickListener(this);
        rvMenu.setAdapter(menuAdapter);
    }

    /**
     * Returns a new list on each call, in the display order auth, customer service, car, settings;
     * onMeMenuClick switches on the numeric type, so a new entry needs a matching case there.
     */
    private List<MeMenuItem> getMenus() {
        List<MeMenuItem> menus = new ArrayList<>();
        MeMenuItem auth = new MeMenuItem(1010, R.drawable.m_icon_auth, getString(R.string.my_auth_list));

        MeMenuItem contactUs = new MeMenuItem(1005, R.drawable.m_icon_feedback, getString(R.string.customer_service));
        // The settings label comes from another module's R class, not this app's.
        MeMenuItem setting = new MeMenuItem(1006, R.drawable.m_icon_settings, getString(com.torvalia.roomlibrary.R.string.settings));
        menus.add(auth);
        menus.add(contactUs);
        menus.add(new MeMenuItem(1011, R.drawable.m_icon_car, getString(R.string.my_car)));
        menus.add(setting);

        return menus;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a first load has started, every resume refetches, so counts and balances update
        // after returning from the screens this fragment opens.
        if (mHasLoad) {
            initData();
        }
    }

    /**
     * Starts the first load; after any initData call it does nothing, leaving later refreshes to
     * onResume.
     */
    public void loadData() {
        if (!mHasLoad) {
            initData();
        }
    }

    public void initData() {
        if (isFirstLoad) {
            PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
            isFirstLoad = false;
        }
        mHasLoad = true;

        // The pipe-separated field list limits what the server returns, and setData reads only
        // fields named here, so a newly displayed field must be added to this list.
        String url = ApiUtils.getApiUserInfo("view_new|today_stat|state|state_at|avatar|nickname|gender|age|money|wealth_level|live_level|staff_uid|fav_count|follow_count|friend_count|coins|beans|inviter_data");
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The popup is hidden before parsing; an exception from parsing, the
                            // user refresh or setData is caught and printed, and views set before
                            // the failing step keep their new values.
                            PopLoading.getInstance().hide(getActivity());
                            user = JSON.parseObject(response.toString(), User.class);
                            UserHelper.getInstance().refreshUserInfo();
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the popup is hidden; user and the views keep their
                        // previous values.
                        PopLoading.getInstance().hide(getActivity());
                    }
                });
        // Allows 3 retries after the first try; with multiplier 1.0, Volley adds the current
        // timeout to itself on each retry, so the attempts time out at 5000, 10000, 20000 and
        // 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    //设置显示数据
    private void setData() {
        //数据不存在
        if (null == user) return;

        // Saves the staff uid, nickname and avatar so that code reading PreferenceManager sees the
        // values from the latest fetch.
        PreferenceManager.getInstance().setStaffUid(user.getStaff_uid());
        PreferenceManager.getInstance().setUserNickName(user.getNickname());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());

        sdvAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        tvName.setText(user.getNickname());
        // The shown ID comes from the stored user id, not from the response.
        tvId.setText("ID:" + PreferenceManager.getInstance().getUserId());

        // Gender and age are passed as strings, so a numeric 0 is sent as "0".
        genderView.setData(String.valueOf(user.getGender()), String.valueOf(user.getAge()));

        // Gender 1 shows the wealth level; any other value, including 0, shows the live level.
        if (user.getGender() == 1) {
            levelView.setWealthLevel(user.getWealth_level());
        } else {
            levelView.setLiveLevel(user.getLive_level());
        }

        // Labels and fields pair as follows: the follower count shows follow_count, the following
        // count shows fav_count and the visitor count shows friend_count.
        tvFollowerNum.setText(String.valueOf(user.getFollow_count()));//粉丝数量
        tvFollowingNum.setText(String.valueOf(user.getFav_count()));//关注数量
        tvVisitorNum.setText(String.valueOf(user.getFriend_count()));//访客数量
        // The bean figure is taken from money, and the invite earnings from inviter_data's
        // sum_money; format3Num formats each amount.
        tvBean.setText(OtherUtils.format3Num(user.getMoney()));//兰豆
        tvInviteMoney.setText(OtherUtils.format3Num(user.getInviter_data().getSum_money()));//邀请收益的兰豆
        tvDiamond.setText(OtherUtils.format3Num(user.getCoins()));//钻石

        // Rebuilds the menu list from getMenus and hands it to the adapter.
        menuAdapter.refreshData(getMenus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the homepage screen for the signed-in user by passing the stored user id under
            // the "uid" key.
            case R.id.cl_userinfo://个人信息
                Intent intent = new Intent(getContext(),HomepageActivity.class);
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                startActivity(intent);
                break;
            // Each icon and its text label share one case, so tapping either opens the same
            // screen.
            case R.id.icon_sayhi:
            case R.id.tv_sayhi://一键群发   SayHi
                startActivity(new Intent(getContext(), MassTextingCustomActivity.class));
                break;
            case R.id.icon_picture:
            case R.id.tv_picture://个人风采
                startActivity(new Intent(v.getContext(), EditUserInfoActivity.class));
                break;
            case R.id.tv_video:
            case R.id.icon_video://视频认证
                startActivity(new Intent(getContext(), RealVideoAuthActivity.class));
                break;
            case R.id.ll_diamond://钻石
                // Recharge is opened through its static start helper with CreateInType.MAIN's
                // value rather than a plain Intent.
                AppRechargeActivity.start(getContext(), CreateInType.MAIN.getValue());
                break;
            case R.id.ll_bean://兰豆
                startActivity(new Intent(getContext(), BeansActivity.class));
                break;
            case R.id.ll_task:
                startActivity(new Intent(getContext(), TaskActivity1.class));
                break;
            case R.id.ll_fans://粉丝俱乐部
                startActivity(new Intent(getContext(), FansClubActivity2.class));
                break;
            // Follower, following and visitor rows open FansActivity, FavActivity and
            // FriendsActivity, in that order.
            case R.id.follower_layout:
                startActivity(new Intent(getContext(), FansActivity.class));
                break;
            case R.id.following_layout:
                startActivity(new Intent(getContext(), FavActivity.class));
                break;
            case R.id.visitor_layout:
                startActivity(new Intent(getContext(), FriendsActivity.class));
                break;
            case R.id.ll_anchor_rate:
                gotoRateAct();
                break;
            case R.id.ll_invite:
                startActivity(new Intent(getContext(), InviteActivity.class));
                break;
        }
    }

    @Override
    public void onMeMenuClick(MeMenuItem menu, int position) {
        // Dispatches on the item's numeric type and ignores position; a type with no case here
        // does nothing when tapped.
        switch (menu.getMenuType()) {
            case 1010:
                startActivity(new Intent(getContext(), AuthListActivity.class));
                break;
            case 1005:
                startActivity(new Intent(getContext(), ContactUsActivity.class));
                break;
            case 1007:
                startActivity(new Intent(getContext(), DebugActivity.class));
                break;
            case 1003:
                startActivity(new Intent(getContext(), RateActivity.class));
                break;
            case 1006:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case 1008://商城
                startActivity(new Intent(getContext(), MallActivity.class));
                break;
            case 1011://我的座驾
                startActivity(new Intent(getContext(), CarActivity.class));
                break;
        }
    }

    /**
     * Shared target of the level view's click listener set in initView.
     */
    private void gotoLevelAct() {
        startActivity(new Intent(getContext(), LevelActivity.class));
    }

    /**
     * Called from onClick for the anchor rate row.
     */
    private void gotoRateAct() {
        startActivity(new Intent(getContext(), MLRateActivity.class));
    }
}
