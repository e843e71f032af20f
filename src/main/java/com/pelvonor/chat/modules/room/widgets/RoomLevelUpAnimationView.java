/*
 * Plays a single level-up banner: an animation loaded by Fresco, then a level label, the sender's
 * name and avatar, shown for about three seconds before fading. show() sets working and starts the
 * load. The controller listener either clears working on failure or calls loadingSuccess(), which
 * runs the fade-in, a 2600 ms wait and the fade-out, and only then clears working and hides the
 * view. Calls made while working are ignored, not queued.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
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
import com.pelvonor.chat.customview.MarqueeTextView;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomUserLevelUpEntity;
import com.pelvonor.chat.utils.OtherUtils;

public class RoomLevelUpAnimationView extends ConstraintLayout {

    private SimpleDraweeView sdv_room_level_up;
    private SimpleDraweeView sdv_avatar;
    private TextView tv_level_up;

    /**
     * True from show() until the fade-out ends, or until the image load fails or is skipped.
     */
    private boolean working = false;

    private MarqueeTextView mTvContent;


    public RoomLevelUpAnimationView(Context context) {
        super(context);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomLevelUpAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.room_level_up_animation, this, true);
        sdv_room_level_up = findViewById(R.id.sdv_room_level_up);
        sdv_avatar = findViewById(R.id.sdv_avatar);
        tv_level_up = findViewById(R.id.tv_level_up);
        mTvContent = findViewById(R.id.tv_content);

        // Sizes are scaled from a 1002-unit-wide layout to the screen width. For example, a 1080
        // px screen gives a scale of about 1.078: a 107 px avatar with a 236 px top margin, 43 px
        // above the text and 53 px below the level label.
        float scale = OtherUtils.getScreenWidth(getContext()) / 1002f;
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) sdv_avatar.getLayoutParams();
        int width = (int) (100 * scale);
        layoutParams.width = layoutParams.height = width;
        layoutParams.topMargin = (int) (219 * scale);

        ConstraintLayout.LayoutParams tvContentParams = (LayoutParams) mTvContent.getLayoutParams();
        tvContentParams.topMargin = (int) (40 * scale);

        ConstraintLayout.LayoutParams tvLevelUpParams = (LayoutParams) tv_level_up.getLayoutParams();
        tvLevelUpParams.bottomMargin = (int) (50 * scale);

    }

    public void show(final RoomUserLevelUpEntity entity){
        if(working)
            return;

        if(entity == null)
            return;
        working = true;

        // Old values are cleared first, so the previous level, name and avatar are not seen while
        // the new animation loads.
        tv_level_up.setText("");
        sdv_avatar.setImageURI("");
        mTvContent.setText("");

        setVisibility(View.VISIBLE);

        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, final Animatable animatable) {
                // Without image info there is nothing to show, so the view is released without the
                // banner.
                if(imageInfo == null){
                    working = false;
                    return;
                }
                // Skips the banner, and frees the view, if it was hidden while the animation loaded.
                if(getVisibility() == View.VISIBLE)
                    loadingSuccess(entity);
                else
                    working = false;
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                working = false;
            }

        };

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(OtherUtils.getFileUrl(entity.getAnimation()))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_room_level_up.getController()).build();
        sdv_room_level_up.setController(controller);
    }

    private void loadingSuccess(RoomUserLevelUpEntity entity){
        // The banner and level label fade in over 200 ms, stay for 2600 ms and fade out over 200
        // ms. Only the end of the banner's fade-out clears working and hides the view.
        tv_level_up.setText(String.format("LV.%s", entity.getLive_level()));
        mTvContent.setText(entity.getSenderName());
        sdv_avatar.setImageURI(OtherUtils.getFileUrl(entity.getAvatar()));
        sdv_room_level_up.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sdv_room_level_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sdv_room_level_up.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                working = false;
                                RoomLevelUpAnimationView.this.setVisibility(View.GONE);
                            }
                        }).start();
                        tv_level_up.animate().alpha(0f).setDuration(200).start();
                    }
                }, 2600);
            }
        }).start();
        tv_level_up.animate().alpha(1f).setDuration(200).start();
    }
}
