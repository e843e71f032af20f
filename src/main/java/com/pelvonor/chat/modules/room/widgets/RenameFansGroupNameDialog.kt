/*
 * A full-width dialog for renaming a fans group. It shows an optional price tip and takes a name
 * of at most two characters. Submit validates the name and sends it as a GET request through the
 * shared Volley queue, since no JSON body is passed. A response dismisses the dialog; a network
 * failure goes to the shared error handler and leaves the dialog open.
 */
package com.pelvonor.chat.modules.room.widgets

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils

class RenameFansGroupNameDialog(context: Context, val price: String) :
    Dialog(context, R.style.CommonDialogStyle), View.OnClickListener {

    private lateinit var mEtInput: EditText
    private lateinit var mTvTip: TextView
    private lateinit var mTvSubmit: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_fansgroup_name_dialog)
        mEtInput = findViewById(R.id.et_new_name)
        // The filters run in array order, so both OtherUtils filters act before the two-character
        // length cap.
        mEtInput.filters = arrayOf(
            OtherUtils.SpaceFilter(),
            OtherUtils.SpaceCharacterFilter(),
            InputFilter.LengthFilter(2)
        )
        mTvTip = findViewById(R.id.tv_tip)
        findViewById<View>(R.id.cancel).setOnClickListener(this)
        mTvSubmit = findViewById(R.id.tv_submit)
        mTvSubmit.setOnClickListener(this)
        if (!TextUtils.isEmpty(price))
            mTvTip.text = "*$price"
        window!!.run {
            val params = attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = params
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                dismiss()
            }
            R.id.tv_submit -> {
                updateName()
            }
        }
    }

    private fun updateName() {
        // Trimming makes a whitespace-only name count as empty, so it is rejected before any
        // request.
        val name = mEtInput.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            ToastUtils.getInstance().showToast("请输入新的粉丝团名称")
            return
        }
        // Uri.encode escapes the name so characters such as & or = cannot break the query string.
        val url = ApiUtils.updateFansGroupName("&name=${Uri.encode(name)}")
        val jsonObjectRequest = JsonObjectRequest(
            url, null,
            Response.Listener { response ->
                try {
                    // The dialog closes whatever the response holds; the success toast shows only
                    // when showErrorCode returns false.
                    dismiss()
                    if (!MySingleton.showErrorCode(context, response)) {
                        ToastUtils.getInstance().showToast("修改成功")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { volleyError ->
                MySingleton.showVolleyError(context, volleyError)
            })
        // Each retry adds the current timeout times 1.0, so the attempts wait 5000, 10000, 20000
        // and 40000 ms, four attempts in all.
        jsonObjectRequest.setRetryPolicy(DefaultRetryPolicy(5000, 3, 1.0f))
        MySingleton.getInstance().requestQueue.add(jsonObjectRequest)
    }
}
