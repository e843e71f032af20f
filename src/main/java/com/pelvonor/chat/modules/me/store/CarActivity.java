/*
 * Hosts MyCarFragment under a custom status bar spacer and plays a full-screen animated WebP
 * preview of a RoomDriveCar on top of it, with an optional sound and a loading spinner.
 * setAnimation stores the car, shows the spinner and asks WebpHelper to download the file. On
 * success, Fresco decodes the local file, the animation and sound start, and an LkHandler message
 * is queued to end the preview after the car's animation time. mRoomDriveCar, mIsPreviewing and
 * mAnimatable are shared by these callbacks, the back press and the handler, and each stop path
 * resets them.
 */
package com.pelvonor.chat.modules.me.store;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.chatroom.helper.WebpHelper;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

public class CarActivity extends BaseActivity {

    private SimpleDraweeView mPreviewAnimation;
    private ImageView mPreviewLoading;
    private RelativeLayout mLoadingLayout, mPreviewLayout;
    private RoomDriveCar mRoomDriveCar;
    private boolean mIsPreviewing;
    private Animatable mAnimatable;

    private final int WHAT_REMOVE_ANIMATION = 0x65;
    private LkHandler mHandler;

    private MyCarFragment myCarFragment = new MyCarFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already set while the base class is
        // being created.
        custom_status_bar = false;
        super.onCreate(savedInstanceState);

        // mainView may be null here, so the call is guarded.
        if (mainView != null) {
            mainView.setFitsSystemWindows(false);
        }
        setWindowAttributes();

