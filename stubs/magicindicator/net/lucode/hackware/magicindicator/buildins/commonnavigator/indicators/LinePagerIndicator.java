// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a rounded line under the current tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/** Draws a line at the bottom, sliding from one title's centre to the next as the pager scrolls. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line keeps the set width whatever the title width. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> positions = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;
    /**
     * The default mode here is MODE_EXACTLY, unlike MagicIndicator, whose LinePagerIndicator
     * starts in MODE_MATCH_EDGE.
     */
    private int mode = MODE_EXACTLY;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        this.colors = new ArrayList<>();
        for (Integer c : colors) this.colors.add(c);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onTitlePositions(List<Rect> positions) {
        this.positions = positions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        if (positions.isEmpty()) return;
        Rect cur = positions.get(Math.min(Math.max(position, 0), positions.size() - 1));
        Rect next = positions.get(Math.min(Math.max(position + 1, 0), positions.size() - 1));
        float centerX = cur.exactCenterX() + (next.exactCenterX() - cur.exactCenterX()) * positionOffset;
        float width = mode == MODE_EXACTLY ? lineWidth : cur.width() + (next.width() - cur.width()) * positionOffset;
        line.set(centerX - width / 2, getHeight() - lineHeight, centerX + width / 2, getHeight());
        if (!colors.isEmpty()) {
            // This stub uses only the current page's colour, unlike MagicIndicator, which blends
            // the current and next colours by positionOffset.
            paint.setColor(colors.get(Math.max(position, 0) % colors.size()));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
