/*
 * A tip bar that fades in when show() is called and fades out 15 seconds later. The view itself is
 * the Runnable posted for the delayed hide.
 */
package com.tencent.qcloud.timchat.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.laolaiyue.meetlive.R

class ChatAuthTipView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), Runnable {

    init {
        inflate(context, R.layout.view_chat_auth_tip, this)
    }

    fun show() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        this.visibility = View.VISIBLE

        this.startAnimation(animation)
        // Dropping the pending hide first means a repeated show() restarts the 15-second countdown
        // rather than hiding early.
        removeCallbacks(this)
        postDelayed(this, 15000)
    }

    private fun hide() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        this.visibility = View.GONE

        this.startAnimation(animation)
    }

    override fun run() {
        hide()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Detaching cancels the pending hide so it never runs on a removed view.
        removeCallbacks(this)
    }

}
