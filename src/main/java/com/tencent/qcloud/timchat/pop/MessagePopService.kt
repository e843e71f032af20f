/*
 * Runs as a lifecycle service that mirrors MessagePopViewModel.data as a floating overlay: a value
 * Utils.isNull accepts hides the popup, and any other message replaces it. The inflated view is
 * kept in floatRootView so hide can remove it. The service itself is the Runnable posted on that
 * view to close the popup three seconds later. Tapping the popup opens ChatActivity for the
 * sender.
 */
package com.tencent.qcloud.timchat.pop

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.LifecycleService
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.utils.OtherUtils
import com.tencent.qcloud.timchat.ui.ChatActivity

class MessagePopService : LifecycleService(), Runnable {
    /**
     * Set only when showWindow inflates; hide checks it and its window token to tell whether
     * anything is attached.
     */
    private var floatRootView: View? = null
    private lateinit var windowManager: WindowManager

    override fun onCreate() {
        super.onCreate()
        initObserve()
    }

    private fun initObserve() {
        MessagePopViewModel.data.observe(this){
            if(Utils.isNull(it)){
                hide()
            }else{
                showWindow(it)
            }
        }
    }

    private fun hide(){
        if(Utils.isNull(floatRootView))
            return

        // Cancels the pending auto-hide so it cannot fire later on a view already removed.
        floatRootView?.removeCallbacks(this)
        // A view that was never attached, for example when addView threw, has no window token, so
        // removeView is skipped.
        if(Utils.isNull(floatRootView?.windowToken))
            return
        if(Utils.isNull(windowManager))
            return
        windowManager.removeView(floatRootView)
    }

    private fun showWindow(msg: MessagePopEntity) {
        // a new message replaces the popup shown
        hide()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val params = WindowManager.LayoutParams()
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        params.format = 1
        // The overlay takes no focus and lets touches outside it reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.START or Gravity.TOP

        params.windowAnimations = R.style.CustomEditDialogAnim
        params.x = 0
        params.y = 0


        floatRootView = LayoutInflater.from(this).inflate(R.layout.msg_pop_window, null)
        if (floatRootView == null) return
        floatRootView?.setPadding(OtherUtils.dpToPx(26),OtherUtils.dpToPx(40),OtherUtils.dpToPx(26),0)
        floatRootView?.setOnClickListener {
            startToChat(msg)
            hide()
        }
        setupViewData(msg)
        try {
            windowManager.addView(floatRootView, params)
        } catch (e: WindowManager.BadTokenException) {
        }
    }

    private fun startToChat(msg: MessagePopEntity) {
        val intent = Intent(applicationContext, ChatActivity::class.java)
        intent.putExtra("identify", msg.id)
        intent.putExtra("nickname", msg.name)
        intent.putExtra("avatar", msg.avatar)
        // Starting an activity from a service context, which has no task of its own, needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun setupViewData(msg: MessagePopEntity) {
        val avatar = floatRootView?.findViewById<SimpleDraweeView>(R.id.sdv_avatar)
        avatar?.setImageURI(msg.avatar)
        val name = floatRootView?.findViewById<TextView>(R.id.tv_name)
        name?.text = msg.name
        val content = floatRootView?.findViewById<TextView>(R.id.tv_content)
        content?.text = msg.content
        // Schedules run(), and so hide, 3000 ms later; showWindow cancels the old callback through
        // hide first.
        floatRootView?.postDelayed(this,3000)
    }

    override fun run() {
        hide()
    }
}
