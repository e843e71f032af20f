/*
 * Bottom-sheet dialog that holds a task page and, for the room's anchor, a second rate page,
 * switched with two radio buttons. onCreateView reuses child fragments found by tag after a
 * restore; otherwise it creates them and adds them with the task page shown. The click handler
 * shows or hides the pages and opens a rule dialog. The host calls setRule and setCurrentViewPage
 * to store today's and tomorrow's rule text. From the rate pager's page they decide whether the
 * rule button shows and which text it opens.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.chatroom.fragment.RoomRateFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomTaskContainerFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * 房间任务 Dialog
 */

public class RoomTaskFragmentDialog extends DialogFragment implements View.OnClickListener {
    private RoomTaskContainerFragment mRoomTaskFragment;
    private RoomRateFragment mRoomRateFragment;
    private RadioButton mTask, mRate;
    private TextView mRule;
    /**
     * -1 until setRule or setCurrentViewPage runs. After that, 0 selects today's rule and 1
     * tomorrow's.
     */
    private int mPageIndex = -1;//当前显示的是第几个标题
    private String mTodayIntro, mTomorrowIntro;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);

        Window window = dialog.getWindow();
        // The translucent status bar is applied only from KitKat on, and only when the dialog has
        // a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            //沉浸透明顶部状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            // The sheet is anchored to the bottom at full width and content height, with its own
            // enter and exit animations.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM; // 紧贴底部
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_task_rate, container, false);
        // The tags "task" and "rate" let a recreated dialog find the fragments the child manager
        // restored, instead of adding duplicates.
        Fragment restoredTask = getChildFragmentManager().findFragmentByTag("task");
        mRoomTaskFragment = restoredTask != null ? (RoomTaskContainerFragment) restoredTask : new RoomTaskContainerFragment();
        mTask = view.findViewById(R.id.dialog_task);
        mRule = view.findViewById(R.id.rule);
        Bundle bundle = getArguments();
        boolean notShowRate = false;
        if (bundle != null) {
            notShowRate = bundle.getBoolean("notshowrate", false);
        }
        // The rate tab appears only for the anchor, and not when the "notshowrate" argument is
        // true. In every other case mRate and mRoomRateFragment stay null.
        if (RoomController.getInstance().isAnchor() && !notShowRate) {
            mRate = view.findViewById(R.id.dialog_rate);
            mRate.setVisibility(View.VISIBLE);
            mRate.setOnClickListener(this);
            Fragment restoredRate = getChildFragmentManager().findFragmentByTag("rate");
            mRoomRateFragment = restoredRate != null ? (RoomRateFragment) restoredRate : new RoomRateFragment();
            // The tab click listeners are set only in this branch, so the tab cases in onClick run
            // only when both fragments exist.
            mTask.setOnClickListener(this);

            // Both fragments share one container. Adding them once with rate hidden leaves the
            // task page visible first; restored fragments keep their earlier shown state.
            if (restoredTask == null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, mRoomTaskFragment, "task")
                        .add(R.id.fragment_container, mRoomRateFragment, "rate")
                        .show(mRoomTaskFragment)
                        .hide(mRoomRateFragment)
                        .commit();
            }

        } else if (restoredTask == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mRoomTaskFragment, "task")
                    .show(mRoomTaskFragment)
                    .commit();
        }

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.root).setOnClickListener(this);
        mRule.setOnClickListener(this);
        return view;
    }

    private void initTaskFragment() {
        getChildFragmentManager().beginTransaction()
                .show(mRoomTaskFragment)
                .hide(mRoomRateFragment)
                .commit();
    }

    private void initRateFragment() {
        getChildFragmentManager().beginTransaction()
                .show(mRoomRateFragment)
                .hide(mRoomTaskFragment)
                .commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root:
            case R.id.dialog_close:
                dismiss();
                break;
            case R.id.dialog_task:
                // Going to the task page hides the rule button. Switching back to the rate page
                // does not show it again; only setRule or setCurrentViewPage do.
                mRule.setVisibility(View.GONE);
                initTaskFragment();
                break;
            case R.id.dialog_rate:
                initRateFragment();
                break;
            case R.id.rule:
                // The rule dialog opens only once a page index is known, and it shows that page's
                // intro.
                if (mPageIndex > -1) {
                    RankRuleDialog rankRuleDialog = new RankRuleDialog(getActivity(), mPageIndex == 0 ? mTodayIntro : mTomorrowIntro, "规则");
                    rankRuleDialog.show();
                }
                break;
        }
    }

    public void setRule(int index, String intro) {
        // Any index other than 0 is stored as tomorrow's intro.
        if (index == 0) {
            mTodayIntro = intro;
        } else {
            mTomorrowIntro = intro;
        }
        // The page choice follows the rate pager's current item. For example, setRule(1, text)
        // while the pager is on page 0 stores the text but shows the rule button only if today's
        // intro is non-empty.
        if (mRoomRateFragment != null) {
            ViewPager viewPager = mRoomRateFragment.getmViewPager();
            if (viewPager != null) {
                int selectPage = viewPager.getCurrentItem();
                if (selectPage == 0) {
                    mPageIndex = 0;
                    mRule.setVisibility(TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE);
                } else {
                    mPageIndex = 1;
                    mRule.setVisibility(TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses the same mapping as setRule without storing any text: page 0 uses today's intro and any
     * other page tomorrow's. It needs the view to be created, since it writes mRule.
     */
    public void setCurrentViewPage(int currentViewPage) {
        if (currentViewPage == 0) {
            mPageIndex = 0;
            mRule.setVisibility(TextUtils.isEmpty(mTodayIntro) ? View.GONE : View.VISIBLE);
        } else {
            mPageIndex = 1;
            mRule.setVisibility(TextUtils.isEmpty(mTomorrowIntro) ? View.GONE : View.VISIBLE);
        }
    }
}
