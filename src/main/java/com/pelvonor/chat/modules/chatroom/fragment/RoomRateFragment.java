/*
 * Shows two pages in a ViewPager, each a RecyclerView fed by one of two RateTaskAdapters, and
 * refills both adapters from the new_rate_data request whenever the fragment is shown again. Page
 * 0 gets a today title, the top text as a description, then yesterday's task title and its tasks.
 * Page 1 gets a tomorrow title, then today's task title and its tasks. When the parent fragment is
 * a RoomTaskFragmentDialog, page changes and the joined explain list are passed up to it.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.widget.RoomTaskFragmentDialog;
import com.pelvonor.chat.modules.rate.adapter.RateTaskAdapter;
import com.pelvonor.chat.modules.rate.model.RateResponse;
import com.pelvonor.chat.modules.rate.model.RateTaskItem;
import com.pelvonor.chat.modules.rate.model.RateTaskItemViewType;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

/**
 * The anchor's rating tab of the room's task dialog: today's page (the rate in force and yesterday's tasks that set
 * it) and tomorrow's (today's tasks), read from new_rate_data as the rating screen reads it, each time the tab shows.
 * The dialog is told which page shows, and gets each page's rules.
 */
public class RoomRateFragment extends Fragment {
    private ViewPager mViewPager;
    /**
     * The adapters live as long as the fragment, so a page rebuilt with a new view binds to the
     * adapter that was last refreshed. The index equals the page position.
     */
    private final RateTaskAdapter[] mAdapters = {new RateTaskAdapter(), new RateTaskAdapter()};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_rate, container, false);
        mViewPager = view.findViewById(R.id.rate_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mAdapters.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are plain RecyclerViews built in code. The page itself is returned as the
                // key object, which is why isViewFromObject compares by identity and destroyItem
                // casts the key back to a View to remove it.
                RecyclerView page = new RecyclerView(container.getContext());
                page.setLayoutManager(new LinearLayoutManager(container.getContext()));
                page.setAdapter(mAdapters[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The parent is checked on each change, so with any other host the page changes
                // are simply not reported.
                if (getParentFragment() instanceof RoomTaskFragmentDialog) {
                    ((RoomTaskFragmentDialog) getParentFragment()).setCurrentViewPage(position);
                }
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change to shown sends the request; hiding does nothing.
        if (hidden) return;
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(ApiUtils.getApiUserInfo("new_rate_data"), null, response -> {
            // The response can arrive after the fragment was removed. isAdded guards getString and
            // the parent lookup below, and handling ends when showErrorCode returns true.
            if (!isAdded() || MySingleton.showErrorCode(getContext(), response)) return;
            // The rate data sits under new_rate_data as a JSON string and is parsed with fastjson
            // into RateResponse.
            RateResponse rate = JSON.parseObject(response.optString("new_rate_data"), RateResponse.class);
            ArrayList<RateTaskItem> today = new ArrayList<>(), tomorrow = new ArrayList<>();
            today.add(row(RateTaskItemViewType.TYPE_TITLE, getString(R.string.rate_today)));
            today.add(row(RateTaskItemViewType.TYPE_DESC, rate.getTopText()));
            today.add(row(RateTaskItemViewType.TYPE_TITLE, rate.getYesterdayRateTaskTitle()));
            // With two tasks from yesterday, page 0 holds five rows: title, description, title,
            // task, task.
            for (RateResponse.RateTask task : rate.getYesterdayRateTaskList()) today.add(row(task));
            tomorrow.add(row(RateTaskItemViewType.TYPE_TITLE, getString(R.string.rate_tomorrow)));
            tomorrow.add(row(RateTaskItemViewType.TYPE_TITLE, rate.getTodayRateTaskTitle()));
            for (RateResponse.RateTask task : rate.getTodayRateTaskList()) tomorrow.add(row(task));
            // refresh replaces the rows of each page: page 0 is today, page 1 is tomorrow.
            mAdapters[0].refresh(today);
            mAdapters[1].refresh(tomorrow);
            if (getParentFragment() instanceof RoomTaskFragmentDialog) {
                // The explain lines are joined with newlines, so ["a", "b"] becomes "a\nb". The
                // same text is set as the rule of both pages.
                String rules = TextUtils.join("\n", rate.getExplainList());
                ((RoomTaskFragmentDialog) getParentFragment()).setRule(0, rules);
                ((RoomTaskFragmentDialog) getParentFragment()).setRule(1, rules);
            }
        }, error -> error.printStackTrace()));
    }

    /** A title row, or a description row, with the text. */
    private static RateTaskItem row(int type, String text) {
        RateTaskItem row = new RateTaskItem(type);
        // Any type other than TYPE_DESC goes through setTitle, not only TYPE_TITLE.
        if (type == RateTaskItemViewType.TYPE_DESC) {
            row.setDesc(text);
        } else {
            row.setTitle(text);
        }
        return row;
    }

    private static RateTaskItem row(RateResponse.RateTask task) {
        RateTaskItem row = new RateTaskItem(RateTaskItemViewType.TYPE_TASK);
        row.setRateTask(task);
        return row;
    }

    /**
     * Returns the pager, which is null until onCreateView has run.
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }
}
