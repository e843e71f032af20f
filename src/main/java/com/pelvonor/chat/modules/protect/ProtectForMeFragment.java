package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.StatusView;

/**
 * A guard list page of the guard dialog: those the user guards ("to_ward_list") or those who
 * guard the user ("ward_list").
 */
public class ProtectForMeFragment extends Fragment {
    private StatusView statusView;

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
        return view;
    }

    /**
     * The page became the selected tab: its (empty) list shows.
     */
    public void lazyLoad() {
        if (statusView != null) {
            statusView.showEmptyStatus();
        }
    }
}
