/*
 * Draws a row of pips for a PKBlood value, with an add button beside it. bindData stores the model
 * and redraws. addStrand raises the model's current count by one while it is below the maximum,
 * then redraws. draw rebuilds every pip from scratch.
 */
package com.pelvonor.chat.modules.room.widgets.pkstrand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.room.model.PKBlood;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * A PK blood strand: one pip per PK chance, full for those left, and an add button (its click
 * goes to the listener with the button as the view).
 */
public class PKHaemalStrandView extends LinearLayout {
    private final LinearLayout pips;
    private final ImageView addButton;
    /**
     * Changed in place: addStrand writes into the bound PKBlood object itself, so any other holder
     * of that object sees the new count.
     */
    private PKBlood blood;

    public PKHaemalStrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_pk_strand, this, true);
        pips = findViewById(R.id.ll_strand);
        addButton = findViewById(R.id.iv_add_strand);
    }

    public void setOnAddStrandClickListener(View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    /**
     * draw reads the model without a null check, so this needs a non-null PKBlood.
     */
    public void bindData(PKBlood blood) {
        this.blood = blood;
        draw();
    }

    /**
     * One more chance was bought.
     */
    public void addStrand() {
        // Does nothing before bindData or at the maximum; for example, now 2 of max 3 becomes 3,
        // and later calls are ignored.
        if (blood != null && blood.getNow() < blood.getMax()) {
            blood.setNow(blood.getNow() + 1);
            draw();
        }
    }

    public int getNow() {
        return blood == null ? 0 : blood.getNow();
    }

    private void draw() {
        pips.removeAllViews();
        // Pips with an index below now get the full drawable: now 2 of max 5 gives two full pips,
        // then three empty ones, each 16 by 8 dp with a 3 dp right margin.
        for (int i = 0; i < blood.getMax(); i++) {
            View pip = new View(getContext());
            pip.setBackgroundResource(i < blood.getNow() ? R.drawable.pk_strand_full : R.drawable.pk_strand_empty);
            LayoutParams lp = new LayoutParams(OtherUtils.dpToPx(16), OtherUtils.dpToPx(8));
            lp.rightMargin = OtherUtils.dpToPx(3);
            pips.addView(pip, lp);
        }
        // INVISIBLE rather than GONE keeps the button's space, so the row keeps its width once the
        // last chance is filled.
        addButton.setVisibility(blood.getNow() < blood.getMax() ? VISIBLE : INVISIBLE);
    }
}
