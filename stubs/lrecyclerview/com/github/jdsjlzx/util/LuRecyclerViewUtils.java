// Stand-in for LRecyclerView (com.github.jdsjlzx): removes the load-more footer of a list whose adapter is an LRecyclerViewAdapter.
package com.github.jdsjlzx.util;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

public class LuRecyclerViewUtils {

    public static void removeFooterView(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).removeFooterView();
        }
    }
}
