/*
 * Builds a bottom sheet of text rows through a builder. Rows appear in the order added, followed
 * by an optional Cancel row. build inflates the list container, adds one row view per item and
 * sets the list as the dialog's content. Each row closes the sheet and then reports its id.
 */
package com.pelvonor.chat.modules.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.laolaiyue.meetlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of text items, built with Builder(context).addItem(id, text)...build(). A tap on
 * an item closes the sheet and tells the listener the item's id.
 */
public class BSheetDialog extends BottomSheetDialog {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    /**
     * Private, so a sheet only comes from Builder.build().
     */
    private BSheetDialog(Context context) {
        super(context);
    }

    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Integer> ids = new ArrayList<>();
        private final List<String> texts = new ArrayList<>();
        /**
         * On by default. The Cancel row only closes the sheet and never reaches the listener.
         */
        private boolean showCancelItem = true;
        private OnItemClickListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(int id, @StringRes int text) {
            return addItem(id, context.getString(text));
        }

        public Builder addItem(int id, String text) {
            ids.add(id);
            texts.add(text);
            return this;
        }

        public Builder showCancelItem(boolean show) {
            this.showCancelItem = show;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public BSheetDialog build() {
            BSheetDialog dialog = new BSheetDialog(context);
            LinearLayout list = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_bsheet, null);
            for (int i = 0; i < ids.size(); i++) {
                // Copied into a final local so each row reports its own id. Duplicate ids are kept
                // and reported as given.
                final int id = ids.get(i);
                // The listener field is read at tap time, so a listener set on this builder after
                // build() is still used.
                list.addView(item(list, texts.get(i), v -> {
                    // Dismissed before the listener runs, so the sheet is already closing even if
                    // the listener opens another dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(id);
                    }
                }));
            }
            if (showCancelItem) {
                list.addView(item(list, context.getString(R.string.cancel), v -> dialog.dismiss()));
            }
            dialog.setContentView(list);
            return dialog;
        }

        private View item(LinearLayout list, String text, View.OnClickListener click) {
            // Inflated against the list without attaching, so the row's layout params fit a
            // LinearLayout. addView attaches it.
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_bsheet, list, false);
            item.setText(text);
            item.setOnClickListener(click);
            return item;
        }
    }
}
