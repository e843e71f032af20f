/*
 * Shows a user's profile as a flat list of section rows in a RecyclerView. onCreate reads the user
 * JSON and id from the arguments, decides whether the page is the viewer's own, and builds the
 * rows with parseData. onCreateView inflates the layout once and creates the adapter from those
 * rows; later calls return the same cached view. refreshData re-parses new JSON and pushes the
 * rows into the existing adapter, so it only works after the view has been created.
 */
package com.pelvonor.chat.modules.homepage.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.ktx.ResGetterKt;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.userinfo.adapter.UserHomePageAdapter;
import com.pelvonor.chat.modules.userinfo.model.UserHomePageItem;
import com.pelvonor.chat.modules.userinfo.model.UserTag;

import java.util.ArrayList;
import java.util.List;

public class HomePageInfoFragment extends BaseFragment {

    private static final int TO_PHOTOS_OR_VIDEOS_ACTIVITY_REQUEST_CODE = 0x12;

    private View mContentView;
    private RecyclerView mRecyclerView;

    /**
     * Null until arguments or refreshData supply parseable JSON.
     */
    private User mUserInfo;
    private String mId;
    /**
     * Rebuilt as a new list on every parseData call that has a user.
     */
    private List<UserHomePageItem> mData;
    /**
     * True only when the id is non-empty and equals the stored user id; otherwise it keeps its
     * default of false.
     */
    private boolean isMyHomepage;

    private UserHomePageAdapter mAdapter;

    private UserHomePageAdapter.OnItemClickListener mOnItemClickListener;

    /**
     * setupView reads this once, so a listener set after the view exists never reaches the
     * adapter.
     */
    public void setOnItemClickListener(UserHomePageAdapter.OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public UserHomePageAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The listener is kept in a field, not in the arguments Bundle, so only the data and id
     * strings live in the arguments.
     */
    public static HomePageInfoFragment newInstance(String data, String id, UserHomePageAdapter.OnItemClickListener itemClickListener) {

        Bundle args = new Bundle();
        args.putString("data", data);
        args.putString("id", id);

        HomePageInfoFragment fragment = new HomePageInfoFragment();
        fragment.setArguments(args);
        fragment.setOnItemClickListener(itemClickListener);
        return fragment;
    }

    public void refreshData(String data) {
        // If the JSON parses to null, parseData returns early and the old rows are pushed again,
        // together with a null user.
        mUserInfo = JSON.parseObject(data, User.class);
        parseData();
        mAdapter.setUserInfo(mUserInfo);
        mAdapter.refresh(mData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserInfo = JSON.parseObject(getArguments().getString("data"), User.class);
            mId = getArguments().getString("id");
            // A null or empty id skips the check and leaves the page treated as someone else's.
            if (mId != null && !mId.isEmpty())
                isMyHomepage = mId.equals(String.valueOf(PreferenceManager.getInstance().getUserId()));
            parseData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; a cached view is detached from its old parent
        // first, because a view can have only one parent at a time.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_homepage_info, container, false);
            setupView();
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null)
                parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupView() {
        mRecyclerView = mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the rows built in onCreate, which stay null when there were no
        // arguments.
        mAdapter = new UserHomePageAdapter(getContext(), mData);
        mAdapter.setUserInfo(mUserInfo);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refreshPhoneNumber() {
        if (getActivity() != null) {
            ((HomepageActivity) getActivity()).mRefreshData = true;
            ((HomepageActivity) getActivity()).requestData();
        }
    }

    private void parseData() {
        // Without a user, the previous rows are kept unchanged.
        if (mUserInfo == null) return;
        mData = new ArrayList<>();

        // Common-title rows head the sections. Most titles carry a subtype equal to the type of the
        // content row that follows them.
        UserHomePageItem userInfoItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_USER_INFO);
        userInfoItem.setUser(mUserInfo);
        userInfoItem.setMe(isMyHomepage);
        mData.add(userInfoItem);

        int dynamic_count = mUserInfo.getNew_dynamic_list().size();

        // The dynamic section appears when there are entries or when this is the viewer's own
        // page, even if it is empty.
        if (dynamic_count > 0 || isMyHomepage) {
            UserHomePageItem dynamicTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
            // The count is added only when it is nonzero; 3 entries produce the title followed by
            // "(3)".
            dynamicTitleItem.setTitle(dynamic_count == 0 ? "最新动态" : String.format("最新动态(%d)", dynamic_count));
            dynamicTitleItem.setShowArrow(false);
            dynamicTitleItem.setSubType(UserHomePageAdapter.TYPE_ITEM_NEW_DYNAMIC);
            mData.add(dynamicTitleItem);

            UserHomePageItem dynamicItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_NEW_DYNAMIC);
            dynamicItem.setUser(mUserInfo);
            dynamicItem.setMe(isMyHomepage);
            mData.add(dynamicItem);
        }

        List videoList = mUserInfo.getVideo_list();

        // Same rule as the dynamic section: the video section shows if there are videos or if this
        // is the owner's page.
        if (videoList.size() > 0 || isMyHomepage) {

            UserHomePageItem videoTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
            videoTitleItem.setTitle(ResGetterKt.loadString(this, R.string.wonderful_video));
            videoTitleItem.setShowArrow(false);
            videoTitleItem.setSubType(6);
            mData.add(videoTitleItem);


            UserHomePageItem videoItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_PUBLIC_VIDEO);
            videoItem.setVideos(videoList);
            // Videos are limited unless the user's video auth flag is 1 or the page is the
            // viewer's own; for example, a flag of 0 on another user's page gives true.
            videoItem.setLimitVideo(mUserInfo.getIs_video_auth() == 1 || isMyHomepage ? false : true);
            videoItem.setUser(mUserInfo);
            videoItem.setMe(isMyHomepage);
            mData.add(videoItem);
        }

        // The auth and base-info sections are added for every user, with no condition.
        UserHomePageItem authTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
        authTitleItem.setTitle(ResGetterKt.loadString(this, R.string.auth_info));
        authTitleItem.setShowArrow(false);
        authTitleItem.setSubType(UserHomePageAdapter.TYPE_ITEM_AUTH);
        mData.add(authTitleItem);

        UserHomePageItem authItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_AUTH);
        authItem.setUser(mUserInfo);
        authItem.setMe(isMyHomepage);
        mData.add(authItem);


