package com.pelvonor.chat.modules.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sheet at the bottom of the screen: one row per item, then a cancel row. A tap on an item
 * closes the sheet and reports the item's id.
 */
public class BSheetDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    private BSheetDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public static class Builder {
        private final Context context;
        private final List<Integer> ids = new ArrayList<>();
        private final List<String> texts = new ArrayList<>();
        private boolean showCancel = true;
        private OnItemClickListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder addItem(int id, int strRes) {
            return addItem(id, context.getString(strRes));
        }

        public Builder addItem(int id, String text) {
            ids.add(id);
            texts.add(text);
            return this;
        }

        public Builder showCancelItem(boolean show) {
            showCancel = show;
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
                final int id = ids.get(i);
                TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_bsheet_item, list, false);
                row.setText(texts.get(i));
                row.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) listener.onItemClick(id);
                });
                list.addView(row);
            }
            if (showCancel) {
                TextView cancel = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_bsheet_item, list, false);
                cancel.setText(R.string.cancel);
                cancel.setOnClickListener(v -> dialog.dismiss());
                list.addView(cancel);
            }
            dialog.setContentView(list);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(R.style.BSheetDialog);
            }
            return dialog;
        }
    }
}
