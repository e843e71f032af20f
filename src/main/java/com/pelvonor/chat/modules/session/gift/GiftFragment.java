/*
 * One page of the gift panel: a four-column grid of gifts fed from the parent
 * GiftPickerDialogFragment. The parent holds the gift rows, the picker view that sends, and the
 * combo effect button. onViewCreated builds the grid and calls show, which picks the row by type.
 * send passes the adapter's selection to the picker, and setGiftAction repeats send and asks the
 * parent to animate.
 */
package com.pelvonor.chat.modules.session.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;

import java.util.List;

/**
 * A page of store gifts of the gift panel: treasure (1), lucky (2) or plain (3) gifts. The grid is
 * filled from the dialog's gift rows; the send button sends the selected gift once, and the combo
 * button sends it again.
 */
public class GiftFragment extends Fragment {
    private static final String ARG_TYPE = "type";

    private int type;
    private GiftGridAdapter adapter;

    public static GiftFragment newInstance(int type) {
        GiftFragment fragment = new GiftFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the page falls back to type 3, the plain row.
        type = getArguments() != null ? getArguments().getInt(ARG_TYPE) : 3;
        RecyclerView grid = view.findViewById(R.id.rv_gift_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new GiftGridAdapter();
        grid.setAdapter(adapter);
        view.findViewById(R.id.btn_gift_send).setOnClickListener(v -> send());
        // show can also be called from outside; before onViewCreated the adapter is null, so such
        // a call does nothing.
        show();
    }

    /** Fills the grid from the dialog's row of this page. */
    public void show() {
        GiftPickerDialogFragment dialog = getDialogFragment();
        if (adapter == null || dialog == null) {
            return;
        }
        // Type 1 takes the treasure row, type 2 the lucky row, and any other value the plain row.
        List<GiftList.GiftItem> list = type == 1 ? dialog.getTreasureGiftItemList()
                : type == 2 ? dialog.getLuckyGiftItemList() : dialog.getGiftItemList();
        showGiftGridView(list);
    }

    public void showGiftGridView(List<GiftList.GiftItem> list) {
        if (adapter != null) {
            adapter.setData(list);
        }
    }

    /** A tap on the combo button: the selected gift once more, with the particle burst. */
    public void setGiftAction(int combo) {
        // Nothing is animated when send returns null, that is, when no gift is selected, the view
        // is not built or there is no parent.
        GiftList.GiftItem item = send();
        if (item != null) {
            getDialogFragment().launchAnimator(item.getId());
        }
    }

    /**
     * Returns the gift it sent, or null when it sent nothing; the count passed is always 1.
     */
    private GiftList.GiftItem send() {
        GiftPickerDialogFragment dialog = getDialogFragment();
        GiftList.GiftItem item = adapter == null ? null : adapter.getSelected();
        if (dialog == null || item == null) {
            return null;
        }
        GiftPickerView picker = dialog.getGiftPickerView();
        // The effect button is started only when the send result reports combo 1, and only if the
        // parent has such a button.
        GiftPickerView.onGifSendSuccessListener listener = giftModel -> {
            if (giftModel.getCombo() == 1 && dialog.getGiftEffectButton() != null) {
                dialog.getGiftEffectButton().start();
            }
        };
        // With every mic user chosen, the gift goes through the all-mic call with no bag item;
        // otherwise it is sent as a store gift with its pack value.
        if (picker.isAllMicSelected()) {
            picker.sendAllMicGift(1, item.getId(), null, listener);
        } else {
            picker.sendStoreGift(1, item.getId(), item.getPack(), listener);
        }
        return item;
    }

    private GiftPickerDialogFragment getDialogFragment() {
        // The cast assumes the parent is a GiftPickerDialogFragment; with no parent this returns
        // null, which send checks.
        return (GiftPickerDialogFragment) getParentFragment();
    }
}
