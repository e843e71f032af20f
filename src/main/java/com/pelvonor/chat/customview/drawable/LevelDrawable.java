/*
 * Draws a level badge on top of a GradientDrawable background. The superclass paints a vertical
 * two-color gradient with rounded corners over the bounds, and this class adds the level number
 * and icon over it. The constructor picks the text color from type and level, sets paddings, then
 * cal() sizes the icon to the height limit and derives width and height, and only then are bounds
 * and gradient settings applied. draw() calls super first so text and icon sit above the gradient,
 * and swaps their sides in RTL.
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

import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class LevelDrawable extends GradientDrawable {
    private int mTextSize = 12;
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

    /**
     * @param height   限制高度
     * @param type     0 wealth 1 anchor
     */
    public LevelDrawable(int[] bgColors, int level, Drawable icon, int height, int type) {
        mLevel = level + "";
        mIconDrawable = icon;
        mLimitHeight = height;

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        // Wealth badges (type 0) above level 249 get dark brown text; anchor badges and lower
        // wealth levels get white text.
        if (type == 0 && level > 249)
            mTxtPaint.setColor(Color.parseColor("#683800"));
        else
            mTxtPaint.setColor(Color.parseColor("#ffffff"));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setStrokeWidth(8);
        mTxtPaint.setAntiAlias(true);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(4);
        mPaddingRight = dpToPx(5);
        mPaddingFromIconToTxt = dpToPx(2);
        cal();
        setBounds(0, 0, mWidth, mHeight);
        setOrientation(Orientation.TOP_BOTTOM);
        setCornerRadius(OtherUtils.dpToPx(30));
        // With TOP_BOTTOM orientation, bgColors[0] is the top color and bgColors[1] the bottom.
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
        // A height of 0 means no limit, so the icon keeps its intrinsic size.
        if (mLimitHeight == 0) {
            mIconWidth = mIconDrawable.getIntrinsicWidth();
            mIconHeight = mIconDrawable.getIntrinsicHeight();
        } else {
            // Scale the icon to fit the limited height, keeping its aspect ratio
            float ratio = (mLimitHeight - mPaddingTop - mPaddingBottom) / (float) mIconDrawable.getIntrinsicHeight();
            mIconWidth = (int) (mIconDrawable.getIntrinsicWidth() * ratio);
            mIconHeight = mLimitHeight - mPaddingTop - mPaddingBottom;
        }
        // Height follows the taller of icon and text plus paddings, so with a limit and short text
        // it equals the limit.
        mHeight = Math.max(mIconHeight, txtHeight) + mPaddingTop + mPaddingBottom;
        mWidth = mPaddingLeft + mIconWidth + mPaddingFromIconToTxt + txtWidth + mPaddingRight;
        // In PK mode the background is shifted right by 2dp
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                mRectFBackground = new RectF(dpToPx(2), 0, mWidth + dpToPx(2), mHeight);
            } else {
                mRectFBackground = new RectF(0, 0, mWidth, mHeight);
            }
        } else {
            // Only centerY of this rect is read, in draw(); the gradient itself fills the bounds
            // set in the constructor.
            mRectFBackground = new RectF(0, 0, mWidth, mHeight);
        }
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
            // In RTL the icon moves to the right end and is placed at mPaddingTop rather than
            // centered; if the text is taller than the icon it sits high.
            canvas.translate(mWidth - mPaddingRight - mIconWidth, mPaddingTop);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        } else {
            Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
            float offset = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            float txtY = mRectFBackground.centerY() + offset;
            canvas.drawText(mLevel, mPaddingLeft + mIconWidth + mPaddingFromIconToTxt, txtY, mTxtPaint);
            // Icon top edge sits at mPaddingTop, matching the top padding added to mHeight in
            // cal().
            canvas.translate(mPaddingLeft, mPaddingTop);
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

    /**
     * Returns the size computed in cal() so layouts get the measured badge size.
     */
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
