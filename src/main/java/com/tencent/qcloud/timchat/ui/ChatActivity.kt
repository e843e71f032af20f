package com.tencent.qcloud.timchat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.customview.TitleBarLayout

/** The chat with one user (extras identify, nickname, avatar). */
class ChatActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val titleBar = findViewById<TitleBarLayout>(R.id.titleBar)
        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(intent.getStringExtra("nickname"))
    }

    companion object {
        /** Opens the chat with user identify. */
        @JvmStatic
        @JvmOverloads
        fun navToChat(context: Context, identify: String, nickname: String? = "", avatar: String? = "") {
            val intent = Intent(context, ChatActivity::class.java)
                .putExtra("identify", identify)
                .putExtra("nickname", nickname)
                .putExtra("avatar", avatar)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
