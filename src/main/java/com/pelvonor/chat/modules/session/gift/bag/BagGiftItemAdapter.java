/*
 * An ArrayAdapter over the gifts inside a pack that fills each row of the given layout with the
 * gift's picture and a label of its name and count.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * Rows of the pack-opening popup: each gift the pack holds, with its count.
 */
public class BagGiftItemAdapter extends ArrayAdapter<BagItemList.BagItem.Item.GiftBagItem> {
    /**
     * Kept so getView can inflate the same row layout given to the superclass; that layout must
     * contain sdv_bag_gift_icon and tv_bag_gift_name.
     */
    private final int layout;

    public BagGiftItemAdapter(Context context, @LayoutRes int layout, List<BagItemList.BagItem.Item.GiftBagItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is offered and looks both views up again on every call; a
        // gift with number 3 is labelled with its name followed by " x3".
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        BagItemList.BagItem.Item.GiftBagItem item = getItem(position);
        ((SimpleDraweeView) view.findViewById(R.id.sdv_bag_gift_icon)).setImageURI(OtherUtils.getFileUrl(item.getFilename()));
        ((TextView) view.findViewById(R.id.tv_bag_gift_name)).setText(item.getName() + " x" + item.getNumber());
        return view;
    }
}
