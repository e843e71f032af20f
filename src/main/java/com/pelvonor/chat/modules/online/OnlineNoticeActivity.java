/*
 * Shows the online-user notices held by OnlineUsersManager in a vertical list, scrolled to the
 * newest entry at the bottom, with an empty-state view when there are none. Opening the screen and
 * each updateData call store the current time as the manager's last-seen time, which is the value
 * OnlineUsersManager.isShowRedDot compares against.
 */
package com.pelvonor.chat.modules.online;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.modules.online.adapter.OnlineNoticeAdapter;
import com.pelvonor.chat.modules.online.model.OnlineUsers;

import java.util.List;

public class OnlineNoticeActivity extends BaseActivity {

    public RecyclerView mRecyclerView;
    private TitleBarLayout mTitlebarLayout;
    private StatusView status_view;
    private OnlineNoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_notice);
        initView();
    }

    private void initView() {
        mTitlebarLayout = (TitleBarLayout) findViewById(R.id.titlebar);
        mTitlebarLayout.setBarTitle(getString(R.string.recommend_for_you));
        mTitlebarLayout.setOnBarClickListener(this);

        status_view = findViewById(R.id.status_view);

        // Read before the last-seen time is stamped; the adapter copies these entries into its own
        // list.
        List<OnlineUsers> datas = OnlineUsersManager.getInstance().getOnlineUsersList();
        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
        mRecyclerView = findViewById(R.id.online_notice_recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OnlineNoticeAdapter(this,datas);
        mRecyclerView.setAdapter(adapter);
        // Entries are appended oldest first, so the last position holds the newest notice.
        mRecyclerView.scrollToPosition(datas.size() - 1);

        setShowEmptyStatus();
    }

    public void updateData()
    {
        // Redraws only the final row and scrolls to it, then rechecks the empty status from the
        // adapter's count; the fresh last-seen time clears the red dot for entries created up to
        // now.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
        mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

        setShowEmptyStatus();

        OnlineUsersManager.getInstance().setLastSeenTime(System.currentTimeMillis());
    }

    private void setShowEmptyStatus() {
        if (adapter.getItemCount() == 0) {
            status_view.showEmptyStatus();
        } else {
            status_view.hide();
        }
    }


}
