/*
 * Shows one gift banner at a time, sliding it across the screen from right to left, and queues
 * banners that arrive while one is running. setChatEntity either calls show(ChatEntity) or appends
 * the entity to a first-in, first-out list. show(ChatEntity) fills the text template into
 * combine_str and loads the gift image. The image callback builds the spanned text through
 * getSpannableString, measures width and calls the private show() to run the shared ValueAnimator.
 * When the animator ends, its listener hides the view and shows the next queued entity, so
 * isShowing stays true until the list is empty.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.customview.textview.ShadowColorSpan;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

import java.util.LinkedList;

/**
 * 房间豪华跑道
 */

public class RoomLuxuryPaodaoView extends CustomBaseViewRelative {
    public static final String TAG = "RoomLuxuryPaodaoView";
    private FrameLayout root;
    private TextView mTvContent;

    /**
     * Pixel width of the current banner text. The update listener reads it on every frame, so the
     * reused animator always covers the latest banner's length.
     */
    private int width;
    private int screenWidth;
    private ValueAnimator valueAnimator;

    /**
     * Set by setChatEntity and used by show(ChatEntity) for the template and image load. It stays
     * null until setChatEntity has been called.
     */
    private Context context;
    /**
     * True from show(ChatEntity) until the animator ends with an empty queue or destroy runs.
     * While it is true, setChatEntity queues entities instead of showing them.
     */
    private boolean isShowing = false;
    private LinkedList<RoomRoadEntity> roomRoadEntityList = new LinkedList<>();
    private RoomRoadEntity roomRoadEntity;
    /**
     * Filled template text shared with getSpannableString, which must only run after
     * show(ChatEntity) has set it.
     */
    private String combine_str;


    public RoomLuxuryPaodaoView(Context context) {
        super(context);
    }

