/*
 * A warning strip that fades in on show and hides itself 15 s later. It posts itself as the
 * Runnable that does the hiding. Any pending hide is cancelled when a new show starts and when the
 * view leaves the window.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.laolaiyue.meetlive.R

/**
 * 提示条：淡入显示，15 秒后自动隐藏
 */
class NoLocationWarningView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), Runnable {

    private var tvContent: TextView

    init {
        inflate(context, R.layout.view_no_location_warnig, this)
        tvContent = findViewById(R.id.tv_content)
    }

    fun setText(@StringRes res: Int) {
        val text = context.getString(res)
        setText(text)
    }

    fun setText(text: String) {
        tvContent.text = text
    }

    fun show() {
        val anim = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        visibility = VISIBLE
        startAnimation(anim)
        // Removing the pending callback first means a repeated show restarts the 15 s countdown
        // rather than queueing a second, earlier hide.
        removeCallbacks(this)
        postDelayed(this, 15000)
    }

    private fun hide() {
        val anim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        // Visibility is set to GONE before the fade-out animation starts.
        visibility = GONE
        startAnimation(anim)
    }

    override fun run() {
        hide()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This drops a hide still queued against a view that is no longer attached.
        removeCallbacks(this)
    }
}
