package com.pelvonor.chat.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.LoadMoreRecyclerView;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.utils.ToastUtils;

/**
 * A list page with pull-to-refresh and a status cover (loading, empty, error). Its layout holds
 * the SwipeRefreshLayout refresh_layout and the StatusView status_view; a subclass that is an
 * OnRefreshListener is refreshed by a pull or a tap on the status.
 */
public abstract class BaseLoadingStatusFragment extends Fragment {
    protected View rootView;
    protected LoadMoreRecyclerView mLRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    private StatusView mStatusView;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    protected void initView() {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mStatusView = rootView.findViewById(R.id.status_view);
        if (this instanceof OnRefreshListener) {
            mRefreshLayout.setOnRefreshListener(() -> ((OnRefreshListener) this).onRefresh());
            mStatusView.setOnStatusViewClickListener(() -> ((OnRefreshListener) this).onRefresh());
        } else {
            mRefreshLayout.setEnabled(false);
        }
    }

    public void showLoading() {
        mStatusView.showLoading();
    }

    public void hideStatusView() {
        mStatusView.hide();
    }

    public void showEmpty() {
        mStatusView.showEmptyStatus();
    }

    /**
     * @param fullPage the error covers the page (nothing is listed); otherwise it is a toast
     */
    public void showError(boolean fullPage, String msg) {
        if (fullPage) {
            mStatusView.showErrorStatus(msg);
        } else {
            mStatusView.hide();
            ToastUtils.getInstance().showToast(getContext(), msg);
        }
    }
}
