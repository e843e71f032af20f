/*
 * Lays out an icon and a text label side by side, centred in a horizontal row. Both are set once
 * from the desc, descColor and leftIcon XML attributes when the view is created, and no shown
 * method changes them later.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.laolaiyue.meetlive.R

class IconTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val ivLeftIcon: ImageView
    private val tvDesc: TextView

    init {
        inflate(context, R.layout.icon_text_view, this)
        ivLeftIcon = findViewById(R.id.iv_left_icon)
        tvDesc = findViewById(R.id.tv_desc)
        gravity = Gravity.CENTER
        orientation = HORIZONTAL

        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.IconTextView, 0, 0
        )
        try {
            val desc = typedArray.getString(R.styleable.IconTextView_desc)
            // Without descColor the text is opaque white, and without leftIcon the resource id
            // passed on is 0.
            val textColor = typedArray.getColor(R.styleable.IconTextView_descColor, 0xFFFFFFFF.toInt())
            val leftIconRes = typedArray.getResourceId(R.styleable.IconTextView_leftIcon, 0)
            tvDesc.setText(desc)
            tvDesc.setTextColor(textColor)
            ivLeftIcon.setImageResource(leftIconRes)
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle()
        }
    }

}
