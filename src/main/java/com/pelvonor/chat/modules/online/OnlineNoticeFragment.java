/*
 * Fragment form of the online-notice list: it starts empty, reloads the full list from
 * OnlineUsersManager each time it resumes, and while resumed appends the manager's newest entry
 * whenever an OnlineNoticeEvent arrives through EventBus. Every reload or append scrolls toward
 * the newest entry, updates the empty-state view and stamps the current time as the manager's
 * last-seen time.
 */
package com.pelvonor.chat.modules.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.model.event.OnlineNoticeEvent;
import com.pelvonor.chat.modules.online.adapter.OnlineNoticeAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineNoticeFragment extends BaseFragment {

    public RecyclerView mRecyclerView;
    private OnlineNoticeAdapter adapter;
    private StatusView statusView;
    private View contentView;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in contentView, so a later request returns the same hierarchy
        // and adapter instead of inflating again.
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_online_notice,container,false);
            initView();
        }
        return contentView;
    }

    private void initView() {
        statusView = contentView.findViewById(R.id.status_view);
        mRecyclerView = contentView.findViewById(R.id.online_notice_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OnlineNoticeAdapter(getContext(), new ArrayList<>());
        mRecyclerView.setAdapter(adapter);
        showEmptyStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscribing only between onResume and onPause means events posted while paused are not
        // delivered; the full reload in onResume covers them. The isRegistered checks keep
        // register from being called twice, which EventBus rejects.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
        adapter.refresh(OnlineUsersManager.getInstance().getOnlineUsersList());
        mRecyclerView.scrollToPosition(adapter.getItemCount()-1);
        showEmptyStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateData(OnlineNoticeEvent event)
    {
        // getNewestOne returns null when the manager is empty; add ignores null, so then only the
        // status and last-seen time change.
        adapter.add(OnlineUsersManager.getInstance().getNewestOne());
        // Scrolls only while the fragment reports itself visible to the user.
        if (getUserVisibleHint())
            mRecyclerView.scrollToPosition(adapter.getItemCount()-1);
        showEmptyStatus();
        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
    }

    private void showEmptyStatus() {
        if (adapter.getItemCount() == 0) {
            statusView.showEmptyStatus();
        } else {
            statusView.hide();
        }
    }

}
