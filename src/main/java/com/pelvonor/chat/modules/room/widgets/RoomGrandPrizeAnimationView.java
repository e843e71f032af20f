/*
 * Shows grand-prize win banners over the room one at a time, each an animated WebP plus a one-line
 * text naming the sender and the amount won. show() appends to animList and starts showAnim() only
 * when nothing is running. showAnim() polls the next gift, lays out the view and calls
 * downloadHaliWebp(), which uses the cached file or downloads it before doShowAnim() builds the
 * text and starts the image, the sound and a 7.8 s animator set. The fade-out's end listener
 * clears working and calls showAnim() again, so the queue drains in order until it is empty and
 * hide() runs. hide() sets mIsHide, which stops both a late download response and the fade-out
 * listener from continuing the chain.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import okhttp3.Call;

/**
 * 哈利路亚动画显示控件
 */
public class RoomGrandPrizeAnimationView extends ConstraintLayout {

    /**
     * Relative path of the animation: getFileUrl turns it into the download URL, and its MD5 names
     * the file in the image cache directory, so downloadHaliWebp and deleteCache agree on one
     * cache path.
     */
    private static final String HALI_WEBP_URL = "/assets/hallelujah/big_pool.webp";

    private TextView mTvContent;
    private SimpleDraweeView sdv_animation;
    /**
     * True from the start of showAnim until the fade-out ends or the download fails; show() only
     * queues while it is set.
     */
    private boolean working = false;

    /**
     * FIFO of gifts waiting to be shown: show() appends at the tail, showAnim() polls the head,
     * setCleanMode() filters it and hide() empties it.
     */
    private LinkedList<GiftModel> animList = new LinkedList<>();
    /**
     * Animator set of the banner on screen; it is null before the first run and after each
     * fade-out finishes, so setCleanMode and hide only end or cancel a live one.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Set by hide() and cleared by showAnim(); the fade-out listener and the download callback
     * check it, so a hidden view neither picks up the next gift nor shows a late download.
     */
    private boolean mIsHide = false;
    /**
     * Gift on screen, kept so setCleanMode() can tell whether the visible banner belongs to
     * another user.
     */
    private GiftModel mCurrentShowingGift = null;

    /**
     * One shared instance, so removeCallbacks can cancel a pending marquee start before each new
     * one is posted.
     */
    private MarqueeRunnable mMarqueeRunnable;

    public static final String TAG = "RoomGrandPrizeAnimationView";

