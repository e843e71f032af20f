/*
 * Shows a full-width, content-height dialog with a title text above a vertical list of rate task
 * rows. onCreate inflates the layout, sizes the window, binds the views and attaches a new
 * RateTaskAdapter. Callers pass the title and rows through show(title, items).
 */
package com.pelvonor.chat.modules.rate.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.rate.adapter.RateTaskAdapter
import com.pelvonor.chat.modules.rate.model.RateTaskItem

class RateYesterdayTaskDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvTitle: TextView
    private lateinit var adapter: RateTaskAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate_yesterday_task)
        initLayoutParams()
        tvTitle = findViewById(R.id.tv_desc)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        adapter = RateTaskAdapter()
        recyclerView.adapter = adapter
    }

    private fun initLayoutParams() {
        val window = window
        if (null != window) {
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Calling show() first matters, because the dialog's first show() runs onCreate. Without it,
     * the lateinit adapter and tvTitle would be uninitialised, so refresh or the text assignment
     * would throw.
     */
    fun show(title: String, rateTaskItems: ArrayList<RateTaskItem>) {
        show()
        adapter.refresh(rateTaskItems)
        tvTitle.text = title
    }
}
