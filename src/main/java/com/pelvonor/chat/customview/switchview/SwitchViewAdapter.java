/*
 * Supplies SwitchView with an item count, one view per position, and the data item used to pick
 * the starting selection.
 */
package com.pelvonor.chat.customview.switchview;

import android.view.View;
import android.view.ViewGroup;

public abstract class SwitchViewAdapter {

    protected abstract View getView(int position, ViewGroup parent);

    protected abstract int getItemCount();

    protected abstract Object getItem(int position);
}
