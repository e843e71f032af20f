/*
 * Builds the top bar of a live chat room: the anchor's header and follow button, online and total
 * counters, a horizontal audience list, the top three fan avatars, the fan club entry, the sign-in
 * button and the PK controls. All room data comes from the RoomStateInfo of RoomController's
 * current room manager, and this view also writes back into it (income, view count, fan club data,
 * PK state, follow flag). The audience list is filled in two ways. Paged HTTP fetches in fetchData
 * also drive load-more when the list is scrolled to its end. Pushed member lists go from
 * refreshUserList through MyHandler and are applied as a DiffUtil diff, unless a load-more is
 * running or the user scrolled in the last five seconds. Sign-in with a captcha retry, follow, PK
 * matching, accept, buy and cancel are Volley requests whose callbacks update views and
 * RoomStateInfo; initView must run before any of them, because it creates the handler and adapter.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.HorizontalFadingRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.PkConn;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.captcha.CaptchaListener;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveAudienceDiffCallback;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.InviteToTalkDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupAnchorDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupCreateDialog;
import com.pelvonor.chat.modules.room.widgets.RoomFansGroupDialog;
import com.pelvonor.chat.modules.room.widgets.RoomRankListDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for every header control and as the audience adapter's
 * item listener, so onClick branches on the clicked view's id.
 */
public class RoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {

    /**
     * Quiet period in milliseconds after the last scroll during which pushed audience lists are
     * dropped. For example, after a scroll at t=10000, a push at t=13000 is ignored and one at
     * t=15001 is applied.
     */
    private final static int TIME_REFRESH_SCROLL_INTERVAL = 5000;
    /**
     * The what code that refreshUserList gives to its messages, and the only one MyHandler acts
     * on.
     */
    private final static int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;

    /**
     * PK states given to updatePkImage and stored in RoomStateInfo; updatePkImage ignores any
     * other value.
     */
    public static final int STATUS_MATCHING = 1;
    public static final int STATUS_NORMAL = 2;

