/*
 * A ConstraintLayout item that shows a picture, price text, price icon and shadow, and holds one
 * LuckyBagData. bindData fills the price and picture from that data. popUp and retraction animate
 * between a resting pose and a raised, selected pose. initSelect jumps straight to the raised pose
 * without animating. initParams resizes the children by a scale ratio.
 */
package com.pelvonor.chat.modules.luckybag.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.loader.loadUrl
import com.pelvonor.chat.modules.luckybag.model.LuckyBagData
import com.pelvonor.chat.utils.OtherUtils

/**
 * 幸运袋控件
 */
class LuckyBagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val ivPic: ImageView
    private val tvPrice: TextView
    private val ivPriceIcon: ImageView
    private val viewShadow: View

    /**
     * Set by setData or bindData; setData only stores it and does not refresh the views.
     */
    private var data: LuckyBagData? = null

    init {
        inflate(context, R.layout.view_lucky_bag, this)

        ivPic = findViewById(R.id.iv_pic)
        tvPrice = findViewById(R.id.tv_price)
        ivPriceIcon = findViewById(R.id.iv_price_icon)
        viewShadow = findViewById(R.id.view_shadow)
    }

    fun getData(): LuckyBagData? {
        return data
    }

    fun setData(data: LuckyBagData?) {
        this.data = data
    }

    /**
     * 弹出动画
     */
    fun popUp() {
        // Raised pose: the picture sits 14dp above rest and the shadow is at 40% alpha; initSelect
        // sets the same end values at once, and retraction starts from them.
        val animator = ObjectAnimator.ofFloat(ivPic, "translationY", 0f, -dp2px(14).toFloat())
        val animator2 = ObjectAnimator.ofFloat(viewShadow, "alpha", 1f, 0.4F)

        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.playTogether(animator, animator2)
        animatorSet.start()
    }

    /**
     * 偏移回缩
     */
    fun retraction() {
        // Always starts from the raised values, so calling it on a resting item first snaps the
        // picture up, then animates it down.
        val animator = ObjectAnimator.ofFloat(ivPic, "translationY", -dp2px(14).toFloat(), 0f)
        val animator2 = ObjectAnimator.ofFloat(viewShadow, "alpha", 0.4f, 1f)

        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300
        animatorSet.playTogether(animator, animator2)
        animatorSet.start()
    }

    fun bindData(paramData: LuckyBagData) {
        data = paramData
        paramData.let {
            tvPrice.text = it.price
            ivPic.loadUrl(OtherUtils.getFileUrl(it.img), 0)
        }
    }

    fun initParams(scaleRatio: Double) {
        // The factor 3 gives pixel sizes, e.g. scaleRatio 1.0 gives a 180px picture, a 36px icon
        // and a 159x57px shadow; params change in place without requestLayout.
        ivPic.layoutParams.width = (60 * scaleRatio * 3).toInt()
        ivPic.layoutParams.height = (60 * scaleRatio * 3).toInt()
        ivPriceIcon.layoutParams.width = (12 * scaleRatio * 3).toInt()
        ivPriceIcon.layoutParams.height = (12 * scaleRatio * 3).toInt()
        viewShadow.layoutParams.width = (53 * scaleRatio * 3).toInt()
        viewShadow.layoutParams.height = (19 * scaleRatio * 3).toInt()
        // Text size is in dip, so there is no factor 3: scaleRatio 1.0 gives 13dp.
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (13 * scaleRatio).toFloat())
    }

    fun initSelect() {
        viewShadow.alpha = 0.4f
        ivPic.translationY = -dp2px(14).toFloat()
    }

    companion object {
        @JvmStatic
        fun dp2px(dp: Int): Int {
            // Uses the system display density, not the view's own resources, and truncates, e.g.
            // 14dp at density 2.75 gives 38px.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }
    }

}
