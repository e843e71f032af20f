/*
 * Shows the result of a room sign-in as a dialog that closes when its root is tapped. The bean is
 * stored at construction and applied in onCreate once the views are found. One of three layouts is
 * chosen by prize count: none, exactly one, or several. For a single prize, a background image
 * spins until dismiss clears it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.model.PrizeBean;
import com.pelvonor.chat.model.SignSuccessBean;
import com.pelvonor.chat.modules.chatroom.adapter.RoomSignInAdapter;
import com.pelvonor.chat.utils.OtherUtils;

/**
 * 签到Dialog弹窗
 */
public class RoomSignInDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ConstraintLayout mSuccessLayout;//签到成功页面
    private SignSuccessBean mSignSuccessBean;//签到成功数据bean
    private SimpleDraweeView mSuccessImage; //签到成功获得图片（单个）
    private TextView mSuccessCoin;//签到成功获得x币（单个）

    private RelativeLayout mSuccessMoreLayout;//签到成功页面（多个）
    private RecyclerView mSuccessRecycle; //签到图标获取列表（多个）

    private RelativeLayout mNoGainLayout;//签到不获得
    private TextView mNoGainDescribe;//未获得礼物时候，描述文字

    private TextView mContinue;//已签到天数
    private TextView mSignDescribe;//签到描述
    private ImageView mSignBg;

    /**
     * The content view is set here, before onCreate, so findViewById in onCreate finds the
     * inflated views.
     */
    public RoomSignInDialog(Context context, SignSuccessBean signSuccessBean) {
        super(context, R.style.dialog);
        super.setContentView(getLayoutInflater().inflate(R.layout.dialog_sign_in, null));
        this.mSignSuccessBean = signSuccessBean;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSuccessLayout = findViewById(R.id.dialog_sign_in_succcess_layout);
        mSuccessImage = findViewById(R.id.room_sign_in_image);
        mSuccessCoin = findViewById(R.id.room_sign_in_coin);
        mSuccessMoreLayout = findViewById(R.id.dialog_sign_in_succcess_more_layout);
        mSuccessRecycle = findViewById(R.id.room_sign_in_recyclerview);

        mNoGainLayout = findViewById(R.id.dialog_sign_in_nogain_layout);
        mNoGainDescribe = findViewById(R.id.room_sign_in_nogain_describle);

        mContinue = findViewById(R.id.dialog_sign_in_continue);
        mSignDescribe = findViewById(R.id.dialog_sign_in_describle);
        mSignBg = findViewById(R.id.room_sign_in_image_bg);


        findViewById(R.id.dialog_sign_in_root).setOnClickListener(this);
        // Data is applied only after every view lookup, since setSignData writes into those views.
        setSignData(mSignSuccessBean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sign_in_root:
                dismiss();
                break;
        }
    }

    private void setSignData(SignSuccessBean signSuccessBean) {
        // A null bean leaves all layouts and texts as inflated, including the day and tips lines.
        if (signSuccessBean == null) {
            return;
        }
        //赋值奖品列表
        if (signSuccessBean.getPrize() == null || signSuccessBean.getPrize().isEmpty()) {
            mNoGainLayout.setVisibility(View.VISIBLE);
            mNoGainDescribe.setText(signSuccessBean.getMsg());
        } else {
            // Two or more prizes go into a horizontal list, and exactly one uses the single-prize
            // layout.
            if (signSuccessBean.getPrize().size() > 1) {//奖品超过1个，显示多个奖品列表
                mSuccessMoreLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mSuccessRecycle.setLayoutManager(layoutManager);
                mSuccessRecycle.setAdapter(new RoomSignInAdapter(mContext, signSuccessBean.getPrize()));
            } else {//奖品只有一个，显示单个页面
                mSuccessLayout.setVisibility(View.VISIBLE);
                // The list elements are cast to PrizeBean, so the list must hold only that type.
                mSuccessImage.setImageURI(OtherUtils.getFileUrl(((PrizeBean) signSuccessBean.getPrize().get(0)).getPic()));
                // Shown as "x" followed by the count, for example "x5".
                mSuccessCoin.setText("x" + ((PrizeBean) signSuccessBean.getPrize().get(0)).getNumber());
                startAnimation();
            }
        }
        //赋值展示天数
        mContinue.setText(signSuccessBean.getDay_text());
        mSignDescribe.setText(signSuccessBean.getTips());
    }

    private void startAnimation() {
        // Turns about the view's center, one full turn every 3.6 s at constant speed, repeating
        // until cleared.
        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        rotate.setDuration(3600);
        mSignBg.startAnimation(rotate);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The rotation is endless, so it is cleared along with the dialog. getAnimation is null
        // when the single-prize branch never started it.
        if (mSignBg.getAnimation() != null) {
            mSignBg.clearAnimation();
        }
    }

}
