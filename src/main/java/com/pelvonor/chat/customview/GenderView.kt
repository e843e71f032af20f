/*
 * Shows a round badge with a gender icon on a coloured background. The layout is inflated in init,
 * but the icon view is looked up only in onFinishInflate, which runs when this view itself is
 * inflated from a layout. Until then setGender returns without doing anything.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.graphics.drawable.PaintDrawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.utils.OtherUtils

class GenderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var ivGender: ImageView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        ivGender = this.findViewById(R.id.iv_hx_gender)
    }

    init {
        inflate(context, R.layout.gender_view, this)
    }

    fun setGender(gender: Int) {
        val ivGender = this.ivGender ?: return
        // Gender 2 picks the female colour and icon; every other value, including 0, falls back to
        // male.
        val backgroundColorResId =
            if (gender == 2) R.color.gender_female_bg else R.color.gender_male_bg
        val contentResId = if (gender == 2) R.drawable.icon_female else R.drawable.icon_male
        ivGender.setImageResource(contentResId)
        val paintDrawable = PaintDrawable(ContextCompat.getColor(context, backgroundColorResId))
        paintDrawable.setCornerRadius(OtherUtils.dpToPx(100).toFloat())
        background = paintDrawable
    }

}
