/*
 * Shows motion items in a four-column grid, each cell an image loaded from the item's file name
 * with a caption under it, and hands the tapped item to a listener. showMotionGridView replaces
 * the view's own list and redraws every cell. The inner adapter reads that same list, so the grid
 * and its data stay in step. The listener may be set before or after the data, because each tap
 * reads it at that moment.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of motions: picture and name; a tap hands the motion to the listener.
 */
public class MotionView extends RecyclerView {

    public interface OnMotionClickListener {
        void onMotionClick(MotionList.MotionItem item);
    }

    /**
     * Owned by the view. Callers' lists are copied in, so later changes to them don't reach the
     * grid until the next showMotionGridView.
     */
    private final List<MotionList.MotionItem> items = new ArrayList<>();
    private OnMotionClickListener listener;

    public MotionView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four cells per row. The adapter is fixed here, so getAdapter() in showMotionGridView is
        // never null.
        setLayoutManager(new GridLayoutManager(context, 4));
        setAdapter(new MotionAdapter());
    }

    public void setOnMotionClickListener(OnMotionClickListener listener) {
        this.listener = listener;
    }

    public void showMotionGridView(List<MotionList.MotionItem> list) {
        items.clear();
        items.addAll(list);
        // A full refresh, so an empty list leaves an empty grid rather than the old cells.
        getAdapter().notifyDataSetChanged();
    }

    private class MotionAdapter extends Adapter<MotionAdapter.Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_motion, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MotionList.MotionItem item = items.get(position);
            holder.icon.setImageURI(OtherUtils.getFileUrl(item.getFilename()));
            holder.name.setText(item.getName());
            // The item is captured per bind, so a recycled cell reports the item it shows now, not
            // the one it showed before.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMotionClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends ViewHolder {
            final SimpleDraweeView icon;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.sdv_motion_icon);
                name = itemView.findViewById(R.id.tv_motion_name);
            }
        }
    }
}
