/*
 * Shows a one- or two-digit rate in two flip views, tens in the first and units in the second, and
 * animates from a base value to a new one. setRateData writes the base digits, then picks one of
 * four flip sequences by comparing the digit counts of the two values, or a fade-in animation when
 * the values are equal. Each sequence runs through postDelayed steps and flip-finish listeners.
 * The detach flag makes those later steps return without touching the views once the view has left
 * the window.
 */
package com.pelvonor.chat.customview.numberflip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.laolaiyue.meetlive.R;

public class RateNumberView extends ConstraintLayout {

    // 不同数据的动画间隔
    private final static int ANIMATION_INTERVAL = 200;
    // 相同数据的动画间隔
    private final static int EQUAL_ANIMATION_INTERVAL = 250;
    private NumberFlipView mFlipView1;
    private NumberFlipView mFlipView2;
    private TextView mTvRateDanWei;
    /**
     * Set on detach and never cleared in this class; the delayed steps and flip listeners below
     * check it and return early.
     */
    private boolean mIsDetachedFromWindow = false;
    private int baseRate = 0;
    private int newRate = 0;
    /**
     * The string forms decide the sequence by their length, for example 9 has one character and 10
     * has two.
     */
    private String strNewRate = "0";
    private String strBaseRate = "0";

    public RateNumberView(Context context) {
        this(context, null);
    }

    public RateNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.rate_number_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFlipView1 = findViewById(R.id.flip_view_1);
        mFlipView2 = findViewById(R.id.flip_view_2);
        mTvRateDanWei = findViewById(R.id.tv_rate_danwei);
    }

    public void setRateData(int baseRate, int newRate){
        this.baseRate = baseRate;
        this.newRate = newRate;
        strBaseRate = String.valueOf(baseRate);
        strNewRate = String.valueOf(newRate);
        // A two-character base is split into tens and units, e.g. 37 gives '3' and '7'; otherwise
        // the whole string goes into the first view and the second keeps what it held. The base is
        // written with the two-argument setText and false, while the animated steps below use the
        // one-argument form.
        String value = String.valueOf(baseRate);
        if(value.length() == 2){
            mFlipView1.setText(String.valueOf(value.charAt(0)), false);
            mFlipView2.setText(String.valueOf(value.charAt(1)), false);
        }else {
            mFlipView1.setText(value, false);
        }
        // Equal values get the fade-in path, since no digit changes; any difference goes to the
        // flip sequences.
        if(baseRate == newRate){
            showEqualRateAnimation();
        }else{
            showRateAnimate();
        }
    }

    private void showRateAnimate(){
        // Equal lengths go by digit count: 23 to 45 has two characters on both sides, 3 to 7 has
        // one. Otherwise the longer side decides: 10 to 9 drops a digit, and 9 to 10 gains one.
        if(strBaseRate.length() == strNewRate.length()){
            // length都等于2的情况(10~99)
            if(strBaseRate.length() == 2){
                showAnimationWithLengthIsTwo();
            }else{ // length都等于1的情况(0~9)
                showAnimationWithLengthIsOne();
            }
        }else{
            if(strBaseRate.length() > strNewRate.length()){ // 如baseRate = 10，newRate = 1
                showAnimationWithBaseRateGreaterThanNewRate();
            }else{ // 如baseRate = 9，newRate = 10
                showAnimationWithBaseRateLessThanNewRate();
            }
        }
    }

    /**
     * 当baseRate长度小于newRate
     * 如：base=9 >> newRate=10
     */
    private void showAnimationWithBaseRateLessThanNewRate() {
        // The base is redrawn as a padded two-digit number, so base 9 shows '0' then '9'. For new
        // 10 the units flip from 9 to 0 after 200 ms, and when that flip finishes the tens flip
        // from 0 to 1.
        mFlipView2.setText(strBaseRate, false);
        mFlipView1.setText("0", false);

        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);
        postDelayed(() -> {
            if(mIsDetachedFromWindow)return;
            mFlipView2.setText(String.valueOf(strNewRate.charAt(1)));
            mFlipView2.setFlipListener(() -> {
                if(mIsDetachedFromWindow)return;
                mFlipView1.setText(String.valueOf(strNewRate.charAt(0)));
            });
        }, ANIMATION_INTERVAL);
    }

    /**
     * 当baseRate长度大于newRate
     * 如：base=10 >> newRate=9
     */
    private void showAnimationWithBaseRateGreaterThanNewRate() {
        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);
        postDelayed(() -> {
            if(mIsDetachedFromWindow)return;
            // For base 10 and new 9 the tens flip from 1 to 0 first. When that flip finishes, the
            // listener is replaced with an empty one so later flips of this view do not rerun it;
            // the tens view is hidden and the units view flips to 9.
            mFlipView1.setText("0");
            mFlipView1.setFlipListener(() -> {
                mFlipView1.setFlipListener(() -> {});
                if(mIsDetachedFromWindow)return;
                mFlipView1.setVisibility(GONE);
                mFlipView2.setText(strNewRate);
            });
        }, ANIMATION_INTERVAL);
    }

    /**
     * 动画：10~99
     */
    private void showAnimationWithLengthIsTwo() {
        mFlipView1.setVisibility(VISIBLE);
        mFlipView2.setVisibility(VISIBLE);
        postDelayed(() -> {
            if(mIsDetachedFromWindow)return;
            // The listener is attached before the units flip starts, so it is in place when that
            // flip finishes; the tens then flip 200 ms later. For 23 to 45 the units go 3 to 5,
            // then the tens go 2 to 4.
            mFlipView2.setFlipListener(() -> {
                if(mIsDetachedFromWindow)return;
                mFlipView1.postDelayed(() -> {
                    if(mIsDetachedFromWindow)return;
                    mFlipView1.setText(String.valueOf(strNewRate.charAt(0)));
                }, ANIMATION_INTERVAL);
            });
            mFlipView2.setText(String.valueOf(strNewRate.charAt(1)));
        }, ANIMATION_INTERVAL);
    }

    /**
     * 动画：0~9
     */
    private void showAnimationWithLengthIsOne() {
        mFlipView1.setVisibility(VISIBLE);
        // The units view is hidden so that only one digit shows, and after 200 ms the first view
        // flips to the new value.
        mFlipView2.setVisibility(GONE);
        mFlipView1.postDelayed(() -> {
            if(mIsDetachedFromWindow)return;
            mFlipView1.setText(strNewRate);
        }, ANIMATION_INTERVAL);
    }

    /**
     * 当baseRate等于newRate
     * 如：base=newRate=9
     */
    private void showEqualRateAnimation() {
        Animation animation= AnimationUtils.loadAnimation(this.getContext(), R.anim.rate_show_animate);
        postDelayed(() -> {
            // Two digits fade in units first, then tens 250 ms later. The tens view loads its own
            // Animation instance rather than reusing the one already started on the units view.
            if(String.valueOf(baseRate).length() == 2){ // base=newRate=10.....99
                mFlipView2.setVisibility(VISIBLE);
                mFlipView2.startAnimation(animation);

                mFlipView1.postDelayed(() -> {
                    if(mIsDetachedFromWindow)return;
                    mFlipView1.setVisibility(VISIBLE);
                    Animation animation1= AnimationUtils.loadAnimation(this.getContext(), R.anim.rate_show_animate);
                    mFlipView1.startAnimation(animation1);

                }, EQUAL_ANIMATION_INTERVAL);
            }else{ // base=newRate=0.....9
                mFlipView1.setVisibility(VISIBLE);
                mFlipView1.startAnimation(animation);
            }
        }, ANIMATION_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDetachedFromWindow = true;
    }
}