    public RoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_grand_prize_animation, this, true);
        mTvContent = findViewById(R.id.tv_content);
        sdv_animation = findViewById(R.id.iv_animation);
        setVisibility(View.GONE);
        mIsHide = false;

        mMarqueeRunnable = new MarqueeRunnable(this);
    }

    /**
     * Drops the gift when room effects are off; in clean mode only gifts sent by the current user
     * are queued. Otherwise the gift is queued before the working check, so a call made during a
     * banner waits its turn instead of being lost.
     */
    public void show(GiftModel giftModel) {
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null && !RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
            return;
        }
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null && RoomController.getInstance().getRoomManager().isCleanMode()) {//清屏模式下只添加自己的礼物接受显示
            if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                animList.add(giftModel);
            }
        } else {
            animList.add(giftModel);
        }
        if (working)
            return;
        showAnim();
    }

    /**
     * 清屏模式
     */
    public void setCleanMode(boolean clean) {

        if (animList == null) return;

        if (clean) {
            final long userId = PreferenceManager.getInstance().getUserId();
            // Walks backwards so that removing an entry does not shift indexes still to be
            // visited.
            for (int i = animList.size() - 1; i >= 0; i--) {
                if (animList.get(i).getFrom_uid() != userId)
                    animList.remove(i);
            }

            // If the banner on screen came from someone else, end() jumps the set to its final
            // values and fires the fade-out listener. Because mIsHide is false, that listener
            // starts showAnim(), so the next remaining gift from this user shows at once. Turning
            // clean mode off restores nothing already removed.
            if (working && mCurrentShowingGift != null && mCurrentShowingGift.getFrom_uid() != userId) {
                if (mAnimatorSet != null) {
                    mAnimatorSet.end();
                }
                MusicManager.getInstance().stopAll();
            }
        }
    }

    public void toggleGiftPicker(final boolean open) {
        // Defers the resize by 300 ms on the UI thread, so updateLayout reads the gift picker's
        // showing state and height as they are then, not at the moment of the toggle.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayout(open);
            }
        }, 300);
    }

    private void updateLayout(boolean manualOpenGiftPicker) {
        // Resizes the animation and text depending on whether the gift picker dialog is open. The
        // presenter chain can be missing at several points; any exception in the try block is
        // swallowed and the rest of the step is skipped.
        if (RoomController.getInstance().getBaseRoomHelper() == null) return;
        if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter() == null)
            return;

        boolean dialogShowing;
        int dialogHeight;
        try {
            if (RoomController.getInstance().isVoice()) {
                if (RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter() != null) {
                    dialogHeight = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                            .getWidgetsHelper().getGiftPickerDialogFragment().getDialogHeight();
                    dialogShowing = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                            .getWidgetsHelper().getGiftPickerDialogFragment().isDialogShowing();
                } else {
                    dialogHeight = 0;
                    dialogShowing = false;
                }
            } else {
                if (RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter() != null) {
                    dialogHeight = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()
                            .getWidgetsHelper().getGiftPickerDialogFragment().getDialogHeight();
                    dialogShowing = RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter()
                            .getWidgetsHelper().getGiftPickerDialogFragment().isDialogShowing();
                } else {
                    dialogHeight = 0;
                    dialogShowing = false;
                }
            }

            // Only the dialog height above 200 dp counts. For example, if dpToPx(200) is 600 and
            // the dialog is 900 px tall, 300 px is used.
            if (dialogHeight > 0) {
                dialogHeight -= OtherUtils.dpToPx(200);
            }

            ConstraintLayout.LayoutParams animationLayoutParams = (LayoutParams) sdv_animation.getLayoutParams();
            ConstraintLayout.LayoutParams tvContentLayoutParams = (LayoutParams) mTvContent.getLayoutParams();
            final int defaultAnimationSize = OtherUtils.dpToPx(320);
            final int defaultTextWidth = OtherUtils.dpToPx(180);
            final int defaultTextHeight = OtherUtils.dpToPx(38);
            final int defaultTextBottomMargin = OtherUtils.dpToPx(31);

            if (dialogShowing || manualOpenGiftPicker) {
                // Example: a 2000 px screen, dialogHeight 300 and dpToPx(64) of 192 give 1508.
                // With dpToPx(320) at 960 the size is 768 and topMargin 740, so top margin plus
                // size equals currentHeight.
                int currentHeight = OtherUtils.getScreenHeight(getContext()) - dialogHeight - OtherUtils.dpToPx(64);
                int defaultWidth = OtherUtils.getScreenWidth(getContext());

                int size = Math.min(currentHeight, defaultWidth);

                animationLayoutParams.verticalBias = 0.0f;
                // The size is fixed at 80% of the default, replacing the min() value. The text
                // box, its margin and the font (16 sp to 12.8 sp) shrink by the same factor.
                size = (int) (defaultAnimationSize * 0.8f);
                animationLayoutParams.width = size;
                animationLayoutParams.height = size;
                animationLayoutParams.topMargin = currentHeight - size;

                tvContentLayoutParams.width = (int) (defaultTextWidth * 0.8f);
                tvContentLayoutParams.height = (int) (defaultTextHeight * 0.8f);
                tvContentLayoutParams.bottomMargin = (int) (defaultTextBottomMargin * 0.8f);
                mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * 0.8f);
                mTvContent.setFocusable(false);
                mTvContent.setSelected(false);
                // Removes any pending marquee start so only one is queued, then runs doMarquee()
                // again after 1 s.
                mTvContent.removeCallbacks(mMarqueeRunnable);
                mTvContent.postDelayed(mMarqueeRunnable, 1000);
            } else {
                animationLayoutParams.verticalBias = 0.3f;//聚焦到屏幕1/3处
                // Restores the full 320 dp animation with no top margin, and the default text box
                // and 16 sp font.
                animationLayoutParams.width = defaultAnimationSize;
                animationLayoutParams.height = defaultAnimationSize;
                animationLayoutParams.topMargin = 0;

                tvContentLayoutParams.width = defaultTextWidth;
                tvContentLayoutParams.height = defaultTextHeight;
                tvContentLayoutParams.bottomMargin = defaultTextBottomMargin;
                mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } catch (Exception e) {
        }
    }


    private static class MarqueeRunnable implements Runnable {

        /**
         * Holds the view through a WeakReference, so a queued run does not keep the view reachable
         * and does nothing once the view has been collected.
         */
        private WeakReference<RoomGrandPrizeAnimationView> weakReference;

        public MarqueeRunnable(RoomGrandPrizeAnimationView view) {
            this.weakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RoomGrandPrizeAnimationView view = weakReference.get();
            if (view != null) {
                view.doMarquee();
            }
        }
    }

    private void doMarquee() {
        // A TextView marquee scrolls only while the view is selected. Selection is set here one
        // second after a change, and doShowAnim and updateLayout clear it before they post this
        // again.
        mTvContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTvContent.setFocusable(true);
        mTvContent.setSelected(true);
    }

    /**
     * 显示哈利路亚动画
     */
    private void showAnim() {
        GiftModel giftModel = animList.poll();
        // An empty queue ends the chain: hide() hides the view and sets mIsHide.
        if (giftModel == null) {
            hide();
            return;
        }

        updateLayout(false);
        mCurrentShowingGift = giftModel;
        // working is set before the download starts, so show() calls during the download only
        // queue.
        working = true;
        mIsHide = false;
        downloadHaliWebp(giftModel);
    }

    private void doShowAnim(final GiftModel giftModel, String filePath) {
        // Builds the banner text from the room_draw_log string by replacing [nickname] and
        // [money], colours the formatted amount and draws the diamond over the [dd] placeholder.
        working = true;
        mIsHide = false;
        setVisibility(View.VISIBLE);

        //排版设置文本
        String winCoinText = OtherUtils.format3Num(giftModel.getWin_coin());
        String content = MyApplication.getInstance().getTopAct().getString(R.string.room_draw_log)
                .replace("[nickname]", giftModel.getFrom_nickname())
                .replace("[money]", winCoinText);
        SpannableString spanStr = new SpannableString(content);
        // indexOf returns the first occurrence of the formatted amount, and the colour span starts
        // there.
        int begin = content.indexOf(winCoinText);
        int length = winCoinText.length();

        spanStr.setSpan(new ForegroundColorSpan(
                MyApplication.getInstance().getTopAct().getResources().getColor(getMoneyColor())), begin, begin + length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置钻石图片
        begin = content.indexOf("[dd]");
        // The image span covers the four characters of [dd], so the placeholder is drawn as the
        // diamond image.
        spanStr.setSpan(getDiamondImgSpan(MyApplication.getInstance().getTopAct()), begin, begin + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanStr);
        mTvContent.setSingleLine(true);
        mTvContent.setFocusable(false);
        mTvContent.setSelected(false);
        mTvContent.setText(stringBuilder);
        mTvContent.removeCallbacks(mMarqueeRunnable);
        mTvContent.postDelayed(mMarqueeRunnable, 1000);

        // If Fresco cannot decode the file, the file is deleted, so the next showAnim downloads it
        // again instead of reusing the cached copy.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(OtherUtils.getFileUrl(filePath))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_animation.getController()).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        deleteCache();
                    }
                }).build();

        sdv_animation.setController(controller);
        // Timeline: the banner fades in over 400 ms while scaling from 0.45 to 1.5 over 600 ms. It
        // then shrinks to 0.9 in 466 ms and settles at 1 in 267 ms, ending at 1333 ms. Alpha holds
        // at 1 from 400 to 7400 ms and fades out by 7800 ms, which ends the set.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        alpha.setDuration(400);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(this, "alpha", 1, 1);
        alpha2.setDuration(7000);
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        alpha3.setDuration(400);
        ObjectAnimator scaleXPalpha = ObjectAnimator.ofFloat(this, "scaleX", 0.45f, 1.5f);
        scaleXPalpha.setDuration(600);
        ObjectAnimator scaleYPalpha = ObjectAnimator.ofFloat(this, "scaleY", 0.45f, 1.5f);
        scaleYPalpha.setDuration(600);
        ObjectAnimator scaleXPalpha2 = ObjectAnimator.ofFloat(this, "scaleX", 1.5f, 0.9f);
        scaleXPalpha2.setDuration(466);
        ObjectAnimator scaleYPalpha2 = ObjectAnimator.ofFloat(this, "scaleY", 1.5f, 0.9f);
        scaleYPalpha2.setDuration(466);
        ObjectAnimator scaleXPalpha3 = ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1f);
        scaleXPalpha3.setDuration(267);
        ObjectAnimator scaleYPalpha3 = ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1f);
        scaleYPalpha3.setDuration(267);
        alpha3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // hide() sets mIsHide before cancelling, and cancel() still fires onAnimationEnd,
                // so this return keeps a hidden view from starting the next gift.
                if (mIsHide) {
                    return;
                }
                // working is cleared before showAnim(), so the next gift, or hide() on an empty
                // queue, takes over.
                working = false;
                mAnimatorSet = null;
                showAnim();
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(alpha).with(scaleXPalpha).with(scaleYPalpha);
        mAnimatorSet.play(scaleXPalpha2).after(scaleXPalpha);
        mAnimatorSet.play(scaleYPalpha2).after(scaleYPalpha);
        mAnimatorSet.play(scaleXPalpha3).after(scaleXPalpha2);
        mAnimatorSet.play(scaleYPalpha3).after(scaleYPalpha2);
        mAnimatorSet.play(alpha2).after(alpha);
        mAnimatorSet.play(alpha3).after(alpha2);
        mAnimatorSet.start();
        playSound();
    }

    /**
     * 获取横幅中的钻石图片
     */
    public CenterImageSpan getDiamondImgSpan(Context context) {
        Drawable drawable = getDiamondDrawable(context.getResources().getDrawable(R.drawable.icon_diamond));
        return new CenterImageSpan(drawable, 1);
    }

    private Drawable getDiamondDrawable(Drawable drawable) {
        // Bounds are 25 dp wide (23 + 2) by 25 dp high.
        if (drawable != null)
            drawable.setBounds(0, 0, OtherUtils.dpToPx(23) + OtherUtils.dpToPx(2), OtherUtils.dpToPx(25));
        return drawable;
    }

    public void hide() {
        // Clears the queue and stops the banner. mIsHide is set before mAnimatorSet.cancel(), and
        // that order matters because cancel triggers the fade-out listener. A later show() still
        // works, since showAnim() clears mIsHide again.
        animList.clear();
        animate().cancel();
        this.setVisibility(View.GONE);
        working = false;
        mIsHide = true;
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        mCurrentShowingGift = null;
        mTvContent.setText("");
        mTvContent.removeCallbacks(mMarqueeRunnable);
    }


    public void setEffectOn(boolean effectOn) {
        // Only turning effects off does anything: the view hides and all sounds stop. Turning them
        // on changes nothing here; show() stops dropping gifts.
        if (!effectOn) {
            hide();
            try {
                MusicManager.getInstance().stopAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放音效
     */
    private void playSound() {
        MusicManager.getInstance().startLocalMusic(getContext(), "haliluya", R.raw.haliluya, 1);
    }

    /**
     * 显示哈利路亚赞美动画前先下载哈利路亚Webp
     */
    private void downloadHaliWebp(final GiftModel giftModel) {
        // Same cache path as deleteCache. If the file is present, the network is skipped and the
        // banner shows straight away.
        String filePath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
        if (new File(filePath).exists()) {
            doShowAnim(giftModel, filePath);
        } else {
            //下载文件
            OkHttpUtils.get().url(OtherUtils.getFileUrl(HALI_WEBP_URL)).build().execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure the polled gift is not shown, and working is cleared, so the
                    // rest of the queue waits for the next show() call.
                    working = false;
                    LogUtil.log("哈利webp文件下载失败");
                }

                @Override
                public void onResponse(File file, int id) {
                    // A response that arrives after hide() is dropped, but the downloaded file
                    // stays in the cache for the next run.
                    if (mIsHide) {
                        return;
                    }
                    doShowAnim(giftModel, file.getAbsolutePath());
                }
            });
        }
    }

    /**
     * 删除缓存文件
     */
    private void deleteCache() {
        try {
            String filePath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMoneyColor() {
        // Returns a colour resource ID, not a colour value; doShowAnim resolves it through
        // getResources().getColor().
        return R.color.bright_yellow_count_color;
    }
}
