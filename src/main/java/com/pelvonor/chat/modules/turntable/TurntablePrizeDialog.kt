/*
 * Shows a list of turntable prizes in a full-width dialog. The prize list is passed in by the
 * caller rather than fetched. showDialog shows the dialog before refreshing the adapter. The
 * adapter exists from construction, so the refresh never depends on onCreate having run. Tapping
 * the dialog's root container closes it.
 */
package com.pelvonor.chat.modules.turntable

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.turntable.adapter.TurntablePrizeAdapter
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeResponse

/**
 * 转盘奖品对话框
 */
class TurntablePrizeDialog(context: Context): Dialog(context, R.style.CommonDialogStyle) {

    private val adapter = TurntablePrizeAdapter()

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_turntable_prize)
        // Width fills the screen and height fits the content. The changed attributes are assigned
        // back to the window because editing the returned object alone does not update the window.
        window!!.let { window ->
            val lp = window.attributes
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        // A tap anywhere on the root container dismisses the dialog, including taps over the list
        // area unless the list consumes them.
        findViewById<ConstraintLayout>(R.id.cl_dialog).setOnClickListener { dismiss() }
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * 显示对话框
     */
    fun showDialog(prizes: List<TurntablePrizeResponse.TurntablePrize>) {
        // On the first call, show() runs onCreate, so the RecyclerView is attached to the adapter
        // before the prizes arrive. The true flag matches what the log dialog passes for a first
        // page.
        show()
        adapter.refresh(true, prizes)
    }

}
