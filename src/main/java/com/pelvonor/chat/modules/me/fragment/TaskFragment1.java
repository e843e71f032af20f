/*
 * Shows a list of task items in a vertical RecyclerView, backed by an MLTaskAdapter that onCreate
 * creates, and keeps one inflated content view across view recreations. The click listener can be
 * set before or after onCreate: setOnCallBackListener stores it and also passes it to the adapter
 * once one exists, while onCreate hands the stored value to the new adapter. setData passes
 * non-empty lists to the adapter's refresh.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.me.adapter.MLTaskAdapter;
import com.pelvonor.chat.modules.me.listener.OnTaskClickListener;
import com.pelvonor.chat.modules.me.model.TaskResponse;

import java.util.List;

public class TaskFragment1 extends BaseFragment {
    private View mContentView;
    private MLTaskAdapter adapter;
    private RecyclerView rvTask;
    private OnTaskClickListener listener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MLTaskAdapter(getContext());
        adapter.setCallbackListener(listener);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept in mContentView, so a later onCreateView returns the
        // same view and does not run initView again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_task1, container, false);
            initView();
        }
        return mContentView;
    }

    private void initView() {
        rvTask = mContentView.findViewById(R.id.rv_task);
        rvTask.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTask.setAdapter(adapter);
    }

    public void setData(List<TaskResponse.TaskItem> data) {
        // A null or empty list is ignored, so the adapter keeps the rows it already showed instead
        // of being cleared.
        if (data == null || data.size() == 0) {
            return;
        }
        adapter.refresh(data);
    }

    public void setOnCallBackListener(OnTaskClickListener listener) {
        this.listener = listener;
        // Before onCreate the adapter does not exist yet, so the stored listener is applied there
        // instead.
        if (adapter != null) {
            adapter.setCallbackListener(listener);
        }
    }
}
