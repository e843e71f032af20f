package com.tencent.qcloud.timchat.ui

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
}
