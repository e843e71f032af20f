/*
 * Shows a dismissible dialog listing withdrawal rules under headings. onCreate flattens the
 * BeansRules groups through buildRulesItem into typed rows and hands them to WithdrawRuleAdapter
 * in a vertical RecyclerView. Tapping the close view or the root view dismisses the dialog.
 */
package com.pelvonor.chat.customview.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.dialog.model.WithdrawRule
import com.pelvonor.chat.modules.me.model.BeansRules

class WithDrawRuleDialog(val rules: List<BeansRules>, context: Context) : Dialog(context,
    R.style.dialog) {
    private lateinit var tvTitle: TextView
    private lateinit var rvContent: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.setWindowAnimations(R.style.AppBaseTheme)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        setContentView(R.layout.dialog_withdraw_rule)
        tvTitle = findViewById(R.id.tv_title)
        rvContent = findViewById(R.id.rv_content)
        // Without a layout manager the RecyclerView lays out no rows.
        rvContent.layoutManager = LinearLayoutManager(context)
        rvContent.adapter = WithdrawRuleAdapter(buildRulesItem())
        findViewById<View>(R.id.rank_dialog_close).setOnClickListener { v -> dismiss() }
        findViewById<View>(R.id.rank_dialog_root).setOnClickListener { v -> dismiss() }
    }

    /**
     * Keeps group order: each group adds one type-1 heading row with its title, then one type-2
     * row per rules_list entry. Example: group A with two rules and group B with one give five
     * rows: A, a1, a2, B, b1. An empty rules list gives an empty adapter.
     */
    private fun buildRulesItem(): ArrayList<WithdrawRule> {
        val data = ArrayList<WithdrawRule>()

        rules.forEach {
            val title = it.title
            data.add(WithdrawRule(1, title))
            it.rules_list.forEach { item ->
                data.add(WithdrawRule(2, item))
            }
        }

        return data
    }
}
