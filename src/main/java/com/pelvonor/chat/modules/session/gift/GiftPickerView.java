/*
 * Inflates the room gift panel as a LinearLayout, hosts a five-page ViewPager of gift, bag and egg
 * fragments, and sends gifts to the server through Volley requests. The recipient lives in static
 * fields (to_uid, nick_name, avator) that show, updateUserInfo and the recipient list write and
 * that every send method reads when it builds its request URL. Construction inflates the layout,
 * onFinishInflate wires the views and fetches coins and wealth level, and setRoomPresenter must
 * run before the pages exist or any call that goes through roomPresenter. Each successful send
 * response refreshes the coin balance, the wealth-level bar, room money and the local gift effect,
 * then reports the parsed GiftModel to the caller's onGifSendSuccessListener.
 */
package com.pelvonor.chat.modules.session.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.BlodTextView;
import com.pelvonor.chat.customview.WrapContentViewPager;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.GiftPickerNavigatorAdapter;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.homepage.adapter.HomePageVpAdapter;
import com.pelvonor.chat.modules.recharge.AppRechargeActivity;
import com.pelvonor.chat.modules.room.Helper.VoiceWidgetsHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.session.gift.bag.BagFragment;
import com.pelvonor.chat.modules.session.gift.bag.BagGiftItemAdapter;
import com.pelvonor.chat.modules.session.gift.egg.EggFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.chat.utils.WealthUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftPickerView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static recipient id shared by every instance. show and updateUserInfo turn a uid of 0 into
     * the room id, and clear() resets it to -1.
     */
    public static long to_uid = -1L;
    public static String nick_name = null;
    public static String avator = null;
    public static List<TalkUserList.TalkUser> mSendHistoryList = new ArrayList<>();
    /**
     * Timestamp of the last coin balance that updateMycoins accepted. It starts at 0, so the first
     * update with a non-negative timestamp is always shown.
     */
    private long updated_at_coin;
    /**
     * Set by the first show call. Later calls skip the coin refresh and the send-all reset that
     * follow the guard in show.
     */
    private boolean loaded = false;

    private Context context;
    private Activity activity;

    private GiftPickerDialogFragment mDialogFragment;

    /**
     * Static counter that each page selection and clear() reset to 0.
     */
    public static int selectednumber = 0;

    /**
     * Container of the horizontal recipient list. onClick reads its visibility to decide whether
     * the name or arrow tap opens or closes the list.
     */
    public View mClGiftLayoutSendToRy;

    private RecyclerView mSendUserGiftList;

    private WrapContentViewPager mViewPager;
    private HomePageVpAdapter mVpAdapter;

    private CheckBox mSendAllBtn;
    /**
     * Whether the send-all box is on. It is flipped by the send-all click and cleared by show,
     * updateUserInfo, hideSendUserPopwin and a recipient pick. isAllMicSelected also requires
     * selected users.
     */
    public boolean isSelectedAll = false;

    private View mGiftLayoutRoot;

    private GiftUserAdapter mGiftUserAdapter;

    private GalaTabLayout tabLayout;

    private TextView textView_money;

    private TextView textView_nickname;
    private TextView textView_sendto;
    private BlodTextView mMyAwardCoins;
    private TextView mMyAwardGiftName;
    private TextView mMyAwardName;
    private ImageView iv_arrow;
    private LinearLayout mMyAwardLayout;

    private BagFragment mBagFragment;
    private GiftFragment mGiftFragment;
    private EggFragment mEggFragment;
    private GiftFragment mTreasureGiftFragment;
    private GiftFragment mLuckyGiftFragment;

    /**
     * Last page passed to updatePage. hideSendUserPopwin enables the recipient chooser only when
     * this is 0 and the room is voice or party.
     */
    private int tabIndex;

    private TextView mUserLevelFrom;
    private TextView mUserLevelTo;
    private TextView mUserLevelPercent;
    private ProgressBar mUserLevelProgress;

    private TextView mGiftIntro;

    /**
     * Bound to the main looper in init so that myawardRunnable runs on the UI thread.
     */
    private Handler uiHandler;
    /**
     * Created lazily by openGiftBag and set back to null whenever it is dismissed, so the next
     * open inflates a fresh window.
     */
    private PopupWindow popupWindow_bag;

    private TextView mBagTitle;
    private View mOpen;

    private ListView mBagGiftList;
    private ARoomPresenter roomPresenter;

    /**
     * Restores the recipient header that showMyAwardInfo hides, and collapses the award banner.
     * showMyAwardInfo posts it three seconds after each award.
     */
    private Runnable myawardRunnable = new Runnable() {

        @Override
        public void run() {
            textView_sendto.setVisibility(View.VISIBLE);
            textView_nickname.setVisibility(View.VISIBLE);
            iv_arrow.setVisibility(View.VISIBLE);
            mMyAwardLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Every constructor goes through init, which inflates the layout. View lookups wait until
     * setupGiftView runs from onFinishInflate.
     */
    public GiftPickerView(Context context) {
        super(context);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Must be called before any send, hide or effect method, because those reach the room widgets
     * through roomPresenter. The dialog fragment is stored before initViewPager because
     * setViewPager needs its child FragmentManager to attach the pages.
     */
    public void setRoomPresenter(ARoomPresenter roomPresenter, GiftPickerDialogFragment giftPickerDialogFragment) {
        this.roomPresenter = roomPresenter;
        mDialogFragment = giftPickerDialogFragment;
        initViewPager();
    }

    /**
     * Runs inside the constructor, so the layout's children are already attached when the
     * framework later calls onFinishInflate on an XML-inflated instance.
     */
    private void init(Context context) {
        this.context = context;
        // The activity is looked up from the context. Many branches below check it for null and
        // for isFinishing before they show or hide UI.
        activity = OtherUtils.scanForActivity(context);
        uiHandler = new Handler(context.getMainLooper());

        // Inflating with this as the root adds the layout's children directly to this
        // LinearLayout, which is why findViewById on this view finds them.
        LayoutInflater.from(context).inflate(R.layout.room_message_activity_gift_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupGiftView();
    }

    /**
     * 展示礼物打赏框
     */
    public void show(long uid, String nick, String avator) {
        // A uid of 0 means the gift goes to the room itself. The recipient id becomes the room id,
        // and the name and avatar come from the room state info.
        if (uid == 0) {
            to_uid = getRoomId();
            nick_name = getRoomStateInfo().getNickname();
            GiftPickerView.avator = getRoomStateInfo().getAvatar();
        } else {
            to_uid = uid;
            nick_name = nick;
            GiftPickerView.avator = avator;
        }

        setVisibility(View.VISIBLE);
        textView_nickname.setText(nick_name);

        // Only the first show refreshes the coin text and clears send-all. Later calls update just
        // the recipient name and the visibility.
        if (loaded)
            return;

        loaded = true;
        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

        isSelectedAll = false;
    }

    /**
     * 刷新接收人信息
     *
     * @param uid      用户ID
     * @param nick     用户昵称
     * @param avatarUrl 用户头像
     */
    public void updateUserInfo(long uid, String nick, String avatarUrl) {
        // Like show, but it has no loaded guard and always refreshes the coin text. It takes the
        // room id from RoomStateInfo.getId rather than from the room manager.
        if (uid != 0) {
            to_uid = uid;
            nick_name = nick;
            avator = avatarUrl;
        } else {
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            to_uid = roomStateInfo.getId();
            nick_name = roomStateInfo.getNickname();
            GiftPickerView.avator = roomStateInfo.getAvatar();
        }

        textView_nickname.setText(nick_name);

        textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

        isSelectedAll = false;
    }

    /**
     * In voice and party rooms the name and arrow become taps that toggle the recipient list.
     * hideSendUserPopwin then sets their enabled state from tabIndex. Other room types attach no
     * listeners here.
     */
    public void updateVoiceMicUser() {
        if (isVoice() || isParty()) {
            textView_nickname.setOnClickListener(this);
            iv_arrow.setOnClickListener(this);
            hideSendUserPopwin();
        }
    }

    /**
     * 展示我的中奖信息
     */
    public void showMyAwardInfo(GiftModel giftModel) {
        // A null model shows nothing and leaves any running banner timer untouched.
        if (giftModel == null) {
            return;
        }

        long win_coin = giftModel.getWin_coin();
        String gift_name = "";
        // gift_name stays empty for anything that is not an egg or box, and that empty name routes
        // the display below to the coin amount branch.
        if (giftModel.isEgg() || giftModel.isBox()) {
            gift_name = giftModel.getGift_name();
        }

        boolean isblindbox = giftModel.isEgg();
        boolean isbox = giftModel.isBox();

        // Removing the pending restore before posting a new one restarts the three-second window.
        // Awards at 0 s and 2 s hide the banner at 5 s, not at 3 s.
        uiHandler.removeCallbacks(myawardRunnable);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        mMyAwardLayout.setAnimation(animation);
        animation.start();
        mMyAwardLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(gift_name)) {
            mMyAwardGiftName.setVisibility(View.GONE);

            // The amount follows a bracketed token that WealthUtil.formatWealth renders at 20dp by
            // 20dp. A win_coin of 500 gives the text "[dd] 500".
            String tempStr = String.format("%s %s", "[dd]", win_coin);
            CharSequence spanned = WealthUtil.formatWealth(context, tempStr, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20));

            mMyAwardCoins.setText(spanned);
        } else {
            // The name is looked up by gift id through OtherUtils.getGiftName, not taken from the
            // model. The count is shown as "X" plus the number, for example "X3".
            String nameText = OtherUtils.getGiftName(String.valueOf(giftModel.getGift_id()));
            mMyAwardGiftName.setVisibility(View.VISIBLE);
            mMyAwardGiftName.setText(nameText);
            mMyAwardCoins.setText("X" + giftModel.getGift_number());
        }
        // A remote effect sound is played from the asset host plus the model's path. Without one,
        // the bundled draw sound plays only for types below 3 that are neither egg nor box, so an
        // egg with no audio stays silent.
        if (!TextUtils.isEmpty(giftModel.getEffect_audio())) {
            MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + giftModel.getEffect_audio(), 0);
        } else {
            if (giftModel.getType() < 3 && !isblindbox && !isbox) {
                MusicManager.getInstance().startLocalMusic(MyApplication.getInstance().getTopActivityStance(), "lucky_gift_draw", R.raw.lucky_gift_draw, 0);
            }
        }

        // INVISIBLE keeps the header's space in the layout so the banner does not shift it.
        // myawardRunnable sets these views back to VISIBLE.
        textView_sendto.setVisibility(View.INVISIBLE);
        textView_nickname.setVisibility(View.INVISIBLE);
        iv_arrow.setVisibility(View.INVISIBLE);

        uiHandler.postDelayed(myawardRunnable, 3 * 1000);
    }

    /**
     * Lookup order matters. updateVoiceMicUser and initCoinsAndLevel use the name, arrow,
     * checkbox, adapter and level views, so all of them are assigned before those two calls.
     */
    protected void setupGiftView() {
        tabLayout = (GalaTabLayout) findViewById(R.id.tabLayout);
        mGiftIntro = (TextView) findViewById(R.id.gift_intro);
        mGiftLayoutRoot = findViewById(R.id.giftLayoutRoot);
        mGiftLayoutRoot.setOnClickListener(this);

        mSendAllBtn = (CheckBox) findViewById(R.id.gift_layout_send_all);

        mUserLevelFrom = (TextView) findViewById(R.id.gift_layout_level_from);
        mUserLevelTo = (TextView) findViewById(R.id.gift_layout_level_to);
        mUserLevelPercent = (TextView) findViewById(R.id.gift_layout_level_percent);
        mUserLevelProgress = (ProgressBar) findViewById(R.id.gift_layout_progressBar_level);

        // Both listeners are attached, but the send-all logic runs in onClick. onCheckedChanged
        // has an empty body.
        mSendAllBtn.setOnClickListener(this);
        mSendAllBtn.setOnCheckedChangeListener(this);

        mClGiftLayoutSendToRy = findViewById(R.id.cl_gift_layout_send_to_ry);

        mSendUserGiftList = (RecyclerView) findViewById(R.id.gift_layout_send_to_ry);
        // The adapter receives this view as well as the context.
        mGiftUserAdapter = new GiftUserAdapter(context, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSendUserGiftList.setLayoutManager(linearLayoutManager);
        mSendUserGiftList.setAdapter(mGiftUserAdapter);
        mViewPager = (WrapContentViewPager) findViewById(R.id.gift_gift_viewpager);

        textView_money = (TextView) findViewById(R.id.textView_money);
        mMyAwardCoins = (BlodTextView) findViewById(R.id.textView_my_award);
        mMyAwardName = (TextView) findViewById(R.id.tv_award_name);
        mMyAwardGiftName = (TextView) findViewById(R.id.tv_award_gift_name);
        mMyAwardLayout = (LinearLayout) findViewById(R.id.my_award_layout);
        textView_sendto = (TextView) findViewById(R.id.textView_sendto);
        textView_nickname = (TextView) findViewById(R.id.textView_nickname);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        // Needs mClGiftLayoutSendToRy, mSendAllBtn and mGiftUserAdapter already set, because it
        // ends in hideSendUserPopwin.
        updateVoiceMicUser();

        findViewById(R.id.cl_diamond_recharge).setOnClickListener(this);

        // Starts the coin and wealth-level request as soon as the views exist, before any page is
        // built.
        initCoinsAndLevel();

        // Picking a user makes that user the static recipient and pushes it to the dialog
        // fragment. That push goes through roomPresenter, so it needs setRoomPresenter to have
        // run. It also turns send-all off and puts the real name back in the header.
        mGiftUserAdapter.setOnClickItemListener(new GiftUserAdapter.IOnClickItemListener() {
            @Override
            public void onDistoryView(long uid, String nickname, String avatar) {
                to_uid = uid;
                nick_name = nickname;
                avator = avatar;
                getGiftPickerDialogFragment().setData(to_uid, nick_name, avator);
                iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
                iv_arrow.setVisibility(View.VISIBLE);
                textView_nickname.setText(nickname);
                mSendAllBtn.setChecked(false);
                isSelectedAll = false;
            }
        });
    }

    //初始化viewpager
    private void initViewPager() {
        // The build is skipped once the pager already holds child views, so a later
        // setRoomPresenter call does not add a second set of fragments.
        if (mViewPager.getChildCount() != 0) {
            return;
        }
        setViewPager();
    }

    /**
     * Page order is 0 lucky, 1 treasure, 2 store gift, 3 bag, 4 egg. The titles array must stay in
     * the same order as the fragment list.
     */
    private void setViewPager() {
        String treasure = context.getString(R.string.treasure_gift);
        String[] titles = {context.getString(R.string.lucky_gift), treasure, context.getString(R.string.gift_tab), context.getString(R.string.room_gift_bag), context.getString(R.string.open_egg)};
        List<Fragment> list = new ArrayList<>();

        // The fragment fields are assigned before the null check below. The getters can therefore
        // return fragments even when the pager never got an adapter. Each GiftFragment gets its
        // own newInstance argument.
        mBagFragment = new BagFragment();
        mGiftFragment = GiftFragment.newInstance(3);
        mLuckyGiftFragment = GiftFragment.newInstance(2);
        mTreasureGiftFragment = GiftFragment.newInstance(1);
        mEggFragment = new EggFragment();
        list.add(mLuckyGiftFragment);
        list.add(mTreasureGiftFragment);
        list.add(mGiftFragment);
        list.add(mBagFragment);
        list.add(mEggFragment);

        // Without a dialog fragment there is no FragmentManager to host the pages. The pager is
        // left without an adapter, so getCurrentItem reports 0.
        if (mDialogFragment==null) {
            return;
        }
        mVpAdapter = new HomePageVpAdapter(mDialogFragment.getChildFragmentManager(), list, titles);
        mViewPager.setAdapter(mVpAdapter);
        // Keeping all five pages offscreen-alive means switching tabs never destroys a fragment.
        // Fields such as mBagFragment stay attached for refreshBagItem and show.
        mViewPager.setOffscreenPageLimit(list.size());
        tabLayout.setAdapter(new GiftPickerNavigatorAdapter(mViewPager));
        // Each selection handler calls updatePage with the same position. ViewPager ignores
        // setCurrentItem for the item that is already current, so no second selection event
        // follows.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    selectTreasureStore();
                } else if (position == 0) {
                    selectLuckyStore();
                } else if (position == 2) {
                    selectStore();
                } else if (position == 4) {
                    selectEgg();
                } else if (position == 3) {
                    selectBag();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The pager opens on the lucky-gift page.
        mViewPager.setCurrentItem(0);
    }

    private void initCoinsAndLevel() {
        // Requests only the listed user fields, joined with "|". The whole response is parsed into
        // User with fastjson, and only coins and the wealth fields are used.
        String url1 = ApiUtils.getApiUserInfo("coins|wealth_level|wealth_next_level_progress|wealth_level_percent|first_pay_status|first_pay_banner");
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url1, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any status other than "ok" leaves the coin and level views as they were.
                    if (!"ok".equals(response.optString("status"))) {
                        return;
                    }
                    User user = JSON.parseObject(response.toString(), User.class);
                    UserHelper.getInstance().getUser().setCoins(user.getCoins());
                    textView_money.setText(OtherUtils.format3Num(UserHelper.getInstance().getUser().getCoins()));

                    // The level labels show the current level and the next one. A wealth_level of
                    // 7 formats 7 and 8 with the homepage_level string.
                    mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level()));
                    mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), user.getWealth_level() + 1));
                    // The percent text and the bar come from two separate response fields:
                    // wealth_level_percent and wealth_next_level_progress.
                    mUserLevelPercent.setText(user.getWealth_level_percent() + "%");
                    int wealth_next_level_progress = user.getWealth_next_level_progress();
                    mUserLevelProgress.setProgress(wealth_next_level_progress);

                    response.optString("first_pay_status");
                    response.optString("first_pay_banner");

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // 5-second timeout and up to three retries, so up to four attempts. With the default
        // backoff multiplier of 1 each attempt keeps the 5-second timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);

    }

    /**
     * Calls show() on the fragment of the current page. Page 4, the egg page, has no case and
     * nothing happens for it. Any exception is printed and swallowed.
     */
    public void refreshSelectedWhileShow() {
        if (mViewPager == null) {
            return;
        }
        try {
            int item = mViewPager.getCurrentItem();
            switch (item) {
                case 0: {
                    if (mLuckyGiftFragment != null) {
                        mLuckyGiftFragment.show();
                    }
                    break;
                }
                case 1: {
                    if (mTreasureGiftFragment != null) {
                        mTreasureGiftFragment.show();
                    }
                    break;
                }
                case 2: {
                    if (mGiftFragment != null) {
                        mGiftFragment.show();
                    }
                    break;
                }
                case 3: {
                    if (mBagFragment != null) {
                        mBagFragment.show();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the recharge screen, tagged as started from a room.
            case R.id.cl_diamond_recharge: {        //充值点击
                AppRechargeActivity.start(context, CreateInType.ROOM.getValue());
                break;
            }

            case R.id.giftLayoutRoot: {
                // Tapping the panel root closes the panel, but only while the activity is still
                // alive.
                if (activity != null && !activity.isFinishing()) {
                    hideGiftPickerView();
                }
                break;
            }

            case R.id.gift_layout_send_all: {
                // The flag is flipped first and the checkbox is then forced to match it, so the
                // box and isSelectedAll stay equal whatever the box toggled to on its own.
                isSelectedAll = !isSelectedAll;

                if (isSelectedAll) {
                    // With send-all on, the header shows the "all" string. Turning it off brings
                    // back the stored recipient name.
                    textView_nickname.setText(context.getString(R.string.all));
                } else {
                    textView_nickname.setText(nick_name);
                }
                mSendAllBtn.setChecked(isSelectedAll);
                mGiftUserAdapter.selectAll(isSelectedAll);
                break;
            }

            case R.id.iv_arrow:
            case R.id.textView_nickname: {
                // The tap toggles the recipient list by its current visibility.
                if (mClGiftLayoutSendToRy.getVisibility() == View.VISIBLE) {
                    hideSendUserPopwin();
                } else {
                    showSendUserPopwin();
                }
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * True only when the adapter holds at least one selected user and send-all is on. A send-all
     * flag with an empty map returns false.
     */
    public boolean isAllMicSelected() {
        return mGiftUserAdapter.getGiftUserMap().size() > 0 && isSelectedAll;
    }

    //百宝箱
    public void selectTreasureStore() {
        // Each tab selection resets selectednumber, moves the pager through updatePage, re-reads
        // the bag tip flag, and tells the dialog fragment which page is shown.
        selectednumber = 0;
        updatePage(1);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(1);
        }
    }

    //幸运礼物
    public void selectLuckyStore() {
        selectednumber = 0;
        updatePage(0);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(0);
        }
    }

    //商城
    public void selectStore() {
        selectednumber = 0;
        updatePage(2);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(2);
        }
    }

    public void selectBag() {
        selectednumber = 0;
        updatePage(3);
        // The new-bag flag is cleared before getBagMd5 reads it, so opening the bag always reports
        // the tip as gone.
        PreferenceManager.getInstance().setBagNewTip("");
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(3);
        }
    }

    public void selectEgg() {
        selectednumber = 0;
        updatePage(4);
        getBagMd5();
        if (activity != null && !activity.isFinishing()) {
            showGiftBag(4);
        }
    }

    public void updatePage(final int position) {
        // tabIndex must be stored before hideSendUserPopwin, because that method reads it to
        // decide whether the recipient chooser stays enabled.
        tabIndex = position;
        mViewPager.setCurrentItem(position);
        hideSendUserPopwin();
    }

    /**
     * This getter and the four that follow return null until setViewPager has run.
     */
    public GiftFragment getTreasureGiftFragment() {
        return mTreasureGiftFragment;
    }

    public GiftFragment getLuckyGiftFragment() {
        return mLuckyGiftFragment;
    }

    public GiftFragment getGiftFragment() {
        return mGiftFragment;
    }

    public BagFragment getBagFragment() {
        return mBagFragment;
    }

    public EggFragment getEggFragment() {
        return mEggFragment;
    }

    //弹出送人

    private void showSendUserPopwin() {
        // Without a base room helper the list stays in its current visibility, but the adapter is
        // still notified and the arrow still switches to the upward icon.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            mClGiftLayoutSendToRy.setVisibility(View.VISIBLE);
            // With mic users the adapter gets the mic list plus the current recipient. With no mic
            // list or an empty one it gets only the recipient id.
            if (RoomController.getInstance().getBaseRoomHelper().getMicList() != null && RoomController.getInstance().getBaseRoomHelper().getMicList().getTalk_user().size() != 0) {
                mGiftUserAdapter.setData(RoomController.getInstance().getBaseRoomHelper().getMicList(), to_uid);
                iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
                iv_arrow.setVisibility(View.VISIBLE);
                mSendAllBtn.setChecked(false);
            } else {
                mGiftUserAdapter.setData(to_uid);
            }
        }

        mGiftUserAdapter.notifyDataSetChanged();
        iv_arrow.setImageResource(R.drawable.icon_upwardarrow);
        iv_arrow.setVisibility(View.VISIBLE);
    }


    public void hideSendUserPopwin() {
        // Closing the list also drops send-all and every adapter selection, so the next send
        // targets only to_uid.
        isSelectedAll = false;
        mClGiftLayoutSendToRy.setVisibility(View.GONE);
        mSendAllBtn.setChecked(false);
        mGiftUserAdapter.selectAll(false);
        iv_arrow.setImageResource(R.drawable.icon_white_downarrow);
        // The chooser stays usable only in party or voice rooms on page 0. A voice room on page 2
        // disables the name and hides the arrow.
        if ((!isParty() && !isVoice()) || (tabIndex != 0)) {
            textView_nickname.setEnabled(false);
            iv_arrow.setEnabled(false);
            iv_arrow.setVisibility(View.GONE);
        } else {
            iv_arrow.setVisibility(View.VISIBLE);
            textView_nickname.setEnabled(true);
            iv_arrow.setEnabled(true);
        }

        // Restores the real name, since send-all may have replaced the header with the "all"
        // string.
        textView_nickname.setText(nick_name);
    }

    public void hideSendAllMic() {
        // Only unchecks the box. isSelectedAll and the adapter selection are left as they are.
        mSendAllBtn.setChecked(false);
    }

    public void sendStoreGift(int number, String one_gift_id, String one_gift_pack, onGifSendSuccessListener onGifSendSuccessListener) {
        // An id of "-1" sends nothing. Only pack values "1" and "0" send a request; any other
        // value returns without one.
        if ("-1".equals(one_gift_id)) {
            return;
        }
        if ("1".equalsIgnoreCase(one_gift_pack)) {
            // With pack "1" the URL always carries to_uid=0, whatever recipient is stored.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + one_gift_id + "&to_uid=0&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // showErrorCode reports the server error itself and returns true. The
                        // success path therefore runs only when it returns false.
                        if (!MySingleton.showErrorCode(activity, response)) {
                            JSONObject coin_log = response.getJSONObject("coin_log");
                            // The coin balance is updated before the entity is built. A coin_log
                            // lacking both timestamps throws here, and the catch then skips the
                            // rest of this handler.
                            updateMyCoinsAfterSendGift(coin_log);
                            JSONObject jsonObject = response.getJSONObject("gift_log");
                            String roomId = String.valueOf(getRoomId());

                            // The roomid from gift_log, when present, replaces the local room id
                            // for the chat entity.
                            if (jsonObject != null && jsonObject.has("roomid")) {
                                roomId = jsonObject.getString("roomid");
                            }
                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                            if (giftChatEntity.getGiftModel() == null) {
                                return;
                            }


                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) {
                                return;
                            }
                            // Whenever pack is "1", a "msg" in coin_log, when present and
                            // non-empty, is shown as a toast. A missing "msg" shows nothing and
                            // the later steps of this handler still run.
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.has("msg")) {
                                    if (!coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }
                            }

                            // The bar gets the percent string parsed as a double and truncated.
                            // "45.8" shows as 45.
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) percent);
                            // Room money is refreshed only when the recipient is the room itself,
                            // the effect is an empty but non-null string, and room_money is
                            // present.
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(giftChatEntity);

                            if (onGifSendSuccessListener != null) {
                                onGifSendSuccessListener.onSendGift(giftModel);
                            }

                        } else {
                            // On a "no_pre_auth" error the whole gift panel is closed.
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                GiftPickerView.this.hideGiftPickerView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });

            // Zero retries with a 5-second timeout, so a timed-out gift request is never sent a
            // second time.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        } else if ("0".equalsIgnoreCase(one_gift_pack)) {
            // Same flow as pack "1", but the URL carries the stored to_uid and the panel may close
            // after a send with an effect.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + one_gift_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            JSONObject coin_log = response.getJSONObject("coin_log");
                            updateMyCoinsAfterSendGift(coin_log);
                            JSONObject jsonObject = response.getJSONObject("gift_log");

                            String roomId = String.valueOf(getRoomId());

                            if (jsonObject != null && jsonObject.has("roomid")) {
                                roomId = jsonObject.getString("roomid");
                            }
                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                            if (giftChatEntity.getGiftModel() == null) {
                                return;
                            }
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) {
                                return;
                            }
                            if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                                PreferenceManager.getInstance().setBagNewTip("new_bag");
                                getBagMd5();
                                if (coin_log.has("msg")) {
                                    if (!coin_log.getString("msg").isEmpty()) {
                                        String msg = coin_log.getString("msg");
                                        ToastUtils.getInstance().showToast(activity, msg);
                                    }
                                }
                            }

                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) percent);
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(giftChatEntity);

                            //判断是否有礼物特效
                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                if (activity != null && !activity.isFinishing()) {
                                    GiftPickerView.this.hideGiftPickerViewPKStatus();
                                }
                            }

                            if (onGifSendSuccessListener != null) {
                                onGifSendSuccessListener.onSendGift(giftModel);
                            }

                        } else {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                GiftPickerView.this.hideGiftPickerView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        }
    }

    //盲盒礼物
    public void sendBoxGift(int number, String box_id, onGifSendSuccessListener onGifSendSuccessListener) {
        // Follows the pack "0" store flow. The difference is that a gift with an effect closes the
        // panel through hideGiftPickerView regardless of PK mode.
        if ("-1".equals(box_id)) {
            return;
        }
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + box_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject jsonObject = response.getJSONObject("gift_log");

                        String roomId = String.valueOf(getRoomId());
                        if (jsonObject != null && jsonObject.has("roomid")) {
                            roomId = jsonObject.getString("roomid");
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                        if (giftChatEntity.getGiftModel() == null) {
                            return;
                        }
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) {
                            return;
                        }
                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {

                            PreferenceManager.getInstance().setBagNewTip("new_bag");
                            getBagMd5();
                            if (coin_log.has("msg")) {
                                if (!coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                        }

                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);
                        if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                            updateRoomMoney(giftModel);
                        }
                        showLocalGiftEffect(giftChatEntity);

                        //判断是否有礼物特效
                        if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                            if (activity != null && !activity.isFinishing()) {
                                GiftPickerView.this.hideGiftPickerView();
                            }
                        }

                        if (onGifSendSuccessListener != null) {
                            onGifSendSuccessListener.onSendGift(giftModel);
                        }

                    } else {
                        if ("no_pre_auth".equals(response.optString("err_code"))) {
                            GiftPickerView.this.hideGiftPickerView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Like sendBoxGift, except the new-bag flag is set and re-read after every successful send,
     * after the listener runs. Pack "1" here only adds the coin_log message toast.
     */
    public void sendEggGift(int number, String egg_id, onGifSendSuccessListener onGifSendSuccessListener) {
        if ("-1".equals(egg_id)) {
            return;
        }
        String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + egg_id + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        JSONObject coin_log = response.getJSONObject("coin_log");
                        updateMyCoinsAfterSendGift(coin_log);
                        JSONObject jsonObject = response.getJSONObject("gift_log");


                        String roomId = String.valueOf(getRoomId());
                        if (jsonObject != null && jsonObject.has("roomid")) {
                            roomId = jsonObject.getString("roomid");
                        }
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                        if (giftChatEntity.getGiftModel() == null) {
                            return;
                        }
                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) {
                            return;
                        }
                        if (giftModel.getPack() != null && "1".equalsIgnoreCase(giftModel.getPack())) {
                            if (coin_log.has("msg")) {
                                if (!coin_log.getString("msg").isEmpty()) {
                                    String msg = coin_log.getString("msg");
                                    ToastUtils.getInstance().showToast(activity, msg);
                                }
                            }
                        }

                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);
                        if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                            updateRoomMoney(giftModel);
                        }
                        showLocalGiftEffect(giftChatEntity);

                        //判断是否有礼物特效
                        if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                            if (activity != null && !activity.isFinishing()) {
                                GiftPickerView.this.hideGiftPickerView();
                            }
                        }

                        if (onGifSendSuccessListener != null) {
                            onGifSendSuccessListener.onSendGift(giftModel);
                        }
                        PreferenceManager.getInstance().setBagNewTip("new_bag");
                        getBagMd5();
                    } else {
                        if ("no_pre_auth".equals(response.optString("err_code"))) {
                            GiftPickerView.this.hideGiftPickerView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }


    public void sendBagGift(final int number, final String id, final BagItemList.BagItem item, onGifSendSuccessListener onGifSendSuccessListener) {
        // An id of "-1" sends nothing. Type "gift" sends, or opens a bullet input. Type "pack"
        // opens the bag popup. Any other type does nothing.
        if ("-1".equalsIgnoreCase(id)) {
            return;
        }

        if ("gift".equalsIgnoreCase(item.getType())) {

            // The three bullet and speaker effects open the message input with fly-screen index 0,
            // 1 or 2 instead of sending. In voice rooms a toast is shown and nothing opens.
            if ("room_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(0);
                }
                return;
            } else if ("broadcast_bullet".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(1);
                }
                return;
            } else if ("speaker".equalsIgnoreCase(item.getItem().getEffect())) {
                if (isVoice()) {
                    ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    showInputWindow("", "", "");
                    showFlyScreenButton(2);
                }
                return;
            }
            // Sending a bag gift to the current user is refused with a toast before any request is
            // made.
            if (to_uid == PreferenceManager.getInstance().getUserId()) {
                ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                return;
            }
            // The gift id in the URL is the item's type_id. The bag entry id is kept only for
            // refreshBagItem, and created_from=bag marks the source.
            String url = ApiUtils.getApiGiftLogCreate("&gift_id=" + item.getType_id() + "&to_uid=" + to_uid + "&roomid=" + getRoomId() + "&number=" + number + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + "&created_from=bag");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            // The bag count is decremented by number only while the bag fragment
                            // is attached. This handler reads no coin_log.
                            if (mBagFragment != null && mBagFragment.isAdded()) {
                                mBagFragment.refreshBagItem(id, number);
                            }

                            JSONObject jsonObject = response.getJSONObject("gift_log");
                            String roomId = String.valueOf(getRoomId());

                            if (jsonObject != null && jsonObject.has("roomid")) {
                                roomId = jsonObject.getString("roomid");
                            }
                            GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, roomId, response.toString());
                            if (giftChatEntity.getGiftModel() == null) {
                                return;
                            }
                            GiftModel giftModel = giftChatEntity.getGiftModel();
                            if (giftModel == null) {
                                return;
                            }
                            mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                            mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                            mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                            double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                            mUserLevelProgress.setProgress((int) percent);
                            if (to_uid == getRoomId() && giftModel.getEffect() != null && giftModel.getEffect().isEmpty() && giftModel.getRoom_money() != null) {
                                updateRoomMoney(giftModel);
                            }
                            showLocalGiftEffect(giftChatEntity);

                            //判断是否有礼物特效
                            if (((giftModel.getEffect() != null && !giftModel.getEffect().trim().isEmpty()) || giftModel.getLuxury() == 1 || (giftModel.getCombo() != 1 && giftModel.getEffect_pic() != null && !giftModel.getEffect_pic().trim().isEmpty()))) {
                                if (activity != null && !activity.isFinishing()) {
                                    GiftPickerView.this.hideGiftPickerView();
                                }
                            }

                            if (onGifSendSuccessListener != null) {
                                onGifSendSuccessListener.onSendGift(giftModel);
                            }

                        } else {
                            if ("no_pre_auth".equals(response.optString("err_code"))) {
                                GiftPickerView.this.hideGiftPickerView();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getContext(), error);
                }
            });

            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        } else if ("pack".equalsIgnoreCase(item.getType())) {
            if (item.getItem() == null) {
                return;
            }
            if (item.getItem().getItem() == null) {
                return;
            }
            // A pack opens the popup with a fixed number of "1". Null nested items stop it before
            // the popup opens.
            openGiftBag(id, "1", item.getItem().getName(), item.getItem().getItem());
        }
    }

    /**
     * bagItem is read only when the pager is on the bag page (index 3), and it must be non-null there. url first
     * holds only the "&created_from=bag" suffix and is then replaced by the full group URL. The
     * number parameter carries selectedMics.
     */
    public void sendAllMicGift(int selectedMics, String one_gift_id, BagItemList.BagItem bagItem, onGifSendSuccessListener onGifSendSuccessListener) {
        if (one_gift_id == null) {
            return;
        }
        // The bag checks run only on page 3. On any other page url stays empty, so no created_from
        // suffix is appended.
        int item = mViewPager.getCurrentItem();
        String url = "";

        if (item == 3) {
            String one_gift_pack = bagItem.getType();
            if ("gift".equalsIgnoreCase(one_gift_pack)) {
                if ("room_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(0);
                    }
                    return;
                } else if ("broadcast_bullet".equalsIgnoreCase(bagItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(1);
                    }
                    return;
                } else if ("speaker".equalsIgnoreCase(bagItem.getItem().getEffect())) {
                    if (isVoice()) {
                        ToastUtils.getInstance().showToast(activity, "请在直播间使用");
                        return;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        showInputWindow("", "", "");
                        showFlyScreenButton(2);
                    }
                    return;
                }
                if (to_uid == PreferenceManager.getInstance().getUserId()) {
                    ToastUtils.getInstance().showToast(activity, context.getResources().getString(R.string.send_gift_to_own_tips));
                    return;
                }
                url = "&created_from=bag";
            } else if ("pack".equalsIgnoreCase(one_gift_pack)) {
                if (bagItem.getItem() == null) {
                    return;
                }
                if (bagItem.getItem().getItem() == null) {
                    return;
                }
                openGiftBag(one_gift_id, "1", bagItem.getItem().getName(), bagItem.getItem().getItem());
                return;
            } else {
                // Bag types other than gift and pack send nothing.
                return;
            }

        }
        // The recipients come from the adapter's selection as one to_uid string, and the request
        // goes to the group endpoint instead of the single-send one.
        String send_male = mGiftUserAdapter.getGiftUser();
        url = ApiUtils.getApiGiftLogGroup("&gift_id=" + one_gift_id + "&to_uid=" + send_male + "&roomid=" + getRoomId() + "&number=" + selectedMics + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + getRoomId() + url);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // The group response nests gift_log and coin_log under "data".
                        JSONObject data = response.getJSONObject("data");
                        JSONObject jsonObject = data.getJSONObject("gift_log");
                        JSONObject coinObject = data.getJSONObject("coin_log");
                        // Coins change only when coin_log has both has_coins and send_time. The
                        // user model is set before updateMycoins, which may still keep the older
                        // display if send_time is stale.
                        if (coinObject != null && coinObject.has("has_coins") && jsonObject != null && coinObject.has("send_time")) {
                            long has_coins = coinObject.getLong("has_coins");
                            UserHelper.getInstance().getUser().setCoins(has_coins);
                            if (textView_money != null && textView_money.getContext() != null) {
                                updateMycoins(has_coins, coinObject.getLong("send_time"));
                            }
                        }

                        // The entity always uses the local room id and the extra true flag. The
                        // response's roomid is not read here.
                        GiftChatEntity giftChatEntity = new GiftChatEntity(isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(getRoomId()), data.toString(), true);
                        if (giftChatEntity.getGiftModel() == null) {
                            return;
                        }

                        GiftModel giftModel = giftChatEntity.getGiftModel();
                        if (giftModel == null) {
                            return;
                        }

                        // Unlike the single sends, room money is refreshed whenever room_money is
                        // present, with no check on the recipient. An error response has no
                        // no_pre_auth handling here.
                        if (giftModel.getRoom_money() != null) {
                            updateRoomMoney(giftModel);
                        }
                        showAllMicGiftEffect(giftChatEntity);

                        mUserLevelFrom.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level()));
                        mUserLevelTo.setText(String.format(activity.getResources().getString(R.string.homepage_level), giftModel.getUser_wealth_level() + 1));
                        mUserLevelPercent.setText(giftModel.getUser_wealth_level_percent() + "%");
                        double percent = Double.parseDouble(giftModel.getUser_wealth_level_percent());
                        mUserLevelProgress.setProgress((int) percent);

                        if (onGifSendSuccessListener != null) {
                            onGifSendSuccessListener.onSendGift(giftModel);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getContext(), error);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    //更新自己的金币
    public void updateMycoins(long coins, long updated_at) {
        if (textView_money == null) {
            return;
        }

        // Stale updates are dropped and equal timestamps are accepted. With 1000 stored, an update
        // stamped 990 is ignored and one stamped 1000 is applied.
        if (updated_at >= updated_at_coin) {
            updated_at_coin = updated_at;
            UserHelper.getInstance().getUser().setCoins(coins);
            textView_money.setText(OtherUtils.format3Num(coins));
        }
    }

    //发出礼物之后更新coins
    private void updateMyCoinsAfterSendGift(JSONObject coin_log) throws Exception {
        // Without has_coins nothing changes. send_time wins over updated_at, and if neither exists
        // getLong throws to the caller's handler.
        if (coin_log != null && coin_log.has("has_coins")) {
            long has_coins = coin_log.getLong("has_coins");
            if (textView_money == null || textView_money.getContext() == null) {
                return;
            }
            long updated_at;
            if (coin_log.has("send_time")) {
                updated_at = coin_log.getLong("send_time");
            } else {
                updated_at = coin_log.getLong("updated_at");
            }
            updateMycoins(has_coins, updated_at);
        }
    }

    /**
     * Sets only the text. It does not touch updated_at_coin or the user model, so a later
     * timestamped update can overwrite it.
     */
    public void updateMyCoinsByShow(long coins) {
        textView_money.setText(OtherUtils.format3Num(coins));
    }

    private void openGiftBag(final String id, final String number, String title, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        // The window and its views are built once and reused until a dismiss sets popupWindow_bag
        // to null.
        if (popupWindow_bag == null) {
            @SuppressLint("InflateParams")
            View messageTextView = LayoutInflater.from(context).inflate(R.layout.room_gift_bag_open, null);
            messageTextView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (activity != null && !activity.isFinishing()) {
                        popupWindow_bag.dismiss();
                        popupWindow_bag = null;
                    }
                }
            });

            mBagTitle = (TextView) messageTextView.findViewById(R.id.tv_title);
            mOpen = messageTextView.findViewById(R.id.tv_open);
            mBagGiftList = (ListView) messageTextView.findViewById(R.id.lv_gift_list);

            // Full screen and focusable, so the popup takes input while it is open.
            popupWindow_bag = new PopupWindow(messageTextView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow_bag.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable so that outside touches
            // can dismiss the window.
            popupWindow_bag.setBackgroundDrawable(new BitmapDrawable());
        }

        // Title, list and open handler are replaced on every call, so a reused window always acts
        // on the latest id and number.
        mBagTitle.setText(title);
        mBagGiftList.setAdapter(new BagGiftItemAdapter(context, R.layout.item_room_gift_bag_open, items));
        mOpen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opening uses the bag-use endpoint with this entry's id and the fixed number.
                // Unlike gift sends it allows three retries.
                String url = ApiUtils.getApiUserBagUse("&id=" + id + "&number=" + number);
                JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(activity, response)) {

                                // A "user" object in the response updates the balance directly,
                                // without the timestamp check of updateMycoins.
                                if (response.has("user")) {
                                    JSONObject user = response.getJSONObject("user");
                                    long coins = user.getLong("coins");
                                    UserHelper.getInstance().getUser().setCoins(coins);
                                    if (textView_money != null && textView_money.getContext() != null) {
                                        textView_money.setText(OtherUtils.format3Num(coins));
                                    }
                                    if (activity != null && !activity.isFinishing() && getRoomId() == PreferenceManager.getInstance().getUserId()) {
                                        updateRoomMoney(null);
                                    }

                                }
                                // Only a "refresh" action switches to the bag page, reloads the
                                // current fragment and closes the popup. Otherwise the popup stays
                                // open.
                                if (response.has("action") && "refresh".equalsIgnoreCase(response.getString("action"))) {
                                    selectBag();
                                    refreshSelectedWhileShow();
                                    if (activity != null && !activity.isFinishing()) {
                                        popupWindow_bag.dismiss();
                                        popupWindow_bag = null;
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
                        MySingleton.showVolleyError(getContext(), error);
                    }
                });

                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                MySingleton.getInstance().getRequestQueue().add(jsonRequest);
            }
        });

        if (activity != null && !activity.isFinishing()) {
            // The popup is centered on this view's root view and shown only while the activity is
            // alive.
            popupWindow_bag.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }

    }

    public void setBagTip(int visible) {

    }

    public void setGiftIntro(String text) {

        // Null or blank text hides the intro with INVISIBLE, which keeps its space in the layout.
        if (text == null || text.trim().isEmpty()) {
            mGiftIntro.setVisibility(INVISIBLE);
        } else {
            mGiftIntro.setVisibility(VISIBLE);
            mGiftIntro.setText(text);
        }
    }

    /**
     * Reads the stored bag flag case-insensitively and passes VISIBLE for "new_bag", otherwise
     * GONE, to setBagTip.
     */
    private void getBagMd5() {
        if (PreferenceManager.getInstance().getBagNewTip().equalsIgnoreCase("new_bag")) {
            setBagTip(View.VISIBLE);
        } else {
            setBagTip(View.GONE);
        }

    }

    /**
     * Called after a successful send, with the GiftModel parsed from the server response.
     */
    public interface onGifSendSuccessListener {
        public void onSendGift(GiftModel giftModel);
    }

    private long getRoomId() {
        // The room manager's room id, converted with Long.valueOf. Every URL and every recipient
        // comparison here uses it.
        return Long.valueOf(RoomController.getInstance().getRoomManager().getRoomId());
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * This method and the hide and effect wrappers below dereference roomPresenter, so they need
     * setRoomPresenter first.
     */
    public GiftPickerDialogFragment getGiftPickerDialogFragment() {
        return roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment();
    }

    public void hideGiftPickerView() {
        roomPresenter.getWidgetsHelper().hideGiftPickerView();
    }

    public void hideGiftPickerViewPKStatus() {
        // Without a PK helper or outside PK mode the panel always closes. In PK mode it closes
        // only when the recipient differs from the host uid, compared as strings: to_uid 123
        // against host "123" keeps it open.
        if (RoomController.getInstance() == null || RoomController.getInstance().getBaseRoomHelper() == null || RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() == null || !RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
            hideGiftPickerView();
        } else {
            if (!String.valueOf(to_uid).equals(RoomController.getInstance().getRoomManager().getHostUid())) {
                hideGiftPickerView();
            }
        }
    }

    public void showGiftBag(int showPage) {
        roomPresenter.getWidgetsHelper().getGiftPickerDialogFragment().showGiftBag(showPage);
    }

    /**
     * A null giftModel changes nothing. The room user list is updated only for the two known helper
     * types, while the room state's live level is always updated.
     */
    public void updateRoomMoney(GiftModel giftModel) {
        if (giftModel == null) {
            return;
        }
        // The room user list is reached through a cast to whichever helper type roomPresenter
        // holds.
        if (roomPresenter.getWidgetsHelper() instanceof WidgetsHelper) {
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
            ((WidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
        } else if (roomPresenter.getWidgetsHelper() instanceof VoiceWidgetsHelper) {
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateRoomMoney(giftModel.getRoom_money());
            ((VoiceWidgetsHelper) roomPresenter.getWidgetsHelper()).getRoomUserList().updateLiveLevel(giftModel.getTo_user_live_level(), giftModel.getTo_user_live_next_level(), giftModel.getTo_user_live_level_percent());
        }
        getRoomStateInfo().setLive_level(giftModel.getTo_user_live_level());
        getRoomStateInfo().setLive_next_level(giftModel.getTo_user_live_next_level());
        getRoomStateInfo().setLive_level_percent(giftModel.getTo_user_live_level_percent());
    }

    public void showLocalGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showLocalGiftEffect(giftChatEntity);
    }

    public void showAllMicGiftEffect(GiftChatEntity giftChatEntity) {
        roomPresenter.getWidgetsHelper().getRoomMessageList().showAllMicGiftEffect(giftChatEntity);
    }

    public void showInputWindow(String to_uid, String to_name, String can_speak) {
        // The bullet price is initialized before the input window opens.
        roomPresenter.getWidgetsHelper().getRoomMessageList().initBulletPrice();
        roomPresenter.getWidgetsHelper().getRoomMessageList().showInputWindow(to_uid, to_name, can_speak);
    }

    public void showFlyScreenButton(int Index) {
        roomPresenter.getWidgetsHelper().getInputTextMsgDialog().showFlyScreenButton(Index);
    }

    public boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();

        // The room type is compared case-insensitively. The result is false when there is no room
        // manager.
        return roomManager != null ? "voice".equalsIgnoreCase(roomManager.getRoomType()) : false;
    }

    public boolean isParty() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();

        return roomManager != null ? "party".equalsIgnoreCase(roomManager.getRoomType()) : false;
    }

    /**
     * Resets all shared recipient state. to_uid goes to -1, which is distinct from the 0 that show
     * and updateUserInfo treat as the room.
     */
    public static void clear() {
        avator = null;
        nick_name = null;
        selectednumber = 0;
        to_uid = -1;
        mSendHistoryList = null;
        mSendHistoryList = new ArrayList<>();
    }

    public boolean onBackPressed() {
        // Returns true when it hid the panel, so the caller can stop further back handling. An
        // already hidden panel returns false.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        }
        return false;
    }
}
