/*
 * Runs the task screen: onCreate builds the views, then requestData loads task data, rule text, a
 * countdown in seconds and an optional task tag in one Volley request. setData then fills the
 * header, the two live-duration bars and the list inside TaskFragment1. The status view shows
 * loading until setData hides it, or an error state whose click repeats the request. Scrolling the
 * app bar fades the title bar from clear to white and swaps its icons to dark ones. When the
 * fragment reports a received award, refreshData reloads the header fields and restarts the
 * countdown, and the title bar's right text opens TaskFragment2 over the list.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.TitleBarLayout;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.me.fragment.TaskFragment1;
import com.pelvonor.chat.modules.me.fragment.TaskFragment2;
import com.pelvonor.chat.modules.me.listener.OnTaskClickListener;
import com.pelvonor.chat.modules.me.model.TaskData;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import org.json.JSONObject;

// 任务界面
public class TaskActivity1 extends BaseActivity implements OnTaskClickListener {
    private StatusView mStatusView;
    private AppBarLayout mAppBarLayout;
    private TitleBarLayout mTitleBar;
    private View mTitleBarContainer;
    private TextView tv_title, tv_bean_num, tv_desc, tvCountDown;
    private ProgressBar item_progress;
    private View cl_container;
    private ImageView ivRule;
    /**
     * Scaled header height in pixels, set once in initView and used as the scroll reference in
     * updateTitleBarBg.
     */
    private int mHeaderHeight; // 头部的高度
    /**
     * Read lazily on the first scroll callback; while the container is still unmeasured it stays 0
     * and is read again on the next call.
     */
    private int mTitleBarContainerHeight; // 标题栏的高度

    private TextView tvYesterdayTime; // 昨日直播时长梳理
    private TextView tvYesterdayTimeDesc; // 昨日直播时长描述
    private ProgressBar pbYesterdayTime; // 昨日直播时长进度条
    private TextView tvTodayTime; //今日直播时长梳理
    private TextView tvTodayTimeDesc; // 今日直播时长描述
    private ProgressBar pbTodayTime; //今日直播时长进度条

    private TaskFragment1 fragment;
    /**
     * Null until requestData receives a task_tag; while null, a click on the right text does
     * nothing.
     */
    private TaskTag mTaskTag;
    /**
     * Rule text from the last response; while it is empty the rule icon opens nothing.
     */
    private String task_rule_list;
    /**
     * Becomes 0 when the key is missing, since optInt returns 0 then.
     */
    private int taskRuleTime; // 今日任务规则倒计时,秒为单位
    /**
     * Replaced on each setData and cancelled in onDestroy; startTimeCount stops the old timer
     * before making a new one.
     */
    private CountDownTimer mTimer; // 今日任务规则倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task1);
        initView();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        hideStatusBar();
        initTitleBar();
        mAppBarLayout = findViewById(R.id.app_bar);
        // verticalOffset is 0 when expanded and negative while collapsing, so its absolute value
        // is the distance scrolled.
        mAppBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            updateTitleBarBg(Math.abs(verticalOffset));
        });
        // Scales the measured app bar height by screen width over 1500: a 1080 px wide screen and
        // a 600 px measured height give 1080 / 1500 * 600 = 432 px.
        int screenWidth = OtherUtils.getScreenWidth(this);
        // 高度固定, 计算出头部的缩放高度
        mHeaderHeight = (int) (screenWidth / 1500d * getViewHeight(mAppBarLayout));

        cl_container = findViewById(R.id.cl_container);
        tv_title = findViewById(R.id.tv_title);
        item_progress = findViewById(R.id.item_progress);
        tv_bean_num = findViewById(R.id.tv_bean_num);
        tv_desc = findViewById(R.id.tv_desc);

        tvYesterdayTime = findViewById(R.id.tv_yesterday_time);
        tvYesterdayTimeDesc = findViewById(R.id.tv_yesterday_desc);
        pbYesterdayTime = findViewById(R.id.pb_yesterday_time);
        tvTodayTime = findViewById(R.id.tv_today_time);
        tvTodayTimeDesc = findViewById(R.id.tv_today_desc);
        pbTodayTime = findViewById(R.id.pb_today_time);

        mStatusView = findViewById(R.id.status_view);
        // 任务规则
        ivRule = findViewById(R.id.iv_rule);
        ivRule.setOnClickListener(v -> {
            if (TextUtils.isEmpty(task_rule_list)) {
                return;
            }
            new RankRuleDialog(this, task_rule_list, getString(R.string.rules)).show();
        });
        // 今日任务规则倒计时
        tvCountDown = findViewById(R.id.tv_count_down);
        // Placeholder kept until the first tick or finish of the countdown replaces it.
        tvCountDown.setText(String.format("%s：00:00:00", getString(R.string.receive_countdown)));

        // After recreation the FragmentManager restores the fragment under this tag, so looking it
        // up first keeps a second copy from being added.
        if (fragment == null) {
            fragment = (TaskFragment1) getSupportFragmentManager().findFragmentByTag("task_fragment1");
        }
        if (fragment == null) {
            fragment = new TaskFragment1();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "task_fragment1");
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of that add not being kept in the saved state.
            transaction.commitAllowingStateLoss();
        }
        // Set on both the restored and the new fragment so award callbacks reach onReceiveAward.
        fragment.setOnCallBackListener(this);
        mStatusView.setOnStatusViewClickListener(() -> {
            mStatusView.showLoading();
            requestData();
        });
        // Stays in loading until setData hides it or a failure shows the error state.
        mStatusView.showLoading();
    }

    // 请求数据
    private void requestData() {
        // Asks for several fields at once, joined by bars; refreshData asks for a shorter set
        // without new_task_list and task_tag.
        String url = ApiUtils.getApiUserInfo("task_data|new_task_list|task_rule_list|task_rule_time|task_tag&type_id=3");
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) response -> {
            // The body is parsed only when showErrorCode returns false; a true result switches the
            // screen to the error state.
            if (!MySingleton.showErrorCode(this, response)) {
                TaskResponse taskResponse = JSONUtil.fromJSON(response.toString(), TaskResponse.class);
                // 优质主播: the server gives an anchor the tag of her task tab, opened from the title bar
                mTaskTag = JSONUtil.fromJSON(response.optJSONObject("task_tag"), TaskTag.class);
                if (mTaskTag != null) {
                    mTitleBar.setBarRightText(mTaskTag.getName());
                    mTitleBar.showBarRightText(true);
                }
                task_rule_list = response.optString("task_rule_list");
                taskRuleTime = response.optInt("task_rule_time");
                // When task_data is absent the status view is left as it was, since only setData
                // hides it.
                if (taskResponse.getTask_data() != null) {
                    setData(taskResponse.getTask_data(), taskResponse.getNew_task_list());
                }
            } else {
                mStatusView.showErrorStatus();
            }
        }, error -> {
            error.printStackTrace();
            mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(error));
        });
        // 5 s first timeout and 3 retries; Volley grows the timeout by itself times the
        // multiplier, so with 1f the waits are 5, 10, 20 and 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Both requestData and refreshData end here, so taskRuleTime and task_rule_list must be stored
     * before the call; the countdown restarts from taskRuleTime and the status view is hidden
     * last.
     */
    private void setData(TaskData taskData, List<TaskResponse.TaskItem> new_task_list) {
        // 任务标题
        String target = OtherUtils.format3Num(taskData.getTask_data_msg_2());
        String tip = String.format(getString(R.string.task_title_tip), target);
        SpannableString spannableString = new SpannableString(tip);
        // indexOf takes the first occurrence, so the span lands on the inserted number unless the
        // template text before it holds the same characters.
        int start = tip.indexOf(target);
        // AbsoluteSizeSpan with an int size is in pixels, so 40 dp is converted first.
        spannableString.setSpan(new AbsoluteSizeSpan(OtherUtils.dpToPx(40)), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_title.setText(new SpannableStringBuilder(spannableString));
        // 进度与描述
        item_progress.setProgress(taskData.getPercent());
        tv_bean_num.setText(taskData.getPercentText());
        tv_desc.setText(taskData.getTask_data_msg_1());
        // An empty second message removes the line entirely instead of leaving a blank gap.
        tv_desc.setVisibility(TextUtils.isEmpty(taskData.getTask_data_msg_1()) ? View.GONE : View.VISIBLE);
        // 直播时长
        tvYesterdayTime.setText(taskData.getYesterday_live_text());
        tvYesterdayTimeDesc.setText(taskData.getYesterday_live_time_text());
        pbYesterdayTime.setProgress(taskData.getYesterday_live_time_percent()
        );
        tvTodayTime.setText(taskData.getToday_live_text());
        tvTodayTimeDesc.setText(taskData.getToday_live_time_text());
        pbTodayTime.setProgress(taskData.getToday_live_time_percent());

        // The container is shown only after all its fields are filled.
        cl_container.setVisibility(View.VISIBLE);
        // 任务列表
        if (new_task_list != null && new_task_list.size() > 0) {
            fragment.setData(new_task_list);
        }

        startTimeCount(taskRuleTime);
        mStatusView.hide();
    }

    // 刷新数据
    private void refreshData() {
        // Only header data, rules and countdown are refreshed; the fragment keeps its list unless
        // a non-empty one comes back. Failures are only logged, so the screen keeps its last data
        // and status.
        String url = ApiUtils.getApiUserInfo("task_data|task_rule_list|task_rule_time&type_id=3");
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, null, (Response.Listener<JSONObject>) response -> {
            if (!MySingleton.showErrorCode(this, response)) {
                TaskResponse taskResponse = JSONUtil.fromJSON(response.toString(), TaskResponse.class);
                task_rule_list = response.optString("task_rule_list");
                taskRuleTime = response.optInt("task_rule_time");
                if (taskResponse.getTask_data() != null) {
                    setData(taskResponse.getTask_data(), taskResponse.getNew_task_list());
                }

            }
        }, error -> {
            error.printStackTrace();
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(stringRequest);
    }

    private void stopTimeCount() {
        // Safe to call repeatedly: the null check makes a second call do nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    //开启倒计时
    public void startTimeCount(long remainingTime) {
        // Cancelling first keeps an earlier timer from writing to tvCountDown alongside the new
        // one.
        stopTimeCount();
        // Converts seconds to milliseconds and ticks every second; with 0 seconds CountDownTimer
        // calls onFinish at once, which writes 00:00:00.
        mTimer = new CountDownTimer(remainingTime * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The int cast applies to the milliseconds before the division: 3661500 ms becomes
                // 3661 seconds.
                tvCountDown.setText(String.format("%s：%s", getString(R.string.receive_countdown), OtherUtils.getTimeStr((int) millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                tvCountDown.setText(String.format("%s：%s", getString(R.string.receive_countdown), "00:00:00"));

            }
        }.start();
    }

    public int getViewHeight(View view) {
        // UNSPECIFIED lets the view report the height it wants with no parent limit, which works
        // in onCreate before any layout pass.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    private void initTitleBar() {
        mTitleBarContainer = findViewById(R.id.fl_titlebar_container);
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnBarClickListener(this);
        // Both the title bar and the toolbar get a top margin equal to the status bar height, so
        // they start below that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = OtherUtils.getStatusBarHeight(this);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            CollapsingToolbarLayout.LayoutParams layoutParams2 = (CollapsingToolbarLayout.LayoutParams) findViewById(R.id.toolbar).getLayoutParams();
            layoutParams2.topMargin = statusBarHeight;
            findViewById(R.id.toolbar).setLayoutParams(layoutParams2);
        }
    }

    // 根据滚动距离更新标题栏背景透明度及图标颜色
    private void updateTitleBarBg(int verticalOffset) {
        if (mTitleBarContainerHeight == 0) {
            mTitleBarContainerHeight = mTitleBarContainer.getMeasuredHeight();
        }

        // Scroll distance at which the title bar becomes fully opaque, for example 432 - 150 = 282
        // px.
        int comparableHeight = (mHeaderHeight - mTitleBarContainerHeight);
        int alpha = 0;
        // When comparableHeight is 0 or negative every offset reaches it, so the division below
        // never divides by zero.
        if (verticalOffset >= comparableHeight) {
            alpha = 255;
        } else {
            // Linear fade: an offset of 141 against 282 gives r = 0.5 and alpha 127.
            double r = verticalOffset / (double) comparableHeight;
            alpha = (int) (r * 255);
        }
        mTitleBarContainer.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

        // Above alpha 80 the background is light enough for dark icons; with 282 px this starts at
        // an offset of 90, which gives alpha 81.
        if (alpha > 80) {
            mTitleBar.setBarbackIcon(R.drawable.icon_back_titlebar);
            mTitleBar.getIvTitle().setTextColor(getResources().getColor(R.color.common_black));
            mTitleBar.setRightTextColor(R.color.common_black);
            ivRule.setImageResource(R.drawable.icon_rules);
        } else {
            mTitleBar.setBarbackIcon(R.drawable.ic_title_back_white);
            mTitleBar.getIvTitle().setTextColor(Color.WHITE);
            mTitleBar.setRightTextColor(R.color.white);
            ivRule.setImageResource(R.drawable.icon_ask_white);
        }
        // Only when the inherited user field is set, the second right-text color turns light gray
        // once the offset comes within 24 dp of full opacity.
        if(user != null){
            if(verticalOffset > (comparableHeight - OtherUtils.dpToPx(24))){
                mTitleBar.setRightTextColor2(R.color.common_light_gray);

            }else{
                mTitleBar.setRightTextColor2(R.color.white);
            }
        }
    }

    /** The quality-anchor tasks over the daily ones; back returns to them. */
    @Override
    public void onBarRightTextClick() {
        // A non-empty back stack means TaskFragment2 is already shown, so a second tap adds
        // nothing.
        if (mTaskTag == null || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }
        // hide rather than remove keeps TaskFragment1 and its list alive; popping the back stack
        // reverses both the hide and the add.
        getSupportFragmentManager().beginTransaction().hide(fragment)
                .add(R.id.fragment_container, TaskFragment2.newInstance(true, mTaskTag)).addToBackStack(null).commit();
    }

    @Override
    public void onReceiveAward() {
        // 当完成领取的时候刷新数据
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer ticks into this activity's views after destruction.
        stopTimeCount();
    }

}
