/*
 * Draws a home-page level badge: a vertical two-color GradientDrawable background with the level
 * number and a 12dp icon drawn over it. The constructor sets the text color from type and level,
 * then cal() fixes width and height, and only after that are bounds, gradient orientation, corner
 * radius and colors applied, since the radius depends on mHeight. Unlike LevelDrawable it treats
 * height as a minimum content height, uses 11dp text and wider paddings, and ignores PK mode.
 * draw() paints the gradient first, then text and icon, swapping their sides in RTL.
 */
package com.pelvonor.chat.customview.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.pelvonor.chat.utils.OtherUtils;

public class LevelDrawableForHomePage extends GradientDrawable {
    private int mTextSize = 11;
    private int mLimitHeight;
    private int mIconWidth;
    private int mIconHeight;
    private String mLevel;
    private Paint mTxtPaint;
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingFromIconToTxt;
    private int mHeight;
    private int mWidth;
    private Drawable mIconDrawable;
    private RectF mRectFBackground;

    public LevelDrawableForHomePage(int[] bgColors, int level, Drawable icon, int height, int type) {
        mLevel = level + "";
        mIconDrawable = icon;
        mLimitHeight = height;

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        // Wealth badges (type 0) above level 249 get dark brown text; all others get white.
        if (type == 0 && level > 249)
            mTxtPaint.setColor(Color.parseColor("#683800"));
        else
            mTxtPaint.setColor(Color.parseColor("#ffffff"));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setStrokeWidth(8);
        mTxtPaint.setAntiAlias(true);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(6);
        mPaddingRight = dpToPx(7);
        mPaddingFromIconToTxt = dpToPx(3);
        cal();
        setBounds(0, 0, mWidth, mHeight);
        setOrientation(Orientation.TOP_BOTTOM);
        // mHeight / 2 is integer division, e.g. 33 gives 16, and the result goes through
        // OtherUtils.dpToPx before becoming the radius.
        setCornerRadius(OtherUtils.dpToPx(mHeight / 2));
        setColors(bgColors);
    }

    private static int dpToPx(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    private void cal() {
        Rect bounds = new Rect();
        mTxtPaint.getTextBounds(mLevel, 0, mLevel.length(), bounds);
        int txtWidth = bounds.width();
        int txtHeight = bounds.height();

        // The icon is a fixed 12dp square, independent of its intrinsic size and of the height
        // argument.
        mIconWidth = mIconHeight = dpToPx(12);

        // The height argument is a floor for content height: limit 20 with text height 24 gives 24
        // plus both paddings.
        mHeight = Math.max(mLimitHeight, txtHeight) + mPaddingTop + mPaddingBottom;
        mWidth = mPaddingLeft + mIconWidth + mPaddingFromIconToTxt + txtWidth + mPaddingRight;
        // This rect is never shifted; only its centerY is read, in draw().
        mRectFBackground = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.translate(0, 0);
        if (OtherUtils.isRTL()) {
            Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
            float offset = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            float txtY = mRectFBackground.centerY() + offset;

            canvas.drawText(mLevel, mPaddingLeft, txtY, mTxtPaint);
            // In RTL the icon is placed at mPaddingTop, while the LTR branch centers it
            // vertically.
            canvas.translate(mWidth - mPaddingRight - mIconWidth, mPaddingTop);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        } else {
            Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
            float offset = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            float txtY = mRectFBackground.centerY() + offset;
            canvas.drawText(mLevel, mPaddingLeft + mIconWidth + mPaddingFromIconToTxt, txtY, mTxtPaint);
            // (mHeight - mIconHeight) / 2f centers the icon, e.g. mHeight 44 and icon 33 give an
            // offset of 5.5.
            canvas.translate(mPaddingLeft, (mHeight - mIconHeight) / 2f);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filters are ignored; the text paint keeps its constructor color.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
