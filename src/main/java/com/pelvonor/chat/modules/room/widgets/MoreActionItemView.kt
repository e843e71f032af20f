/*
 * A vertical, centered item that pairs an icon with a caption, inflated from a layout into itself.
 * Caption and icon are first read from XML attributes at construction. The two setters can then
 * replace them at runtime by writing to the same child views.
 */
package com.pelvonor.chat.modules.room.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.laolaiyue.meetlive.R

class MoreActionItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvDesc: TextView
    private val ivIcon: ImageView

    init {
        inflate(context, R.layout.view_more_action, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER

        tvDesc = findViewById(R.id.tv_more_action_desc)
        ivIcon = findViewById(R.id.iv_more_action_icon)

        context.theme.obtainStyledAttributes(attrs, R.styleable.MoreActionItemView, 0, 0).run {
            try {
                tvDesc.text = getString(R.styleable.MoreActionItemView_mai_desc)
                // A missing icon attribute falls back to resource id 0.
                ivIcon.setImageResource(getResourceId(R.styleable.MoreActionItemView_mai_icon, 0))
            } finally {
                // Recycling in finally releases the TypedArray even if a lookup throws.
                recycle()
            }

        }
    }

    fun setImageResource(@DrawableRes res: Int) {
        ivIcon.setImageResource(res)
    }

    fun setText(@StringRes res: Int) {
        tvDesc.setText(res)
    }
}
