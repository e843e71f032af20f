/*
 * Loads one tab of tasks, filtered by the TaskTag's type, into an LRecyclerView topped by a banner
 * header that holds live-property figures, a tip and a detail link. Loading starts from initView
 * when the init_in_first argument is set, or from an outside loadData call. Either way it runs
 * initData, whose response fills the adapter and calls setupBanner, while the StatusView covers
 * the loading, empty and error states. prizeTask claims a task reward, shows any prizes in a
 * dialog and reloads through onRefresh. mHasLoadData stops loadData from repeating a load after
 * any response, but initData itself always sends a new request.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.chrome.AppChromeActivity;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.customview.dialog.ReceiveRewardDialog;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Ad_list;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.User_Vip_Gift;
import com.pelvonor.chat.modules.me.adapter.TaskAdapter2;
import com.pelvonor.chat.modules.me.model.TaskResponse;
import com.pelvonor.chat.modules.me.model.TaskTag;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.JSONUtil;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 优质主播
 */

public class TaskFragment2 extends BaseLazyFragment implements OnRefreshListener {
    /**
     * Read from the init_in_first argument; when true, initView starts loading at once instead of
     * waiting for loadData.
     */
    private boolean mIsInitInFirst;
    /**
     * Set as soon as any response reaches initData, even one that carries an error code; after
     * that, loadData does nothing.
     */
    private boolean mHasLoadData = false;
    private StatusView mStatusView;
    private TaskAdapter2 mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * initData reads its task type for the type_id query value, so the fragment must be built
     * through newInstance with a tag.
     */
    private TaskTag mTaskTag;
    private View mViewBanner;
    private TextView mTvYesterdayValue;
    private TextView mTvRealTimeValue;
    private TextView mTvTaskTip;

    /**
     * Taken from excellent_url in each response; the banner's detail link opens it only when it is
     * non-empty.
     */
    private String mTaskDetailUrl;

    /**
     * Both values go into the arguments Bundle so that onCreate can read them back, including
     * after the system recreates the fragment.
     */
    public static TaskFragment2 newInstance(boolean init_in_first, TaskTag tag) {
        Bundle args = new Bundle();
        args.putBoolean("init_in_first", init_in_first);
        args.putSerializable("tag", tag);
        TaskFragment2 fragment = new TaskFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsInitInFirst = getArguments().getBoolean("init_in_first", false);
            mTaskTag = (TaskTag) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_detail, inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        initBannerView();

        mStatusView = (StatusView) rootView.findViewById(R.id.status_view);
        // Tapping the status view runs the whole load again.
        mStatusView.setOnStatusViewClickListener(() -> initData());

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_detail_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TaskAdapter2(this, getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // Change animations are turned off and their duration set to zero, so rows are redrawn in
        // place without a change animation when notifyDataSetChanged runs after each load.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);

        mLRecyclerView.setHasFixedSize(true);
        // With pull-to-refresh off and the footer removed, new data arrives only through initData:
        // a status-view retry, onRefresh or loadData.
        mLRecyclerView.setPullRefreshEnabled(false);
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        if (mIsInitInFirst) {
            loadData();
        }

    }

    public void loadData() {
        // Calls made after a response are ignored, and calls made before rootView exists are
        // dropped, not queued.
        if (mHasLoadData) {
            return;
        }

        if (rootView == null) {
            return;
        }

        initData();
    }

    private void initBannerView() {
        // Inflated with rootView as the layout parent but not attached to it; setupBanner later
        // adds it as the list header.
        mViewBanner = LayoutInflater.from(getContext()).inflate(R.layout.task_list_banner, (ViewGroup) rootView, false);
        mTvYesterdayValue = (TextView) mViewBanner.findViewById(R.id.tv_yesterday_value);
        mTvRealTimeValue = (TextView) mViewBanner.findViewById(R.id.tv_realtime_value);
        mTvTaskTip = (TextView) mViewBanner.findViewById(R.id.tv_task_tip);
        mViewBanner.findViewById(R.id.tv_detail).setOnClickListener(v -> {
            // Clicks before the first response, or after a response with an empty excellent_url,
            // do nothing.
            if (!TextUtils.isEmpty(mTaskDetailUrl)) {
                AppChromeActivity.showWebView(getContext(), "优质主播任务", mTaskDetailUrl);
            }
        });
    }

    public void initData() {
        mStatusView.showLoading();
        // A single user-info request asks for the banner fields and task_list together; the
        // pipe-separated field names and the tag's type_id are built into one string.
        String url = ApiUtils.getApiUserInfo("live_property_text|yesterday_live_property_text|yesterday_live_property_diff|task_white_list|excellent_url|task_list&type_id=" + mTaskTag.getTask_type());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                mStatusView.hide();
                mLRecyclerView.setVisibility(View.VISIBLE);
                // The fragment is marked as loaded before the body is checked, so an error code or
                // a parse failure still blocks later loadData calls, and only initData can retry.
                mHasLoadData = true;

                try {
                    // When showErrorCode reports a server error, the error state appears only if
                    // the list has no rows, so rows from an earlier load stay visible.
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        TaskResponse taskResponse = JSON.parseObject(jsonObject.toString(), TaskResponse.class);
                        mAdapter.setData(taskResponse.getTask_list());
                        setupBanner(taskResponse);
                        // An empty task list hides the whole list, and with it the banner header
                        // that was just set.
                        if (mAdapter.getItemCount() == 0) {
                            mStatusView.showEmptyStatus();
                            mLRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        if (mAdapter.getItemCount() == 0) {
                            mStatusView.showErrorStatus();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing the response or filling the views is handled
                    // like an error code.
                    if (mAdapter.getItemCount() == 0) {
                        mStatusView.showErrorStatus();
                    }
                }

                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mStatusView.hide();
                mLRecyclerView.refreshComplete();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                // A network failure keeps the existing rows and shows the Volley error text only
                // when the list is empty.
                if (mAdapter.getItemCount() == 0) {
                    mStatusView.showErrorStatus(MySingleton.getVolleyErrorDesc(volleyError));
                }
            }
        });

        MySingleton.getInstance().sendRequest(request);
    }

