/*
 * An egg page of the gift panel: a four-column GiftGridAdapter grid filled at view creation from
 * the parent's egg list. send and setGiftAction work as on the other gift pages. To tell boxes
 * from eggs, send checks whether the selected gift is in the parent's box list, then calls the box
 * send or the egg send on the parent's GiftPickerView.
 */
package com.pelvonor.chat.modules.session.gift.egg;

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
import com.pelvonor.chat.modules.session.gift.GiftGridAdapter;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;

import java.util.List;

/**
 * The egg page of the gift panel: eggs and boxes (the dialog appends the box row to the egg row).
 * Sending opens one; what it holds goes to the bag.
 */
public class EggFragment extends Fragment {
    private GiftGridAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = view.findViewById(R.id.rv_gift_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new GiftGridAdapter();
        grid.setAdapter(adapter);
        view.findViewById(R.id.btn_gift_send).setOnClickListener(v -> send());
        // The grid is filled here only once; later rows reach it through showGiftGridView. Without
        // a parent it stays empty.
        GiftPickerDialogFragment dialog = getDialogFragment();
        if (dialog != null) {
            showGiftGridView(dialog.getEggItemList());
        }
    }

    public void showGiftGridView(List<GiftList.GiftItem> list) {
        if (adapter != null) {
            adapter.setData(list);
        }
    }

    public void setGiftAction(int combo) {
        GiftList.GiftItem item = send();
        if (item != null) {
            // Animates by the gift id, and only when a send actually happened.
            getDialogFragment().launchAnimator(item.getId());
        }
    }

    /**
     * Returns the sent gift, or null when nothing is selected, the view is not built or there is
     * no parent; the count is always 1.
     */
    private GiftList.GiftItem send() {
        GiftPickerDialogFragment dialog = getDialogFragment();
        GiftList.GiftItem item = adapter == null ? null : adapter.getSelected();
        if (dialog == null || item == null) {
            return null;
        }
        GiftPickerView picker = dialog.getGiftPickerView();
        GiftPickerView.onGifSendSuccessListener listener = giftModel -> {
            if (giftModel.getCombo() == 1 && dialog.getGiftEffectButton() != null) {
                dialog.getGiftEffectButton().start();
            }
        };
        // contains compares with GiftItem.equals. A gift not found in the box list, or any gift
        // when that list is null, is sent as an egg.
        if (dialog.getBoxItemList() != null && dialog.getBoxItemList().contains(item)) {
            picker.sendBoxGift(1, item.getId(), listener);
        } else {
            picker.sendEggGift(1, item.getId(), listener);
        }
        return item;
    }

    private GiftPickerDialogFragment getDialogFragment() {
        return (GiftPickerDialogFragment) getParentFragment();
    }
}