        UserHomePageItem baseInfoTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
        baseInfoTitleItem.setTitle(ResGetterKt.loadString(this, R.string.base_info));
        baseInfoTitleItem.setShowArrow(false);
        baseInfoTitleItem.setSubType(UserHomePageAdapter.TYPE_ITEM_BASE_INFO);
        mData.add(baseInfoTitleItem);

        UserHomePageItem baseInfoItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_BASE_INFO);
        baseInfoItem.setUser(mUserInfo);
        baseInfoItem.setMe(isMyHomepage);
        mData.add(baseInfoItem);

        // Interests need a non-null, non-empty list; this title is the only one here that gets no
        // subtype.
        if (mUserInfo.getUser_interest() != null && mUserInfo.getUser_interest().size() > 0) {
            UserHomePageItem interestTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
            interestTitleItem.setTitle(ResGetterKt.loadString(this, R.string.my_tags));
            interestTitleItem.setShowArrow(false);
            mData.add(interestTitleItem);

            UserHomePageItem interestItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_INTERESTS);
            interestItem.setInterests(mUserInfo.getUser_interest());
            mData.add(interestItem);
        }


        // The signature section appears only for a non-empty signature.
        if (!TextUtils.isEmpty(mUserInfo.getSign())) {
            UserHomePageItem signTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
            signTitleItem.setTitle(ResGetterKt.loadString(this, R.string.my_sign));
            signTitleItem.setSubType(UserHomePageAdapter.TYPE_ITEM_SIGN);
            signTitleItem.setShowArrow(false);
            mData.add(signTitleItem);

            UserHomePageItem signItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_SIGN);
            mData.add(signItem);
        }

        List<GiftEnty> giftList = mUserInfo.getGift_wall();

        // The gift section appears only for a non-null, non-empty gift wall.
        if (giftList != null && giftList.size() > 0) {
            UserHomePageItem giftTitleItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_COMMON_TITLE);
            giftTitleItem.setTitle(ResGetterKt.loadString(this, R.string.gift));
            giftTitleItem.setSubType(UserHomePageAdapter.TYPE_ITEM_GIFTS);
            giftTitleItem.setShowArrow(false);
            mData.add(giftTitleItem);


            UserHomePageItem giftItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_GIFTS);
            giftItem.setGifts(giftList);
            mData.add(giftItem);
        }



        // The empty-type row is always the last row.
        UserHomePageItem moreItem = new UserHomePageItem(UserHomePageAdapter.TYPE_ITEM_EMPTY);
        mData.add(moreItem);

    }

    private UserHomePageItem buildTagItem(List<UserTag> tags, int type) {
        UserHomePageItem item = new UserHomePageItem(type);
        item.setTags(tags);
        return item;
    }

    /**
     * Goes straight to the adapter, so it needs onCreateView to have run first.
     */
    public void updateRemark(String remark) {
        mAdapter.updateRemark(remark);
    }
}
