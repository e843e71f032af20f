/*
 * Plays a chat room's luxury gift effect. showGift picks one of three paths: the gift's still
 * image, a firework effect played as soon as its files download, or a fading-in info card followed
 * by a downloaded animation with optional audio. On the card path, showWebp posts 3 s and 10 s
 * messages to MyHandler and starts the download; whichever of the handler or the download callback
 * finds a file in mAnimationPath hands it to showMiniTimeGift or showMaxTimeGift. Those bind the
 * local file to a Fresco controller, start audio and animation, and call hide after mTimeLength
 * ms. hide fades the view out, resetMy clears the shared gift, paths, length and handler messages,
 * and the next queued gift from the same sender is shown.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.helper.GiftHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 华丽礼物
 */
public class RoomLuxuryGiftView extends CustomBaseViewRelative {
    /**
     * Info card with both avatars, nicknames and the gift text; it is visible while the animated
     * effect loads and hidden once playback starts.
     */
    private ConstraintLayout mLaodingLayout;
    private SimpleDraweeView mLuxuryWebp;
    private GiftEffectMusicManager musicManager;
    /**
     * Carries the two deadline messages and all delayed runnables, so
     * removeCallbacksAndMessages(null) cancels every pending step at once.
     */
    private Handler mHandler;

    /**
     * Message codes handled by MyHandler: 1001 tries playback at the 3 s deadline, 1002 at the 10
     * s deadline.
     */
    private static final int HANDLER_WHAT_lOADING = 1001;
    private static final int HANDLER_WHAT_lOADING_MAX = 1002;
    private static final long HANDLER_WHAT_DELAYED_MINI_TIME = 3 * 1000;
    private static final long HANDLER_WHAT_DELAYED_MAX_TIME = 10 * 1000;
    /**
     * Playback length of the animation, copied from the gift's effect length and used as a
     * postDelayed delay in milliseconds, so 5000 stops the effect after 5 s.
     */
    private long mTimeLength;
    /**
     * Local file paths set by a finished download; a null animation path means no file is ready,
     * which the play methods check before doing anything.
     */
    private String mAnimationPath;
    private String mAudioPath;
    private TextView fromNickname;
    private TextView toNickname;
    private TextView tv_crit;
    private AnimationSet anim_show = null;
    private AnimationSet anim_hide = null;
    private AnimationSet crit_count;
    /**
     * FIFO queue of later gifts from the sender currently on screen; hide's fade-out polls one
     * after each effect ends.
     */
    private LinkedList<GiftModel> giftModelList = new LinkedList<>();
    /**
     * Gift currently on screen, or null after resetMy; download callbacks compare against it to
     * drop results that arrive late.
     */
    private GiftModel mGiftModel;
    private ScaleAnimation scaleAnimation;

    private SimpleDraweeView fromAvatar;
    private SimpleDraweeView toAvatar;
    private TextView contentView;
    public RoomLuxuryGiftView(Context context) {
        super(context);
    }

    public RoomLuxuryGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Called by the base class once the layout is inflated; it binds the child views and creates
     * the weak-reference handler before any gift can be shown.
     */
    @Override
    protected void initView() {
        musicManager = GiftEffectMusicManager.getInstance();
        mHandler = new MyHandler(this);

        mLaodingLayout = findViewById(R.id.giftInfoLayout);
        mLuxuryWebp = findViewById(R.id.sdv_gift_webp);

        fromAvatar=findViewById(R.id.fromAvatar);
        toAvatar=findViewById(R.id.toAvatar);
        fromNickname=findViewById(R.id.fromNickname);
        toNickname=findViewById(R.id.toNickname);

        contentView = findViewById(com.lihang.R.id.content);
        tv_crit = findViewById(R.id.tv_crit);
        // The custom font is loaded from assets only when the layout contains the crit text view.
        if (tv_crit != null) {
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/lkfontnew.ttf");
            tv_crit.setTypeface(typeFace);
        }
    }

