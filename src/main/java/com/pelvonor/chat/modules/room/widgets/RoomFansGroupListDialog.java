/*
 * Builds a bottom-anchored, full-width dialog fragment whose view holds a title and a container,
 * into which RoomFansGroupListFragment1 is added as a child fragment. onCreateDialog styles the
 * window, onCreateView inflates the layout and adds the child, and setTitle writes into the title
 * view found there.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.room.fragments.RoomFansGroupListFragment1;

/**
 * Bottom sheet of the room owner's fan club members (RoomFansGroupListFragment1), titled with the
 * member count.
 */
public class RoomFansGroupListDialog extends AppCompatDialogFragment {
    private TextView mTitle;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window is null-checked before use; its attributes pin it to the bottom edge, stretch
        // it to full width and size its height to the content.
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
        View view = inflater.inflate(R.layout.dialog_room_fans_group_list, container, false);
        mTitle = view.findViewById(R.id.tv_title);
        // Adds the list only on first creation: after a restore the child fragment manager brings
        // the fragment back itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_fans_list, new RoomFansGroupListFragment1()).commit();
        }
        return view;
    }

    /**
     * Uses the view found in onCreateView, so it must be called after that has run; before then
     * mTitle is null.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
