/*
 * Caches the row's name TextView once, so binding code can set the text without looking the view
 * up again.
 */
package com.pelvonor.chat.modules.homepage.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.laolaiyue.meetlive.R;

/** Holder of the homepage's user-info row: the name line. */
public class HomePageUserInfoViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null if the inflated row has no tv_name view.
     */
    public TextView tvName;

    public HomePageUserInfoViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
    }
}
