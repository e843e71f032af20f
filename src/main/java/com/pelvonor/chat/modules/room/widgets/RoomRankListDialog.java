/*
 * Shows a ranking as a bottom-sheet dialog fragment. onCreateView inflates a title, a rule icon
 * and a container, then adds a RoomRankFragment that receives this dialog's own arguments.
 * setTitle and setRule fill the header once the view exists, and the stored rule text is what a
 * tap on the icon shows in a RankRuleDialog.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.customview.dialog.RankRuleDialog;
import com.pelvonor.chat.modules.room.fragments.RoomRankFragment;

/**
 * Bottom sheet of a room ranking: a RoomRankFragment of the "type" argument, with a title and the
 * ranking's rule behind an icon.
 */
public class RoomRankListDialog extends DialogFragment {
    private TextView mTitle;
    private View mRuleIcon;
    private String mRule;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_rank_list, container, false);
        mTitle = view.findViewById(R.id.tv_title);
        mRuleIcon = view.findViewById(R.id.iv_rule);
        // The listener reads mRule at tap time, so the rule shown is the one most recently passed
        // to setRule.
        mRuleIcon.setOnClickListener(v -> new RankRuleDialog(requireActivity(), mRule, getString(R.string.rules)).show());
        if (savedInstanceState == null) {
            RoomRankFragment fragment = new RoomRankFragment();
            // Passes the same Bundle on, so whatever the caller put in the arguments, such as the
            // type, reaches RoomRankFragment unchanged.
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fl_rank, fragment).commit();
        }
        return view;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Like setTitle, this needs onCreateView to have run. A null or empty rule hides the icon with
     * GONE, so it takes no space and cannot be tapped.
     */
    public void setRule(String rule) {
        mRule = rule;
        mRuleIcon.setVisibility(TextUtils.isEmpty(rule) ? View.GONE : View.VISIBLE);
    }
}
