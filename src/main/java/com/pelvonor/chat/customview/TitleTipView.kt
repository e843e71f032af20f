/*
 * Inflates a layout holding one TextView into this LinearLayout, centres its children vertically,
 * and copies the tipText XML attribute into that TextView.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.laolaiyue.meetlive.R

class TitleTipView : LinearLayout {

    private val textView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(getContext(), R.layout.view_title_tip, this)
        textView = findViewById(R.id.tv_title_tip)
        gravity = Gravity.CENTER_VERTICAL

        // The finally block recycles the TypedArray even if setting the text throws.
        val typedArrayCurrent = context.theme.obtainStyledAttributes(attrs, R.styleable.TitleTipView, 0, 0)
        try {
            // getString returns null when tipText is not set, which leaves the TextView empty.
            textView.text = typedArrayCurrent.getString(R.styleable.TitleTipView_tipText)
        } finally {
            typedArrayCurrent.recycle()
        }
    }


}
