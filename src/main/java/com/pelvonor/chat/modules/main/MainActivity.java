package com.pelvonor.chat.modules.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.index.IndexLiveListChildFragment3;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.message.MessageFragment;
import com.pelvonor.chat.modules.rank.IndexRankFragment;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.tencent.qcloud.timchat.ImHelper;

/**
 * The main screen: a container over a bottom bar of tabs, home, rank, me and messages. Each tab's fragment
 * is made by newTabFragment the first time the tab is shown; switching tabs hides one and shows the
 * other, and a shown BaseFragment gets lazyLoad(). The user's data is loaded on open.
 * <p>
 * Hosting the tabs: IndexLiveListChildFragment3 (home, the default feed), IndexRankFragment (rank,
 * which loads its menu config when shown), MeFragment (me, whose first load runs when it is shown) and
 * MessageFragment (messages). The user's IM (ImHelper) starts here, after login.
 * <p>
 * Extras from its callers: from ("login", "dynamic/create") and isNewUser, which nothing here reads yet;
 * startSpeedDatingActivity (true) opens the speed-dating screen, SpeedDatingActivity.start(this).
 */
public class MainActivity extends BaseActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_RANK = 1;
    public static final int TAB_ME = 2;
    public static final int TAB_MESSAGE = 4;

    private Fragment[] tabs;
    private TextView[] tabViews;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // slot 3 is TAB_DATING's (issue 15)
        tabViews = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_rank), findViewById(R.id.tv_tab_me), null, findViewById(R.id.tv_tab_message)};
        tabs = new Fragment[tabViews.length];
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i] = fm.findFragmentByTag("tab" + i);
            if (tabViews[i] != null) tabViews[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(TAB_HOME);
        UserHelper.getInstance().refreshUserInfo();
        CheckUpdateVersionHelper.checkVersionUpdate(this);
        if (getIntent().getBooleanExtra("startSpeedDatingActivity", false)) SpeedDatingActivity.start(this);
        ImHelper.start(this);
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_HOME:
                return IndexLiveListChildFragment3.newInstance("", true);
            case TAB_RANK:
                return new IndexRankFragment();
            case TAB_MESSAGE:
                return new MessageFragment();
            default:
                return new MeFragment();
        }
    }

    private void selectTab(int tab) {
        if (tab == currentTab) return;
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i != tab && tabs[i] != null) t.hide(tabs[i]);
        }
        if (tabs[tab] == null) {
            tabs[tab] = newTabFragment(tab);
            t.add(R.id.fl_main_container, tabs[tab], "tab" + tab);
        } else {
            t.show(tabs[tab]);
        }
        t.commitNow();
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) if (tabViews[i] != null) tabViews[i].setSelected(i == tab);
        if (tabs[tab] instanceof BaseFragment) ((BaseFragment) tabs[tab]).lazyLoad();
        // the rank tab fetches its menu config (tabs) until it has it
        if (tabs[tab] instanceof IndexRankFragment) ((IndexRankFragment) tabs[tab]).loadData();
        // the me tab loads the user's data the first time it shows; later it refreshes on resume
        if (tabs[tab] instanceof MeFragment) ((MeFragment) tabs[tab]).loadData();
    }
}
