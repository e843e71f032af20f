/*
 * Hosts the messages tab as a two-page pager, with conversations at position 0 and online notices
 * at position 1. A BadgeNavigatorAdapter over the pager drives the tab strip. The fragment listens
 * on the bus for OnlineNoticeEvent and puts a red dot on the online notice tab when
 * OnlineUsersManager reports an unseen notice. Registration spans onCreateView to onDestroyView.
 */
package com.pelvonor.chat.modules.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.tablayout.BadgeNavigatorAdapter;
import com.pelvonor.chat.customview.tablayout.GalaTabLayout;
import com.pelvonor.chat.model.event.OnlineNoticeEvent;
import com.pelvonor.chat.modules.index.adpater.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.online.OnlineNoticeFragment;
import com.pelvonor.chat.modules.online.OnlineUsersManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;

/**
 * The main screen's messages tab: two pages, the messages (ConversationFragment) and the online notices
 * (OnlineNoticeFragment), whose title gets a red dot when a notice comes that nobody has seen.
 */
public class MessageFragment extends BaseFragment {
    /**
     * Must match the index of OnlineNoticeFragment in the list passed to setFragments.
     */
    private static final int PAGE_ONLINE_NOTICE = 1;
    private GalaTabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ViewPager pager = view.findViewById(R.id.vp_message);
        // The child fragment manager ties the pages to this fragment, so they go away with it
        // rather than lingering in the activity.
        IndexFragmentStatePagerAdapter adapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        adapter.setFragments(Arrays.<Fragment>asList(new ConversationFragment(), new OnlineNoticeFragment()));
        // Titles pair with fragments by position, so both lists must keep the same length and
        // order.
        adapter.setTitles(Arrays.asList(getString(R.string.tab_message), getString(R.string.online_notice)));
        pager.setAdapter(adapter);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setAdapter(new BadgeNavigatorAdapter(pager));
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnlineNotice(OnlineNoticeEvent event) {
        // The event is only a trigger: the dot is shown only if the manager still reports an
        // unseen notice, and this method never hides it.
        if (OnlineUsersManager.getInstance().isShowRedDot()) tabLayout.showOnlineNoticeRedDot(PAGE_ONLINE_NOTICE);
    }
}