    /**
     * Entry point for each gift; isMy enables queueing of repeated gifts from the same sender,
     * while other callers replace the current gift directly.
     */
    public void showGift(GiftModel giftModel, boolean isMy) {
        // Effects are skipped only when the room helper exists and reports them off; with no
        // controller or helper the gift is still shown.
        if (RoomController.getInstance() != null && RoomController.getInstance().getBaseRoomHelper() != null) {
            if (!RoomController.getInstance().getBaseRoomHelper().isEffectOn()) {
                return;
            }
        }

        if (giftModel == null)
            return;

        if(isMy){
            if (getVisibility() == View.VISIBLE) {
                // Same sender while an effect is playing: the gift waits in the queue instead of
                // cutting the current one short.
                if (giftModel.getFrom_uid() == mGiftModel.getFrom_uid()) {
                    Log.e("NUM","giftModelList"+giftModelList.size());
                    giftModelList.add(giftModel);
                    return;
                }
                // Different sender: the current effect and any queued gifts are dropped so the new
                // gift starts at once.
                reset();
            }
        }

        setVisibility(View.VISIBLE);
        mGiftModel = giftModel;

        // A gift with no effect file shows only its still image, which showImage hides after a
        // fixed delay.
        if (giftModel.getEffect_pic() == null || giftModel.getEffect_pic().isEmpty()) {
            mLuxuryWebp.setImageURI(OtherUtils.getFileUrl(giftModel.getGift_img()));
            mLuxuryWebp.setVisibility(View.VISIBLE);
            showImage();
        } else if (giftModel.getGiftFrom() == 1) {
            showFireworkGift();
        } else {
            showLoading();
        }
    }

    /**
     * Downloads the effect and audio, then plays them through showMaxTimeGift. No deadline
     * messages are posted on this path, so playback normally starts straight from the callback.
     */
    private void showFireworkGift() {
        mLaodingLayout.setVisibility(View.GONE);
        mTimeLength = mGiftModel.getEffect_length();
        GiftHelper.getInstance().downLoadMedias(
                mGiftModel.getEffect_pic(),
                mGiftModel.getEffect_audio(),
                new GiftHelper.OnDownLoadWebpListener() {
                    @Override
                    public void downloadSuccess(String path, String path2) {
                        mAnimationPath = path;
                        mAudioPath = path2;
                        // 防止余留异步消息在删除消息之前进行
                        if (mGiftModel == null) {
                            return;
                        }
                        LogUtil.log("烟花 音频 --> " + mGiftModel.getEffect_audio());
                        // The bundled sound is stopped before the effect plays; if the 3 s message
                        // is still pending, playback is left to it.
                        if (mHandler != null) {
                            MusicManager.getInstance().stop(R.raw.haliluya);
                            if (mHandler.hasMessages(HANDLER_WHAT_lOADING)) {
                                return;
                            } else {
                                if (mHandler.hasMessages(HANDLER_WHAT_lOADING)) {
                                    showMaxTimeGift();
                                } else {
                                    showMaxTimeGift();
                                }
                            }
                        }
                    }

                    // A failed download fades the view out, which also moves on to the next queued
                    // gift.
                    @Override
                    public void fail() {
                        hide();
                    }
                });
    }

