/*
 * Shows a user's profile page. It reads the target uid from the launching intent, fetches the
 * profile with one Volley request and parses it with fastjson into the shared user object. From
 * that it builds the header banner of videos and photos, hosts HomePageInfoFragment for the
 * details, and shows or hides the bottom chat and call bar and the in-room badge. The collapsing
 * app bar drives the title bar's fade and icon colors as it scrolls. Edits, avatar checks and
 * auth-video uploads come back through onActivityResult, which sets mRefreshData before refetching
 * so that setupData updates the fragment in place. Follow, blacklist, remark and report actions
 * hang off the more menu, while calls and room entry go through AVChatController and
 * RoomController after checking that no call, speed dating or live session is active.
 */
package com.pelvonor.chat.modules.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.laolaiyue.meetlive.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UmengEventHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.GradientTranslateAnimationView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.drawable.AppDrawableBuilder;
import com.pelvonor.chat.customview.loopviewpager.LoopViewPager;
import com.pelvonor.chat.customview.loopviewpager.LooperIndicator;
import com.pelvonor.chat.customview.loopviewpager.ViewPagerScroller;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.avchat.PopVideoChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.face.AvatarAuthActivity;
import com.pelvonor.chat.modules.face.RealCertificationActivity;
import com.pelvonor.chat.modules.homepage.fragment.HomePageInfoFragment;
import com.pelvonor.chat.modules.homepage.widget.HomePageUserInfoViewHolder;
import com.pelvonor.chat.modules.homepage.widget.SetRemarksDialog;
import com.pelvonor.chat.modules.me.PhotoBigViewerActivity;
import com.pelvonor.chat.modules.me.ReportActivity;
import com.pelvonor.chat.modules.me.VideoPlayerActivity;
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity;
import com.pelvonor.chat.modules.noble.NobleActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity;
import com.pelvonor.chat.modules.userinfo.adapter.HeaderPictureAdapter;
import com.pelvonor.chat.modules.userinfo.adapter.UserHomePageAdapter;
import com.pelvonor.chat.modules.userinfo.listener.OnBannerItemClickListener;
import com.pelvonor.chat.modules.userinfo.model.UserHeaderPic;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import com.pelvonor.chat.modules.videoauth.AuthVideoPlayActivity;
import com.pelvonor.chat.modules.widgets.BSheetDialog;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, banner item listener and adapter item listener, so taps from the
 * title bar, the banner and the info fragment all land in methods of this activity.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener, OnBannerItemClickListener, UserHomePageAdapter.OnItemClickListener {

    private static final int CHAT_UP_DISABLE_TIME = 500;
    /**
     * When true, the next successful response refreshes the existing fragment instead of replacing
     * it. It is set before the refetches in onActivityResult and cleared at the end of setupData.
     */
    public boolean mRefreshData;
    /**
     * Profile uid as text, taken from the intent. It is used in every request and to decide
     * isMyHomepage.
     */
    private String mId;
    /**
     * Banner height in pixels: the screen width scaled by 340/375, computed in initView.
     */
    private int mHeaderHeight;
    /**
     * Also the request code that authVideoUpload and onAvatarAuthClick use, so returning from any
     * of those screens refetches the profile.
     */
    private static final int RC_EDIT_INFO = 1;
    private static final int TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE = 18;
    private boolean isMyHomepage;
    private boolean mIsFirstIn;
    private LoopViewPager mBannerViewPager;
    private CollapsingToolbarLayout mCollapsingToolBarLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * Cached measured height of the title bar container. It stays 0 until the view is measured, so
     * updateTitleBarBg reads it again on each call while it is still 0.
     */
    private int mTitleBarContainerHeight;
    private View mTitleBarContainer;
    private TitleBarLayout mTitleBar;
    private HeaderPictureAdapter mHeaderPictureAdapter;
    private HomePageInfoFragment mFragment;
    private LinearLayout mLlAuthTag;
    private StatusView mStatusView;
    private LooperIndicator mLooperIndicator;
    private static final int RC_VIEW_AUTH_VIDEO = 101;
    private GradientTranslateAnimationView mGradientViewInRoomBg;
    /**
     * Set once the edit screen is opened. After that, requestData shows and hides PopLoading
     * instead of using the status view for errors.
     */
    private boolean mIsEditInfo = false;
    /**
     * Lets onResume skip the PopVideoChatHelper resume on the first resume after creation.
     */
    private boolean mIsFirstCreate = true;
    private View mViewBottom;
    private View mViewBottomLevelUpon3;
    private View mViewCallContainer;
    private View mViewChat;
    private View mViewContainer;
    private View mViewRoomStatus;
    private TextView mTvAnth;
    /**
     * Fresco URI with the res scheme pointing at a drawable resource id. setBottomVisibility uses
     * it for the animated in-room indicator.
     */
    private static final Uri animationUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.zb_1_1s_webp_maker)).build();
    private SimpleDraweeView sdvRoomStatusAnimation;
    private TextView tvInRoomText;
    /**
     * Looks up the banner pager, its indicator and the auth tag views. The pager gets its adapter
     * only later, in setupPicViewPager, once data has arrived.
     */
    private void initBannerView() {
        mBannerViewPager = findViewById(R.id.viewpager_pic);
        mLooperIndicator = findViewById(R.id.looper_indicator);
        mLooperIndicator.setIndicators(R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused);
        mLlAuthTag = findViewById(R.id.ll_auth_container);
        mTvAnth = findViewById(R.id.tv_auth);
    }

    private void initView() {
        mGradientViewInRoomBg = findViewById(R.id.room_status_layout);
        // The first and last colors match, so the moving gradient returns to its start color; the
        // duration 3600 is passed as is.
        mGradientViewInRoomBg.setColors(new int[]{0xFFF43454, 0xFFFF617B, 0xFFF43454});
        mGradientViewInRoomBg.setRadius(0);
        mGradientViewInRoomBg.setDuration(3600);

        sdvRoomStatusAnimation = findViewById(R.id.room_status_animation);
        tvInRoomText = findViewById(R.id.tv_room_status);

        mGradientViewInRoomBg.setOnClickListener(this);
        mAppBarLayout = findViewById(R.id.appbar_layout);
        // The app bar reports a non-positive offset; its absolute value is how far the header has
        // collapsed, which updateTitleBarBg turns into title bar opacity.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                updateTitleBarBg(Math.abs(verticalOffset));
            }
        });

        // Keeps the header at a 375:340 ratio of the screen width. A 1080 px wide screen gives
        // 1080 / 375 * 340 = 979.2, truncated to 979.
        mHeaderHeight = (int) (OtherUtils.getScreenWidth(this) / 375d * 340);
        mCollapsingToolBarLayout = findViewById(R.id.collapsing_layout);
        initBannerView();

        mStatusView = findViewById(R.id.status_view);
        // The loading state stays until requestData gets a response.
        mStatusView.showLoading();
        mViewContainer = findViewById(R.id.cl_content_container);

        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);
        mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);

        // Pushes both the floating title bar and the collapsing toolbar down by the status bar
        // height so they sit below it. The casts require the title bar to sit in a FrameLayout and
        // the toolbar in the CollapsingToolbarLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            View toolbar = findViewById(R.id.toolbar);
            CollapsingToolbarLayout.LayoutParams layoutParams1 = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams1.topMargin = statusBarHeight;
            toolbar.setLayoutParams(layoutParams1);
        }

        // Default for someone else's page; onCreate turns it off for the user's own page.
        mTitleBar.showRightMoreMenuIcon(true);

        mViewBottom = findViewById(R.id.ll_bottom);
        mViewBottomLevelUpon3 = findViewById(R.id.ll_level_upon_3);

        mViewChat = findViewById(R.id.ll_home_page_chat);
        mViewChat.setOnClickListener(this);
        mViewRoomStatus = findViewById(R.id.fl_room_status);
        mViewRoomStatus.setOnClickListener(this);
        mViewCallContainer = (View) findViewById(R.id.ll_home_page_dating);

        // The call button goes through NoDoubleClickListener constructed with 1000 instead of this
        // activity's onClick, so videoChat runs from its onNoDoubleClick callback.
        NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                videoChat();
            }
        };

        mViewCallContainer.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * Maps the collapse offset to title bar opacity. The range is the header height minus the
     * title bar height, so the bar becomes fully white once the header has scrolled under it. With
     * mHeaderHeight 979 and a 200 px bar, targetHeight is 779, and an offset of 389 gives 389 /
     * 779 * 255 = 127. When targetHeight is 0 or less, any offset takes the first branch, so the
     * division never runs with a zero divisor.
     */
    private void updateTitleBarBg(int offset) {
        if (mTitleBarContainerHeight == 0) {
            mTitleBarContainerHeight = mTitleBarContainer.getMeasuredHeight();
        }

        int targetHeight = mHeaderHeight - mTitleBarContainerHeight;

        int alpha;
        if (offset >= targetHeight) {
            alpha = 255;
        } else {
            alpha = (int) ((double) offset / (double) targetHeight * 255);
        }

        mTitleBarContainer.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

        // Above alpha 80, about a third of the range, the background is light enough that dark
        // back and more icons are swapped in; below it the white ones are used.
        if (alpha > 80) {
            mTitleBar.setBarbackIcon(R.drawable.icon_back_titlebar);
            mTitleBar.setRightMenuIcon(R.drawable.icon_gengduo_black);
        } else {
            mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
            mTitleBar.setRightMenuIcon(R.drawable.icon_gengduo_white);
        }

        // The nickname appears only after scrolling 24 dp past full opacity. The user object is
        // null until the first response arrives, and the title is left untouched until then.
        if (user != null) {
            if (offset > targetHeight + OtherUtils.dpToPx(24)) {
                mTitleBar.setBarTitle(user.getNickname());
                mTitleBar.setRightTextColor2(R.color.common_light_gray);
            } else {
                mTitleBar.setBarTitle("");
                mTitleBar.setRightTextColor2(R.color.white);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int uid = 0;
        try {
            uid = getIntent().getIntExtra("uid", 0);
        } catch (Exception e) {
        }
        if (uid != 0) {
            mId = String.valueOf(uid);
        } else {
            mId = getIntent().getStringExtra("uid");
        }

        // An empty uid is reported to the event helper with code 0 and the activity closes.
        if (mId == null || mId.isEmpty()) {
            UmengEventHelper.INSTANCE.onHomepageUidIsNullOrEmpty(this, 0);
            finish();
        } else {
            if (mId != null && !mId.isEmpty()) {
                isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            }

            mTitleBar.showRightMoreMenuIcon(!isMyHomepage());
            mTitleBar.showRightText(isMyHomepage());

            // mRefreshData is normally false here, so setupData replaces the fragment with one for
            // the new uid, while the existing banner adapter is refreshed rather than rebuilt.
            requestData();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.activity_user_homepage);
        mIsFirstIn = true;

        initView();

        // The uid extra may be an int, a long or a string, and each form is tried in turn, with a
        // zero result falling through to the next. Bundle getters return the default when the
        // stored type differs, so a long uid reads as 0 from getIntExtra and is then picked up by
        // getLongExtra.
        int uid = 0;
        try {
            uid = getIntent().getIntExtra("uid", 0);
        } catch (Exception e) {
        }

        if (uid == 0) {
            try {
                uid = (int) getIntent().getLongExtra("uid", 0);
            } catch (Exception e) {
            }
        }

        if (uid != 0) {
            mId = String.valueOf(uid);
        } else {
            mId = getIntent().getStringExtra("uid");
        }

        // A literal "0" is rejected like an empty value, since 0 is also the default used when no
        // numeric extra exists. This case is reported to the event helper with code 1.
        if ("0".equalsIgnoreCase(mId) || TextUtils.isEmpty(mId)) {
            UmengEventHelper.INSTANCE.onHomepageUidIsNullOrEmpty(this, 1);
            finish();
            return;
        } else {
            if (mId != null && !mId.isEmpty()) {
                isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            }

            // Only the own-page case needs changes, because initView already shows the more icon.
            if (isMyHomepage()) {
                mTitleBar.showRightMoreMenuIcon(false);
                mTitleBar.showRightText(true);
            }

            requestData();

        }
    }

    /**
     * Builds the banner pages from the parsed user, then hands the raw JSON to the info fragment.
     * Videos come first, each with its cover set to the avatar; with no videos, a single avatar
     * photo takes their place, and photos follow. One video and two photos give three pages:
     * video, photo, photo. No videos and two photos also give three: avatar, photo, photo.
     * Requires user to be set, which requestData does just before calling this.
     */
    private void setupData(String jsonStr) {
        List<Video> videos = user.getVideo_list();
        List<Photo> photos = user.getPhoto_list();

        UserHomePageItem pictureItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_HEADER_PICTURE);
        List<UserHeaderPic> localHeaderPics = new ArrayList<>();

        if (videos != null && videos.size() > 0) {
            for (Video video : videos) {
                UserHeaderPic header = new UserHeaderPic();
                header.setPicture(false);
                video.setCover(user.getAvatar());
                video.setCover_filename(user.getAvatar());
                header.setVideo(video);
                localHeaderPics.add(header);
            }
        } else {
            Photo photo = new Photo();
            photo.filename = user.getAvatar();
            UserHeaderPic header = new UserHeaderPic();
            header.setPicture(true);
            header.setPhoto(photo);
            localHeaderPics.add(header);
        }

        if (photos != null) {
            for (Photo photo : photos) {
                UserHeaderPic header = new UserHeaderPic();
                header.setPicture(true);
                header.setPhoto(photo);
                localHeaderPics.add(header);
            }
        }


        pictureItem.setUser(user);
        pictureItem.setMe(isMyHomepage);
        pictureItem.setHeaderPics(localHeaderPics);
        setupPicViewPager(pictureItem);

        mViewContainer.setVisibility(View.VISIBLE);

        // A refresh only reaches the fragment once it is attached; otherwise the new JSON is not
        // applied this round.
        if (mRefreshData) {
            if (mFragment != null && mFragment.isAdded()) {
                mFragment.refreshData(jsonStr);
            }
        } else {
            // The response can arrive after state has been saved, so the transaction is committed
            // allowing state loss instead of throwing. A page reloaded for a new uid (onNewIntent)
            // replaces the fragment already in the container.
            mFragment = HomePageInfoFragment.newInstance(jsonStr, mId, this);
            getSupportFragmentManager().beginTransaction()
                    .replace(com.torvalia.roomlibrary.R.id.fl_container, mFragment)
                    .commitAllowingStateLoss();
        }
        // Cleared in both branches, so a later onNewIntent load replaces the fragment again.
        mRefreshData = false;
    }

    /**
     * Builds "name - " and replaces the hyphen with a gender and age drawable. The remark name
     * wins over the nickname when it is non-empty. With the name "Amy", the text is "Amy - " and
     * the span covers index 4 to 5, which is the hyphen.
     */
    private void setNickName(HomePageUserInfoViewHolder holder, User user) {
        StringBuilder sb = new StringBuilder();
        String letter = "-";
        String blank = " ";
        String name;
        if (TextUtils.isEmpty(user.getRemark_name())) {
            name = user.getNickname();
        } else {
            name = user.getRemark_name();
        }
        sb.append(name)
                .append(blank)
                .append(letter)
                .append(blank);
        SpannableString ss = new SpannableString(sb);
        //性别
        Drawable genderDrawable = AppDrawableBuilder.getGenderAndAgeDrawable(this, String.valueOf(user.getGender()), String.valueOf(user.getAge()), OtherUtils.dpToPx(16));
        CenterImageSpan imageSpan1 = new CenterImageSpan(genderDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        int genderStart = name.length() + 1;
        ss.setSpan(imageSpan1, genderStart, genderStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tvName.setText(ss);
        // LinkMovementMethod lets the TextView forward touches to clickable spans.
        holder.tvName.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its measured size. An unmeasured view falls back
     * to 10 by 10 because Bitmap.createBitmap rejects a zero width or height.
     */
    private Bitmap getBitmapFromView(View view) {
        int width = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : 10;
        int height = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : 10;
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        view.draw(canvas);
        return finalBitmap;
    }


    /**
     * The own page hides both the chat bar and the in-room badge and returns early. For other
     * users, an empty in_room or a value of 0 means not in a room. Otherwise the badge shows
     * in_room_text and its animation starts playing.
     */
    private void setBottomVisibility() {
        // 是否隐藏底部聊天工具栏
        if (isMyHomepage()) {
            mViewBottom.setVisibility(View.GONE);
            mGradientViewInRoomBg.setVisibility(View.GONE);
            return;
        } else {
            mViewBottom.setVisibility(View.VISIBLE);
        }

        final String inRoom = user.getIn_room();
        if (TextUtils.isEmpty(inRoom) || Integer.valueOf(inRoom) == 0) {
            mGradientViewInRoomBg.setVisibility(View.GONE);
        } else {
            tvInRoomText.setText(user.getIn_room_text());
            // Passing the old controller lets Fresco reuse it when the badge is set again on a
            // refresh.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(animationUri).setAutoPlayAnimations(true).setOldController(sdvRoomStatusAnimation.getController())
                    .setOldController(sdvRoomStatusAnimation.getController())
                    .build();
            sdvRoomStatusAnimation.setController(controller);
            mGradientViewInRoomBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the verified or unverified auth tag, sizes the banner to mHeaderHeight and binds the
     * header pages. The first bind creates the adapter. Later binds, after edits or a new intent,
     * refresh its data and set it again so the pager rebuilds its pages. Nothing is bound for an
     * empty list, though setupData always adds at least one page.
     */
    private void setupPicViewPager(final UserHomePageItem item) {
        mLlAuthTag.setBackgroundResource((user.getReal_person_state() == 1) ? R.drawable.home_authed_tag_bg : R.drawable.home_auth_tag_bg);
        mTvAnth.setText(getString((user.getReal_person_state() == 1) ? R.string.verified : R.string.unverified));
        mLlAuthTag.setOnClickListener(this);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, mHeaderHeight);
        mBannerViewPager.setLayoutParams(layoutParams);

        if (item.getHeaderPics() != null && item.getHeaderPics().size() != 0) {
            if (mBannerViewPager.getAdapter() == null) {
                mHeaderPictureAdapter = new HeaderPictureAdapter(mBannerViewPager, HomepageActivity.this, item.getHeaderPics());
                // Other users' pages are limited when the owner's photo auth is not 1; the adapter
                // receives this flag.
                boolean limit = !isMyHomepage && user.getIs_photo_auth() != 1;
                mHeaderPictureAdapter.setLimit(limit);
                mHeaderPictureAdapter.setOnBannerItemClickListener(this);
                // Keeps every banner page alive off screen, so paging never re-creates a page.
                mBannerViewPager.setOffscreenPageLimit(item.getHeaderPics().size());
                mBannerViewPager.setBoundaryCaching(true);
                mBannerViewPager.setAdapter(mHeaderPictureAdapter);

                // Swaps ViewPager's private mScroller field for a ViewPagerScroller through
                // reflection. If the field is missing or inaccessible, the error is printed and
                // the default scroller stays.
                try {
                    Field mScroller;
                    mScroller = ViewPager.class.getDeclaredField("mScroller");
                    mScroller.setAccessible(true);
                    ViewPagerScroller scroller = new ViewPagerScroller(HomepageActivity.this);
                    mScroller.set(mBannerViewPager, scroller);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                mHeaderPictureAdapter.setLimit(!isMyHomepage && user.getIs_photo_auth() != 1);
                mHeaderPictureAdapter.refresh(item.getHeaderPics());
                mBannerViewPager.setAdapter(mHeaderPictureAdapter);
            }
            mLooperIndicator.setupViewPager(mBannerViewPager);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.stopLoop();
        }
        PopVideoChatHelper.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.startLoop();
        }
        // The first resume follows onCreate, so PopVideoChatHelper's resume runs only on later
        // returns to this page.
        if (!mIsFirstCreate) {
            PopVideoChatHelper.getInstance().onResume();
        }
        mIsFirstCreate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeaderPictureAdapter != null) {
            mHeaderPictureAdapter.stopLoop();
        }
    }

    @Override
    public void onBannerItemClick(UserHeaderPic item, View view, boolean canClick) {
        if (item.isPicture()) {
            if (canClick) {
                toPhotoViewerActivity(null, item.getPhoto());
            }
        } else {
            boolean hasAuth = user.getIs_video_auth() == 1;
            boolean canClickVideo = !hasAuth && !isMyHomepage;
            AuthVideoPlayActivity.play(this, mId, item.getVideo().getFilename(),
                    user.getAvatar(), canClickVideo);
        }
    }

    /**
     * On the own page, is_validate mirrors avatar_auth_status > 0. When the avatar is not yet
     * checked, the screen opens for result with RC_EDIT_INFO, so its return refetches the profile.
     * For other users it always opens in validated mode with their avatar.
     */
    private void onAvatarAuthClick() {
        Intent intent = new Intent(this, AvatarAuthActivity.class);

        if (isMyHomepage()) {
            intent.putExtra("is_validate", user.getAvatar_auth_status() > 0);
            if (user.getAvatar_auth_status() > 0) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, RC_EDIT_INFO);
            }
        } else {
            intent.putExtra("is_validate", true);
            intent.putExtra("avatar", user.getAvatar());
            startActivity(intent);
        }
    }

    public RoomManager getRoomManager() {
        return RoomController.getInstance().getRoomManager();
    }

    @Override
    public void onBarRightTextClick2() {
        mIsEditInfo = true;
        Intent intent = new Intent(this, EditUserInfoActivity.class);
        startActivityForResult(intent, RC_EDIT_INFO);
    }

    @Override
    public void onBarRightMoreMenuClick() {
        showMoreMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_EDIT_INFO:
                mRefreshData = true;
                requestData();
                break;
            case TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE:
                if (isMyHomepage()) {
                    mRefreshData = true;
                    requestData();
                }
                break;
            case RC_VIEW_AUTH_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String authVideoPath = data.getStringExtra("new_auth_video_filename");
                    updateAuthVideoPath(authVideoPath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Relies on the page order from setupData: when the user has videos, page 0 is a video, so the
     * new filename lands on it. If page 0 is a photo, nothing changes.
     */
    private void updateAuthVideoPath(String authVideoPath) {
        List<UserHeaderPic> headerPics = mHeaderPictureAdapter.getData();
        if (headerPics == null || headerPics.size() == 0) {
            return;
        }
        UserHeaderPic headerPic = headerPics.get(0);
        if (headerPic.isPicture()) {
            return;
        }
        headerPic.getVideo().setFilename(authVideoPath);
    }

    private boolean isMyHomepage() {
        return isMyHomepage;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_room_status:
                enterRoom();
                break;
            case R.id.ll_home_page_chat:
                ChatActivity.navToChat(HomepageActivity.this ,mId, user.getNickname(),user.getAvatar() );
                break;
            case R.id.ll_auth_container:
                if (user.getUid() == PreferenceManager.getInstance().getUserId()) {
                    startActivity(new Intent(this, RealCertificationActivity.class));
                }
                break;

            case R.id.room_status_layout:
                onLiveClick();
                break;
        }
    }

    /**
     * Opens NobleActivity with the upgrade flag set.
     */
    private void nobilityChat() {
        Intent mIntent = new Intent(this, NobleActivity.class);
        mIntent.putExtra("UPGRADE_NOBILITY_ITEM", true);
        startActivity(mIntent);
    }

    /**
     * Checks run in order. An active call shows a long toast, and a floating or existing room
     * shows a short toast with the same text. Otherwise the call starts at once, or, while speed
     * dating is active (state not 0), it starts in endDating's callback.
     */
    private void videoChat() {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle) {
            ToastUtils.getInstance().showToast(this, getString(R.string.out_room_ann), Toast.LENGTH_LONG)
                    .show();
        } else if (RoomController.getInstance().isNeedFloat() || RoomController.getInstance().isExistZegoRoom()) {
            ToastUtils.getInstance().showToast(this, getResources().getString(R.string.out_room_ann));
        } else {
            if (MyApplication.SpeedDatingState == 0) {
                startAVCall();
            } else {
                SpeedDatingConstants.endDating(this, () -> {
                    startAVCall();
                });
            }
        }
    }


    /**
     * Starts a video call to mId tagged with the home page entry type; the last argument is passed
     * as null.
     */
    private void startAVCall() {
        AVChatController.getInstance().startVideoChat(this, mId, CreateInType.HOME_PAGE.getValue(), null);
    }

    /**
     * Builds a bottom sheet whose item ids, not their positions, drive the switch: 1 remark, 4
     * blacklist, 2 follow and 3 report, shown in that order. Labels come from the current remark,
     * is_black and is_fav values, and the sheet is rebuilt on each open, so it reflects earlier
     * toggles. Does nothing before the profile has loaded.
     */
    private void showMoreMenu() {
        if (user == null) {
            return;
        }
        boolean hasRemark = user.getRemark_name() != null && !user.getRemark_name().trim().isEmpty();

        boolean isBlack = user != null && user.getIs_black() == 1;
        BSheetDialog.Builder builder = BSheetDialog.Builder(this);

        builder.addItem(1, hasRemark ? R.string.remarks_modify : R.string.remarks_modify_hint)
                .addItem(4, getString(isBlack ? R.string.blacklist_delete : R.string.blacklist_add))
                .addItem(2, user.getIs_fav() == 0 ? getResources().getString(R.string.follow) : getResources().getString(R.string.un_follow))
                .addItem(3, getString(R.string.report));

        builder.setOnItemClickListener(id -> {
            switch (id) {
                case 1: {

                    final SetRemarksDialog remarksDialog = new SetRemarksDialog(this, mId, R.layout.dialog_live_remark_name_edit);
                    remarksDialog.setTitle(getResources().getString(hasRemark ? R.string.remarks_modify : R.string.remark));
                    if (hasRemark) {
                        remarksDialog.setEditText(user.getRemark_name());
                    }
                    // On success the remark is stored on user, so the next menu shows the modify
                    // wording, and the attached fragment updates its display.
                    remarksDialog.setOnRemarksSuccessListener(remark_name -> {
                        user.setRemark_name(remark_name);
                        if (mFragment != null && mFragment.isAdded()) {
                            mFragment.updateRemark(remark_name);
                        }
                    });
                    remarksDialog.show();
                    // return only leaves the listener lambda; the other cases use break to the
                    // same effect.
                    return;
                }
                case 2: {
                    fav();
                    break;
                }
                case 3:
                    ReportActivity.startReport(this, mId, "user");
                    break;
                case 4:
                    black();
                    break;
            }
        }).build().show();
    }

    /**
     * Adds or removes the user from the blacklist depending on the current is_black, then flips it
     * with 1 - value, so 0 becomes 1 and 1 becomes 0. The toast wording reads the flipped value.
     * The loading popup is hidden on both the success and the error path.
     */
    private void black() {
        PopLoading.getInstance().setText("处理中").show(this);
        String params = "&uid=" + mId;
        String api = user.getIs_black() == 0 ? ApiUtils.getApiUserBlacklistCreate(params) : ApiUtils.getApiUserBlacklistDelete(params);
        JsonObjectRequest request = new JsonObjectRequest(api, null, jsonObject -> {
            if (!MySingleton.showErrorCode(this, jsonObject)) {
                user.setIs_black(1 - user.getIs_black());
                ToastUtils.getInstance().showToast(this, getResources().getString(user.getIs_black() == 0 ? R.string.blacklist_delete_success : R.string.blacklist_add_success));
            }
            PopLoading.getInstance().hide(this);
        }, volleyError -> {
            MySingleton.showVolleyError(this, volleyError);
            PopLoading.getInstance().hide(this);
        });
        // Volley grows the timeout by itself times the multiplier on each retry, so with 5000 ms,
        // 3 retries and 1.0 the attempts wait 5000, 10000, 20000 and 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }


    /**
     * Blocks entry during a call or speed dating, and then during a live or voice session. On the
     * own page it opens the user's own voice room only when checkPushVoicePermissions returns
     * true. Otherwise it hands the profile's cover images to RoomController before joining the
     * room keyed by the profile uid.
     */
    private void enterRoom() {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != 0) {
            ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (isMyHomepage()) {
            if (RoomController.checkPushVoicePermissions(this)) {
                RoomController.getInstance().startVoiceRoom(this);
            }
        } else {
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(this, String.valueOf(user.getUid()));
        }
    }

    /**
     * Joins by the in_room value itself rather than the uid. It does so only when that value is
     * non-empty and nonzero, the same test setBottomVisibility uses to show the badge.
     */
    private void onLiveClick() {
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.getIn_room()) && Integer.parseInt(user.getIn_room()) != 0) {
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(this, user.getIn_room());
        }
    }

    /**
     * Wraps a tag list in a page item of the given type.
     */
    private UserHomePageItem buildTagItem(List<UserTag> tags, int type) {
        UserHomePageItem item = new UserHomePageItem(type);
        item.setTags(tags);
        return item;
    }

    /**
     * Fetches the listed profile fields for mId. On success the JSON is parsed into user, then
     * setupData and setBottomVisibility run in that order, since both read user. On a server error
     * code or a network failure, the edit flow only dismisses the popup and keeps the current
     * content, while other loads show the error state.
     */
    public void requestData() {
        if (mIsEditInfo) {
            PopLoading.getInstance().show(this);
        }

        // Field names are joined with | and the uid is appended as a query parameter.
        String api = ApiUtils.getApiUserInfo("uid|avatar|nickname|remark_name|gender|age|live_level|last_online_at_text|wealth_level" +
                "|sign|city|uid|fav_count|follow_count|gift_wall|is_black|in_room|is_online|in_room_text|room_cover|room_enter_cover|country|country_code|country_flag"+
                "|is_fav|avatar_auth_status|dynamic_count|photo_list|video_list|user_interest|is_auth|phone|is_video_auth" +
                "|is_photo_auth|real_person_state|charm_auth|talent_auth|homepage_btn_type|user_detail|new_dynamic_list" + "&uid=" + mId);
        JsonObjectRequest request = new JsonObjectRequest(api, null, jsonObject -> {
            mStatusView.hide();
            if (mIsEditInfo) {
                PopLoading.getInstance().hide(this);
            }
            if (!MySingleton.showErrorCode(HomepageActivity.this, jsonObject)) {
                // user is replaced on every successful load, so values toggled locally earlier are
                // overwritten by what the server returns.
                user = JSON.parseObject(jsonObject.toString(), User.class);
                mViewContainer.setVisibility(View.VISIBLE);
                setupData(jsonObject.toString());

                // 设置底部聊天栏...
                setBottomVisibility();
            } else {
                if (mIsEditInfo) {
                    PopLoading.getInstance().hide(this);
                } else {
                    mStatusView.showErrorStatus();
                }
            }
            mIsFirstIn = false;
        }, volleyError -> {
            if (mIsEditInfo) {
                PopLoading.getInstance().hide(this);
            } else {
                mStatusView.showErrorStatus();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Opens the large photo viewer for one photo, with the like bar hidden and public set to true.
     */
    private void toPhotoViewerActivity(View myview, Photo theView) {
        Intent intent = new Intent(HomepageActivity.this, PhotoBigViewerActivity.class);
        intent.putExtra("photo", theView);
        intent.putExtra("showLikeLayout", false);
        intent.putExtra("public", true);
        startActivity(intent);
    }

    /**
     * Loads the video cover first and starts the player only after the load completes, animating
     * from theView with the shared element name "cover". A failed load hides the popup, shows a
     * toast and does not open the player.
     */
    private void toVideoViewerActivity(final Video video, final View theView) {
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(HomepageActivity.this);
        ImageLoader.getInstance().loadImage(OtherUtils.getFileUrl(video.getCover_filename()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                PopLoading.getInstance().hide(HomepageActivity.this);
                ToastUtils.getInstance().showToast(HomepageActivity.this, "图片加载失败");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                PopLoading.getInstance().hide(HomepageActivity.this);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomepageActivity.this, theView, "cover");
                Intent intent = new Intent(HomepageActivity.this, VideoPlayerActivity.class);
                intent.putExtra("video", video);
                intent.putExtra("showLikeLayout", false);
                startActivity(intent, options.toBundle());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Follows or unfollows mId based on is_fav, flips the flag on success and updates the
     * fragment's button. If the current room's id equals mId, the room state, the pending
     * follow-anchor message and the user list are updated too, through the voice or live
     * presenter. Exceptions in this block are printed, so the loading popup is still hidden
     * afterwards.
     */
    private void fav() {
        String api;
        String params = "&fuid=" + mId;
        if (user.getIs_fav() == 0) {
            api = ApiUtils.getApiUserFavCreate(params);
        } else {
            api = ApiUtils.getApiUserFavDelete(params);
        }

        JsonObjectRequest request = new JsonObjectRequest(api, null, jsonObject -> {
            try {
                if (!MySingleton.showErrorCode(HomepageActivity.this, jsonObject)) {
                    user.setIs_fav(1 - user.getIs_fav());
                    ToastUtils.getInstance().showToast(HomepageActivity.this,
                            user.getIs_fav() == 0 ? getString(R.string.unfollowed) : getString(R.string.followed));
                    mFragment.getAdapter().refreshFavButton(user.getIs_fav());
                    if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null) {
                        String room_id = RoomController.getInstance().getRoomManager().getRoomId();
                        if (TextUtils.equals(mId, room_id) && getRoomStateInfo() != null) {
                            getRoomStateInfo().setIs_fav(user.getIs_fav() == 0 ? false : true);
                            RoomController.getInstance().getBaseRoomHelper().removeShowFavAnchorDialogMsg();
                            if (RoomController.getInstance().isVoice()) {
                                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                            } else {
                                RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().setFav();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PopLoading.getInstance().hide(HomepageActivity.this);
        }, volleyError -> {
            MySingleton.showVolleyError(HomepageActivity.this, volleyError);
            PopLoading.getInstance().hide(HomepageActivity.this);
        });

        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Passes the first video, when there is one, and real_person_state to the auth screen. Request
     * code 1 equals RC_EDIT_INFO, so the return refetches the profile.
     */
    private void authVideoUpload() {
        Intent intent = new Intent(this, RealVideoAuthActivity.class);
        if (user.getVideo_list() != null && user.getVideo_list().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", (Serializable) user.getVideo_list().get(0));
            intent.putExtras(bundle);
        }
        intent.putExtra("real_person_state", user.getReal_person_state());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onAddPictureClick() {
        onBarRightTextClick2();
    }

    @Override
    public void onAddAuthVideoClick() {
        authVideoUpload();
    }

    @Override
    public void onFavClick() {
        fav();
    }

    /**
     * Uses the same guards and branches as enterRoom but joins the given room id. Afterwards, when
     * the intent carries close set to true, it also hides the MyWebView instance and prints any
     * exception this raises.
     */
    private void toRoom(String room_id) {
        if (AVChatController.getInstance().mAvChatStatus != AVChatController.AVChatStatus.eAVChatIdle || MyApplication.SpeedDatingState != 0) {
            ToastUtils.getInstance().showToast(this, "您当前已经在一个视频速配中, 请结束了再操作吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (RoomController.getInstance().isLiving()) {
            ToastUtils.getInstance().showToast(this, "您当前在直播/语聊中, 结束了再去跑骚吧！", Toast.LENGTH_LONG).show();
            return;
        }
        if (isMyHomepage()) {
            if (RoomController.checkPushVoicePermissions(this)) {
                RoomController.getInstance().startVoiceRoom(this);
            }
        } else {
            RoomController.getInstance().setRoom_cover(user.getRoom_cover());
            RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
            RoomController.getInstance().startVoiceRoom(this, room_id);
        }
        if (getIntent().getBooleanExtra("close", false)) {
            try {
                MyWebView.getInstance().hide(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