    private static final Uri WAITING_URI = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.sand_clock))
            .build();

    private AudienceAdapter adapter;
    private LinearLayout ll_audience;
    private SimpleDraweeView header_img_civ;
    private RecyclerView listView;
    /**
     * True only while a load-more fetch started from the scroll listener is running. It blocks a
     * second load-more, and MyHandler drops pushed lists so they do not overwrite pages that are
     * still loading.
     */
    private boolean isLoading = false;
    private Handler handler;
    private TextView nick_name_tv;
    private TextView tv_all_count;
    private TextView tv_online_count;
    private TextView jifenTitle;
    private TextView textView_jifen_audience;
    private RoomActivityList roomActivityList;
    private View activityList;
    private ImageView mTask;

    private View viewPkContainer;
    private LottieAnimationView viewPkWaiting;
    private ImageView mPk;

    private List<User> mFansRank;

    private ConstraintLayout mFansGroupLayout;
    private TextView mTvFans;
    private TextView mTvFansCount;

    private ConstraintLayout mPkInviteLayout;
    private ImageView mPkInviteAvatar;
    private TextView mPkInviteName;
    private TextView mPkInviteAccept;

    /**
     * Time of the last onScrolled call; refreshUserList compares it with
     * TIME_REFRESH_SCROLL_INTERVAL.
     */
    private long scroll_time = 0;
    /**
     * Last audience page requested, starting at 1. fetchData raises it before a load-more, lowers
     * it again when that request fails, and MyHandler resets it to 1 whenever a pushed list
     * replaces the contents.
     */
    private int page = 1;

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private View do_Fav_bt;
    private SimpleDraweeView avator_first;
    private SimpleDraweeView avator_second;
    private SimpleDraweeView avator_third;
    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;

    private LiveRoomPresenter liveRoomPresenter;
    private SimpleDraweeView user_sign_in;
    private View ll_sign_in;

    /**
     * Fan club review states as compared with club_data's state: passed, under review and
     * rejected. An empty state means the anchor has not created a club.
     */
    public static final String REVIEW_PASS = "1";
    public static final String REVIEWING = "0";
    public static final String REVIEW_FAIL = "-1";

    private View liveLevelLayout;
    private TextView liveLevelFrom;
    private TextView liveLevelTo;
    private TextView liveLevelPercent;
    private ProgressBar liveLevelProgress;


    public RoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pins the HH:mm:ss formatter to UTC, so a duration in milliseconds formats without the
        // local offset; for example, 3600000 gives 01:00:00.
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    @Override
    protected void initView() {
        // A no-argument Handler binds to the looper of the thread running initView, so pushed
        // member lists sent by refreshUserList are applied on that thread.
        handler = new MyHandler();
        mFansRank = new ArrayList<>();

        header_img_civ = (SimpleDraweeView) findViewById(R.id.imageView_header);
        nick_name_tv = (TextView) findViewById(R.id.textView_nickname);
        tv_online_count = (TextView) findViewById(R.id.tv_online_count);
        // Both counters use the same condensed font loaded from the app's assets.
        tv_online_count.setTypeface(Typeface.createFromAsset(tv_online_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_all_count = (TextView) findViewById(R.id.tv_all_count);
        tv_all_count.setTypeface(Typeface.createFromAsset(tv_all_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        jifenTitle = (TextView) findViewById(R.id.jifenTitle);
        textView_jifen_audience = (TextView) findViewById(R.id.textView_jifen_audience);
        avator_first = findViewById(R.id.room_user_fans_first_avator);
        avator_second = findViewById(R.id.room_user_fans_second_avator);
        avator_third = findViewById(R.id.room_user_fans_third_avator);
        user_sign_in = findViewById(R.id.user_sign_in);
        ll_sign_in = findViewById(R.id.ll_sign_in);
        mTask = findViewById(R.id.room_task);

        avator_first_layout = findViewById(R.id.room_user_fans_first);
        avator_second_layout = findViewById(R.id.room_user_fans_second);
        avator_third_layout = findViewById(R.id.room_user_fans_third);

        liveLevelLayout = findViewById(R.id.room_live_level_layout);

        liveLevelFrom = findViewById(R.id.room_live_level_from);
        liveLevelTo = findViewById(R.id.room_live_level_to);
        liveLevelPercent = findViewById(R.id.room_live_level_percent);
        liveLevelProgress = findViewById(R.id.room_live_level_progress);

        mPk = findViewById(R.id.room_pk);
        viewPkContainer = findViewById(R.id.fl_pk_container);
        viewPkWaiting = findViewById(R.id.room_pk_waiting);

        mPkInviteLayout = findViewById(R.id.pk_invite_layout);
        mPkInviteAvatar = findViewById(R.id.pk_avatar);
        mPkInviteName = findViewById(R.id.pk_name);
        mPkInviteAccept = findViewById(R.id.pk_accept);

        do_Fav_bt = findViewById(R.id.button_Fav);
        ll_audience = (LinearLayout) findViewById(R.id.ll_audience);
        listView = (RecyclerView) findViewById(R.id.listView_audience);

        // Shows the stored total viewer count straight away, or 0 when there is no room state yet.
        tv_all_count.setText(getAllOnlineUser());

        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        mPkInviteAccept.setOnClickListener(this);
        mPk.setOnClickListener(this);
        mTask.setOnClickListener(this);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);

        listView.setHasFixedSize(true);

        mFansGroupLayout = findViewById(R.id.fansGroupLayout);
        mTvFans = findViewById(R.id.tv_fans);
        mTvFansCount = findViewById(R.id.tv_fans_count);
        mFansGroupLayout.setOnClickListener(this);

        findViewById(R.id.linearLayout_jifen_audience).setOnClickListener(this);
        findViewById(R.id.cl_bean).setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false
        );
        listView.setLayoutManager(layoutManager);
        // A zero change duration makes items changed by a diff swap in place instead of
        // cross-fading.
        listView.getItemAnimator().setChangeDuration(0);
        adapter = new AudienceAdapter(getContext(), new ArrayList<>());
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);
        // onScrolled stamps scroll_time for refreshUserList. When the scroll state changes and the
        // last visible position is the last adapter item, the next page is fetched; for example,
        // with 20 items and position 19 showing, 19+1 equals 20. An empty list reports position
        // -1, which also matches a count of 0, so fetchData(true) runs and falls back to page 1.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if ((layoutManager.findLastVisibleItemPosition() + 1) == listView.getAdapter().getItemCount()
                        && isLoading == false) {
                    // The flag is set before the request is queued, so further scroll events
                    // cannot start a duplicate fetch; both fetchData callbacks clear it.
                    isLoading = true;
                    fetchData(true);
                }
            }
        });
        TextView tv_debug = (TextView) findViewById(R.id.tv_debug);
        tv_debug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_debug.setVisibility(GONE);
        activityList = findViewById(R.id.activity_list);
        // The context is cast to Activity, so the bar must be inflated in an Activity.
        roomActivityList = new RoomActivityList((Activity) getContext(), activityList);
        // Opens the ranking dialog on its daily tab through the "type" argument.
        findViewById(R.id.cl_rank).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RoomRankListDialog mRoomMatchResultDialog = new RoomRankListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "day_type");
                mRoomMatchResultDialog.setArguments(bundle);
                mRoomMatchResultDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");

            }
        });
        // Opens the invite dialog for the current room. This cast needs the host to be a
        // BaseRoomActivity, which is narrower than the AppCompatActivity used elsewhere.
        findViewById(R.id.iv_all).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                InviteToTalkDialog mInviteDialog = new InviteToTalkDialog();
                Bundle bundle = new Bundle();
                bundle.putString("room_id", RoomController.getInstance().getRoomManager().getRoomId());
                mInviteDialog.setArguments(bundle);
                mInviteDialog.show(((BaseRoomActivity) getContext()).getSupportFragmentManager(), "live_invite");
            }
        });
    }


    /**
     * liveLevelPercent must parse as a number, and the bar takes its integer part: "67.8" shows
     * "67.8%" and sets progress 67. An empty percent updates only the two level labels. The early
     * return covers a layout without the progress bar.
     */
    public void updateLiveLevel(int liveLevelFrom, int liveLevelTo, String liveLevelPercent) {
        if (liveLevelProgress == null) {
            return;
        }
        this.liveLevelFrom.setText("Lv." + liveLevelFrom);
        this.liveLevelTo.setText("Lv." + liveLevelTo);
        if (!TextUtils.isEmpty(liveLevelPercent)) {
            this.liveLevelPercent.setText(liveLevelPercent + "%");
            double liveLevelProgressDouble = Double.parseDouble(liveLevelPercent);
            liveLevelProgress.setProgress((int) liveLevelProgressDouble);
        }
    }


    /**
     * When the income preference is "1", the value is shown and also saved to RoomStateInfo, so a
     * later setRoomInfo shows the same figure. Otherwise the title becomes the fan ranking label
     * and the value is cleared.
     */
    public void updateRoomMoney(String room_money) {
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分：");
            textView_jifen_audience.setText(room_money);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setIncome(room_money);
            }
        } else {
            jifenTitle.setText("粉丝排行榜");
            //去除积分
            textView_jifen_audience.setText("");
        }
    }

    /**
     * Only updates that show the club and carry club_data have any effect. A viewer's stored show
     * flag changes only when the club has passed review, while the anchor's always changes.
     * refreshReviewClub is then called with isRoomUpdate true so that it also runs for viewers.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        if (roomUpdate == null) {
            return;
        }
        if (roomUpdate.getRoom_show_club() == 1) {
            if (roomUpdate.getClub_data() != null) {
                String state = roomUpdate.getClub_data().getState();
                if (!RoomController.getInstance().isAnchor() && state.equals("1")) {
                    //用户只有审核通过，粉丝群才刷新
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
                } else if (RoomController.getInstance().isAnchor()) {
                    //房主才刷新
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
                }
                //粉丝群刷新
                refreshReviewClub(roomUpdate.getClub_data().getName(), roomUpdate.getClub_data().getState(), roomUpdate.getClub_data().getNumber(), true);
            }
        }
    }

    /**
     * Shows the entry only when room_show_club is 1. A passed club shows its name and member
     * count, hiding the count when it is "0". The anchor sees a pending or create label for a
     * reviewing, missing or rejected club, and any other viewer state hides the entry. club_data
     * must be present whenever the show flag is 1.
     */
    private void initFansGroup() {
        int roomShowFansClub = -1;
        if (getRoomStateInfo() != null) {
            roomShowFansClub = getRoomStateInfo().getRoom_show_club();
            if (roomShowFansClub == 1) {//0:关闭  1:展示
                mFansGroupLayout.setVisibility(View.VISIBLE);
                if (REVIEW_PASS.equals(getRoomStateInfo().getClub_data().getState())) {
                    //审核通过获取粉丝群名字，直接显示
                    mTvFans.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) ? "" : getRoomStateInfo().getClub_data().getName());
                    mTvFansCount.setText(!TextUtils.isEmpty(getRoomStateInfo().getClub_data().getNumber()) ? getRoomStateInfo().getClub_data().getNumber() : "");
                    mTvFansCount.setVisibility(TextUtils.equals(getRoomStateInfo().getClub_data().getNumber(), "0") ? View.GONE : View.VISIBLE);
                } else {
                    if (RoomController.getInstance().isAnchor() && REVIEWING.equals(getRoomStateInfo().getClub_data().getState())) {
                        //主播创建粉丝群正在审核中
                        mTvFans.setText(context.getString(R.string.pending));
                    } else if (RoomController.getInstance().isAnchor() && TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState())) {
                        //主播没有创建粉丝群
                        mTvFans.setText(context.getString(R.string.room_fan_club));
                    } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals(REVIEW_FAIL)) {
                        //主播创建粉丝群申请被拒绝
                        mTvFans.setText(context.getString(R.string.room_fan_club));
                    } else {
                        //用户没有加入粉丝群
                        mFansGroupLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                mFansGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    public void initTask(JSONObject jsonObject) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
    }

    /**
     * Shows the animated sign-in icon only when room_show_check_in is "1". Confirming the pop-up
     * calls initSign with empty captcha fields, which is the first, captcha-free attempt. Any
     * exception, such as a missing room state, is printed and leaves the button as it was.
     */
    private void initSignIn() {
        try {
            if ("1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                ll_sign_in.setVisibility(VISIBLE);
                // The res URI points Fresco at a bundled drawable with auto-play on, and passing
                // the old controller lets it reuse the previous one when the view is set up again.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(new Uri.Builder()
                                .scheme("res")
                                .path(String.valueOf(R.drawable.live_sign))
                                .build())
                        .setAutoPlayAnimations(true)
                        .setOldController(user_sign_in.getController())
                        .build();
                user_sign_in.setController(controller);
                user_sign_in.setOnClickListener(new NoDoubleClickListener(300) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        OtherUtils.clickAnimation(user_sign_in);
                        PopConfirmView.getInstance()
                                .setLayoutId(R.layout.customview_popconfirmview2)
                                .setTitle(getContext().getString(R.string.sign_in))
                                .setText(getContext().getString(R.string.will_get_diamond_rewards))
                                .setNoText(getContext().getString(R.string.cancel))
                                .setYesText(getContext().getString(R.string.confirm)).setYesClickListener(new NoDoubleClickListener(1000) {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        initSign("", "", "", "", "");
                                    }
                                })
                                .show(getContext());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initRank() {
        // Asks the user-info API for several keys joined by "|" for the anchor's uid; a reply
        // without an error code goes to updateRank.
        String url = ApiUtils.getApiUserInfo("room_province_day_rank_text|room_hour_rank_text|room_province_zone&uid=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(context, response)) {
                        return;
                    }
                    updateRank(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout, up to 3 retries, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Empty appid means a first attempt, which sends only the room id. When the server replies
     * with err_code need_captcha, the captcha dialog opens using the route and key from
     * err_msg_detail. Its success callback calls this method again, appending c_id, c_route,
     * c_key, c_ticket and c_rand, for example
     * "&id=R&c_id=A&c_route=X&c_key=K&c_ticket=T&c_rand=S".
     */
    private void initSign(String appid, String ticket, String randstr, String route, String key) {
        String param = "&id=" + getRoomId();
        if (!TextUtils.isEmpty(appid)) {
            param += "&c_id=" + appid + "&c_route=" + route + "&c_key=" + key + "&c_ticket=" + ticket + "&c_rand=" + randstr;
        }
        String url = ApiUtils.getApiRoomCheckIn(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply is a failure only when it has a status other than "ok" and an
                    // err_code; any other reply is parsed as a success.
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        if ("need_captcha".equalsIgnoreCase(response.getString("err_code"))) {
                            JSONObject captcha = response.getJSONObject("err_msg_detail");
                            final String route = captcha.getString("route");
                            final String key = captcha.getString("key");
                            MySingleton.getInstance().showTCaptchaDialog(context, "", route, key, new CaptchaListener() {
                                @Override
                                public void onSuccess(String appid, String ticket, String randstr) {
                                    initSign(appid, ticket, randstr, route, key);
                                }
                            });
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }

                    } else {
                        SignSuccessBean signSuccessBean = JSON.parseObject(response.toString(), SignSuccessBean.class);
                        new RoomSignInDialog(context, signSuccessBean).show();
                        //领取成功后，隐藏签到图标
                        getRoomStateInfo().setRoom_show_check_in("0");
                        ll_sign_in.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        // No retries, so a single tap sends the check-in request only once.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    public RoomActivityList getRoomActivityList() {
        return roomActivityList;
    }

    public View getActivityList() {
        return activityList;
    }

    /**
     * The raw string is stored, then parsed to int for display, so "0012" shows as "12" and a
     * non-numeric value throws NumberFormatException. A null count changes nothing.
     */
    public void updateAllOnline(String view_count) {
        if (view_count != null) {
            if (getRoomStateInfo() != null) {
                getRoomStateInfo().setView_count(view_count);
            }
            int count = Integer.parseInt(view_count);
            tv_all_count.setText(String.valueOf(count));
        }
    }

    public void hideWhileParty() {
        viewPkContainer.setVisibility(GONE);
        getActivityList().setVisibility(GONE);
    }

    /**
     * setRoomInfo runs before initFansGroup, and both read the same RoomStateInfo. Voice rooms
     * hide the network status and audience list and skip the fetch; other rooms fetch page 1 with
     * isLoading left false.
     */
    public void initData() {
        setRoomInfo();
        initFansGroup();
        if ("voice".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            findViewById(R.id.ll_network_status).setVisibility(GONE);
            listView.setVisibility(GONE);
        } else {
            findViewById(R.id.ll_network_status).setVisibility(VISIBLE);
            listView.setVisibility(VISIBLE);
            fetchData(false);
        }
    }

    /**
     * 刷新收藏信息
     */
    public void refreshFavInfo(boolean fav) {
        if (this.do_Fav_bt != null) {
            this.do_Fav_bt.setVisibility(fav ? GONE : VISIBLE);
            //如果是主播看自己的房间，则不显示
            if (RoomController.getInstance().isAnchor()) {
                this.do_Fav_bt.setVisibility(GONE);
            }
        }
    }


    /**
     * The online count always updates. The list updates only when no scroll happened in the last
     * TIME_REFRESH_SCROLL_INTERVAL ms and the parsed list belongs to the current room with
     * non-null data. It is passed to the handler so it is applied on the handler's thread after
     * MyHandler's isLoading check.
     */
    public void refreshUserList(int count, String data) {
        tv_online_count.setText(String.valueOf(count));
        if (System.currentTimeMillis() - scroll_time > TIME_REFRESH_SCROLL_INTERVAL) {

            ChatRoomMemberList chatRoomMember = JSON.parseObject(data, ChatRoomMemberList.class);
            if (chatRoomMember != null && TextUtils.equals(chatRoomMember.getRoom_id(), getRoomId()) && chatRoomMember.getData() != null) {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", chatRoomMember);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 刷新审核群
     */
    public void refreshReviewClub(String name, String state, String number, boolean isRoomUpdate) {
        if (!isRoomUpdate && !RoomController.getInstance().isAnchor()) {
            return;
        }
        getRoomStateInfo().getClub_data().setNumber(number);
        getRoomStateInfo().getClub_data().setState(state);
        getRoomStateInfo().getClub_data().setName(name);

        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }
        if (state.equals(REVIEW_PASS)) {
            //房主申请通过
            mTvFans.setText(name);
            // Posts the new club name on the default EventBus so that other subscribers can update
            // it too.
            EventBus.getDefault().post(new UpdatefansClubNameEvent(name));
            // The count comes from the value just stored and is hidden when it is "0"; an empty
            // number shows an empty label.
            mTvFansCount.setText(!TextUtils.isEmpty(number) ? getRoomStateInfo().getClub_data().getNumber() : "");
            mTvFansCount.setVisibility(TextUtils.equals(getRoomStateInfo().getClub_data().getNumber(), "0") ? View.GONE : View.VISIBLE);
            mFansGroupLayout.setVisibility(View.VISIBLE);
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEW_FAIL)) {
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.room_fan_club));
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING) && TextUtils.isEmpty(name)) {
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.room_fan_club));
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING)) {
            //房主申请中
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.pending));
        } else if (state.equals(REVIEW_FAIL) && !RoomController.getInstance().isAnchor()) {
            //用戶申请通过后，主播又被拒绝删除
            mTvFansCount.setText("");
            mTvFans.setText("");
            mFansGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new total and always shows the count view, even for "0", unlike the review paths.
     */
    public void refreshJoinClubNotice(String totalMember) {
        getRoomStateInfo().getClub_data().setNumber(totalMember);
        mTvFansCount.setText(TextUtils.isEmpty(totalMember) ? "" : getRoomStateInfo().getClub_data().getNumber());
        mTvFansCount.setVisibility(View.VISIBLE);
    }

    /**
     * Applies pushed member lists, but drops them while a load-more is running. An anchor entry at
     * the head, whose id equals the room id, is removed first. An empty or missing list clears the
     * adapter. The page counter returns to 1 because the list now holds fresh first-page data, so
     * the next load-more asks for page 2.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MESSAGE_WHAT_REFRESH_USER_LIST) {
                if (!isLoading) {
                    if (msg.getData() != null && msg.getData().get("data") != null) {
                        ChatRoomMemberList chatRoomMemberList = (ChatRoomMemberList) msg.getData().getSerializable("data");
                        if (chatRoomMemberList != null && chatRoomMemberList.getData() != null && chatRoomMemberList.getData().size() > 0) {
                            if (TextUtils.equals(String.valueOf(chatRoomMemberList.getData().get(0).getId()), getRoomId())) {
                                chatRoomMemberList.getData().remove(0);
                            }
                            refreshAudienceList(chatRoomMemberList.getData());
                        } else {
                            adapter.clear();
                        }
                    } else {
                        adapter.clear();
                    }
                    page = 1;
                }
            }
        }
    }

    public void clearData() {
        clearCache();
    }

    public void onRoomIn() {
        getRoomStateInfo();
    }

    public void onRoomOut() {
        getRoomStateInfo();
    }

    /**
     * A load-more with items present increments page and adds it to the query; for example, with
     * page 1 and 20 items it sends "&id=R&page=2". Any other call resets page to 1 and sends no
     * page parameter.
     */
    private void fetchData(final boolean loadMore) {
        String param = "&id=" + getRoomId();
        if (loadMore && adapter.getItemCount() > 0) {
            page++;
            param += "&page=" + page;
        } else {
            page = 1;
        }
        String url = ApiUtils.getApiRoomUserList(param);
        FastJsonRequest request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                // isLoading is cleared before the room check, so a reply that is dropped still
                // unblocks future load-mores.
                isLoading = false;
                // A reply for a room that was left is dropped.
                if (RoomController.getInstance().getRoomManager() == null) return;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    if (page == 1) {
                        // Only the first page can begin with the anchor's own entry, so the entry
                        // is removed only when page is 1.
                        if (TextUtils.equals(String.valueOf(response.getData().get(0).getId()), getRoomId())) {
                            response.getData().remove(0);
                        }
                    }
                    // Passes true for a first-page fetch and false for load-more. An empty or null
                    // reply leaves the list and online count unchanged.
                    adapter.refresh(!loadMore, response.getData());
                    tv_online_count.setText(String.valueOf(response.getCount()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Lowering the page after a failed load-more means the same page is asked for next
                // time; for example, a failed page 3 sets page back to 2.
                if (loadMore && page > 1) {
                    page--;
                }
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clearCache() {
        adapter.clear();
    }

    @Override
    public void onItemClick(int position) {
        // The bounds check keeps a click that arrives during a list change from reading a missing
        // row.
        if (position >= 0 && position < adapter.getItemCount()) {
            liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(String.valueOf(adapter.getList().get(position).getId()), adapter.getList().get(position).getNickname(), adapter.getList().get(position).getAvatar());
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * The diff is computed against the adapter's current list before setList replaces it, and
     * dispatched after, so the change notifications match the new data; computing it after the
     * swap would compare the new list with itself. Move detection is on. The list then scrolls
     * back to the start, and any scroll error is ignored.
     */
    private void refreshAudienceList(List<ChatRoomMemberList.ChatRoomMember> chatRoomMembers) {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new LiveAudienceDiffCallback(adapter.getList(), chatRoomMembers), true);
        adapter.setList(chatRoomMembers);
        result.dispatchUpdatesTo(adapter);
        if (listView != null) {
            try {
                listView.scrollToPosition(0);
                if (listView instanceof HorizontalFadingRecyclerView) {
                    ((HorizontalFadingRecyclerView) listView).onScrolledToTop();
                }
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout_jifen_audience:
            case R.id.cl_bean://跳转排行榜
                 // Both the points row and the bean view open the rank screen, passing the room's
                 // rank_config. That list must be an ArrayList at runtime for the cast.
                 Intent intent = new Intent(getContext(), RankActivity.class);
                intent.putExtra("from", RankActivity.FROM_ROOM);
                intent.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
                getContext().startActivity(intent);
                break;
            case R.id.fansGroupLayout:
                // An anchor gets the create dialog until the club has a name and passed review,
                // and the anchor management dialog after that; viewers always get the member
                // dialog.
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo info = getRoomStateInfo();
                    if (info == null || info.getClub_data() == null || TextUtils.isEmpty(info.getClub_data().getName()) || TextUtils.isEmpty(info.getClub_data().getState()) || !info.getClub_data().getState().equals(REVIEW_PASS)) {
                        RoomFansGroupCreateDialog roomFansGroupCreateDialog = new RoomFansGroupCreateDialog();
                        roomFansGroupCreateDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    } else {
                        RoomFansGroupAnchorDialog roomFangsGroupAnchorDialog = new RoomFansGroupAnchorDialog();
                        roomFangsGroupAnchorDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    }
                } else {
                    RoomFansGroupDialog roomFansGroupDialog = new RoomFansGroupDialog();
                    roomFansGroupDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            case R.id.button_Fav:
                doFav();
                break;
            case R.id.imageView_header:  //点击主播头像
                if (getRoomStateInfo() != null) {
                    liveRoomPresenter.getWidgetsHelper().showUserInfoPopWindow(getRoomId(), getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                }
                break;
            case R.id.pk_accept:
                acceptPk();
                break;
            case R.id.room_pk:
                OtherUtils.clickAnimation(mPk);
                // While matching, the button offers to cancel through cancelMatching; otherwise it
                // asks the PK helper, if one exists, to show the invite dialog.
                if (RoomController.getInstance().isMatchingPk()) {
                    PopConfirmView.getInstance()
                            .setLayoutId(R.layout.customview_popconfirmview2)
                            .setTitle(context.getString(R.string.tip))
                            .setText(context.getString(R.string.cancel_pk_matching))
                            .setYesClickListener(new NoDoubleClickListener(1000) {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    cancelMatching();
                                }
                            })
                            .show(context);
                } else {
                    //开启pk
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                        if (pkRoomHelper != null) {
                            pkRoomHelper.showInvitePKDialog();
                        }
                    }
                }
                break;
            case R.id.room_task:
                if (getContext() instanceof AppCompatActivity) {
                    RoomTaskFragmentDialog roomTaskFragmentDialog = new RoomTaskFragmentDialog();
                    roomTaskFragmentDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),"");
                }
                break;
            // Each fan slot opens that fan's homepage only when the ranking has an entry for it,
            // so tapping an empty slot does nothing.
            case R.id.room_user_fans_first: {
                if (getFansRankList().size() > 0) {
                    Intent intent_first = new Intent(context, HomepageActivity.class);
                    intent_first.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent_first);
                }
            }
            break;
            case R.id.room_user_fans_second: {
                if (getFansRankList().size() > 1) {
                    Intent intent_second = new Intent(context, HomepageActivity.class);
                    intent_second.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent_second);
                }
            }
            break;
            case R.id.room_user_fans_third: {
                if (getFansRankList().size() > 2) {
                    Intent intent_third = new Intent(context, HomepageActivity.class);
                    intent_third.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent_third);
                }
            }
            break;
            default:
                break;
        }
    }

    public void updateGradeScore() {
        String url = ApiUtils.getApiUserInfo("live_grade_score&uid=" + getRoomId());
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                response -> {
                    try {
                        if (MySingleton.showErrorCode(liveRoomPresenter.getActivity(), response)) {
                            return;
                        }
                        response.optString("live_grade_score");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    MySingleton.showVolleyError(liveRoomPresenter.getActivity(), error);
                });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);

    }

    /**
     * Works like refreshFavInfo but reads the follow flag from RoomStateInfo, and the anchor check
     * runs even when there is no room state.
     */
    public void setFav() {
        if (getRoomStateInfo() != null) {
            boolean fav = getRoomStateInfo().is_fav();
            if (fav) {
                do_Fav_bt.setVisibility(GONE);
            } else {
                do_Fav_bt.setVisibility(VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) {
            do_Fav_bt.setVisibility(GONE);
        }
    }


    /**
     * Only the anchor's view changes. STATUS_NORMAL clears the controller's matching flag,
     * restores the icon, stores the state and hides and pauses the waiting animation.
     * STATUS_MATCHING sets the flag, stores the state, shows the animation and plays it; the view
     * is made visible before playAnimation is called.
     */
    public void updatePkImage(int status) {
        if (RoomController.getInstance().isAnchor()) {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (status == STATUS_NORMAL) {
                //重置pk状态为未匹配
                RoomController.getInstance().setMatchingPk(false);
                mPk.setImageResource(R.drawable.room_pk_icon);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_NORMAL);
                }
                viewPkWaiting.setVisibility(GONE);
                viewPkWaiting.pauseAnimation();
            } else if (status == STATUS_MATCHING) {
                //标记为pk匹配中
                RoomController.getInstance().setMatchingPk(true);
                viewPkWaiting.setVisibility(VISIBLE);
                if (roomStateInfo != null) {
                    roomStateInfo.setPkState(STATUS_MATCHING);
                }
                viewPkWaiting.playAnimation();
            }
        }
    }

    /**
     * Fills the header from RoomStateInfo and then starts the sign-in and rank requests. The
     * nickname gets a trailing space.
     */
    private void setRoomInfo() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            boolean fav = roomStateInfo.is_fav();
            if (fav) {
                do_Fav_bt.setVisibility(GONE);
            } else {
                do_Fav_bt.setVisibility(VISIBLE);
            }
            nick_name_tv.setText(roomStateInfo.getNickname() + " ");
            header_img_civ.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
            if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
                jifenTitle.setText("积分:");
                textView_jifen_audience.setText(roomStateInfo.getIncome());
            } else {
                jifenTitle.setText("粉丝排行榜");
                //去除积分
                textView_jifen_audience.setText("");
            }

            initSignIn();
            initRank();

            // Stops any running PK countdown, and updateInvitePkTime(0) clears an invite and
            // PkConn left from before, so a new room starts without a pending invite.
            MyApplication.getInstance().stopPkTimeCount();
            updateInvitePkTime(0);

            if (RoomController.getInstance().isAnchor()) {
                do_Fav_bt.setVisibility(GONE);
                //需要显示开启pk的按钮
                if (roomStateInfo.getShow_pk() == 1 && !"party".equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    viewPkContainer.setVisibility(VISIBLE);
                    // Any stored PK state other than STATUS_NORMAL is shown as matching. For
                    // example, a stored 0 displays the waiting animation.
                    updatePkImage(roomStateInfo.getPkState() == STATUS_NORMAL ? STATUS_NORMAL : STATUS_MATCHING);
                } else {
                    viewPkContainer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Needs a stored PkConn with a sender. A need_buy error offers a purchase; success stops the
     * countdown and hides the invite panel.
     */
    private void acceptPk() {
        final PkConn pkConn = RoomController.getInstance().getPkConn();
        if (pkConn == null || pkConn.getFrom_user() == null) {
            return;
        }
        String url = ApiUtils.pkAccept("&to_uid=" + pkConn.getFrom_user().getUid() + "&origin=skill");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                        if ("need_buy".equalsIgnoreCase(err_code)) {
                            showBuyPkTip(err_msg);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }

                    } else {
                        MyApplication.getInstance().stopPkTimeCount();
                        mPkInviteLayout.setVisibility(View.GONE);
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A non-zero time writes the value into the accept label and hides the PK container. The
     * avatar and name are loaded only when the panel first becomes visible, which needs a stored
     * PkConn with a sender. Zero clears PkConn and hides the panel. For an anchor whose room
     * allows PK, it then brings back the PK container unless a PK round is active.
     */
    public void updateInvitePkTime(long time) {
        if (time != 0) {
            PkConn pkConn = RoomController.getInstance().getPkConn();
            if (pkConn != null && mPkInviteLayout.getVisibility() != View.VISIBLE) {
                OtherUtils.glideLoadCircleImage(pkConn.getFrom_user().getAvatar(), mPkInviteAvatar, getContext());
                mPkInviteName.setText(pkConn.getFrom_user().getNickname());
                mPkInviteLayout.setVisibility(View.VISIBLE);
            }
            mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_answer_accept), time));
            viewPkContainer.setVisibility(View.GONE);
        } else {
            RoomController.getInstance().setPkConn(null);
            mPkInviteLayout.setVisibility(View.GONE);
            if (RoomController.getInstance().isAnchor()) {
                RoomStateInfo roomStateInfo = getRoomStateInfo();
                if (roomStateInfo != null) {
                    if (roomStateInfo.getShow_pk() == 1) {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
                            if (pkRoomHelper == null || !pkRoomHelper.isPKMode()) {
                                viewPkContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            viewPkContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * A uid of 0 skips the request. limit=3 matches the three avatar slots filled by setFansRank.
     */
    public void initFansData(long uid) {
        if (uid == 0) {
            return;
        }
        String url = ApiUtils.getApiRankLast("&uid=" + uid + "&limit=3");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    RankReceiveVip rankReceiveVip = JSON.parseObject(response.toString(), RankReceiveVip.class);
                    setFansRank(rankReceiveVip.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * A null list keeps the current avatars. Slots beyond the new size are cleared first; for
     * example, a one-entry list clears the third and second slots. Each slot's tag holds the
     * avatar it shows, so an unchanged avatar is not loaded again. Entries after the third stop
     * the loop, so mFansRank holds at most three users.
     */
    public void setFansRank(List<User> fansRank) {
        if (fansRank == null) {
            return;
        }
        getFansRankList().clear();
        if (fansRank.size() < 3) {
            avator_third.setImageURI((Uri) null);
            avator_third.setTag(null);
        }
        if (fansRank.size() < 2) {
            avator_second.setImageURI((Uri) null);
            avator_second.setTag(null);
        }
        if (fansRank.size() < 1) {
            avator_first.setImageURI((Uri) null);
            avator_first.setTag(null);
        }
        for (int i = 0; i < fansRank.size(); i++) {
            if (i == 0) {
                mFansRank.add(fansRank.get(i));
                if (avator_first.getTag() == null || !avator_first.getTag().equals(fansRank.get(i).getAvatar())) {
                    avator_first.setImageURI(OtherUtils.getFileUrl(fansRank.get(i).getAvatar()));
                    avator_first.setTag(fansRank.get(i).getAvatar());
                }
            } else if (i == 1) {
                mFansRank.add(fansRank.get(i));
                if (avator_second.getTag() == null || !avator_second.getTag().equals(fansRank.get(i).getAvatar())) {
                    avator_second.setImageURI(OtherUtils.getFileUrl(fansRank.get(i).getAvatar()));
                    avator_second.setTag(fansRank.get(i).getAvatar());
                }
            } else if (i == 2) {
                mFansRank.add(fansRank.get(i));
                if (avator_third.getTag() == null || !avator_third.getTag().equals(fansRank.get(i).getAvatar())) {
                    avator_third.setImageURI(OtherUtils.getFileUrl(fansRank.get(i).getAvatar()));
                    avator_third.setTag(fansRank.get(i).getAvatar());
                }
            } else {
                return;
            }
        }
    }

    /**
     * Creates the list lazily, so the click handlers and setFansRank never see null.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    private void doFav() {
        String fuid = getRoomId();
        int create_in = CreateInType.ROOM.getValue();
        // The room id serves as the followed user's id, the room id and the created_in_id.
        String url = ApiUtils.getApiUserFavCreate("&fuid=" + fuid + "&roomid=" + fuid
                + "&created_in=" + create_in
                + "&created_in_id=" + fuid);

        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            try {

                // On success, besides hiding this button and setting the stored flag, the follow
                // state is copied to the live and voice message lists. The pending follow-prompt
                // message is removed and the presenter's other follow icon is hidden. The fans
                // view is shown when show_club is 1. This path needs a BaseRoomHelper with both
                // presenters.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.followed));
                    do_Fav_bt.setVisibility(GONE);
                    if (getRoomStateInfo() != null) {
                        getRoomStateInfo().setIs_fav(true);
                    }
                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(GONE);
                    if (getRoomStateInfo().getShow_club() == 1) {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getViewFans().setVisibility(View.VISIBLE);
                    }
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                } else {
                    String err_code = response.getString("err_code");
                    String err_msg = response.getString("err_msg");
                    // A uid_or_token_err reply shows no toast; every other error shows the
                    // server's message.
                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> MySingleton.showVolleyError(context, error));
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    /**
     * Reads the id from the controller each time, so it follows room switches; a room manager must
     * exist.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_list;
    }

    private String getAllOnlineUser() {
        // Parses the stored count to int and back, giving "0" when there is no room state or no
        // count.
        return String.valueOf(getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    //切换到PK模式时隐藏部分控件
    public void switchPkMode() {
        getActivityList().setVisibility(GONE);
        hideSignView();
        updatePkImage(STATUS_NORMAL);
        viewPkContainer.setVisibility(GONE);
        mPkInviteLayout.setVisibility(View.GONE);
        mTask.setVisibility(GONE);
    }

    /**
     * Brings back the activity list and sign-in button hidden by switchPkMode. For an anchor whose
     * room allows PK it resets the PK state, showing the container only in "live" rooms.
     */
    public void switchLiveMode() {
        getActivityList().setVisibility(VISIBLE);
        getRoomActivityList().showActivityList();
        showSignView();
        //主播才能显示重置pk标识
        if (RoomController.getInstance().isAnchor()) {
            if (getRoomStateInfo().getShow_pk() == 1) {
                updatePkImage(STATUS_NORMAL);
                if ("live".equals(getRoomStateInfo().getRoom_type())) {
                    viewPkContainer.setVisibility(VISIBLE);
                } else {
                    viewPkContainer.setVisibility(GONE);
                }
            }
        }
    }

    public void updateRank(JSONObject response) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {

            }
        }
    }

    /**
     * Saves the button's visibility before hiding it, so showSignView can bring it back only if it
     * was showing.
     */
    public void hideSignView() {
        if (ll_sign_in != null) {
            signVisibility = ll_sign_in.getVisibility();
            if (signVisibility != GONE) {
                ll_sign_in.setVisibility(GONE);
            }
        }
    }

    public void showSignView() {
        if (ll_sign_in != null) {
            // VISIBLE is 0, so the button returns only if it was visible before hideSignView and
            // the room still offers check-in. A claim made in the meantime has stored "0", which
            // keeps it hidden.
            if (signVisibility == 0 && "1".equals(getRoomStateInfo().getRoom_show_check_in())) {
                ll_sign_in.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Starts at VISIBLE (0), so before any hide, showSignView depends only on the room's check-in
     * flag.
     */
    private int signVisibility = 0;

    /**
     * Ignored during a PK round. The invite is shown only when its recipient's uid equals the
     * logged-in user's id and both users are present.
     */
    public void handleInvitePk(String pk_conn) {
        if (pk_conn == null) {
            return;
        }
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                return;
            }
        }

        PkConn pkConn = JSON.parseObject(pk_conn, PkConn.class);
        if (pkConn != null && pkConn.getTo_user() != null && pkConn.getFrom_user() != null && TextUtils.equals(pkConn.getTo_user().getUid(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
            mPkInviteLayout.setVisibility(View.VISIBLE);
            // A running entrance animation is cancelled and removed before the new one is set, so
            // a second invite replays the animation from its start.
            if (mPkInviteLayout.getAnimation() != null) {
                mPkInviteLayout.getAnimation().cancel();
                mPkInviteLayout.clearAnimation();
                mPkInviteLayout.setAnimation(null);
            }
            // The stored PkConn is what acceptPk and updateInvitePkTime read later. The countdown
            // starts from the invite's timeout, which also fills the accept label.
            RoomController.getInstance().setPkConn(pkConn);
            mPkInviteLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pk_invite_ani));
            OtherUtils.glideLoadCircleImage(pkConn.getFrom_user().getAvatar(), mPkInviteAvatar, getContext());
            mPkInviteName.setText(pkConn.getFrom_user().getNickname());
            mPkInviteAccept.setText(String.format(getResources().getString(R.string.pk_answer_accept), pkConn.getTimeout()));
            viewPkContainer.setVisibility(View.GONE);
            MyApplication.getInstance().startPkTimeCount(pkConn.getTimeout());
        }
    }

    public void startMatching(int type) {
        // Type 3 sends origin=skill; any other type sends an empty origin.
        String url = ApiUtils.pkJoinSeason("&origin=" + (type == 3 ? "skill" : ""));
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("status") && !response.getString("status").equals("ok") && response.has("err_code")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.has("err_msg") ? response.getString("err_msg") : "";
                        if ("need_buy".equalsIgnoreCase(err_code)) {
                            showBuyPkTip(err_msg);
                        } else {
                            MySingleton.showErrorCode(context, response);
                        }

                    } else {
                        // On success the matching state is also stored directly, because
                        // updatePkImage changes nothing for a non-anchor.
                        updatePkImage(STATUS_MATCHING);
                        RoomStateInfo roomStateInfo = getRoomStateInfo();
                        if (roomStateInfo != null) {
                            roomStateInfo.setPkState(STATUS_MATCHING);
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The server's message becomes the dialog text, and confirming calls buyPk.
     */
    private void showBuyPkTip(String err_msg) {
        PopConfirmView.getInstance()
                .setLayoutId(R.layout.customview_popconfirmview3)
                .setTitle("提示")
                .setText(err_msg, true)
                .setYesText("确定").setYesClickListener(v -> buyPk())
                .setNoText("取消")
                .show(context);
    }

    /**
     * A successful purchase only shows a toast; the user must start or accept the PK again.
     */
    private void buyPk() {
        String url = ApiUtils.pkBuy();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    ToastUtils.getInstance().showToast("购买成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(context, error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);

    }

    public void cancelMatching() {
        // origin=season is appended to the cancel URL. Success resets both the button and the
        // stored state to STATUS_NORMAL.
        String url = ApiUtils.pkCancel() + "&origin=season";
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (MySingleton.showErrorCode(getContext(), response)) {
                        return;
                    }
                    updatePkImage(STATUS_NORMAL);
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo != null) {
                        roomStateInfo.setPkState(STATUS_NORMAL);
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
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyApplication.getInstance().stopPkTimeCount();
    }


    /**
     * Clean mode shifts the bar by the full screen width; leaving it shifts by 0.
     */
    public void showCleanMode(boolean clean) {
        OtherUtils.showCleanModeAnimation(this, clean ? OtherUtils.getScreenWidth(getContext()) : 0);
    }

    public void setCleanModeDistance(float distance) {
        OtherUtils.setCleanModeDistance(this, distance);
    }

    public void resetCleanMode() {
        OtherUtils.resetCleanMode(this);
    }
}