    /**
     * Posted on mHandler, so resetMy cancels it.
     */
    private void showImage() {
        // Still-image gifts stay for 4 s before the fade-out.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RoomLuxuryGiftView.this.hide();
            }
        }, 4 * 1000);
    }

    /**
     * Fades the whole view out over 600 ms. The animation set and its listener are built once and
     * reused for every later gift.
     */
    private void hide() {
        // 逐渐隐藏自己
        if (anim_hide == null) {
            anim_hide = new AnimationSet(true);
            AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
            localAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                // Clearing state first sets the view to GONE, so the polled gift takes the normal
                // start path in showGift rather than being queued again.
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    RoomLuxuryGiftView.this.resetMy();
                    if (giftModelList != null && giftModelList.size() > 0) {
                        GiftModel giftModel = giftModelList.poll();
                        showGift(giftModel,true);
                    }
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });
            localAlphaAnimation.setDuration(600L);
            anim_hide.addAnimation(localAlphaAnimation);
        }
        this.startAnimation(anim_hide);
    }

    /**
     * Shows the info card with a 500 ms fade-in; the end of that fade calls showWebp, so the card
     * content and the download start only after it is visible.
     */
    private void showLoading() {
        mLaodingLayout.setVisibility(View.VISIBLE);
        hideTvCrit();

        // Clears text left over from the previous gift while the card fades in.
        contentView.setText("");
        if (anim_show == null) {
            anim_show = new AnimationSet(true);
            AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            localAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation paramAnonymousAnimation) {
                    RoomLuxuryGiftView.this.showWebp();
                }

                public void onAnimationRepeat(Animation paramAnonymousAnimation) {
                }

                public void onAnimationStart(Animation paramAnonymousAnimation) {
                }
            });
            localAlphaAnimation.setDuration(500L);
            anim_show.addAnimation(localAlphaAnimation);
        }
        mLaodingLayout.startAnimation(anim_show);
    }

    /**
     * Fills the card for the current gift, starts both deadlines and downloads the effect, then
     * shows the crit text if the gift has any.
     */
    private void showWebp() {
        if(mGiftModel == null || mLuxuryWebp == null)
            return;
        mLuxuryWebp.setVisibility(View.GONE);
        // Paths from an earlier download are cleared so a deadline cannot play a stale file before
        // this gift's download finishes.
        mAnimationPath = null;
        String str = OtherUtils.getFileUrl(mGiftModel.getEffect_pic());
        mAudioPath = null;

        mTimeLength = mGiftModel.getEffect_length();
        fromAvatar.setImageURI(OtherUtils.getFileUrl(mGiftModel.getFrom_avatar()));
        fromNickname.setText(mGiftModel.getFrom_nickname());
        toAvatar.setImageURI(OtherUtils.getFileUrl(mGiftModel.getTo_avatar()));
        toNickname.setText(mGiftModel.getTo_nickname());

        // The count suffix appears only above one: a number of 3 gives " x3", while 1 gives no
        // suffix.
        String numText = "";
        if (mGiftModel.getNumber() > 1) {
            numText = " x" + mGiftModel.getNumber();
        }

        // A name looked up by gift id takes precedence; the model's own name is used when the
        // lookup returns empty.
        String giftName = OtherUtils.getGiftName(String.valueOf(mGiftModel.getGift_id()));
        if (TextUtils.isEmpty(giftName)) {
            giftName = mGiftModel.getGift_name();
        }
        String contentStr = "价值" + OtherUtils.format3Num(mGiftModel.getGift_price()) + "的" + giftName + numText;
        contentView.setText(contentStr);


        // Two deadlines start when the info is shown. At 3 s the animation plays if its file is
        // ready. At 10 s it is tried again, and if the file is still missing the view fades out.
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING, HANDLER_WHAT_DELAYED_MINI_TIME);
        mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_lOADING_MAX, HANDLER_WHAT_DELAYED_MAX_TIME);
        mLuxuryWebp.setImageDrawable(null);

        // A zero effect length means nothing to play, so the view fades out at once; the fade's
        // end runs resetMy, which removes the two messages just posted.
        if (mGiftModel.getEffect_length() == 0) {
            hide();
            return;
        }
        LogUtil.log("音频 --> " + mGiftModel.getEffect_audio());
        // Captures the gift this download belongs to, so the callback can tell whether a newer
        // gift replaced it.
        final GiftModel giftModel = mGiftModel;
        GiftHelper.getInstance().downLoadMedias(str, mGiftModel.getEffect_audio(), new GiftHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(String path, String path2) {
                // A download for a replaced gift is ignored, leaving the current gift's state
                // untouched.
                if (mGiftModel != giftModel) {
                    return;
                }
                mAnimationPath = path;
                mAudioPath = path2;
                // 防止余留异步消息在删除消息之前进行
                if (mGiftModel == null) {
                    return;
                }
                LogUtil.log("downloadSuccess 音频 --> " + mGiftModel.getEffect_audio());
                if (mHandler != null) {
                    // Before 3 s the pending 1001 message will play the file; after 3 s the
                    // callback plays it itself through showMaxTimeGift.
                    if (mHandler.hasMessages(HANDLER_WHAT_lOADING)) {
                        return;
                    }
                    if (mHandler.hasMessages(HANDLER_WHAT_lOADING_MAX)) {
                        showMaxTimeGift();
                    } else {
                        showMaxTimeGift();
                    }
                }
            }

            @Override
            public void fail() {
                hide();
            }
        });

        // Crit text appears only when the gift carries it and the layout has the view; otherwise
        // any earlier crit text is cleared.
        if (!TextUtils.isEmpty(mGiftModel.getPk_lucky_text()) && tv_crit != null) {
            tv_crit.setVisibility(View.VISIBLE);
            tv_crit.setText(mGiftModel.getPk_lucky_text());
            showCritAnimation();
        } else {
            hideTvCrit();
        }
    }

    /**
     * Full reset: clears the current effect and also drops queued gifts.
     */
    public void reset() {
        resetMy();
        giftModelList.clear();
    }

    /**
     * Clears the current effect but keeps the queue, so hide can still poll the next gift
     * afterwards.
     */
    private void resetMy() {
        mGiftModel = null;
        if (musicManager != null) {
            musicManager.stop();
        }

        // 清除余留的异步消息
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Cancels an info-card fade-in still running, so its end listener cannot call showWebp
        // after the reset.
        if (mLaodingLayout.getAnimation() != null) {
            mLaodingLayout.getAnimation().cancel();
            mLaodingLayout.clearAnimation();
            mLaodingLayout.setAnimation(null);
        }
        mAnimationPath = null;
        mAudioPath = null;
        mTimeLength = 0;

        mLuxuryWebp.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * 显示小时间显示
     */
    private void showMiniTimeGift() {
        // Plays only when a downloaded file exists; otherwise it does nothing and waits for the
        // download callback or the 10 s deadline.
        if (mAnimationPath != null && mHandler != null) {
            // Removing all messages cancels the 10 s deadline, so it cannot start playback a
            // second time.
            mHandler.removeCallbacksAndMessages(null);
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
            mLuxuryWebp.setVisibility(View.VISIBLE);
            // The downloaded file is loaded as a local file URI through Fresco; the old controller
            // is passed in for reuse.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + mAnimationPath)).build();
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable anim) {
                    if (musicManager != null && !TextUtils.isEmpty(mAudioPath)) {
                        musicManager.StartMusic(mAudioPath, 0);
                    }
                    if (anim != null) {
                        anim.start();
                    }
                    // Schedules the end of playback; the same file URI is then evicted from the
                    // memory cache to free decoded frames.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (anim != null) {
                                anim.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                // A file that fails to decode is deleted; if deletion succeeds, the card is shown
                // again, and its fade-in leads back to showWebp and a fresh download.
                @Override
                public void onFailure(String id, Throwable throwable) {
                    boolean result = OtherUtils.deleteFile(mAnimationPath);
                    if (result) {
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };

            AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().
                    setControllerListener(baseControllerListener)).setImageRequest(imageRequest).setOldController(mLuxuryWebp.getController()).build();
            mLuxuryWebp.setController(draweeController);
        }
    }

    /**
     * 显示最多时间显示
     */
    private void showMaxTimeGift() {
        // Same playback as showMiniTimeGift. It is called by the 10 s deadline and by download
        // callbacks, so reaching it with no file means the download did not finish in time.
        if (mAnimationPath != null && mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
            mLuxuryWebp.setVisibility(View.VISIBLE);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + mAnimationPath)).build();
            BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable anim) {
                    if (musicManager != null && !TextUtils.isEmpty(mAudioPath)) {
                        musicManager.StartMusic(mAudioPath, 0);
                    }
                    if (anim != null) {
                        anim.start();
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (anim != null) {
                                anim.stop();
                            }
                            hide();
                            clearMemoryCache(Uri.parse("file://" + mAnimationPath));
                        }
                    }, mTimeLength);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    boolean result = OtherUtils.deleteFile(mAnimationPath);
                    if (result) {
                        showLoading();
                    } else {
                        hide();
                    }
                }
            };

            AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().
                    setControllerListener(baseControllerListener)).setImageRequest(imageRequest).setOldController(mLuxuryWebp.getController()).build();
            mLuxuryWebp.setController(draweeController);
        } else {
            // No file at the 10 s deadline: the card and crit text are hidden and the view fades
            // out.
            mLaodingLayout.setVisibility(View.GONE);
            hideTvCrit();
            hide();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_luxury_gift_view;
    }

    /**
     * Detaching stops music, cancels pending messages and drops queued gifts, so no callback
     * touches the view afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }
    /**
     * Any exception from the image pipeline is printed and ignored, so cleanup cannot break the
     * fade-out.
     */
    private void clearMemoryCache(Uri uri) {
        try {
            ImagePipelineFactory.getInstance().getImagePipeline().evictFromMemoryCache(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTvCrit() {
        if (tv_crit != null) {
            tv_crit.setText("");
            tv_crit.setVisibility(View.GONE);
        }
    }

    private void showCritAnimation() {
        if (null == scaleAnimation) {
            // Scales about the centre of tv_crit, shrinking from 1.6 times to normal size.
            scaleAnimation = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        // Built once: a 230 ms scale and fade-in, with fill-after keeping the text at its final
        // state.
        if (null == crit_count) {
            crit_count = new AnimationSet(true);
            crit_count.addAnimation(scaleAnimation);
            crit_count.addAnimation(new AlphaAnimation(0.8f,1.0f));
            crit_count.setDuration(230);
            crit_count.setFillAfter(true);
        }
        tv_crit.startAnimation(crit_count);
    }
    /**
     * Holds the view only weakly, so pending delayed messages do not keep a detached view alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RoomLuxuryGiftView> mRoomLuxuryGiftView;

        private MyHandler(RoomLuxuryGiftView roomLuxuryGiftView) {
            mRoomLuxuryGiftView = new WeakReference<>(roomLuxuryGiftView);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message arriving after the view has been collected is dropped.
            RoomLuxuryGiftView view = mRoomLuxuryGiftView.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_WHAT_lOADING:
                    view.showMiniTimeGift();
                    break;
                case HANDLER_WHAT_lOADING_MAX:
                    view.showMaxTimeGift();
                    break;
            }
        }
    }
}
