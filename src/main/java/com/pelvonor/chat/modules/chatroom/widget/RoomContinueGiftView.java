/*
 * Shows one sender's gift as a banner that slides in, shows a "×N" count and hides itself after a
 * quiet period. start binds a message with setData, builds the count animations and slides in.
 * When the slide-in ends, playSendAnim pulses the count, shows an optional lucky text and
 * schedules hide 3.5 s later. Each onceMore call cancels that pending hide and replays
 * playSendAnim, so steady hits keep the banner up. showForOnce instead binds the message, clears
 * giftModel and hides 3.5 s after the slide-in; hide moves the view up while fading, then reset
 * clears the model and makes the view invisible.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.textview.FuturaTextView;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 直播间连送礼物view
 */

public class RoomContinueGiftView extends CustomBaseViewRelative {

    /**
     * Message currently shown. playSendAnim reads its seq for the count, and isSelft and onceMore
     * compare against it. It is null after reset and after showForOnce.
     */
    private GiftModel giftModel;
    private SimpleDraweeView img_creator_icon;
    private SimpleDraweeView sdv_draw_view;
    private ImageView iv_vip_level;
    private TextView txt_gift_nickname;
    private ImageView img_gift_icon;
    private SimpleDraweeView sdv_gift_webp;
    private TextView txt_to_nickname;
    private ScaleAnimation scaleAnimation;
    private AnimationSet anim_count;
    private ARoomPresenter roomPresenter;
    private FuturaTextView strokeTextView;
    private TextView tv_crit;

    private int mRoomType;
    private TextView tv_multiple;
    private ConstraintLayout cl_multiple;
    private Animation multiple_animation;

