/*
 * Shows a queued banner for big wins in other rooms. show() filters each GiftModel and appends it
 * to animList, and showAnim() takes the next one. downloadHaliWebp() finds or fetches one shared
 * WebP, and doShowAnim() fills the text, plays the WebP, fades in, holds, slides up and calls
 * showAnim() again until the list is empty and hide() runs. working and mIsHide are shared by
 * these steps and their async callbacks: working makes new calls only queue, and mIsHide makes
 * download callbacks that arrive after hide() do nothing. Tapping the WebP opens the banner's
 * room, after a confirm dialog when the saved tip preference is on.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager2;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.WealthUtil;
import com.pelvonor.chat.utils.WebPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.LinkedList;

import okhttp3.Call;

public class OtherRoomGrandPrizeAnimationView extends ConstraintLayout {
    /**
     * Server-relative path of the one WebP used for every banner; its md5 names the cached file in
     * both downloadHaliWebp() and deleteCache(), so the two paths must stay in step.
     */
    private static final String HALI_WEBP_URL = "/assets/hallelujah/small_pool.webp";
    private SimpleDraweeView sdv_animation;
    private MarqueeTextView mTvContent;

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OtherRoomGrandPrizeAnimationView(Context context) {
        super(context);
        init();
    }

    /**
     * Room of the banner now shown, set in doShowAnim() and read when the WebP is tapped or the
     * confirm dialog's yes is clicked.
     */
    String roomId;
    boolean working = false;
    /**
     * Waiting GiftModels in arrival order: show() appends, showAnim() polls from the head, and
     * hide() clears it, so hiding also drops every pending banner.
     */
    private LinkedList<GiftModel> animList = new LinkedList<>();
    private boolean canJumpOtherRoom = true;
    /**
     * Set by hide() and cleared when a banner starts; the download callbacks check it, so a file
     * that arrives after hide() shows nothing.
     */
    private boolean mIsHide = false;

    public void setCanJumpOtherRoom(boolean canJumpOtherRoom) {
        this.canJumpOtherRoom = canJumpOtherRoom;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.other_room_grand_prize_animation, this, true);
        sdv_animation = findViewById(R.id.iv_animation);
        mTvContent = findViewById(R.id.tv_content);

        setVisibility(GONE);
        sdv_animation.setOnClickListener(v -> {
            // Ignore the tap when no banner is playing, jumping is turned off, or the banner's
            // room is the room already open.
            if (!working || !canJumpOtherRoom || TextUtils.equals(roomId, RoomController.getInstance().getRoomManager().getRoomId())) {
                return;
            }
            Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
            if (PreferenceManager2.getInstance().getOtherRoomGrandPrizeJumpTips()) {
                PopConfirmView.getInstance().setLayoutId(R.layout.customview_popconfirmview2)
                        .setText(activity.getString(R.string.skip_room))
                        .setYesClickListener(new OnYesClickListener(1000, activity))
                        .show(activity);
            } else {
                RoomController.getInstance().startVoiceRoom(activity, roomId);
            }
        });
    }

    /**
     * Yes handler for the confirm dialog, with 1000 passed to NoDoubleClickListener; it reads
     * roomId at click time, so it opens whichever banner room is current then.
     */
    private class OnYesClickListener extends NoDoubleClickListener {

        private final Activity activity;

        public OnYesClickListener(int delay, Activity activity) {
            super(delay);
            this.activity = activity;
        }

        @Override
        public void onNoDoubleClick(View v) {
            RoomController.getInstance().startVoiceRoom(activity, roomId);
        }
    }

    /**
     * 队列机制
     * 如果正在播放，就进入队列等待
     */
    public void show(GiftModel giftModel) {
        User user = UserHelper.getInstance().getUser();
        // Drop the banner when the signed-in user's wealth level is below the gift's threshold,
        // e.g. level 5 against 10 is dropped and 10 passes; with no user loaded the check is
        // skipped.
        if (user != null && user.getWealth_level() < giftModel.getShow_more_than_level()) {
            return;
        }
        if (RoomController.getInstance() != null && RoomController.getInstance().getRoomManager() != null
                && RoomController.getInstance().getRoomManager().isCleanMode()) {
            return;
        }

        animList.add(giftModel);
        // working is true from showAnim until hide(). While it is true, a call only adds to the
        // list.
        if (working) return;
        showAnim();
    }

    /**
     * working turns true here, before the async download, so show() calls that arrive meanwhile
     * only queue; an empty list ends the chain through hide().
     */
    final void showAnim() {
        GiftModel giftModel = animList.poll();
        if (giftModel == null) {
            hide();
            return;
        }

        mIsHide = false;
        working = true;
        downloadHaliWebp(giftModel);
    }

    private void doShowAnim(final GiftModel giftModel, String webpPath) {
        working = true;
        mIsHide = false;
        setVisibility(VISIBLE);
        roomId = String.valueOf(giftModel.getRoomid());
        String from_nickname = giftModel.getFrom_nickname();
        String win_coin = OtherUtils.format3Num(giftModel.getWin_coin());
        // The [dd] marker before the amount is part of the string passed to
        // WealthUtil.formatWealth, together with two 20 dp size values.
        String c = from_nickname + " 在 " + giftModel.getTo_nickname() + " 的直播间喜获 " + String.format("[dd]%s", win_coin);
        SpannableString spannableString = WealthUtil.formatWealth(
                getContext(), c, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20));
        mTvContent.setText(spannableString);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(OtherUtils.getFileUrl(webpPath))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_animation.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // A file Fresco cannot load is deleted, so a later banner downloads it
                        // again instead of reusing that copy.
                        deleteCache();
                    }
                })
                .build();
        sdv_animation.setController(controller);
        // Fade in over 200 ms. Then hold for the WebP's own length, slide up for 500 ms, and go on
        // with the queue.
        animate().alpha(1f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int duration = WebPUtils.getWebPDuration(webpPath);
                        if (duration <= 0) {
                            //webp解析异常，直接隐藏
                            hide();
                        } else {
                            AnimatorSet set = new AnimatorSet();
                            // Moves the view up by its own height plus 16 dp, fully out of its
                            // slot; e.g. a 60 px view at density 3 ends at -(60 + 48) = -108 px.
                            ObjectAnimator translationY = ObjectAnimator.ofFloat(OtherRoomGrandPrizeAnimationView.this, TRANSLATION_Y, 0f, -(getHeight() + OtherUtils.dpToPx(16f))).setDuration(500);
                            // The "none" animator changes nothing and only serves as a pause. With
                            // duration 3000, the banner stays 3000 ms, slides for 500 ms, and
                            // 3500 ms after the fade the next queued banner plays, or it hides.
                            set.playSequentially(ObjectAnimator.ofFloat(OtherRoomGrandPrizeAnimationView.this, "none", 0f).setDuration(duration), translationY);
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Reset the offset so the next banner appears in the original
                                    // slot rather than where this one slid to.
                                    setTranslationY(0);
                                    showAnim();
                                }
                            });
                            set.start();
                        }
                    }
                })
                .start();
    }

    public void hide() {
        // mIsHide is set first so download callbacks still in flight see it and stay quiet.
        mIsHide = true;
        animList.clear();
        animate().cancel();
        working = false;
        setVisibility(GONE);
        mTvContent.setText("");
    }

    private void downloadHaliWebp(final GiftModel giftModel) {
        // The cache file is the cache dir plus the md5 of HALI_WEBP_URL; FileCallBack below writes
        // to that same dir and name, so after one download later banners take the exists branch.
        String FidPath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
        if (new File(FidPath).exists()) {
            doShowAnim(giftModel, FidPath);
        } else {
            OkHttpUtils.get()
                    .url(OtherUtils.getFileUrl(HALI_WEBP_URL))
                    .build()
                    .execute(new FileCallBack(AppHelper.getLBImgCachePathDir(), OtherUtils.md5_code(HALI_WEBP_URL)) {
                        @Override
                        public void onResponse(File response, int id) {
                            if (!mIsHide) {
                                doShowAnim(giftModel, response.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed download skips this banner and moves on; the next one tries
                            // the download again.
                            if (!mIsHide) {
                                showAnim();
                            }
                        }
                    });
        }
    }

    /**
     * Removes the cached WebP so the next banner fetches a fresh copy; exceptions here are only
     * printed.
     */
    private void deleteCache() {
        try {
            String FidPath = AppHelper.getLBImgCachePathDir() + File.separator + OtherUtils.md5_code(HALI_WEBP_URL);
            File file = new File(FidPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
