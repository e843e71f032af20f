/*
 * Hosts a ranking screen made of a header ViewPager with one child page per MenuConfigModel.Rank,
 * a GalaTabLayout navigator, a header background whose color follows the selected rank, a rule
 * button and an optional anchor card. Ranks and room and anchor details come from the newInstance
 * arguments, which onCreate reads; if no ranks were passed, loadData fetches the menu config and
 * setData parses it before initData builds the pager. Page changes drive lazy loading of the child
 * page, the rule button's visibility and a blended header color while swiping. An EventBus
 * subscription, active between onStart and onStop, can also show or hide the rule button.
 */
package com.pelvonor.chat.modules.rank;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.customview.tablayout.IndexRankNavigatorAdapter;
import com.pelvonor.chat.model.MenuConfigModel;
import com.pelvonor.chat.model.event.UpdateRankRuleShowEvent;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.IndexHelper;
import com.pelvonor.chat.modules.rank.adapter.IndexRankHeaderVpAdapter;
import com.pelvonor.chat.modules.rank.fragment.IndexRankChildFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexRankFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Shared by the pager adapter, the navigator count, the initial page choice and every header
     * color lookup; setData clears and refills it.
     */
    private List<MenuConfigModel.Rank> mRankList = new ArrayList<>();

    public static IndexRankFragment newInstance(List<MenuConfigModel.Rank> rankList, String roomId, String current_item, String anchorUid, String anchorName, String anchorAvatar) {
        Bundle bundle = new Bundle();
        // The cast requires the passed list to be Serializable, which holds for the ArrayList that
        // RankActivity passes.
        bundle.putSerializable("menu_rank", (Serializable) rankList);
        bundle.putString("room_id", roomId);
        bundle.putString("current_item", current_item);
        bundle.putString("anchor_uid", anchorUid);
        bundle.putString("anchor_avatar", anchorAvatar);
        bundle.putString("anchor_name", anchorName);
        IndexRankFragment fragment = new IndexRankFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private String mRoomId;
    private ImageView ivBack, ivRule;
    private String mCurrentItem;
    private String anchorUid;
    private String anchorAvatar;
    private String anchorName;
    private View contentView;
    private ViewPager vpHeader;
    private GalaTabLayout tabLayout;
    private View viewHeaderBg;
    private TextView tvCurrentLanguage;
    private IndexRankHeaderVpAdapter headerVpAdapter;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private SimpleDraweeView sdvAnchorAvatar;
    private TextView tvAnchorName;
    private View viewAnchorInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null or empty list leaves mRankList empty, so initView skips initData and loadData
            // must supply the ranks.
            List<MenuConfigModel.Rank> rankList = (List<MenuConfigModel.Rank>) getArguments().getSerializable("menu_rank");
            if (rankList != null && rankList.size() > 0) {
                mRankList.addAll(rankList);
            }
            // The "" default is returned when a key is absent or null, so the later isEmpty checks
            // need no separate null handling.
            mRoomId = getArguments().getString("room_id", "");
            mCurrentItem = getArguments().getString("current_item", "");
            anchorAvatar = getArguments().getString("anchor_avatar", "");
            anchorUid = getArguments().getString("anchor_uid", "");
            anchorName = getArguments().getString("anchor_name", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so initView and its listeners run only once
        // per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_index_rank, container, false);
            initView();
        }
        return contentView;
    }


    private void initView() {
        ivBack = contentView.findViewById(R.id.iv_rank_back);
        ivRule = contentView.findViewById(R.id.iv_rule);
        ivRule.setOnClickListener(this);
        vpHeader = contentView.findViewById(R.id.vp_header);

        View viewStatus = contentView.findViewById(R.id.view_status);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        ConstraintLayout.LayoutParams viewStatusParams = (ConstraintLayout.LayoutParams) viewStatus.getLayoutParams();
        // Sizes the status spacer to the status bar so the header content starts below it.
        viewStatusParams.height = statusBarHeight;

        tabLayout = contentView.findViewById(R.id.tab_layout);

        viewHeaderBg = contentView.findViewById(R.id.view_header_bg);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHeaderBg.getLayoutParams();
        // The background covers the status bar plus 44 + 26 + 28 + 12 = 110 dp of header rows.
        int bgHeight = statusBarHeight + OtherUtils.dpToPx(44) + OtherUtils.dpToPx(26) + OtherUtils.dpToPx(28) + OtherUtils.dpToPx(12);
        layoutParams.height = bgHeight;

        vpHeader.addOnPageChangeListener(this);
        tvCurrentLanguage = contentView.findViewById(R.id.tv_cur_lang);
        tvCurrentLanguage.setOnClickListener(this);
        ImageView ivArrow = contentView.findViewById(R.id.iv_arrow_r);
        ivArrow.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Without ranks the pager stays empty until loadData's callback runs setData, which then
        // calls initData.
        if (mRankList != null && mRankList.size() > 0) {
            initData();
        }

        ivBack.setVisibility(View.VISIBLE);

        viewAnchorInfo = contentView.findViewById(R.id.ll_anchor_info);
        sdvAnchorAvatar = contentView.findViewById(R.id.sdv_avatar);
        tvAnchorName = contentView.findViewById(R.id.tv_nickname);
        // Only the anchor uid decides visibility. Avatar and name come from the anchor
        // arguments.
        if (!TextUtils.isEmpty(anchorUid)) {
            viewAnchorInfo.setVisibility(View.VISIBLE);
            sdvAnchorAvatar.setImageURI(OtherUtils.getFileUrl(anchorAvatar));
            tvAnchorName.setText(anchorName);
        } else {
            viewAnchorInfo.setVisibility(View.GONE);
        }

        // Opens the anchor's homepage with anchorUid as the "uid" extra.
        viewAnchorInfo.setOnClickListener(v -> {
            Intent homeActivity = new Intent(getContext(), HomepageActivity.class);
            homeActivity.putExtra("uid", anchorUid);
            startActivity(homeActivity);
        });
    }

    private boolean isInRoom() {
        return !TextUtils.isEmpty(mRoomId) && !"0".equals(mRoomId);
    }

    public void loadData() {
        // Fetches only when no ranks exist yet; the empty error callback leaves the screen empty
        // on failure.
        if (mRankList.isEmpty()) {
            IndexHelper.getInstance().getMenuConfig(getContext(), new IndexHelper.IMenuConfigCallBack() {
                @Override
                public void onMenuConfig(String data) {
                    setData(data);
                }

                @Override
                public void onMenuConfigError() {
                }
            });
        }
    }

    private void initData() {
        // RankActivity.FROM_NORMAL is passed as the origin for every child page.
        headerVpAdapter = new IndexRankHeaderVpAdapter(getChildFragmentManager(), mRankList, mRoomId, RankActivity.FROM_NORMAL);
        vpHeader.setAdapter(headerVpAdapter);
        // Using the rank count as the offscreen limit keeps every rank page created once built.
        int count = mRankList.size();
        // 预加载
        vpHeader.setOffscreenPageLimit(count);
        tabLayout.setAdapter(new IndexRankNavigatorAdapter(mRankList.size(), vpHeader));
        // Chooses the start page: a non-empty mCurrentItem is parsed as the index and must be a
        // decimal number within the rank count; otherwise the first rank whose pick is "1" wins,
        // else 0. For example, picks [0, 1, 1] give pos 1.
        int pos = 0;
        if (TextUtils.isEmpty(mCurrentItem)) {
            for (int i = 0; i < mRankList.size(); i++) {
                if ("1".equals(mRankList.get(i).getPick())) {
                    pos = i;
                    break;
                }
            }
        } else {
            pos = Integer.parseInt(mCurrentItem);
        }
        // 设置指定的item
        if (pos > 0) {
            // setCurrentItem reaches onPageSelected through the listener. For position 0 the pager
            // is already there and would not fire the listener, so the else branch calls
            // onPageSelected(0) directly.
            int finalPos = pos;
            vpHeader.post(() -> vpHeader.setCurrentItem(finalPos, false));
        } else {
            vpHeader.post(() -> onPageSelected(0));
        }

        // 设置背景色
        viewHeaderBg.setBackgroundColor(mRankList.get(pos).getAttr().getColor());
    }

    private void setData(String menuConfigStr) {
        mRankList.clear();
        // The whole menu config is parsed and only its rank list is kept, replacing any earlier
        // ranks before the pager is rebuilt.
        MenuConfigModel menuConfigModel = JSONUtil.fromJSON(menuConfigStr, MenuConfigModel.class);
        mRankList.addAll(menuConfigModel.getRank());
        initData();
    }

    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 当前页面滑动时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An offset strictly between 0 and 1 occurs only mid-swipe, when page position + 1 exists,
        // so the next color lookup stays in range.
        if (positionOffset > 0 && positionOffset < 1) {
            int color = mRankList.get(position).getAttr().getColor();
            int nextColor = mRankList.get(position + 1).getAttr().getColor();
            // Blends the two ranks' colors in proportion to positionOffset, so the header shifts
            // smoothly from one page's color to the next.
            int evaluate = (int) argbEvaluator.evaluate(positionOffset, color, nextColor);
            viewHeaderBg.setBackgroundColor(evaluate);
        }
    }

    // 此方法是页面跳转完后得到调用
    @Override
    public void onPageSelected(int position) {
        ((BaseFragment) headerVpAdapter.getItem(position)).lazyLoad();
        // The rule button is updated only once the child reports it has loaded; otherwise it keeps
        // its last state until the event handler below changes it.
        if (((BaseFragment) headerVpAdapter.getItem(position)).isLazyLoaded) {
            String ruleInfo = ((IndexRankChildFragment) headerVpAdapter.getItem(position)).getRuleInfo();
            ivRule.setVisibility(TextUtils.isEmpty(ruleInfo) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_rank_back:
                // 返回
                getActivity().finish();
                break;
            case R.id.iv_rule:
                // 规则信息
                IndexRankChildFragment fragment = (IndexRankChildFragment) headerVpAdapter.getItem(vpHeader.getCurrentItem());
                // The dialog opens only when the current page has rule text, titled with
                // R.string.rules.
                if (!TextUtils.isEmpty(fragment.getRuleInfo())) {
                    new RankRuleDialog(getContext(), fragment.getRuleInfo(), getContext().getString(R.string.rules)).show();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRankRuleShowEvent showEvent) {
        // Lets another component show or hide the rule button through UpdateRankRuleShowEvent.
        if (showEvent.show) {
            ivRule.setVisibility(View.VISIBLE);
        } else {
            ivRule.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so rule-button events posted while the fragment is
        // stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