    public void prizeTask(String task_id) {
        // A null id sends no request and shows no loading popup.
        if (task_id == null) {
            return;
        }
        String url = ApiUtils.getApiTaskLogCreate("&task_id=" + task_id);
        PopLoading.getInstance().setText(getString(R.string.pop_loading)).show(getActivity());
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                PopLoading.getInstance().hide(getActivity());
                try {
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                        // Only an "ok" status shows the prizes and reloads the list; the success
                        // toast is shown whenever showErrorCode reports no error, whatever the
                        // status is.
                        if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                            List<PrizeBean> prizeBeans = user_vip_gift.getPrize();
                            if (prizeBeans != null && !prizeBeans.isEmpty()) {
                                new ReceiveRewardDialog(getActivity(), prizeBeans).show();
                            }
                            // Reloads the list so that the claimed task's state comes fresh from
                            // the server.
                            onRefresh();
                        }
                        ToastUtils.getInstance().showToast(getString(R.string.succeed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(getActivity());
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });

        // A 5000 ms timeout with zero retries means a slow claim request is not sent a second time
        // by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void getBannerFromData() {
        String url = ApiUtils.getApiUserInfo("ad_list&code=task_banner");
        JsonObjectRequest request = new JsonObjectRequest(url, null, jsonObject -> {
            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                Ad_list ad_list = JSONUtil.fromJSON(jsonObject, Ad_list.class);
            }
        }, volleyError -> {
        });

        // Allows three retries with a 5000 ms initial timeout, whereas prizeTask allows none.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    private void setupBanner(TaskResponse response) {
        if (response == null) {
            return;
        }

        mTaskDetailUrl = response.getExcellent_url();
        // The tip line is hidden when task_white_list is null or empty.
        mTvTaskTip.setVisibility(TextUtils.isEmpty(response.getTask_white_list()) ? View.GONE : View.VISIBLE);
        mTvTaskTip.setText(response.getTask_white_list());
        // A null live_property_text becomes an empty string so the diff can be appended; for
        // example, text "120" with diff "+20" is shown as "120+20".
        String realTimeValue = response.getLive_property_text() == null ? "" : response.getLive_property_text();
        if (!TextUtils.isEmpty(response.getYesterday_live_property_diff())) {
            realTimeValue += response.getYesterday_live_property_diff();
        }
        mTvRealTimeValue.setText(realTimeValue);
        mTvYesterdayValue.setText(response.getYesterday_live_property_text());
        // The existing header is removed before the banner is added, so repeated loads do not
        // stack copies of the banner.
        RecyclerViewUtils.removeHeaderView(mLRecyclerView);
        mLRecyclerViewAdapter.addHeaderView(mViewBanner);
        mLRecyclerViewAdapter.notifyItemChanged(0);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Shows the given rule text in a confirm popup that uses its own layout and a single
     * acknowledge button.
     */
    public void showDialog(final String content) {
        PopConfirmView.getInstance()
                .setTitle("规则")
                .setLayoutId(R.layout.action_rule_popconfirmview)
                .setText(content, true, true)
                .setNoText("")
                .setYesText("知道了")
                .show(getActivity());
    }

}
