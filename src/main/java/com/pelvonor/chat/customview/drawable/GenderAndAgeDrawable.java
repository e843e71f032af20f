/*
 * Draws a pill-shaped badge holding a gender icon and an age string. The constructor picks the
 * color and icon from the gender, sets up both paints and the dp paddings, then cal() measures the
 * text and fixes width, height and the background rect before setBounds runs, so the size is
 * settled at construction. draw() paints the rounded background, then the text and icon, swapping
 * their sides when OtherUtils.isRTL() is true. The PK-mode state from RoomController is read only
 * once, inside cal().
 */
package com.pelvonor.chat.customview.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.PkRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

public class GenderAndAgeDrawable extends Drawable {
    private int mTextSize = 11;
    private String mAge;
    private int mLimitHeight;
    private Paint mTxtPaint;
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingFromIconToTxt;
    private Drawable mIconDrawable;
    private RectF mRectFBackground;
    private Paint mBackgroundPaint;
    private int mHeight;
    private int mWidth;
    private int mIconWidth;
    private int mIconHeight;

    public GenderAndAgeDrawable(Context context, String gender, String age, int height) {
        int bgColor;
        // Only the exact string "2" gives the pink background and female icon; null or any other
        // value gets the blue background and male icon.
        if ("2".equals(gender)) {
            bgColor = 0xffff5d7e;
            mIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_female);
        } else {
            bgColor = 0xff5da9ff;
            mIconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_male);
        }
        // String concatenation turns a null age into the text "null", so getTextBounds in cal()
        // still gets a non-null string.
        mAge = age + "";
        mLimitHeight = height;

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(bgColor);
        mBackgroundPaint.setAntiAlias(true);

        mTxtPaint = new Paint();
        mTxtPaint.setTextSize(dpToPx(mTextSize));
        mTxtPaint.setColor(Color.parseColor("#ffffff"));
        mTxtPaint.setStyle(Paint.Style.FILL);
        mTxtPaint.setAntiAlias(true);

        mPaddingTop = dpToPx(2);
        mPaddingBottom = dpToPx(2);
        mPaddingLeft = dpToPx(6);
        mPaddingRight = dpToPx(7);
        mPaddingFromIconToTxt = dpToPx(3);
        cal();
        setBounds(0, 0, mWidth, mHeight);
    }

    /**
     * Uses the system display density and truncates, e.g. 2dp at density 2.75 gives (int) 5.5 =
     * 5px.
     */
    private static int dpToPx(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    private void cal() {
        Rect bounds = new Rect();
        mTxtPaint.getTextBounds(mAge, 0, mAge.length(), bounds);
        int txtWidth = bounds.width();
        int txtHeight = bounds.height();

        // The icon is a fixed 10dp square, independent of the icon's intrinsic size and of the
        // height argument.
        mIconWidth = mIconHeight = dpToPx(10);

        // The height argument acts as a minimum content height, not a cap: limit 30 with text
        // height 22 gives 30 plus both 2dp paddings.
        mHeight = Math.max(mLimitHeight, txtHeight) + mPaddingTop + mPaddingBottom;
        mWidth = mPaddingLeft + mIconWidth + mPaddingFromIconToTxt + txtWidth + mPaddingRight;
        // In PK mode the background is shifted right by 2dp
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            PkRoomHelper pkRoomHelper = baseRoomHelper.getPkRoomHelper();
            if (pkRoomHelper != null && pkRoomHelper.isPKMode()) {
                // The rect keeps the full width but starts 2dp in, so its right edge lies 2dp past
                // mWidth.
                mRectFBackground = new RectF(dpToPx(2), 0, mWidth + dpToPx(2), mHeight);
            } else {
                mRectFBackground = new RectF(0, 0, mWidth, mHeight);
            }
        } else {
            mRectFBackground = new RectF(0, 0, mWidth, mHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(0, 0);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(mRectFBackground, mHeight / 2f, mHeight / 2f, mBackgroundPaint);
        if (OtherUtils.isRTL()) {
            Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
            // Half the font's top-to-bottom box minus its descent moves the baseline so the glyph
            // box centers on the background's middle; the extra -1 lifts the text one pixel.
            float offset = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            float txtY = mRectFBackground.centerY() + offset - 1;

            // In RTL the text takes the left slot at mPaddingLeft and the icon is moved to the far
            // right.
            canvas.drawText(mAge, mPaddingLeft, txtY, mTxtPaint);
            // Shift binds looser than minus, so the y offset is (mHeight - mIconHeight) / 2,
            // centering the icon vertically.
            canvas.translate(mWidth - mPaddingRight - mIconWidth, mHeight - mIconHeight >> 1);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        } else {
            Paint.FontMetrics fontMetrics = mTxtPaint.getFontMetrics();
            float offset = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
            float txtY = mRectFBackground.centerY() + offset - 1;

            canvas.drawText(mAge, mPaddingLeft + mIconWidth + mPaddingFromIconToTxt, txtY, mTxtPaint);
            canvas.translate(mPaddingLeft, mHeight - mIconHeight >> 1);
            mIconDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
            mIconDrawable.draw(canvas);
        }
    }

    /**
     * Alpha and color filters are ignored; both paints keep the colors set in the constructor.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * Returns the size computed in cal(), so a layout measuring this drawable gets the pill's
     * exact size.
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
