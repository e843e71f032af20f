/*
 * Backs a list of countries, each row showing a name and a flag image whose URL is built by
 * OtherUtils.getFileUrl. The caller stores the selection as a code string through setSelected and
 * replaces the rows through refresh. Each bind compares the row's code with that selection to
 * choose a highlighted or a plain pill background. Taps go to the listener with the row's item,
 * and the adapter never changes the selection itself.
 */
package com.pelvonor.chat.modules.index.adpater;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.Country_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家选择
 */
public class CountrySelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter owns this list: refresh copies the rows into it, so later changes to the
     * caller's list do not affect what is shown.
     */
    private List<Country_list.CountryItem> mData;

    private LayoutInflater mInflater;

    /**
     * Compared with each item's code, not its name; an item with a null code never matches.
     */
    private String mSelected;

    private OnCountryClickListener mListener;

    public CountrySelectedAdapter(Context context, OnCountryClickListener listener) {
        mListener = listener;
        mInflater = LayoutInflater.from(context);
        mSelected = "";
        mData = new ArrayList<>();
    }


    /**
     * Does not notify, so rows show the new highlight only after they are rebound, for example
     * after refresh or an explicit notify call.
     */
    public void setSelected(String id) {
        mSelected = id;
    }

    public String getSelected() {
        return mSelected;
    }

    public void refresh(List<Country_list.CountryItem> data) {
        mData.clear();
        // The argument must be non-null; the old rows are already cleared before it is read.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryItemHolder(mInflater.inflate(R.layout.adapter_coutnry_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Country_list.CountryItem item = mData.get(position);
        CountryItemHolder itemHolder = (CountryItemHolder) holder;
        itemHolder.tvCountry.setText(item.getName());
        itemHolder.sdvBanner.setImageURI(OtherUtils.getFileUrl(item.getFlag()));
        GradientDrawable shape;
        int textColor;
        // A selected row gets a left-to-right gradient from 0xffd649ff to 0xff9a51ff with white
        // text. Any other row gets a gradient whose two stops are both 0xfff7ebff, with 0xffb94dff
        // text.
        if (item.getCode() != null && item.getCode().equals(mSelected)) {
            shape =  new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {0xffd649ff, 0xff9a51ff});
            textColor = 0xffffffff;
        } else {
            shape = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {0xfff7ebff, 0xfff7ebff});
            textColor = 0xffb94dff;
        }
        // 设置圆角
        shape.setCornerRadius(200f);
        itemHolder.tvCountry.setTextColor(textColor);
        itemHolder.tvCountry.setBackground(shape);
        // The lambda captures this row's item, so a tap reports the item bound at that time;
        // rebinding the holder replaces the listener.
        itemHolder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCountryClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



    /**
     * Finds the name text and flag image once per inflated row, so binds do not search the view
     * tree again.
     */
    private static class CountryItemHolder extends RecyclerView.ViewHolder {

        private TextView tvCountry;

        private SimpleDraweeView sdvBanner;

        public CountryItemHolder(View itemView) {
            super(itemView);
            tvCountry = itemView.findViewById(R.id.tv_country);
            sdvBanner = itemView.findViewById(R.id.sdv_banner);
        }
    }

    public interface OnCountryClickListener {
        void onCountryClick(Country_list.CountryItem countryItem);
    }
}
