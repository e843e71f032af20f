/*
 * Lists one guard relation, chosen by list_type. onCreateView only builds the view, and nothing
 * loads until the host calls lazyLoad. lazyLoad shows loading, requests the ward list for that
 * type and rebuilds one text row per entry. It then switches the status view to empty, content or
 * error. Each later call repeats the request and replaces the rows.
 */
package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.JsonObjectRequest;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.StatusView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guard list page of the guard dialog: those the user guards ("to_ward_list") or those who
 * guard the user ("ward_list"), each with the end of the guard.
 */
public class ProtectForMeFragment extends Fragment {
    private StatusView statusView;
    private LinearLayout list;

    public static ProtectForMeFragment newInstance(String listType) {
        ProtectForMeFragment fragment = new ProtectForMeFragment();
        Bundle args = new Bundle();
        args.putString("list_type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protect_for_me, container, false);
        statusView = view.findViewById(R.id.status_view);
        list = view.findViewById(R.id.ll_ward_list);
        return view;
    }

    /**
     * The page became the selected tab: its list loads.
     */
    public void lazyLoad() {
        // statusView is set only in onCreateView, so a call before the view exists does nothing,
        // and the host has to call again once it does.
        if (statusView == null) {
            return;
        }
        statusView.showLoading();
        String url = ApiUtils.getApiWardList("&type=" + requireArguments().getString("list_type"));
        MySingleton.getInstance().sendRequest(new JsonObjectRequest(url, null, response -> {
            // Both a detached fragment and a server error code end in the error state, leaving any
            // earlier rows in place.
            if (!isAdded() || MySingleton.showErrorCode(getContext(), response)) {
                statusView.showErrorStatus();
                return;
            }
            // Rows are replaced only on a good reply, so a failed reload keeps the previous rows
            // under the error status.
            list.removeAllViews();
            JSONArray rows = response.optJSONArray("list");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                TextView item = new TextView(getContext());
                // Padding is given in raw pixels, not dp.
                item.setPadding(0, 16, 0, 16);
                // Two spaces separate the parts, so nickname a and end text b give "a  b"; missing
                // keys give empty strings.
                item.setText(row.optString("nickname") + "  " + row.optString("end_at_text"));
                list.addView(item);
            }
            // The empty check counts rows after the loop, so a missing list and an empty list both
            // show the empty state.
            if (list.getChildCount() == 0) {
                statusView.showEmptyStatus();
            } else {
                statusView.hide();
            }
        }, error -> {
            statusView.showErrorStatus();
            MySingleton.showVolleyError(getContext(), error);
        }));
    }
}
