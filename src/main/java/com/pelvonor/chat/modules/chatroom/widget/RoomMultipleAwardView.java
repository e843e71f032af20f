/*
 * Plays gift prize announcements one at a time, each entering, holding and then leaving. show adds
 * a model to a list capped at 50 and starts playback if idle. showAnim removes a random entry and
 * doShowAnim fills the views and runs the enter animation, whose end posts a delayed message to
 * MyHandler. doHide then runs the exit animation, whose end clears working and calls showAnim
 * again until the list is empty. The working flag keeps a new arrival from starting a second
 * chain.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.chatroom.model.RoomMultipleModel;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.LinkedList;

/**
 * 公屏：礼物中奖 push
 */

public class RoomMultipleAwardView extends ConstraintLayout {
    private TextView txt_gift_nickname;//昵称
    private SimpleDraweeView img_creator_icon;
    private SimpleDraweeView sdv_gift_webp;
    private TextView textView_to_nickname;

    /**
     * Pending announcements. Entries are picked at random, not in arrival order.
     */
    private LinkedList<RoomMultipleModel> animList = new LinkedList<>();
    private Handler handler;
    /**
     * True from doShowAnim until the exit animation ends or hide runs.
     */
    private boolean working = false;
    private static final int MESSAGE_WHAT_START_HIDE = 1001;

    /**
     * Queue cap. With 50 items queued, a new one first drops the oldest, so the size stays at 50.
     */
    private int maxNum = 50;

    public RoomMultipleAwardView(Context context) {
        this(context, null);
    }

    public RoomMultipleAwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomMultipleAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_room_multiple_ward_view, this, true);
        txt_gift_nickname = findViewById(R.id.txt_gift_nickname);
        img_creator_icon = findViewById(R.id.img_creator_icon);
        textView_to_nickname = findViewById(R.id.textView_to_nickname);
        sdv_gift_webp = findViewById(R.id.sdv_gift_webp);
        setTextViewStyles();
        // Created on the thread that builds the view, so the delayed hide runs on that thread's
        // looper.
        handler = new MyHandler();
    }

    //渐变字体
    private void setTextViewStyles() {
        // The gradient spans the text size times the length of the layout's text at init, so 40px
        // and 5 characters give 200px. Text set later keeps this span, and CLAMP holds the second
        // color past its end.
        LinearGradient linearGradient = new LinearGradient(0, 0, txt_gift_nickname.getPaint().getTextSize() * txt_gift_nickname.getText().length(), 0, Color.parseColor("#FFFFD35B"), Color.parseColor("#FFFBDAA0"), Shader.TileMode.CLAMP);
        txt_gift_nickname.getPaint().setShader(linearGradient);
        txt_gift_nickname.invalidate();
    }

    public void show(final RoomMultipleModel multipleModel) {
        if (multipleModel == null) {
            return;
        }

        // In clean mode the model is not queued at all, so that announcement is dropped rather
        // than deferred.
        if (RoomController.getInstance() != null &&
                RoomController.getInstance().getRoomManager() != null &&
                RoomController.getInstance().getRoomManager().isCleanMode()) {
            return;
        }

        if (animList.size() >= maxNum) {
            LogUtil.log("===> 超到最大范围，则删除最开始的数据");
            animList.poll();
        }
        animList.add(multipleModel);
        // A chain that is already running picks up the new entry once its current item finishes.
        if (working) {
            return;
        }
        showAnim();
    }


    /**
     * 入场特效
     * 随机数播放
     */
    private void showAnim() {
        if (animList.size() == 0) {
            return;
        }
        // Math.random() is below 1, so with 3 entries a value of 0.7 gives 0.7*3 = 2.1, which
        // truncates to index 2. The guard keeps the index in range anyway.
        int no = (int) (Math.random() * animList.size());
        if (no >= animList.size()) no = 0;
        RoomMultipleModel i = animList.get(no);
        animList.remove(no);
        // A null entry ends playback and clears the rest of the queue through hide.
        if (i == null) {
            hide();
            return;
        }
        doShowAnim(i);
    }

    /**
     * 播放入场特效
     */
    private void doShowAnim(RoomMultipleModel multipleModel) {
        working = true;
        setVisibility(View.VISIBLE);

        txt_gift_nickname.setText(multipleModel.getNickname());
        img_creator_icon.setImageURI(OtherUtils.getFileUrl(multipleModel.getAvatar()));

        // The multiple is wrapped in a font tag so that Html.fromHtml colors it.
        String text = String.format("送%s中了<font color='#FFD801'>%s</font>", multipleModel.getGift_name(), multipleModel.getMultiple());
        textView_to_nickname.setText(Html.fromHtml(text));

        // Passing the old controller lets Fresco reuse it for the new URI. Auto-play starts an
        // animated gift image as soon as it loads.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(OtherUtils.getFileUrl(multipleModel.getGift_filename()))
                .setAutoPlayAnimations(true)
                .setOldController(sdv_gift_webp.getController()).build();
        sdv_gift_webp.setController(controller);

        Animation anim_show = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_multiple_min_show);
        anim_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_HIDE;
                // The announcement stays in place for 700 ms after the enter animation before the
                // exit starts.
                handler.sendMessageDelayed(message, 700);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim_show);
    }


    /**
     * 播放离场特效
     */
    private void doHide() {

        Animation anim_hide = AnimationUtils.loadAnimation(getContext(), R.anim.anim_room_user_in_hide);
        anim_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing working before showAnim means that, if the queue is now empty, the next
                // show call starts a new chain.
                working = false;
                showAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(anim_hide);
    }

    /**
     * Drops every queued item and hides the view at once. working is reset so that the next show
     * starts playback.
     */
    public void hide() {
        animList.clear();
        animate().cancel();
        working = false;
        setVisibility(View.GONE);
    }

    //延迟隐藏的消息处理
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MESSAGE_WHAT_START_HIDE is handled; other codes are ignored.
            switch (msg.what) {
                case MESSAGE_WHAT_START_HIDE:
                    doHide();
                    break;
            }
        }
    }
}
