/*
 * Asks the user to confirm binding to the person shown by an avatar and name, identified by a
 * code. show fills the views once the dialog is created and at once records the code as used in
 * AppPreferenceManager, before any confirmation. On OK the dialog either hands control to a
 * supplied BindMasterListener or, if there is none, posts the code itself as the inviter setting
 * through the shared request queue.
 */
package com.pelvonor.chat.trace

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.AppPreferenceManager
import com.pelvonor.chat.customview.PopLoading
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

class BindMasterDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    private lateinit var sdvAvatar: SimpleDraweeView
    private lateinit var tvDesc: TextView
    private var code = ""
    private var listener: BindMasterListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_master)

        val window = this.window!!
        val params = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params

        sdvAvatar = findViewById(R.id.sdvAvatar)
        tvDesc = findViewById(R.id.tvDesc)

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        // A listener replaces the built-in request entirely, so bindMaster runs only when show got
        // no listener.
        findViewById<View>(R.id.tvOk).setOnClickListener {
            dismiss()
            if (listener == null) {
                bindMaster()
            } else {
                listener!!.onOkClick()
            }
        }
    }

    fun show(avatar: String, name: String, code: String) {
        show(avatar, name, code, null)
    }

    /**
     * Does nothing when the hosting activity is destroyed or finishing. super.show() must come
     * before the view writes, because the lateinit views are bound in onCreate.
     */
    fun show(avatar: String, name: String, code: String, listener: BindMasterListener?) {
        val activity = OtherUtils.scanForActivity(context)
        if (activity != null) {
            if (activity.isDestroyed || activity.isFinishing) return
        }
        super.show()
        this.code = code
        this.listener = listener
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(avatar))
        tvDesc.text = "是否要绑定“$name”"
        // The code is marked used even if the user later cancels.
        AppPreferenceManager.getInstance().setShareTraceCodeUsed(code)
    }

    /**
     * Returns without doing anything when code is empty. Otherwise it shows the loading popup and
     * hides it on both success and error.
     */
    private fun bindMaster() {
        if (code.isNotEmpty()) {
            PopLoading.getInstance().show(context)
            val params = mapOf(
                "key" to "inviter",
                "value" to code
            )
            val req = NormalPostRequest(
                ApiUtils.getApiUserSet(),
                { response ->
                    PopLoading.getInstance().hide(context)
                    // The success toast appears only when showErrorCode returns false for the
                    // response.
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast("拜师成功")
                    }
                },
                { error ->
                    PopLoading.getInstance().hide(context)
                    MySingleton.showVolleyError(context, error)
                },
                params
            )
            MySingleton.getInstance().sendRequest(req)
        }
    }
}