    public RoomLuxuryPaodaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_room_luxury_paodao;
    }

    @Override
    protected void initView() {

        screenWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext);

        root = findViewById(R.id.root);
        mTvContent = findViewById(R.id.tv_content);
    }

    public void setChatEntity(Context context, ChatEntity chatEntity) {
        this.context = context;
        // Only one banner runs at a time. The cast assumes every entity passed in is a
        // RoomRoadEntity.
        if (isShowing) {
            this.roomRoadEntityList.add((RoomRoadEntity) chatEntity);
        } else {
            show(chatEntity);
        }
    }

    public void show(ChatEntity chatEntity) {
        isShowing = true;
        roomRoadEntity = (RoomRoadEntity) chatEntity;
        Paint paint = new Paint();
        paint.setTextSize(OtherUtils.sp2px(12));
        String paoDaoNickName = roomRoadEntity.getPaoDaoNickName();
        String paoDaoToNickName = roomRoadEntity.getPaoDaoToNickName();
        String paoDaoGiftName = roomRoadEntity.getPaoDaoGiftName();
        String giftName = OtherUtils.getGiftName(roomRoadEntity.getGiftId());

        String text_content = context.getString(R.string.room_luxury_paodao);
        // Each placeholder is replaced literally, and an empty giftName falls back to the gift
        // name carried in the entity. The "[gift_icon]" placeholder is left in the text for the
        // image span.
        combine_str = text_content
                .replace("[nickname]", paoDaoNickName)
                .replace("[to_nickname]", paoDaoToNickName)
                .replace("[gift]", !TextUtils.isEmpty(giftName) ? giftName : paoDaoGiftName);

        OtherUtils.loadImage(context, OtherUtils.getFileUrl(roomRoadEntity.getGiftFilename()), null, new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                // Failure and cancellation both go through the completion path with a null bitmap.
                // The banner still runs with the default picture, and the queue keeps moving.
                onLoadingComplete(imageUri, view, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mTvContent.setText(getSpannableString(context, loadedImage));

                paint.setFakeBoldText(false);
                // Measured on the plain string at 12sp, so the "[gift_icon]" characters under the
                // image span are counted too. For example, 200px of text at density 3 gives
                // 200*1.1 + 48 = 268px.
                width = (int) (paint.measureText(mTvContent.getText().toString()) * 1.1F) + OtherUtils.dpToPx(16);
                // The banner only starts scrolling from here, once the gift image has loaded or
                // failed (then with the default picture).
                show();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onLoadingComplete(imageUri, view, null);
            }
        });
    }


    /**
     * 获取昵称和消息体的SpannableString
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap bitmap) {

        SpannableString spannableStringCombine = new SpannableString(combine_str);

        // A loaded bitmap is used when present, otherwise the default loading picture. Either one
        // is drawn as a 16dp square.
        Drawable drawable;
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.loading_pic_default);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, OtherUtils.dpToPx(16), OtherUtils.dpToPx(16));
        }

        String key = "[gift_icon]";
        int start = combine_str.indexOf(key);

        /**
         * SpannableString设置内容的图片
         */
        spannableStringCombine.setSpan(new CenterImageSpan(drawable, 1), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The shadow span covers the whole text, including the characters under the image span.
        spannableStringCombine.setSpan(getNameShadowColorSpan(context), 0, combine_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(spannableStringCombine);

        return spannableStringBuilder;
    }

    /**
     * 获取文字阴影的ShadowColorSpan
     */
    public ShadowColorSpan getNameShadowColorSpan(Context context) {
        ShadowColorSpan nameShadowColorSpan = new ShadowColorSpan();
        nameShadowColorSpan.setShadowLayer(2F, 0F, 2F, context.getResources().getColor(R.color.room_msg_ward_nickname_shadow_color1));
        return nameShadowColorSpan;
    }


    private void show() {
        setAlpha(1);
        setVisibility(View.VISIBLE);
        // A negative scroll offset moves the content right, so the banner starts just past the
        // right screen edge, which matches fraction 0 in the update listener.
        root.scrollTo(-screenWidth, 0);

        // l2r only sizes the animator when it is first created. The listener ignores the animated
        // value and works from the fraction.
        int l2r = screenWidth + width;
        int animTime = 10000;
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(l2r);
            // A null interpolator makes ValueAnimator run linearly. With a fixed 10 s duration,
            // longer text therefore moves faster.
            valueAnimator.setInterpolator(null);
            valueAnimator.setDuration(animTime);
            valueAnimator.addUpdateListener(animation -> {
                // Scroll runs from -screenWidth at fraction 0 to width at fraction 1. For example,
                // screenWidth 1080 and width 268 give -1080 at the start, -406 at 0.5 and 268 at
                // the end, when the text has left on the left.
                float fraction = animation.getAnimatedFraction();
                // 动画复用，滚动距离按当前文字宽度计算
                root.scrollTo((int) (width - ((screenWidth + width) * (1 - fraction))), 0);
                // Fades in over the first 20% of the run (fraction*5 goes from 0 to 1) and fades
                // out over the last 23% ((1-fraction)/0.23 goes from 1 to 0 between 0.77 and 1).
                if (fraction <= 0.2f) {
                    setAlpha(fraction * 5);
                } else if (fraction >= 0.77f) {
                    setAlpha((1 - fraction) * (1 / 0.23f));
                } else {
                    setAlpha(1);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);

                    // Queued entities are taken from the head, in arrival order. isShowing stays
                    // true while the chain continues, so new arrivals keep queueing.
                    if (roomRoadEntityList.isEmpty()) {
                        isShowing = false;
                    } else {
                        show(roomRoadEntityList.remove());
                    }
                }
            });
        } else {
            // Stops any run in progress so that start begins again at fraction 0. Cancelling a
            // running animator also delivers onAnimationEnd to the listener above.
            valueAnimator.cancel();
        }
        valueAnimator.start();
    }

    public void doJump(Activity activity) {
        // Acts only while a banner run is active and an entity has been shown. The most recently
        // shown entity handles the jump.
        if (roomRoadEntity != null && isShowing) {
            roomRoadEntity.doJump(activity);
        }
    }

    public void destroy() {
        // The queue is cleared before the animator is cancelled. The end callback that cancel
        // triggers then finds it empty and starts no further banner.
        isShowing = false;
        if (roomRoadEntityList != null) {
            roomRoadEntityList.clear();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }
}
