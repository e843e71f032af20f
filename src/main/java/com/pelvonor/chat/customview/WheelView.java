/*
 * Draws a list of strings as a wheel five rows tall, the chosen entry in the band between two gray
 * lines, and turns touch gestures into a choice. The selected index changes only on release, in
 * setDefault, or when setData shrinks the list; during a drag only offsetY moves, shifting every
 * drawn row. selecting() reports the row a drag is passing, and endSelect the row committed on
 * release, both using the same offset-to-row rounding as the drawing.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

/**
 * Vertical wheel picker: the selected entry sits in the middle row. Dragging moves through the list
 * and the nearest entry is chosen on release; tapping a row above or below the middle chooses that
 * row. The listener hears selecting() while dragging and endSelect() once a choice is made.
 */
public class WheelView extends View {

    /**
     * Rows shown at once; onMeasure asks for this many item heights, e.g. 5 × 40dp = 200dp.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final ArrayList<String> data = new ArrayList<>();
    private int selected = 0;
    private int itemHeight;
    private float downY;
    private float offsetY;
    /**
     * The row last reported through selecting(), so a drag across one row reports it once; reset
     * to selected on each touch down.
     */
    private int lastSelecting = -1;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = OtherUtils.dpToPx(40);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> list) {
        data.clear();
        if (list != null) data.addAll(list);
        // The current index stays if still in range, otherwise the last entry is chosen; an empty
        // list gives 0, which getSelected reports as -1.
        if (selected >= data.size()) selected = Math.max(0, data.size() - 1);
        invalidate();
    }

    /** Selects an entry without telling the listener; an index outside the list is ignored. */
    public void setDefault(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    /** -1 while the wheel has no entries. */
    public int getSelected() {
        return data.isEmpty() ? -1 : selected;
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        for (int i = 0; i < data.size(); i++) {
            // Row i sits (i − selected) rows from the middle, moved by the drag. Example:
            // itemHeight 120, selected 4, offsetY 50: row 4 at centerY + 50 is still drawn black
            // and large, row 3 at centerY − 70 is not.
            float y = centerY + (i - selected) * itemHeight + offsetY;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(center ? Color.BLACK : Color.GRAY);
            paint.setTextSize(OtherUtils.dpToPx(center ? 18 : 15));
            // ascent is negative, so subtracting half of descent + ascent puts the text's vertical
            // middle on y rather than its baseline.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Only reached with a non-empty list, since onTouchEvent returns false first on empty data, so
     * the upper bound is never below 0.
     */
    private int clamp(int index) {
        return Math.max(0, Math.min(data.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                offsetY = 0;
                lastSelecting = selected;
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetY = event.getY() - downY;
                // Dragging down moves toward earlier entries: itemHeight 120, selected 5, drag
                // 250px down → round(2.08) = 2 → entry 3.
                int now = clamp(selected - Math.round(offsetY / itemHeight));
                if (now != lastSelecting && listener != null) {
                    lastSelecting = now;
                    listener.selecting(this, now, data.get(now));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled as a release, so a gesture taken away still commits the nearest
            // row and calls endSelect.
            case MotionEvent.ACTION_CANCEL:
                float moved = event.getY() - downY;
                int index;
                // Movement under the system touch slop counts as a tap: height 600, itemHeight
                // 120, tap at y 420 → round(1.0) = 1 → selected + 1. A tap in the middle band
                // keeps the selection yet still calls endSelect.
                if (Math.abs(moved) < touchSlop) {
                    // a tap: the tapped row comes to the middle
                    index = clamp(selected + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                } else {
                    index = clamp(selected - Math.round(moved / itemHeight));
                }
                // Offset is cleared as selected changes, so the next frame draws the new entry
                // exactly in the middle.
                offsetY = 0;
                selected = index;
                invalidate();
                if (listener != null) listener.endSelect(this, index, data.get(index));
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSelectListener {
        void endSelect(WheelView wheelView, int id, String text);

        void selecting(WheelView wheelView, int id, String text);
    }
}
