package com.pelvonor.chat.modules.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.CheckUpdateVersionHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.MainFloatingLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.index.Dialog.RandomUserListDialog;
import com.pelvonor.chat.modules.index.IndexDatingListFragment;
import com.pelvonor.chat.modules.index.IndexLiveListChildFragment3;
import com.pelvonor.chat.modules.index.model.RecommendUser;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.message.MessageFragment;
import com.pelvonor.chat.modules.rank.IndexRankFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.tencent.qcloud.timchat.ImHelper;

/**
 * The main screen: a container over a bottom bar of tabs, home, rank, me, dating and messages. Each tab's fragment
 * is made by newTabFragment the first time the tab is shown; switching tabs hides one and shows the
 * other, and a shown BaseFragment gets lazyLoad(). The user's data is loaded on open.
 * <p>
 * Hosting the tabs: IndexLiveListChildFragment3 (home, the default feed), IndexRankFragment (rank,
 * which loads its menu config when shown), MeFragment (me, whose first load runs when it is shown) and
 * MessageFragment (messages). The user's IM (ImHelper) starts here, after login.
 * <p>
 * Extras from its callers: from ("login", "dynamic/create") and isNewUser, which nothing here reads yet;
 * startSpeedDatingActivity (true) opens the speed-dating screen, SpeedDatingActivity.start(this).
 * <p>
 * The dating tab (IndexDatingListFragment) lists the users online. The floating bar over the tabs
 * offers speed dating and the quick greeting on home; on me, a man's own room or a woman's live menu.
 */
public class MainActivity extends BaseActivity implements MainFloatingLayout.OnMainFloatActionClick {
    public static final int TAB_HOME = 0;
    public static final int TAB_RANK = 1;
    public static final int TAB_ME = 2;
    public static final int TAB_DATING = 3;
    public static final int TAB_MESSAGE = 4;

    private Fragment[] tabs;
    private TextView[] tabViews;
    private MainFloatingLayout floatingLayout;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_rank), findViewById(R.id.tv_tab_me), findViewById(R.id.tv_tab_dating), findViewById(R.id.tv_tab_message)};
        tabs = new Fragment[tabViews.length];
        floatingLayout = findViewById(R.id.main_floating_layout);
        floatingLayout.setListener(this);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i] = fm.findFragmentByTag("tab" + i);
            tabViews[i].setOnClickListener(v -> selectTab(tab));
        }
        selectTab(TAB_HOME);
        UserHelper.getInstance().refreshUserInfo();
        CheckUpdateVersionHelper.checkVersionUpdate(this);
        if (savedInstanceState == null && getIntent().getBooleanExtra("startSpeedDatingActivity", false)) SpeedDatingActivity.start(this);
        ImHelper.start(this);
    }

    private Fragment newTabFragment(int tab) {
        switch (tab) {
            case TAB_HOME:
                return IndexLiveListChildFragment3.newInstance("", true);
            case TAB_RANK:
                return new IndexRankFragment();
            case TAB_DATING:
                return new IndexDatingListFragment();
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
        for (int i = 0; i < tabViews.length; i++) tabViews[i].setSelected(i == tab);
        if (tabs[tab] instanceof BaseFragment) ((BaseFragment) tabs[tab]).lazyLoad();
        // the rank tab fetches its menu config (tabs) until it has it
        if (tabs[tab] instanceof IndexRankFragment) ((IndexRankFragment) tabs[tab]).loadData();
        // the me tab loads the user's data the first time it shows; later it refreshes on resume
        if (tabs[tab] instanceof MeFragment) ((MeFragment) tabs[tab]).loadData();
        floatingLayout.setVisibility(tab == TAB_HOME || tab == TAB_ME ? View.VISIBLE : View.GONE);
        if (tab == TAB_HOME) {
            floatingLayout.showHomeAction();
        } else if (tab == TAB_ME && PreferenceManager.getInstance().getUserGender() == 2) {
            floatingLayout.showLiveAction();
        } else if (tab == TAB_ME) {
            floatingLayout.showMaleRoomAction();
        }
    }

    /** Home: the quick greeting to users the server picks; me (a man's bar): his own room. */
    @Override
    public void clickQuickAction() {
        if (currentTab != TAB_HOME) {
            clickMyRoom();
            return;
        }
        MySingleton.getInstance().addToRequestQueue(new JsonObjectRequest(ApiUtils.getApiUserInfo("recommend_user"), null, response -> {
            if (MySingleton.showErrorCode(this, response)) return;
            RandomUserListDialog dialog = new RandomUserListDialog(this);
            dialog.show();
            dialog.setData(JSON.parseObject(response.toString(), RecommendUser.class).getRecommend_user());
        }, error -> MySingleton.showVolleyError(this, error)));
    }

    @Override
    public void clickDating() {
        SpeedDatingActivity.start(this);
    }

    @Override
    public void clickStartLive() {
        if (RoomController.checkPushPermissions(this)) {
            RoomController.getInstance().startLiveRoom(this);
        }
    }

    /** The user's own voice room, as the own homepage's room entry opens it. */
    @Override
    public void clickMyRoom() {
        if (RoomController.checkPushVoicePermissions(this)) {
            RoomController.getInstance().startVoiceRoom(this);
        }
    }
}
