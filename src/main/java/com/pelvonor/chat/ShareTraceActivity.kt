/*
 * Entry point for ShareTrace wake-ups that marks the wake-up, then either launches SplashActivity2
 * when no activity is running or replays installTraceWakeup after 120 ms. In both cases it
 * finishes itself at once.
 */
package com.pelvonor.chat

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.pelvonor.chat.modules.SplashActivity2
import com.pelvonor.chat.utils.StatusBarUtil

/**
 * 使用系统分享的 ShareTrace URL Scheme 安装唤醒接口时使用
 */
class ShareTraceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.transparencyBar(this)
        super.onCreate(savedInstanceState)
        isWakeUpFromShareTrace = true

        // activityCount below 1 means the app was not yet started.
        if (MyApplication.getInstance().activityCount < 1) {
            // 未启动
            getInstallTraceWakeupSaveData(intent)
            startActivity(Intent(this, SplashActivity2::class.java))
        } else {
            // Runs after a 120 ms delay on the main looper, after this activity has finished.
            Handler().postDelayed(Runnable { installTraceWakeup(intent) }, 120)
        }

        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }


}
