/*
 * Renders flattened rule rows in a RecyclerView, picking a heading or a rule layout per row.
 * getItemViewType returns each row's type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder writes the row's content into that holder's text view.
 */
package com.pelvonor.chat.customview.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.dialog.model.WithdrawRule

class WithdrawRuleAdapter(var data: ArrayList<WithdrawRule>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // Type 1 inflates the title layout. Any other value, including 2, falls to the rule
            // item layout.
            1 -> return TitleViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.withdraw_rule_title, parent, false)
            )
            else ->
                return RuleViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.withdraw_rule_item, parent,
                        false)
                )
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        // Branches on the holder class rather than on the row type. Each holder was created from
        // that same type, so the two agree.
        when (vh) {
            is TitleViewHolder -> {
                vh.tvTitle.text = data[position].content
            }
            is RuleViewHolder -> {
                vh.tvRule.text = data[position].content
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }

    /**
     * The inflated layout's root must itself be a TextView, or this cast throws. The same holds
     * for RuleViewHolder.
     */
    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView as TextView
    }

    inner class RuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRule: TextView = itemView as TextView
    }
}
