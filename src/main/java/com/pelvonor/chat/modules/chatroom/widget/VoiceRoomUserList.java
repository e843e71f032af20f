/*
 * Runs the header panel of a voice chat room: the host's avatar, name and income, the online
 * counts, the top three fan avatars, a fans-club entry and a horizontal audience strip. It reads
 * room state from RoomController's room manager, sends HTTP requests through the shared Volley
 * queue, and also takes pushed updates through refreshUserList, roomUpdate, refreshReviewClub and
 * refreshJoinClubNotice. The audience strip has two feeds. Paged fetches in fetchData append more
 * rows when the user scrolls to the end, and pushed member lists go through MyHandler and are
 * diffed in refreshAudienceList; isLoading, page and scroll_time keep the two feeds from
 * overwriting each other. initView must run before initData or any update method, because they use
 * the views and adapter it creates, and setRoomPresenter must be called before the
 * presenter-backed clicks are used.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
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
import com.pelvonor.chat.customview.CustomBaseViewLinear;
import com.pelvonor.chat.customview.HorizontalFadingRecyclerView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.RoomUpdate;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.event.UpdatefansClubNameEvent;
import com.pelvonor.chat.modules.chatroom.adapter.AudienceAdapter;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.chatroom.widget.callback.LiveAudienceDiffCallback;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.rank.RankActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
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
 * Acts as both the adapter's row-click listener and the shared click listener for the host avatar,
 * follow button, fan avatars, fans-club entry and income area, with onClick choosing the branch by
 * view id.
 */
public class VoiceRoomUserList extends CustomBaseViewLinear implements AudienceAdapter.OnRecyclerViewListener, View.OnClickListener {
    /**
     * Tags the Message that refreshUserList sends so MyHandler can tell a pushed audience list
     * from other messages.
     */
    private static final int MESSAGE_WHAT_REFRESH_USER_LIST = 1000;
    /**
     * Pushed audience lists are ignored until this many milliseconds after the last scroll. For
     * example, with a scroll at t=10000 a push at t=13000 gives 3000, which is not above 5000, so
     * it is dropped; a push at t=15001 gets through.
     */
    private static final int TIME_REFRESH_SCROLL_INTERVAL = 5000;

    private SimpleDraweeView header_img_civ;
    private TextView nick_name_tv;
    private TextView textView_jifen_audience;
    private TextView tv_online_count;
    private TextView tv_all_count;
    private View do_Fav_bt;
    private LinearLayout ll_audience;
    private RecyclerView listView;
    private SimpleDraweeView avator_first;
    private SimpleDraweeView avator_second;
    private SimpleDraweeView avator_third;

    /**
     * Review states of the fans club, compared against the club_data state string from room state
     * and from room updates.
     */
    public static final String REVIEWING = "0";//申请群认证中
    public static final String REVIEW_FAIL = "-1";//申请群认证失败
    public static final String REVIEW_PASS = "1";//申请群认证成功
    private ConstraintLayout mFansGroupLayout;
    private TextView mTvFans;
    /**
     * Top fans in rank order, at most three, refilled by setFansRank and read by the three
     * fan-avatar click cases through getFansRankList.
     */
    private List<User> mFansRank;
    private TextView mTvFansCount;
    private TextView liveLevelFrom, liveLevelTo, liveLevelPercent;
    private ProgressBar liveLevelProgress;
    private View liveLevelLayout;
    private RelativeLayout avator_first_layout;
    private RelativeLayout avator_second_layout;
    private RelativeLayout avator_third_layout;

    private TextView jifenTitle;

