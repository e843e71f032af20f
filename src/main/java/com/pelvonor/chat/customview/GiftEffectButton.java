package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.laolaiyue.meetlive.R;

/**
 * The combo button of the gift panel. After a combo gift is sent it shows for a few seconds; each
 * tap counts one more send, tells the listener the new combo count and starts the wait again. When
 * the wait runs out it hides and the count starts over.
 */
public class GiftEffectButton extends AppCompatTextView implements View.OnClickListener {

    public interface ActionListener {
        void onAction(int currentCombo);
    }

    private static final long COMBO_WAIT_MS = 3000;

    private int combo;
    private ActionListener actionListener;
    private final Runnable timeout = this::stop;

    public GiftEffectButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public GiftEffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Shows the button for a gift just sent once (combo 1), or keeps the running combo. */
    public void start() {
        if (combo == 0) {
            combo = 1;
        }
        showCombo();
    }

    @Override
    public void onClick(View v) {
        combo++;
        showCombo();
        if (actionListener != null) {
            actionListener.onAction(combo);
        }
    }

    private void showCombo() {
        setText(getContext().getString(R.string.gift_combo, combo));
        setVisibility(VISIBLE);
        removeCallbacks(timeout);
        postDelayed(timeout, COMBO_WAIT_MS);
    }

    /** Clears the count and the wait; the caller decides whether it stays visible. */
    public void rest() {
        combo = 0;
        removeCallbacks(timeout);
    }

    /** Ends the combo and hides the button. */
    public void stop() {
        rest();
        setVisibility(GONE);
    }
}
