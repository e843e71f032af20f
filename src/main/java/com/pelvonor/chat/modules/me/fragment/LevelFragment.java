/*
 * Shows one level page, wealth or live, chosen by the type argument that indexes PREFIX. When the
 * view is created it asks the user-info API for three fields carrying that prefix. It then fills
 * the level badge, percent text and progress bar. Once the header is laid out, it reports the
 * header's bottom edge to the listener.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.LevelView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

/**
 * One page of the level screen: type 0 is the wealth (rich) level, type 1 the live (charm) level.
 * It shows the user's level and the progress to the next one, then reports its header height.
 */
public class LevelFragment extends Fragment {
    /**
     * The type argument indexes this array, so it must be 0 or 1.
     */
    private static final String[] PREFIX = {"wealth", "live"};

    private int mType;
    private LevelFragmentListener mListener;
    private View mHeader;
    private LevelView mLevelView;
    private TextView mTvPercent;
    private ProgressBar mProgress;

    public static LevelFragment newInstance(int type, LevelFragmentListener listener) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        LevelFragment fragment = new LevelFragment();
        fragment.setArguments(args);
        // The listener is kept on the instance, not in the arguments Bundle, so a fragment the
        // system recreates has no listener and reports nothing.
        fragment.mListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mType = requireArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_level, container, false);
        mHeader = view.findViewById(R.id.ll_level_header);
        mLevelView = view.findViewById(R.id.level_view);
        mTvPercent = view.findViewById(R.id.tv_level_percent);
        mProgress = view.findViewById(R.id.pb_level);
        requestData();
        return view;
    }

    private void requestData() {
        String p = PREFIX[mType];
        // The three fields are joined with "|" into one request; for type 1 that asks for
        // live_level, live_level_percent and live_next_level_progress.
        String url = ApiUtils.getApiUserInfo(p + "_level|" + p + "_level_percent|" + p + "_next_level_progress");
        JsonObjectRequest request = new JsonObjectRequest(url, null, response -> {
            // The reply is dropped if the fragment has left its activity or if showErrorCode
            // reports a server error code.
            if (getContext() == null || MySingleton.showErrorCode(getContext(), response)) {
                return;
            }
            // optInt gives 0 for a missing key, so a reply without the field shows level 0, and
            // the same holds for the progress bar below.
            int level = response.optInt(p + "_level");
            if (mType == 0) {
                mLevelView.setWealthLevel(level);
            } else {
                mLevelView.setLiveLevel(level);
            }
            mTvPercent.setText(getString(R.string.level_percent, response.optString(p + "_level_percent")));
            mProgress.setProgress(response.optInt(p + "_next_level_progress"));
            // post runs after the next layout pass, so getBottom reflects the header as filled
            // with this data rather than its earlier size.
            mHeader.post(() -> {
                if (mListener != null) {
                    mListener.onDataShow(mHeader.getBottom());
                }
            });
        }, error -> MySingleton.showVolleyError(getContext(), error));
        MySingleton.getInstance().sendRequest(request);
    }

    /**
     * Receives the header's bottom edge in pixels, relative to its parent view.
     */
    public interface LevelFragmentListener {
        void onDataShow(int headerHeight);
    }
}
