package com.pelvonor.chat.modules.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;

/**
 * The main screen: a container over a bottom bar of three tabs, home, rank and me. Each tab's fragment
 * is made by newTabFragment the first time the tab is shown; switching tabs hides one and shows the
 * other, and a shown BaseFragment gets lazyLoad(). The user's data is loaded on open.
 * <p>
 * Hosting the tabs: newTabFragment returns an empty Fragment for a tab whose fragment is not in the build
 * yet; when IndexLiveListChildFragment3 (home), IndexRankFragment (rank) or MeFragment (me) comes in,
 * its line there returns it instead.
 * <p>
 * Extras from its callers: from ("login", "dynamic/create") and isNewUser, which nothing here reads yet;
 * startSpeedDatingActivity (true) asks to open the speed-dating screen, SpeedDatingActivity.start(this), once that
 * screen is in the build.
 */
public class MainActivity extends BaseActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_RANK = 1;
    public static final int TAB_ME = 2;

    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabViews;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_rank), findViewById(R.id.tv_tab_me)};
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i] = fm.findFragmentByTag("tab" + i);
            tabViews[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(TAB_HOME);
        UserHelper.getInstance().refreshUserInfo();
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_HOME:
                return new Fragment();
            case TAB_RANK:
                return new Fragment();
            default:
                return new Fragment();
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
        for (int i = 0; i < tabViews.length; i++) tabViews[i].setSelected(i == tab);
        if (tabs[tab] instanceof BaseFragment) ((BaseFragment) tabs[tab]).lazyLoad();
    }
}
