/*
 * Plays a timed intro for a PK match: the two side panels slide in, the centre badge scales and
 * fades in, then the panels slide out and the badge fades away. playAnimation posts a weakly held
 * runnable on the view. The end of the left panel's slide-in starts the badge animation and both
 * slide-outs. The end of the badge animation posts the fade through a private Handler.
 * stopAnimation removes or cancels each of these pending steps and resets the view. setData fills
 * in the avatars and nicknames and is separate from the timing.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PKInfo;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

public class PKAnimationView extends ConstraintLayout {

    /**
     * Timeline after start t0: panels slide in until t0+500; the badge set runs t0+500 to t0+2000
     * (its 1500 ms fade-in is the longest part); the badge fade is posted for about t0+2500 and
     * lasts 1500 ms; the panels start leaving about 3000 ms after their hide animation is attached
     * and take 1500 ms.
     */
    private static final int MOVE_SHOW_DURATION = 500;
    private static final int MOVE_HIDE_DURATION = 1500;
    private static final int ALPHA_SHOW_DURATION = 1500;
    private static final int START_OFFSET_DURATION = 3000;
    private static final int DELAY_PLAY_TIME = 1500;
    private static final int NO_DELAY_PLAY_TIME = 500;

    public ImageView mIvPk;
    public View mClPkLeft;
    public SimpleDraweeView mPkLeftAvatar;
    public TextView mPkLeftNickname;
    public View mClPkRight;
    public SimpleDraweeView mPkRightAvatar;
    public TextView mPkRightNickname;
    /**
     * Posted on the view by playAnimation and removed by stopAnimation.
     */
    private PlayRunnable playRunnable;
    /**
     * Kept so stopAnimation can cancel the badge set.
     */
    private AnimatorSet mScaleSet;
    private AnimatorSet mHideSet;
    /**
     * Used only for the delayed badge fade, so stopAnimation can remove that post separately from
     * callbacks posted on the view.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mHidePkRunnable = new Runnable() {
        @Override
        public void run() {
            hidePk();
        }
    };

    public PKAnimationView(Context context) {
        super(context);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PKAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The child view fields are looked up in onFinishInflate, which the framework calls after this
     * view is inflated from XML.
     */
    private void init() {
        inflate(getContext(), R.layout.pk_animation_view, this);
        playRunnable = new PlayRunnable(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvPk = findViewById(R.id.iv_pk);
        mClPkLeft = findViewById(R.id.cl_pk_left);
        mPkLeftAvatar = findViewById(R.id.pk_left_avatar);
        mPkLeftNickname = findViewById(R.id.pk_left_nickname);
        mClPkRight = findViewById(R.id.cl_pk_right);
        mPkRightAvatar = findViewById(R.id.pk_right_avatar);
        mPkRightNickname = findViewById(R.id.pk_right_nickname);
    }

    /**
     * Waits 1500 ms when a delay is asked for, otherwise 500 ms, before doAnimate runs.
     */
    public void playAnimation(boolean isNeedDelay) {
        this.postDelayed(playRunnable, isNeedDelay ? DELAY_PLAY_TIME : NO_DELAY_PLAY_TIME);
    }

    public void stopAnimation() {
        if (playRunnable != null) {
            this.removeCallbacks(playRunnable);
        }
        // Cancelling the scale set still runs its end listener, so remove the hide post after it.
        if (mScaleSet != null) {
            mScaleSet.cancel();
        }
        if (mHideSet != null) {
            mHideSet.cancel();
        }
        mHandler.removeCallbacks(mHidePkRunnable);
        // Leaves the badge transparent and both panels hidden, the same start state that doAnimate
        // sets up.
        reset();
    }

    /**
     * Resets first, so a replay starts from a hidden badge and hidden panels.
     */
    private void doAnimate() {
        reset();
        moveLeft();
        moveRight();
    }

    private void reset() {
        mIvPk.setAlpha(0f);
        mClPkLeft.setVisibility(View.GONE);
        mClPkRight.setVisibility(View.GONE);
    }

    /**
     * Only the left slide-in has a listener; both slides share the same 500 ms duration, so its
     * end also marks the end of the right slide.
     */
    private void moveLeft() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_left_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the panels are in, the badge animates and both panels get their delayed
                // slide-out.
                scalePk();
                hideView(mClPkLeft, "left");
                hideView(mClPkRight, "right");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(MOVE_SHOW_DURATION);
        mClPkLeft.setAnimation(animation);
        // The attached animation runs when the now-visible panel is next drawn.
        mClPkLeft.setVisibility(View.VISIBLE);
    }

    private void moveRight() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_right_show);
        animation.setDuration(MOVE_SHOW_DURATION);
        mClPkRight.setAnimation(animation);
        mClPkRight.setVisibility(View.VISIBLE);
    }

    private void scalePk() {

        // The badge fades in over 1500 ms while shrinking from double size to normal in 500 ms.
        ObjectAnimator colorAlpha = ObjectAnimator.ofFloat(mIvPk, "alpha", 0.f, 1f).setDuration(ALPHA_SHOW_DURATION);
        ObjectAnimator colorX = ObjectAnimator.ofFloat(mIvPk, "scaleX", 2f, 1f).setDuration(MOVE_SHOW_DURATION);
        ObjectAnimator colorY = ObjectAnimator.ofFloat(mIvPk, "scaleY", 2f, 1f).setDuration(MOVE_SHOW_DURATION);

        AnimatorSet set = new AnimatorSet();
        mScaleSet = set;
        set.addListener(new EffectListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The Handler was created on the UI thread, so it posts to the main looper.
                // The badge stays fully shown for 500 ms before fading.
                mHandler.postDelayed(mHidePkRunnable, MOVE_SHOW_DURATION);
            }
        });
        set.playTogether(colorAlpha, colorX, colorY);
        set.setInterpolator(getInInterpolator());
        set.start();
    }

    /**
     * Fades the badge out over 1500 ms; the end listener forces alpha to 0, which also covers a
     * cancel.
     */
    private void hidePk() {
        ObjectAnimator colorAlpha = ObjectAnimator.ofFloat(mIvPk, "alpha", 1f, 0f).setDuration(ALPHA_SHOW_DURATION);
        AnimatorSet set = new AnimatorSet();
        // Kept so stopAnimation can cancel the fade.
        mHideSet = set;
        set.addListener(new EffectListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIvPk.setAlpha(0f);
            }
        });
        set.playTogether(colorAlpha);
        set.setInterpolator(getInInterpolator());
        set.start();
    }

    /**
     * An align of "left" selects the left slide-out; any other value selects the right one.
     */
    private void hideView(View view, String align) {
        Animation animation;
        if (align.equals("left")) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_left_hide);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_pk_right_hide);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view at the end keeps the panel gone after it slides out.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Start offset of 3000 ms, then 1500 ms of movement.
        animation.setStartOffset(START_OFFSET_DURATION);
        animation.setDuration(MOVE_HIDE_DURATION);
        view.setAnimation(animation);
    }

    /**
     * No-op listener base, so anonymous subclasses override only onAnimationEnd.
     */
    static class EffectListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private Interpolator getInInterpolator() {
        return new AccelerateInterpolator();
    }

    /**
     * A null pkInfo leaves the current content; the first entry fills the left side and the second
     * fills the right, with avatars resolved through OtherUtils.getFileUrl.
     */
    public void setData(PKInfo pkInfo) {
        if (pkInfo != null) {
            mPkLeftAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo1().getUser().getAvatar()));
            mPkLeftNickname.setText(pkInfo.getInfo1().getUser().getNickname());
            mPkRightAvatar.setImageURI(OtherUtils.getFileUrl(pkInfo.getInfo2().getUser().getAvatar()));
            mPkRightNickname.setText(pkInfo.getInfo2().getUser().getNickname());

        }
    }

    /**
     * Holds the view weakly, so a pending post does not keep the view reachable; if the view has
     * been collected, run does nothing.
     */
    private static class PlayRunnable implements Runnable {

        private WeakReference<PKAnimationView> weakReference;

        public PlayRunnable(PKAnimationView pkAnimationView) {
            weakReference = new WeakReference<>(pkAnimationView);
        }

        @Override
        public void run() {
            if (weakReference.get() != null) {
                weakReference.get().doAnimate();
            }
        }
    }
}