        setContentView(R.layout.activity_car);
        initView();
    }

    @Override
    public void onBackPressed() {
        // While a preview is running, back ends the preview and keeps the activity open; only a
        // second back press leaves the screen.
        if (mIsPreviewing) {
            stopAnimationView();
            // stopSound must run before mRoomDriveCar is cleared because it builds the music URL
            // from that car; in the other order the sound would keep playing.
            stopSound();
            stopLoadAnimation();
            // Clearing the car also makes a download that finishes later return early at the null
            // check in downloadSuccess.
            mRoomDriveCar = null;
            // mHandler is not null here because mIsPreviewing only becomes true inside
            // setAnimation, after the handler is created.
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // mHandler stays null if no preview was ever started.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_REMOVE_ANIMATION);
        }
        stopSound();
        super.onDestroy();
    }

    private void initView() {
        // Sizes the spacer view to the real status bar height, since window fitting was turned off
        // in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = findViewById(R.id.status_bar_view);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
            layoutParams.height = OtherUtils.getStatusBarHeight(this);
            statusBarView.setLayoutParams(layoutParams);
        }

        findViewById(R.id.backButton).setOnClickListener(v -> onBackPressed());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, myCarFragment)
                .commit();


        mPreviewAnimation = findViewById(R.id.fragment_animation);
        mPreviewLoading = findViewById(R.id.fragment_animation_loading);
        mLoadingLayout = findViewById(R.id.fragment_animation_loading_rl);
        mPreviewLayout = findViewById(R.id.fragment_animation_rl);
    }

    public void setAnimation(final RoomDriveCar seatBean) {
        // A null car or animation path is ignored and leaves any current preview as it is.
        if (seatBean == null || seatBean.getAnimation_android() == null) return;

        if (mHandler == null) {
            mHandler = new LkHandler(this);
        }

        // Holds the most recent selection; the download callback checks against it to drop stale
        // results.
        mRoomDriveCar = seatBean;
        mIsPreviewing = true;
        startLoadAnimation();
        WebpHelper.getInstance().downLoadWebp(seatBean.getAnimation_android(), new WebpHelper.OnDownLoadWebpListener() {
            @Override
            public void downloadSuccess(final String webpPath) {
                // Drops the result if the preview was cancelled, for example by back, before the
                // download finished.
                if (mRoomDriveCar == null || mRoomDriveCar.getAnimation_android() == null) {
                    return;
                }

                // Ignore downloads that belong to a previously selected car
                String md5 = OtherUtils.md5_code(mRoomDriveCar.getAnimation_android());
                // If md5_code returns null, this filter is skipped and any downloaded path is
                // accepted.
                if (md5 != null && !webpPath.contains(md5)) {

                    return;
                }

                mPreviewLayout.setVisibility(View.VISIBLE);
                // The downloaded path is local, so it is given to Fresco as a file URI.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + webpPath))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable final Animatable animatable) {
                                // A null animatable means the decoded image is not animated, and
                                // that case is handled like a failure.
                                if (animatable != null) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    animatable.start();
                                    mIsPreviewing = true;
                                    mAnimatable = animatable;
                                    // The sound URL is built as the asset host plus the sound
                                    // path, the same string stopSound passes to StopMusic, so the
                                    // two must stay in step.
                                    if (seatBean.getSound() != null && !seatBean.getSound().isEmpty()) {
                                        MusicManager.getInstance().StartMusic(ApiUtils.getAssetHost() + seatBean.getSound(), 0);
                                    }
                                    // After getAnimation_android_time milliseconds, LkHandler
                                    // hides the preview and the spinner.
                                    mHandler.sendEmptyMessageDelayed(WHAT_REMOVE_ANIMATION, seatBean.getAnimation_android_time());
                                } else {
                                    mAnimatable = null;
                                    mIsPreviewing = false;
                                    mPreviewLayout.setVisibility(View.INVISIBLE);
                                    stopLoadAnimation();
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                mAnimatable = null;
                                mIsPreviewing = false;
                                mPreviewLayout.setVisibility(View.INVISIBLE);
                                stopLoadAnimation();
                            }
                        })
                        .setOldController(mPreviewAnimation.getController())
                        .build();
                mPreviewAnimation.setController(controller);
            }

            @Override
            public void fail() {
                mAnimatable = null;
                mIsPreviewing = false;
                mPreviewLayout.setVisibility(View.INVISIBLE);
                stopLoadAnimation();
            }
        });
    }

    /**
     * Resetting mIsPreviewing here makes the next back press close the activity rather than stop a
     * preview.
     */
    private void stopAnimationView() {
        if (mAnimatable != null) {
            mAnimatable.stop();
            mAnimatable = null;
        }
        mIsPreviewing = false;
        mPreviewLayout.setVisibility(View.INVISIBLE);
    }

    private void stopSound() {
        // Stops nothing when no car is selected or its sound is null or empty.
        if (mRoomDriveCar != null && mRoomDriveCar.getSound() != null && !mRoomDriveCar.getSound().isEmpty()) {
            MusicManager.getInstance().StopMusic(ApiUtils.getAssetHost() + mRoomDriveCar.getSound());
        }
    }

    private void startLoadAnimation() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        // The drawable is set again on each start; the cast requires loading_anim to be an
        // AnimationDrawable.
        mPreviewLoading.setImageDrawable(getResources().getDrawable(R.drawable.loading_anim));
        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.start();
    }

    private void stopLoadAnimation() {
        mLoadingLayout.setVisibility(View.GONE);
        // Relies on startLoadAnimation having set the drawable earlier, since the cast and stop
        // need the AnimationDrawable to be there.
        AnimationDrawable animationDrawable = (AnimationDrawable) mPreviewLoading.getDrawable();
        animationDrawable.stop();
    }

    /**
     * These empty overrides turn off the base class's status bar handling; the layout's spacer
     * view takes its place.
     */
    @Override
    public void hideStatusBar() {
    }

    @Override
    protected void initStatusBar() {
    }

    @Override
    public void showStatusBar() {
    }

    @Override
    public void setStatusBarStyle(int screen_orientation, boolean full_screen, boolean set_translucent_bg) {
    }

    @Override
    public void setStatusBarColor(int drawableResource) {
    }

    /**
     * Keeps a weak reference to the activity and does nothing once it is gone, so a queued message
     * does not act on a finished screen.
     */
    private class LkHandler extends Handler {
        WeakReference<CarActivity> storeActivity;

        LkHandler(CarActivity icarActivity) {
            storeActivity = new WeakReference<CarActivity>(icarActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CarActivity carActivity = storeActivity.get();
            if (carActivity == null)
                return;
            switch (msg.what) {
                // Only sent from onFinalImageSet after an animation has started; back press and
                // onDestroy remove it.
                case WHAT_REMOVE_ANIMATION:
                    stopAnimationView();
                    stopLoadAnimation();
                    break;
            }
        }
    }
}