    /**
     * The presenter's widgets helper is used by onItemClick, the host avatar click and doFav, so
     * this must be set before those paths run.
     */
    public void setRoomPresenter(VoiceRoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    private VoiceRoomPresenter roomPresenter;

    public VoiceRoomUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    protected void initView() {
        // A Handler built without a Looper binds to the current thread's looper, so pushed lists
        // sent from refreshUserList are applied to the adapter on the thread that built these
        // views.
        handler = new MyHandler();
        mFansRank = new ArrayList<>();
        header_img_civ = findViewById(R.id.imageView_header);
        nick_name_tv = findViewById(R.id.textView_nickname);

        tv_online_count = findViewById(R.id.tv_online_count);
        // Both count fields use a condensed digit typeface from the app assets;
        // Typeface.createFromAsset throws a RuntimeException if the asset is not found.
        tv_online_count.setTypeface(Typeface.createFromAsset(tv_online_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));
        tv_all_count = findViewById(R.id.tv_all_count);
        tv_all_count.setTypeface(Typeface.createFromAsset(tv_all_count.getContext().getAssets(), "DINCondensedBold.woff.ttf"));

        jifenTitle = findViewById(R.id.jifenTitle);
        textView_jifen_audience = findViewById(R.id.textView_jifen_audience);
        avator_first = findViewById(R.id.room_user_fans_first_avator);
        avator_second = findViewById(R.id.room_user_fans_second_avator);
        avator_third = findViewById(R.id.room_user_fans_third_avator);
        avator_first_layout = findViewById(R.id.room_user_fans_first);
        avator_second_layout = findViewById(R.id.room_user_fans_second);
        avator_third_layout = findViewById(R.id.room_user_fans_third);

        liveLevelLayout = findViewById(R.id.room_live_level_layout);
        liveLevelFrom = findViewById(R.id.room_live_level_from);
        liveLevelTo = findViewById(R.id.room_live_level_to);
        liveLevelPercent = findViewById(R.id.room_live_level_percent);
        liveLevelProgress = findViewById(R.id.room_live_level_progress);
        do_Fav_bt = findViewById(R.id.button_Fav);
        ll_audience = findViewById(R.id.ll_audience);
        listView = findViewById(R.id.listView_audience);

        // Seeds the total count from room state, falling back to "0" when the state or its view
        // count is absent.
        tv_all_count.setText(getAllOnlineUser());
        header_img_civ.setOnClickListener(this);
        do_Fav_bt.setOnClickListener(this);
        avator_first_layout.setOnClickListener(this);
        avator_second_layout.setOnClickListener(this);
        avator_third_layout.setOnClickListener(this);
        // Item changes never resize the strip, which lets RecyclerView skip a full relayout on
        // adapter updates.
        listView.setHasFixedSize(true);
        //粉丝团
        mFansGroupLayout = findViewById(R.id.fansGroupLayout);
        mFansGroupLayout.setOnClickListener(this);
        mTvFans = findViewById(R.id.tv_fans);

        mTvFansCount = findViewById(R.id.tv_fans_count);
        findViewById(R.id.linearLayout_jifen_audience).setOnClickListener(this);
        findViewById(R.id.cl_bean).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        // A zero change duration stops rows updated by the diff in refreshAudienceList from
        // cross-fading.
        listView.getItemAnimator().setChangeDuration(0);
        adapter = new AudienceAdapter(getContext(), new ArrayList<>());
        adapter.setOnRecyclerViewListener(this);
        listView.setAdapter(adapter);
        // onScrolled stamps scroll_time, which holds off pushed list refreshes for five seconds.
        // onScrollStateChanged starts a load-more when the last visible row is the adapter's last
        // row and no load is running. For example, with 20 rows and row 19 visible, 19+1 equals
        // 20, so fetchData(true) runs.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scroll_time = System.currentTimeMillis();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On an empty adapter findLastVisibleItemPosition returns -1, and -1+1 equals the
                // count 0, so a scroll state change still triggers a fetch; fetchData then sees no
                // rows and falls back to page 1.
                if (layoutManager.findLastVisibleItemPosition() + 1 == listView.getAdapter().getItemCount()) {
                    if (!isLoading) {
                        // Set before the request so later scroll events cannot queue a second
                        // page; both fetchData callbacks clear it again.
                        isLoading = true;
                        fetchData(true);
                    }
                }
            }
        });

        TextView tv_debug = findViewById(R.id.tv_debug);
        tv_debug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_debug.setVisibility(GONE);

        // Opens the room rank dialog on its daily tab; the cast requires this view to live inside
        // an AppCompatActivity, otherwise it throws ClassCastException.
        findViewById(R.id.cl_rank).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                RoomRankListDialog dialog = new RoomRankListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("type", "day_type");
                dialog.setArguments(bundle);
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomRankListDialog");
            }
        });

        // Opens the talk-invite dialog for the current room, passing the room id from the room
        // manager.
        findViewById(R.id.iv_all).setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                InviteToTalkDialog dialog = new InviteToTalkDialog();
                Bundle bundle = new Bundle();
                bundle.putString("room_id", RoomController.getInstance().getRoomManager().getRoomId());
                dialog.setArguments(bundle);
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "voice_invite");
            }
        });
    }

    /**
     * Returns early if the views are not built yet. The percent string is shown as is with a "%"
     * suffix, then parsed and truncated for the bar, so "37.8" gives the text "37.8%" and progress
     * 37. A non-numeric value throws NumberFormatException after the text is set, and a null or
     * empty value leaves both text and bar unchanged.
     */
    public void updateLiveLevel(int liveLevel, int liveNextLevel, String liveLevelPercent) {
        if (liveLevelProgress == null) return;

        liveLevelFrom.setText("Lv." + liveLevel);
        liveLevelTo.setText("Lv." + liveNextLevel);

        if (!TextUtils.isEmpty(liveLevelPercent)) {
            this.liveLevelPercent.setText(liveLevelPercent + "%");
            double liveLevelPercentDouble = Double.parseDouble(liveLevelPercent);
            liveLevelProgress.setProgress((int) liveLevelPercentDouble);
        }
    }

    /**
     * When the income flag preference is "1", the value is shown under a points label and also
     * written into room state, so a later setRoomInfo shows the same figure. Otherwise the label
     * switches to the fan ranking title and the value is cleared.
     */
    public void updateRoomMoney(String money) {
        if (PreferenceManager.getInstance().getShowGirlIncome().equals("1")) {
            jifenTitle.setText("积分：");
            textView_jifen_audience.setText(money);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setIncome(money);
            }
        } else {
            jifenTitle.setText("粉丝排行榜");
            textView_jifen_audience.setText("");
        }
    }

    /**
     * Acts only when the update turns the club display on and carries club data. The host always
     * copies the flag into room state; an audience member copies it only once the club has passed
     * review. refreshReviewClub is then called with isRoomUpdate set, so audience members also get
     * the label refresh.
     */
    public void roomUpdate(RoomUpdate roomUpdate) {
        if (roomUpdate == null) return;

        if (roomUpdate.getRoom_show_club() == 1) {
            if (roomUpdate.getClub_data() != null) {

                String state = roomUpdate.getClub_data().getState();
                if (!RoomController.getInstance().isAnchor() && state.equals(REVIEW_PASS)) {
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
                } else if (RoomController.getInstance().isAnchor()) {
                    getRoomStateInfo().setRoom_show_club(roomUpdate.getRoom_show_club());
                }

                refreshReviewClub(roomUpdate.getClub_data().getName(), roomUpdate.getClub_data().getState(), roomUpdate.getClub_data().getNumber(), true);
            }
        }
    }

    public void initTask(JSONObject msg) {
        BaseRoomHelper roomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (roomHelper != null) {
            PkRoomHelper pkRoomHelper = roomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
            }
        }
    }

    /**
     * Requests the province daily rank, hourly rank and province zone fields for this host, and
     * hands the reply to updateRank only when MySingleton.showErrorCode returns false for it.
     */
    private void initRank() {
        String url = ApiUtils.getApiUserInfo("room_province_day_rank_text|room_hour_rank_text|room_province_zone&uid=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        updateRank(jsonObject);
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
        // Volley retry policy: 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1.0,
        // so every attempt waits the same time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A null count is ignored. The raw string is stored in room state before parsing, and parsing
     * normalises the display, so "007" is shown as "7". A non-integer value throws
     * NumberFormatException after the room state has already been updated.
     */
    public void updateAllOnline(String view_count) {
        if (view_count == null) {
            return;
        }
        if (getRoomStateInfo() != null) {
            getRoomStateInfo().setView_count(view_count);
        }
        int view_count_int = Integer.parseInt(view_count);
        tv_all_count.setText(String.valueOf(view_count_int));
    }


    /**
     * Order: setRoomInfo fills the host details and starts the rank request, initFansGroup sets
     * the club entry, the network status and list are revealed, and then the first page is fetched
     * with page reset to 1. Every step reads the room manager, so a room must be active.
     */
    public void initData() {
        setRoomInfo();
        initFansGroup();
        findViewById(R.id.ll_network_status).setVisibility(VISIBLE);
        listView.setVisibility(VISIBLE);
        fetchData(false);
    }

    /**
     * For the host the button is always hidden, whatever isFav says, because that check runs after
     * the isFav one.
     */
    public void refreshFavInfo(boolean isFav) {
        if (do_Fav_bt != null) {
            do_Fav_bt.setVisibility(isFav ? GONE : VISIBLE);
            if (RoomController.getInstance().isAnchor()) do_Fav_bt.setVisibility(GONE);
        }
    }

    /**
     * Starts at 0, so the first pushed list is never held back by the scroll window.
     */
    private long scroll_time = 0;

    /**
     * The total is shown at once even when the list is skipped. The list is parsed with fastjson
     * and kept only if its room id matches the current room and it has data. It is then sent as a
     * Serializable in a Message bundle, so the adapter change runs on the handler's thread.
     */
    public void refreshUserList(int total, String data) {
        tv_online_count.setText(String.valueOf(total));

        if (System.currentTimeMillis() - scroll_time > TIME_REFRESH_SCROLL_INTERVAL) {
            ChatRoomMemberList userList = JSON.parseObject(data, ChatRoomMemberList.class);
            if (userList != null && TextUtils.equals(userList.getRoom_id(), getRoomId()) && userList.getData() != null) {
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_REFRESH_USER_LIST;
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", userList);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Only empties the adapter; page and isLoading keep their values.
     */
    public void clearData() {
        clearCache();
    }

    /**
     * Set only by the scroll listener before a load-more, and cleared in both fetchData callbacks.
     * MyHandler drops pushed lists while it is true, so a push cannot replace rows while a page is
     * being appended.
     */
    private boolean isLoading = false;
    /**
     * Current page of the HTTP audience list; 1 means the first page, which is also what a pushed
     * list stands for.
     */
    private int page = 1;

    //get user list
    private void fetchData(final boolean loadMore) {
        String param = "&id=" + getRoomId();
        // The page advances only for a load-more with rows already shown; otherwise it resets to 1
        // and no page parameter is sent. For example, at page 1 with 20 rows, a load-more sends
        // "&page=2", and a failure rolls page back to 1.
        if (loadMore && adapter.getItemCount() > 0) {
            param = param + "&page=" + (++page);
        } else {
            page = 1;
        }
        String url = ApiUtils.getApiRoomUserList(param);
        FastJsonRequest<ChatRoomMemberList> request = new FastJsonRequest<>(url, ChatRoomMemberList.class, new HttpListenerWithHeaders<ChatRoomMemberList>() {
            @Override
            public void onResponse(ChatRoomMemberList response, Map<String, String> headers) {
                isLoading = false;
                // A reply for a room that was left is dropped.
                if (RoomController.getInstance().getRoomManager() == null) return;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    // Only on the first page, and only for the first entry: if its id equals the
                    // room id (the host), it is removed so the host does not show in the audience
                    // strip.
                    if (page == 1 && TextUtils.equals(String.valueOf(response.getData().get(0).getId()), getRoomId())) {
                        response.getData().remove(0);
                    }
                    // Passes !loadMore so the adapter can tell a fresh first page from an appended
                    // one.
                    adapter.refresh(!loadMore, response.getData());
                    ll_audience.setVisibility(VISIBLE);
                    // The server's count replaces whatever online total a push set earlier.
                    tv_online_count.setText(String.valueOf(response.getCount()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the pre-increment so the next load-more asks for the same page again.
                if (loadMore && page > 1) {
                    page--;
                }
                error.printStackTrace();
            }
        });
        // No retries for list pages: 5000 ms timeout, zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void clearCache() {
        adapter.clear();
    }

    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private AudienceAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_user_list;
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * The bounds check guards against a position that is out of date after a diff. The popup gets
     * the member's id as a string, their nickname and their avatar, and needs roomPresenter to be
     * set.
     */
    @Override
    public void onItemClick(int position) {
        if (position >= 0 && position < adapter.getItemCount()) {
            roomPresenter.getWidgetsHelper().showUserInfoPopWindow(
                    String.valueOf(adapter.getList().get(position).getId()),
                    adapter.getList().get(position).getNickname(),
                    adapter.getList().get(position).getAvatar()
            );
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // The host sees the create dialog unless the club has a non-empty name and state and
            // that state is REVIEW_PASS, in which case the management dialog opens; audience
            // members always get the join dialog.
            case R.id.fansGroupLayout:
                //开启粉丝团
                if (RoomController.getInstance().isAnchor()) {
                    RoomStateInfo roomStateInfo = getRoomStateInfo();
                    if (roomStateInfo == null || roomStateInfo.getClub_data() == null
                            || TextUtils.isEmpty(roomStateInfo.getClub_data().getName())
                            || TextUtils.isEmpty(roomStateInfo.getClub_data().getState())
                            || !roomStateInfo.getClub_data().getState().equals(REVIEW_PASS)) {
                        new RoomFansGroupCreateDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupCreateDialog");
                    } else {
                        new RoomFansGroupAnchorDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupAnchorDialog");
                    }
                } else {
                    new RoomFansGroupDialog().show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "RoomFansGroupDialog");
                }
                break;
            case R.id.button_Fav:
                doFav();
                break;
            case R.id.imageView_header:
                if (getRoomStateInfo() != null) {
                    roomPresenter.getWidgetsHelper().showUserInfoPopWindow(
                            getRoomId(),
                            getRoomStateInfo().getNickname(),
                            getRoomStateInfo().getAvatar()
                    );
                }
                break;
            // Each top-fan slot opens that fan's homepage only when the rank list holds that many
            // entries, so with two fans a tap on the third slot does nothing.
            case R.id.room_user_fans_first:
                if (getFansRankList().size() > 0) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(0).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_second:
                if (getFansRankList().size() > 1) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(1).getUid());
                    getContext().startActivity(intent);
                }
                break;
            case R.id.room_user_fans_third:
                if (getFansRankList().size() > 2) {
                    intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", getFansRankList().get(2).getUid());
                    getContext().startActivity(intent);
                }
                break;
            // Both views open the rank activity with the room's rank config; the cast assumes room
            // state holds that config as an ArrayList.
            case R.id.cl_bean:
            case R.id.linearLayout_jifen_audience://入场成功之后 点击明星榜
                intent = new Intent(getContext(), RankActivity.class);
                intent.putExtra("from", RankActivity.FROM_ROOM);
                intent.putStringArrayListExtra("rank_config", (ArrayList<String>) getRoomStateInfo().getRank_config());
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a pushed audience list on the handler's thread. It is skipped while a page load is
     * running; the host entry is stripped when it comes first; an empty or missing list clears the
     * strip. page is reset to 1 because the strip now shows a first page again.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT_REFRESH_USER_LIST) {
                if (isLoading) {
                    return;
                }
                if (msg.getData() != null && msg.getData().get("data") != null) {
                    ChatRoomMemberList userList = (ChatRoomMemberList) msg.getData().getSerializable("data");
                    if (userList != null && userList.getData() != null && userList.getData().size() > 0) {
                        if (TextUtils.equals(String.valueOf(userList.getData().get(0).getId()), getRoomId())) {
                            userList.getData().remove(0);
                        }
                        refreshAudienceList(userList.getData());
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

    private int signVisibility = View.VISIBLE;

    public void updateGradeScore() {
        String url = ApiUtils.getApiUserInfo("live_grade_score&uid=" + getRoomId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(roomPresenter.getActivity(), jsonObject)) {
                    jsonObject.optString("live_grade_score");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(roomPresenter.getActivity(), volleyError);
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private Handler handler;

    /**
     * Shows the follow button only when room state says the room is not followed; with no room
     * state it keeps its visibility, and for the host it is always hidden.
     */
    public void setFav() {
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().is_fav()) {
                do_Fav_bt.setVisibility(GONE);
            } else {
                do_Fav_bt.setVisibility(VISIBLE);
            }
        }
        if (RoomController.getInstance().isAnchor()) do_Fav_bt.setVisibility(GONE);
    }

    /**
     * Does nothing without room state. Otherwise it sets the follow button, the name with a
     * trailing space, the avatar URL resolved through OtherUtils.getFileUrl, and the income or
     * ranking label; it also starts the rank request and stops the app-wide PK timer. The host
     * check comes last so it overrides the follow state.
     */
    private void setRoomInfo() {
        RoomStateInfo roomStateInfo = getRoomStateInfo();
        if (roomStateInfo != null) {
            if (roomStateInfo.is_fav()) {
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
                textView_jifen_audience.setText("");
            }
            initRank();
            MyApplication.getInstance().stopPkTimeCount();
            if (RoomController.getInstance().isAnchor()) do_Fav_bt.setVisibility(GONE);
        }
    }

    /**
     * A zero uid is skipped. Asks for this host's three latest rank entries, parses the reply with
     * fastjson and passes the list to setFansRank; parse exceptions are caught and printed, and a
     * null list is ignored downstream.
     */
    public void initFansData(long anchor_uid) {
        if (anchor_uid == 0) {
            return;
        }
        String url = ApiUtils.getApiRankLast("&uid=" + anchor_uid + "&limit=" + 3);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    RankReceiveVip rankReceiveVip = JSON.parseObject(jsonObject.toString(), RankReceiveVip.class);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * A null list leaves both the slots and mFansRank unchanged.
     */
    public void setFansRank(List<User> fansRank) {
        if (fansRank == null) {
            return;
        }
        // Refills mFansRank from the first three entries; any entries beyond index 2 end the loop.
        getFansRankList().clear();
        for (int i = 0; i < fansRank.size(); i++) {
            if (i == 0) {
                mFansRank.add(fansRank.get(i));
                // The tag holds the last avatar string loaded into the slot, so the same avatar is
                // not requested again on every refresh.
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
                break;
            }
        }
        // Clears slots past the list size. For example, two fans fill the first two slots and
        // clear the third, and an empty list clears all three slots and leaves mFansRank empty.
        if (fansRank.size() < 3) {
            avator_third.setImageURI((String) null);
            avator_third.setTag(null);
        }
        if (fansRank.size() < 2) {
            avator_second.setImageURI((String) null);
            avator_second.setTag(null);
        }
        if (fansRank.size() < 1) {
            avator_first.setImageURI((String) null);
            avator_first.setTag(null);
        }
    }

    /**
     * Creates the list on first use, so the click handlers never see null.
     */
    private List<User> getFansRankList() {
        if (mFansRank == null) {
            mFansRank = new ArrayList<>();
        }
        return mFansRank;
    }

    /**
     * Follows this room's host: the room id is sent as the followed uid, the room id and the
     * created-in id, with ROOM as the origin type.
     */
    private void doFav() {
        String id = getRoomId();
        String apiUserFavCreate = ApiUtils.getApiUserFavCreate("&fuid=" + id + "&roomid=" + id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(apiUserFavCreate, null, jsonObject -> {
            try {
                // On success the follow button is hidden, the room state is marked as followed,
                // the follow flag is pushed to the voice presenter's message list, its follow icon
                // is hidden and, when show_club is 1, its fans entry appears.
                if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.followed));
                    do_Fav_bt.setVisibility(GONE);
                    if (getRoomStateInfo() != null) getRoomStateInfo().setIs_fav(true);
                    RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getIv_fav().setVisibility(View.GONE);
                    if (getRoomStateInfo().getShow_club() == 1) roomPresenter.getWidgetsHelper().getViewFans().setVisibility(View.VISIBLE);
                    RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setFavOrFans(true);
                } else {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    // The error message is shown as a toast for every error code except
                    // uid_or_token_err.
                    if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                        ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, volleyError -> {
            MySingleton.showVolleyError(context, volleyError);
        });
        // A follow request is sent once: 5000 ms timeout, zero retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads the room id from RoomController's room manager, so callers need an active room
     * manager.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    /**
     * Parsing and then re-stringifying normalises the count, so "012" becomes "12"; a missing
     * state or count gives "0".
     */
    private String getAllOnlineUser() {
        return String.valueOf((getRoomStateInfo() != null && getRoomStateInfo().getView_count() != null) ? Integer.parseInt(getRoomStateInfo().getView_count()) : 0);
    }

    /**
     * Room state shared with the rest of the room code; writes through it, such as setIncome or
     * setIs_fav, are visible to those other readers.
     */
    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void updateRank(JSONObject jSONObject) {
        BaseRoomHelper roomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (roomHelper != null) {
            PkRoomHelper pkRoomHelper = roomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
            }
        }
    }

    //粉丝团
    public void initFansGroup() {
        // The entry is shown only when room_show_club is 1. A passed club shows its name and
        // member count, with the count hidden when it is "0". For the host, a reviewing club shows
        // the pending text, and an empty or failed state shows the default club label. Every other
        // case, such as an audience member with an unapproved club, hides it.
        if (getRoomStateInfo() != null) {
            if (getRoomStateInfo().getRoom_show_club() == 1) {
                mFansGroupLayout.setVisibility(VISIBLE);

                // REVIEW_PASS.equals tolerates a null state, which then falls through to the host
                // and hide branches.
                if (REVIEW_PASS.equals(getRoomStateInfo().getClub_data().getState())) {
                    mTvFans.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getName()) ? "" : getRoomStateInfo().getClub_data().getName());
                    mTvFansCount.setText(TextUtils.isEmpty(getRoomStateInfo().getClub_data().getNumber()) ? "" : getRoomStateInfo().getClub_data().getNumber());
                    mTvFansCount.setVisibility(TextUtils.equals(getRoomStateInfo().getClub_data().getNumber(), "0") ? GONE : VISIBLE);
                } else if (RoomController.getInstance().isAnchor() && REVIEWING.equals(getRoomStateInfo().getClub_data().getState())) {
                    mTvFans.setText(context.getString(R.string.pending));
                } else if (RoomController.getInstance().isAnchor() && TextUtils.isEmpty(getRoomStateInfo().getClub_data().getState())) {
                    mTvFans.setText(context.getString(R.string.room_fan_club));
                } else if (RoomController.getInstance().isAnchor() && getRoomStateInfo().getClub_data().getState().equals(REVIEW_FAIL)) {
                    mTvFans.setText(context.getString(R.string.room_fan_club));
                } else {
                    mFansGroupLayout.setVisibility(GONE);
                }
            } else {
                mFansGroupLayout.setVisibility(GONE);
            }
        }

    }

    //没有加入粉丝团状态：-1审核失败，0或者为空未申请，1成功。
    //主播状态：0申请中，-1申请失败 1申请成功
    public void refreshReviewClub(String name, String state, String number, boolean isRoomUpdate) {
        // Audience members get these updates only through roomUpdate; the host gets them from any
        // caller.
        if (!isRoomUpdate && !RoomController.getInstance().isAnchor()) {
            return;
        }

        // The club fields are written into room state before the PK check, so the state stays
        // current even when PK mode skips the UI changes below.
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

        // Branches in order. A passed club shows its name and count, posts the new name on
        // EventBus and shows the entry. For the host, a failed review shows the default label. A
        // reviewing club with an empty name also shows the default label, so that check must stay
        // ahead of the plain reviewing case, which shows pending. An audience member's failed
        // review hides the entry. Any other combination leaves the views unchanged.
        if (state.equals(REVIEW_PASS)) {
            mTvFans.setText(name);
            EventBus.getDefault().post(new UpdatefansClubNameEvent(name));
            mTvFansCount.setText(number);
            mTvFansCount.setVisibility(TextUtils.equals(number, "0") ? GONE : VISIBLE);
            mFansGroupLayout.setVisibility(VISIBLE);
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEW_FAIL)) {
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.room_fan_club));
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING) && TextUtils.isEmpty(name)) {
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.room_fan_club));
        } else if (RoomController.getInstance().isAnchor() && state.equals(REVIEWING)) {
            mTvFansCount.setText("");
            mTvFans.setText(context.getString(R.string.pending));
        } else if (state.equals(REVIEW_FAIL) && !RoomController.getInstance().isAnchor()) {
            mTvFansCount.setText("");
            mTvFans.setText("");
            mFansGroupLayout.setVisibility(GONE);
        }
    }

    /**
     * Shows the new member count even when it is "0", and writes it into the club data in room
     * state.
     */
    public void refreshJoinClubNotice(String number) {
        mTvFansCount.setText(number);
        getRoomStateInfo().getClub_data().setNumber(number);
        mTvFansCount.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the app-wide PK timer when the panel leaves the window, as setRoomInfo also does
        // on entry.
        super.onDetachedFromWindow();
        MyApplication.getInstance().stopPkTimeCount();
    }
//------------------------------CleanMode START---------------------------------

    /**
     * 显示清屏模式
     */
    public void showCleanMode(boolean showOrDismiss) {
        // Showing slides the panel out by the full screen width, and dismissing returns it to
        // offset 0.
        OtherUtils.showCleanModeAnimation(this, showOrDismiss ? OtherUtils.getScreenWidth(getContext()) : 0);
    }

    /**
     * 滑动时，改变界面在X轴的距离
     */
    public void setCleanModeDistance(float distance) {
        OtherUtils.setCleanModeDistance(this, distance);
    }

    /**
     * 恢复被修改的界面在X轴的距离
     */
    public void resetCleanMode() {
        OtherUtils.resetCleanMode(this);
    }
//------------------------------CleanMode END---------------------------------

    private void refreshAudienceList(List<ChatRoomMemberList.ChatRoomMember> data) {
        // The diff compares the adapter's old list with the new one before setList swaps them,
        // with move detection on; the updates are dispatched only after the swap. The scroll back
        // to the start and onScrolledToTop run inside a try, so an exception there is ignored and
        // the list update still stands.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new LiveAudienceDiffCallback(adapter.getList(), data), true);
        adapter.setList(data);
        result.dispatchUpdatesTo(adapter);
        if (listView != null) {
            try {
                listView.scrollToPosition(0);
                ((HorizontalFadingRecyclerView) listView).onScrolledToTop();
            } catch (Exception e) {

            }
        }
    }
}
