package com.pelvonor.chat.customview;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. A fragment loads its data in innerLazyLoad, run when its host (or the
 * fragment itself) calls lazyLoad, e.g. when its tab is shown.
 */
public class BaseFragment extends Fragment {
    /** lazyLoad has run (or, for a fragment without its view yet, is due once the view exists). */
    public boolean isLazyLoaded;
    private boolean lazyLoadPending;

    public void lazyLoad() {
        isLazyLoaded = true;
        if (getView() == null) {
            lazyLoadPending = true;
            return;
        }
        innerLazyLoad();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (lazyLoadPending) {
            lazyLoadPending = false;
            innerLazyLoad();
        }
    }

    protected void innerLazyLoad() {
    }
}
