/*
 * Shows a full-width dialog with a wheel picker filled from a list of strings, and reports the
 * chosen index and text when OK is pressed. Callers use show(data, current, defaultSelected),
 * which opens the dialog first so onCreate binds the wheel before any data is set. A listener, set
 * through the property or setOnSaveClickListener, gets the result after the dialog is dismissed.
 */
package com.pelvonor.chat.modules.userinfo.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.WheelView

class EditHeightDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    var listener: Listener? = null
    private lateinit var wheelView: WheelView

    /**
     * Replaces any existing listener with one that passes both values to the lambda.
     */
    fun setOnSaveClickListener(action: (Int, String) -> Unit) {
        listener = object : Listener {
            override fun onSaveEditClick(selectedIndex: Int, selected: String) {
                action(selectedIndex, selected)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_height)

        wheelView = findViewById(R.id.wheel_view)

        val window = this.window!!
        val params: WindowManager.LayoutParams = window.attributes
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.setAttributes(params)

        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            dismiss()
            if (listener != null) {
                listener!!.onSaveEditClick(wheelView.getSelected(), wheelView.getSelectedText())
            }
        }
    }

    /**
     * Preselects the first entry equal to current. If nothing matches, data is empty or current is
     * null, defaultSelected is used, so with data ["170","171"] and current "171" index 1 is
     * chosen.
     */
    fun show(data: ArrayList<String>, current: String? = "", defaultSelected: Int) {
        show()

        wheelView.setData(data)
        var selected = defaultSelected
        val size = data.size
        if (size > 0) {
            for (i in 0 until size) {
                if (current == data[i]) {
                    selected = i
                    break
                }
            }
        }
        wheelView.setDefault(selected)
    }

    interface Listener {
        fun onSaveEditClick(
            selectedIndex: Int,
            selected: String
        )
    }
}
