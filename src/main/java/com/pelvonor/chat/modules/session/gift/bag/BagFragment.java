/*
 * A bag page of the gift panel: it loads the user's bag from the server and shows each entry's
 * picture, name and count in a four-column grid. The fragment owns the item list and the
 * selection, and the inner BagAdapter reads both directly. show fetches the list and replaces it
 * on every resume. send hands the selected entry to the parent's GiftPickerView. refreshBagItem
 * lowers a count locally after an entry is used and drops the entry at zero.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bag page of the gift panel: the user's bag items with their counts. A gift is sent from the
 * bag; a pack opens into the gifts it holds.
 */
public class BagFragment extends Fragment {
    /**
     * Shared with BagAdapter; replaced as a whole by each successful load.
     */
    private final List<BagItemList.BagItem> items = new ArrayList<>();
    private BagAdapter adapter;
    /**
     * Index into items, or -1 for none. It is reset on every reload and on every removal, because
     * indices shift.
     */
    private int selected = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView grid = view.findViewById(R.id.rv_gift_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new BagAdapter();
        grid.setAdapter(adapter);
        view.findViewById(R.id.btn_gift_send).setOnClickListener(v -> send());
    }

    /** The pager resumes only its current page: the bag loads each time its page comes up. */
    @Override
    public void onResume() {
        super.onResume();
        show();
    }

    /** Loads the bag from the server. */
    public void show() {
        // Before onViewCreated there is no grid to fill, so no request is made.
        if (adapter == null) {
            return;
        }
        // A GET with no body to the user-info URL that ApiUtils builds from
        // BagItemList.REQUEST_CODE.
        JsonObjectRequest request = new JsonObjectRequest(ApiUtils.getApiUserInfo(BagItemList.REQUEST_CODE), null, response -> {
            // When the response carries a server error code, it is shown and the current list
            // stays as it was.
            if (MySingleton.showErrorCode(getContext(), response) || adapter == null) {
                return;
            }
            // A null bag_list gives an empty bag.
            BagItemList bag = JSON.parseObject(response.toString(), BagItemList.class);
            items.clear();
            if (bag.getBag_list() != null) {
                items.addAll(bag.getBag_list());
            }
            selected = -1;
            adapter.notifyDataSetChanged();
        }, error -> MySingleton.showVolleyError(getContext(), error));
        // Waits 5000 ms per try and retries up to 3 times, using the default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /** A bag entry was used: its count drops by number, and it goes when none is left. */
    public void refreshBagItem(String id, int number) {
        Iterator<BagItemList.BagItem> it = items.iterator();
        while (it.hasNext()) {
            BagItemList.BagItem item = it.next();
            // Only the first entry with this id changes. An entry with 5 that uses 2 drops to 3;
            // one with 2 that uses 3 reaches -1 and is removed. An unknown id changes nothing, but
            // the grid still redraws.
            if (item.getId().equals(id)) {
                item.setNumber(item.getNumber() - number);
                if (item.getNumber() <= 0) {
                    it.remove();
                    // Removing an entry shifts the later indices, so the selection is cleared even
                    // if it pointed at another entry.
                    selected = -1;
                }
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setGiftAction(int combo) {
        BagItemList.BagItem item = send();
        if (item != null) {
            // A bag entry is animated by its type id, the gift it stands for, not by its bag entry
            // id.
            getDialogFragment().launchAnimator(item.getType_id());
        }
    }

    private BagItemList.BagItem send() {
        GiftPickerDialogFragment dialog = getDialogFragment();
        // Returns null when nothing has been tapped yet or there is no parent.
        if (dialog == null || selected < 0) {
            return null;
        }
        BagItemList.BagItem item = items.get(selected);
        GiftPickerView picker = dialog.getGiftPickerView();
        GiftPickerView.onGifSendSuccessListener listener = giftModel -> {
            if (giftModel.getCombo() == 1 && dialog.getGiftEffectButton() != null) {
                dialog.getGiftEffectButton().start();
            }
        };
        if (picker.isAllMicSelected()) {
            // A pack is opened by its bag id; a gift is sent by its gift id.
            picker.sendAllMicGift(1, "pack".equalsIgnoreCase(item.getType()) ? item.getId() : item.getType_id(), item, listener);
        } else {
            // Outside the all-mic case, the bag entry id is sent whatever the entry's type, along
            // with the entry itself.
            picker.sendBagGift(1, item.getId(), item, listener);
        }
        return item;
    }

    private GiftPickerDialogFragment getDialogFragment() {
        // The cast assumes the parent is a GiftPickerDialogFragment; with no parent this returns
        // null, which send checks.
        return (GiftPickerDialogFragment) getParentFragment();
    }

    /**
     * An inner class, not a static one, so it can read the fragment's items and selected directly.
     */
    private class BagAdapter extends RecyclerView.Adapter<BagAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            BagItemList.BagItem item = items.get(position);
            // An entry without item details gets an empty name and a cleared picture, so a
            // recycled cell does not keep the previous entry's image.
            if (item.getItem() != null) {
                holder.icon.setImageURI(OtherUtils.getFileUrl(item.getItem().getFilename()));
                holder.name.setText(item.getItem().getName());
            } else {
                holder.icon.setImageURI((String) null);
                holder.name.setText("");
            }
            // The count goes in the price slot of the shared cell layout; for example, an entry
            // with number 3 shows "x3".
            holder.count.setText("x" + item.getNumber());
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // The selection is stored on the fragment, where send reads it; a holder with no
                // position writes -1, which clears it.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final SimpleDraweeView icon;
            final TextView name;
            final TextView count;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.sdv_gift_icon);
                name = itemView.findViewById(R.id.tv_gift_name);
                count = itemView.findViewById(R.id.tv_gift_price);
            }
        }
    }
}
