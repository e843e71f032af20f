/*
 * Builds the messages page with two rows that open the system notices screen and the online
 * notices screen. It keeps the online row in step with OnlineUsersManager and refreshes it on
 * every resume and on each posted OnlineNoticeEvent. Each refresh reads the newest notice and the
 * red-dot flag from the manager, not from the event. Bus registration spans onCreateView to
 * onDestroyView.
 */
package com.pelvonor.chat.modules.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.model.event.OnlineNoticeEvent;
import com.pelvonor.chat.modules.online.OnlineNoticeActivity;
import com.pelvonor.chat.modules.online.OnlineUsersManager;
import com.pelvonor.chat.modules.online.model.OnlineUsers;
import com.tencent.qcloud.timchat.ui.SysNoticeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages page: the system notices row and the online notices row (the newest notice, a red dot while it
 * is unseen).
 */
public class ConversationFragment extends BaseFragment {
    private TextView tvNewest;
    private View redDot;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        view.findViewById(R.id.itv_sys_notice).setOnClickListener(v -> startActivity(new Intent(getContext(), SysNoticeActivity.class)));
        view.findViewById(R.id.ll_online_notice).setOnClickListener(v -> startActivity(new Intent(getContext(), OnlineNoticeActivity.class)));
        tvNewest = view.findViewById(R.id.tv_online_newest);
        redDot = view.findViewById(R.id.iv_online_dot);
        // Registering here pairs each view creation with the unregister in onDestroyView; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing null works because the method never reads its event; the manager is re-read on
        // resume since its state can change while another screen is in front.
        showOnlineNotice(null);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOnlineNotice(OnlineNoticeEvent event) {
        // With no notice in the manager the text keeps its previous value (the layout default at
        // first), and only the dot is updated.
        OnlineUsers newest = OnlineUsersManager.getInstance().getNewestOne();
        if (newest != null) {
            List<String> names = new ArrayList<>();
            // Nicknames are joined with "、", so users named a and b give "a、b" inside the
            // online_notice_newest string.
            for (OnlineUsers.UserItem u : newest.getUser_list()) names.add(u.getNickname());
            tvNewest.setText(getString(R.string.online_notice_newest, TextUtils.join("、", names)));
        }
        redDot.setVisibility(OnlineUsersManager.getInstance().isShowRedDot() ? View.VISIBLE : View.GONE);
    }
}
