/*
 * Lists lucky-bag gifts as centered text rows in a vertical container, rebuilt on each setData
 * call, and closes on a tap inside or outside the window.
 */
package com.pelvonor.chat.customview.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.model.LuckyBagGift

/**
 * Shows what opening lucky bags drew, one row per gift ("name x count"); a tap closes it.
 */
class LuckyBagAwardDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private lateinit var llList: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_lucky_bag_award)
        llList = findViewById(R.id.ll_award_list)
        setCanceledOnTouchOutside(true)
        window?.decorView?.setOnClickListener { dismiss() }
    }

    /**
     * llList is set in onCreate, so this must run after show(); before that the lateinit field
     * throws. Null entries are skipped and earlier rows removed first.
     */
    fun setData(list: List<LuckyBagGift?>) {
        llList.removeAllViews()
        list.filterNotNull().forEach {
            val row = TextView(context)
            row.gravity = Gravity.CENTER
            row.setPadding(0, 12, 0, 12)
            row.setTextColor(ContextCompat.getColor(context, R.color.common_black))
            // No space between name and count: giftName "Rose", giftNum 3 → "Rosex3".
            row.text = "${it.giftName}x${it.giftNum}"
            llList.addView(row)
        }
    }
}
