package com.pelvonor.chat.customview;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. A fragment loads its data in innerLazyLoad, run when its host (or the
 * fragment itself) calls lazyLoad, e.g. when its tab is shown.
 */
public class BaseFragment extends Fragment {

    public void lazyLoad() {
        innerLazyLoad();
    }

    protected void innerLazyLoad() {
    }
}
