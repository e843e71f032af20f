/*
 * Shows a modal dialog with a title and body text. onCreate inflates the layout and makes both the
 * close view and the root view dismiss it, and show(title, content) opens the dialog before
 * filling the two text views.
 */
package com.pelvonor.chat.customview.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.laolaiyue.meetlive.R

class InviteRuleDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.setWindowAnimations(R.style.AppBaseTheme)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.dialog_invite_rule)
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.rank_dialog_rule_tv)
        findViewById<View>(R.id.rank_dialog_close).setOnClickListener { v -> dismiss() }
        findViewById<View>(R.id.rank_dialog_root).setOnClickListener { v -> dismiss() }
    }

    /**
     * Calls show() first because the first show() runs onCreate, which assigns the lateinit text
     * views; setting text before that would throw. A null content leaves the body empty.
     */
    fun show(title: String, content: String?) {
        show()
        tvTitle.text = title
        tvContent.text = content
    }
}
