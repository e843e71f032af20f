package com.pelvonor.chat.customview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

/**
 * A fragment holding one LRecyclerView list. Its view is built once by createView, which then runs
 * initView; lazyLoad runs the first time the fragment is resumed.
 */
public abstract class BaseLazyFragment extends Fragment {
    protected View rootView;
    protected LRecyclerView mLRecyclerView;
    private boolean mLazyLoaded;

    protected View createView(int layoutRes, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutRes, container, false);
            initView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLazyLoaded) {
            mLazyLoaded = true;
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
