package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Root of the gift dialog. It reports visibility changes of itself or of a window above it (the
 * dialog's hide() makes the decor view GONE).
 */
public class GiftPickerDialogLayout extends FrameLayout {

    public interface VisibilityChanged {
        void onVisibilityChanged(View changedView, int visibility);
    }

    private VisibilityChanged visibilityChanged;

    public GiftPickerDialogLayout(Context context) {
        super(context);
    }

    public GiftPickerDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityChanged(VisibilityChanged visibilityChanged) {
        this.visibilityChanged = visibilityChanged;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibilityChanged != null) {
            visibilityChanged.onVisibilityChanged(changedView, visibility);
        }
    }
}