    /**
     * Builds the count pulse, the lucky-text pulse and the multiplier entrance animation once and
     * reuses them on later calls. Both pulse sets scale from 1.6 to 1.0 around the centre and fade
     * from 0.8 to 1 in 230 ms, keeping their final state. showMultiple uses multiple_animation, so
     * this must run first; start does that.
     */
    private void initNumAnim() {
        if (scaleAnimation == null) {
            scaleAnimation = new ScaleAnimation(1.6f, 1.0f, 1.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        if (anim_count == null) {
            anim_count = new AnimationSet(true);
            anim_count.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation_count = new AlphaAnimation(0.8f, 1.0f);
            anim_count.addAnimation(alphaAnimation_count);
            anim_count.setInterpolator(new DecelerateInterpolator());
            anim_count.setDuration(230);
            anim_count.setFillAfter(true);

        }
        // The lucky-text set reuses the same scaleAnimation instance as anim_count and sets no
        // interpolator of its own.
        if (crit_count == null) {
            crit_count = new AnimationSet(true);
            crit_count.addAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation_count = new AlphaAnimation(0.8f, 1.0f);
            crit_count.addAnimation(alphaAnimation_count);
            crit_count.setDuration(230);
            crit_count.setFillAfter(true);
        }
        if (multiple_animation == null) {
            multiple_animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_multiple_min_show);
        }
        // The listener is reattached on every call. The flag it keeps lets onceMore tell whether a
        // count pulse is still running.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isContinueNumAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isContinueNumAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True while the count scale animation runs; onceMore cancels the pulse and clears it before
     * replaying.
     */
    private boolean isContinueNumAnimating = false;
    private AnimationSet anim_hide = null;
    private Animation anim_left_in = null;
    private AnimationSet crit_count;

    public RoomContinueGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomContinueGiftView(Context context) {
        super(context);
    }

    protected int getLayoutId() {
        return R.layout.room_continue_gift_item;
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoomContinueGiftView);
        // Defaults to 0 when the attribute is absent.
        mRoomType = a.getInt(R.styleable.RoomContinueGiftView_continueGiftRoomType, 0);
        a.recycle();
    }

    protected void initView() {
        strokeTextView = findViewById(R.id.txt_times);
        img_creator_icon = findViewById(R.id.img_creator_icon);
        sdv_draw_view = findViewById(R.id.sdv_draw_view);
        cl_multiple = findViewById(R.id.cl_multiple);
        tv_multiple = findViewById(R.id.tv_multiple);
        iv_vip_level = findViewById(R.id.iv_vip_level);
        txt_gift_nickname = findViewById(R.id.txt_gift_nickname);
        img_gift_icon = findViewById(R.id.img_gift_icon);
        txt_to_nickname = findViewById(R.id.textView_to_nickname);
        sdv_gift_webp = findViewById(R.id.sdv_gift_webp);
        img_gift_icon.setVisibility(GONE);

        // The lucky-text view may be absent from the layout, so its font from assets is loaded
        // only when the view exists.
        tv_crit = (TextView) findViewById(R.id.tv_crit);
        if (tv_crit != null) {
            Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/lkfontnew.ttf");
            tv_crit.setTypeface(face);
        }
    }

    public void setRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public GiftModel getGiftModel() {
        return giftModel;
    }

    /**
     * Shared by every instance, but each view posts and removes only its own Runnable fields, so
     * one banner's timers do not cancel another's.
     */
    private static Handler handler = new Handler();

    /**
     * Refreshes the count for a new hit. checkGiftModel first rebinds the gift image or recipient
     * if they changed, then replaceRefreshGiftMsg picks which message stays current, and the count
     * shows that message's seq. The lucky text shows for 2 s when present and is hidden otherwise,
     * and any pending hide moves to 3.5 s from now.
     */
    private void playSendAnim(Animation animation, GiftModel giftModel) {
        if (giftModel == null)
            return;

        checkGiftModel(giftModel);

        replaceRefreshGiftMsg(this.giftModel, giftModel);

        setContinueTime(this.giftModel.getSeq());
        if (strokeTextView != null) {
            strokeTextView.startAnimation(animation);
        }

        if (!TextUtils.isEmpty(this.giftModel.getPk_lucky_text()) && tv_crit != null) {
            tv_crit.setText(this.giftModel.getPk_lucky_text());
            tv_crit.setVisibility(VISIBLE);
            tv_crit.startAnimation(crit_count);
            // Removing first makes repeated hits restart the 2 s timer instead of stacking
            // several.
            handler.removeCallbacks(runnableCrit);
            handler.postDelayed(runnableCrit, 2000);
        } else {
            hideCrit();
        }


        // Re-posting here keeps a streak visible, because each hit resets the 3.5 s countdown to
        // hide.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 3500);
    }


    /**
     * Used when the recipient changes mid-streak. This label uses the sent_out string with
     * trailing spaces, while setData uses sent_to.
     */
    private void setGiftToNickName(GiftModel giftModel) {
        try {
            if (txt_to_nickname != null) {
                txt_to_nickname.setVisibility(VISIBLE);
                txt_to_nickname.setText(String.format("%s %s     ", txt_to_nickname.getContext().getString(R.string.sent_out), giftModel.getTo_nickname()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Runnable runnableCrit = new Runnable() {
        @Override
        public void run() {
            hideCrit();
        }
    };

    private Runnable runnableMultiple = new Runnable() {
        @Override
        public void run() {
            hideMultiple();
        }
    };

    /**
     * Chooses the current message. The same object is kept. When created_at values differ by under
     * 5, the higher seq wins, so an older packet cannot lower the count: old created 100 with seq
     * 7 and new created 102 with seq 5 keeps the old one, showing ×7. In every other case,
     * including a tie on seq, the new message is taken.
     */
    private void replaceRefreshGiftMsg(GiftModel giftModel_old, GiftModel giftModel_new) {
        if (giftModel_old == giftModel_new) {
            this.giftModel = giftModel_new;
        } else {
            if (Math.abs(giftModel_old.getCreated_at() - giftModel_new.getCreated_at()) < 5) {
                if (giftModel_old.getSeq() > giftModel_new.getSeq()) {
                    this.giftModel = giftModel_old;
                } else {
                    this.giftModel = giftModel_new;
                }
            } else {
                this.giftModel = giftModel_new;
            }
        }
    }

    /**
     * Does nothing until a message is current. A different gift id rebinds the gift image, and a
     * different to_uid rebinds the recipient label. Either change makes the new message current,
     * so replaceRefreshGiftMsg then sees the same object and keeps it.
     */
    private void checkGiftModel(GiftModel giftModel_new) {
        if (giftModel_new != null && giftModel != null) {
            if (giftModel_new.getGift_id() != giftModel.getGift_id()) {
                this.giftModel = giftModel_new;
                setGiftModel(this.giftModel);
            }
            if (giftModel_new.getTo_uid() != giftModel.getTo_uid()) {
                this.giftModel = giftModel_new;
                setGiftToNickName(this.giftModel);
            }
        }
    }

    /**
     * Slides the banner and the gift icon in with the same animation. The listener is replaced on
     * every call so it captures this call's isContinuous: true starts the first count pulse, false
     * starts the one-shot hide countdown.
     */
    private void show(final boolean isContinuous) {
        if (anim_left_in == null) {
            anim_left_in = AnimationUtils.loadAnimation(getContext(), R.anim.continue_gift_show);
            anim_left_in.setFillAfter(true);
        }
        anim_left_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isContinuous) {
                    playSendAnim(anim_count, giftModel);
                } else {
                    startCountDownForOnce();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img_gift_icon.startAnimation(anim_left_in);
        startAnimation(anim_left_in);
    }

    /**
     * Binds sender, avatar, recipient, VIP badge and gift image. When the sender is the current
     * user, the avatar comes from stored preferences instead of the message.
     */
    private void setData(final GiftModel giftModel) {
        this.giftModel = giftModel;
        txt_gift_nickname.setText(giftModel.getFrom_nickname());
        String avatar = giftModel.getFrom_avatar();
        if (giftModel.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        img_creator_icon.setImageURI(OtherUtils.getFileUrl(avatar));

        // Plays the animated res drawable in sdv_draw_view; passing the old controller lets Fresco
        // reuse it.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.draw_min_log)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(sdv_draw_view.getController()).build();
        sdv_draw_view.setController(controller);

        try {
            txt_to_nickname.setVisibility(VISIBLE);
            txt_to_nickname.setText(String.format("%s %s ", txt_to_nickname.getContext().getString(R.string.sent_to), giftModel.getTo_nickname()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without VIP data, the badge keeps whatever state an earlier message left it in.
        if (giftModel.getUser_vip_data() != null) {
            showVipLevel(giftModel.getUser_vip_data().getLevel());
        }

        setGiftModel(giftModel);
    }


    /**
     * A null level leaves the badge untouched, "0" hides it, and any other value maps to an image
     * through ImageRes.
     */
    private void showVipLevel(String level) {
        if (level != null) {
            if (!"0".equalsIgnoreCase(level)) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(level));
                iv_vip_level.setVisibility(VISIBLE);
            } else {
                iv_vip_level.setVisibility(GONE);
            }
        }
    }

    /**
     * A non-empty multiplier shows the container with its entrance animation the first time; while
     * the container is already visible, later calls only pulse the text. Each such call pushes the
     * 2 s hide back, and an empty value hides the container at once.
     */
    public void showMultiple(GiftModel msg) {
        if (!TextUtils.isEmpty(msg.getMultiple())) {
            tv_multiple.setText(msg.getMultiple());

            if (cl_multiple.getVisibility() != VISIBLE) {
                cl_multiple.setVisibility(VISIBLE);
                cl_multiple.setAnimation(multiple_animation);
                cl_multiple.getAnimation().start();
            } else {
                Animation scaleAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_multiple_scale);
                tv_multiple.startAnimation(scaleAnim);
            }

            handler.removeCallbacks(runnableMultiple);
            handler.postDelayed(runnableMultiple, 2000);
        } else {
            cl_multiple.setVisibility(GONE);
        }

    }

    /**
     * Stops and detaches any entrance or pulse animation before hiding. The text is cleared only
     * when an animation was attached.
     */
    private void hideMultiple() {
        if (cl_multiple != null) {
            if (cl_multiple.getAnimation() != null) {
                cl_multiple.getAnimation().cancel();
                cl_multiple.clearAnimation();
                cl_multiple.setAnimation(null);
                tv_multiple.setText("");
            }
            cl_multiple.setVisibility(GONE);
        }
    }

    private void hideCrit() {
        if (tv_crit != null) {
            if (tv_crit.getAnimation() != null) {
                tv_crit.getAnimation().cancel();
                tv_crit.clearAnimation();
                tv_crit.setAnimation(null);
            }
            tv_crit.setVisibility(GONE);
        }
    }

    /**
     * One-shot display. giftModel is set to null right after binding, so isSelft returns false for
     * this banner while it shows. The hide comes from startCountDownForOnce's view-posted
     * Runnable, which the removeCallbacks(runnable) calls do not touch.
     */
    public void showForOnce(GiftModel giftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        setData(giftModel);
        this.giftModel = null;
        show(false);
    }

    /**
     * Starts a streak. The message's number shows before the slide-in, and the first pulse after
     * it switches the count to seq.
     */
    public void start(GiftModel lastGiftModel) {
        setVisibility(VISIBLE);
        strokeTextView.setText("");
        // setGiftModel inside setData sets this icon's visibility again, to GONE or VISIBLE.
        img_gift_icon.setVisibility(INVISIBLE);
        setData(lastGiftModel);
        setContinueTime(lastGiftModel.getNumber());
        // Must come before show(true), whose end callback passes anim_count to playSendAnim.
        initNumAnim();
        show(true);
    }

    /**
     * True only when both messages carry a non-zero from_uid and the two match, so a zero uid
     * never groups messages.
     */
    public boolean isSelft(GiftModel msg) {
        if (msg != null && msg.getFrom_uid() != 0 && giftModel != null && giftModel.getFrom_uid() != 0 && giftModel.getFrom_uid() == msg.getFrom_uid()) {
            return true;
        }
        return false;
    }

    /**
     * Formats the count with a leading multiplication sign and a trailing space; for example, 12
     * becomes "×12 ".
     */
    private void setContinueTime(int times) {
        String time = "\u00d7" + times + " ";
        strokeTextView.setText(time);
    }


    /**
     * A non-empty effect_pic plays as an animated image in sdv_gift_webp and hides the static
     * icon. Otherwise gift_img loads into the static icon and the animated view goes invisible.
     * effect_pic must not be null.
     */
    private void setGiftModel(GiftModel giftModel) {
        if (!giftModel.getEffect_pic().isEmpty()) {
            img_gift_icon.setImageDrawable(null);
            img_gift_icon.setVisibility(GONE);
            if (sdv_gift_webp != null) {
                setSdvGiftURI(OtherUtils.getFileUrl(giftModel.getEffect_pic()));
            }

        } else {
            OtherUtils.displayImage(getContext(), giftModel.getGift_img(), img_gift_icon, R.color.transparent);
            sdv_gift_webp.setVisibility(INVISIBLE);
            img_gift_icon.setVisibility(VISIBLE);
        }
    }

    /**
     * Resets the drawee hierarchy and sets a transparent background before loading. Autoplay is
     * on, so animated files start as soon as they load.
     */
    public void setSdvGiftURI(String file) {

        if (sdv_gift_webp != null) {
            sdv_gift_webp.getHierarchy().setBackgroundImage(getContext().getResources().getDrawable(R.color.transparent));
            sdv_gift_webp.getHierarchy().reset();
            sdv_gift_webp.setVisibility(VISIBLE);

            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setUri(Uri.parse(file))
                    .setOldController(sdv_gift_webp.getController())
                    .build();
            sdv_gift_webp.setController(draweeController);
        }
    }

    /**
     * The hide set is built once, so its upward distance is the view's height at the first hide.
     * It moves up by that amount while fading to transparent over 600 ms, and reset runs from the
     * translate part's end callback.
     */
    private void hide() {
        if (anim_hide == null) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -getHeight());
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
            anim_hide = new AnimationSet(true);
            anim_hide.addAnimation(translateAnimation);
            anim_hide.addAnimation(alphaAnimation);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reset();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim_hide.setDuration(600);
        }
        startAnimation(anim_hide);
    }

    /**
     * Posts through the view rather than the shared handler, so onceMore and reset do not cancel
     * it.
     */
    private void startCountDownForOnce() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, 3500);
    }

    /**
     * Drops a hit created before the current message. Otherwise it cancels the pending hide and
     * any running hide or count animation, then replays playSendAnim. The flag is always false by
     * the final check, so the replay always runs.
     */
    public void onceMore(GiftModel giftModel) {
        if (this.giftModel.getCreated_at() > giftModel.getCreated_at()) {
            return;
        }
        handler.removeCallbacks(runnable);
        // The hide is cancelled only when it is the animation attached to this view, that is,
        // while the banner is mid-exit.
        if (anim_hide != null && anim_hide == getAnimation()) {
            anim_hide.cancel();
        }
        if (isContinueNumAnimating) {
            anim_count.cancel();
            isContinueNumAnimating = false;
        }
        if (!isContinueNumAnimating) {
            playSendAnim(anim_count, giftModel);
        }
    }


    /**
     * Requires setRoomPresenter to have been called first.
     */
    public void showUserInfoPopWindow(String uid, String userName, String avatar) {
        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(uid, userName, avatar);
    }

    /**
     * Returns the view to idle: clears the model, cancels any animation still in progress, hides
     * the view and drops the pending hide.
     */
    public void reset() {
        giftModel = null;
        if (anim_count != null && anim_count.hasStarted() && !anim_count.hasEnded()) {
            anim_count.cancel();
        }
        if (anim_hide != null && anim_hide.hasStarted() && !anim_hide.hasEnded()) {
            anim_hide.cancel();
        }
        if (anim_left_in != null && anim_left_in.hasStarted() && !anim_left_in.hasEnded()) {
            anim_left_in.cancel();
        }

        setVisibility(INVISIBLE);
        handler.removeCallbacks(runnable);
        // Starting this zero-alpha animation replaces the one attached to the view, so no earlier
        // filled-after transform stays on it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 0);
        startAnimation(alphaAnimation);
    }


}
