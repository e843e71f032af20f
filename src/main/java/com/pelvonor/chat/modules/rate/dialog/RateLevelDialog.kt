package com.pelvonor.chat.modules.rate.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.model.LevelModel
import com.pelvonor.chat.modules.rate.adapter.LevelAdapter

/**
 * Lists the live levels with what each one gives, one row per level.
 */
class RateLevelDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {
    private lateinit var adapter: LevelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate_level)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        val recyclerView = findViewById<RecyclerView>(R.id.rv_level)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = LevelAdapter()
        recyclerView.adapter = adapter
    }

    // show() runs onCreate on the first call, so the adapter exists before it is filled.
    fun show(levels: ArrayList<LevelModel>) {
        show()
        adapter.refresh(levels)
    }
}
