/*
 * Shows payment methods as a single-choice list. refresh replaces every row, and onBindViewHolder
 * draws each row's icon, name and selected state. A tap on an unselected row clears all isSelected
 * flags, sets its own and rebinds everything. getSelectedType reads those same item flags, so the
 * selection is held in the items rather than in the adapter.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.recharge.model.PayInfoData

class PayMethodAdapter() : RecyclerView.Adapter<PayMethodAdapter.PayMethodViewHolder>() {

    private val data: MutableList<PayInfoData.PayIndex.PayTypeItem> = mutableListOf()

    fun refresh(paramsData: List<PayInfoData.PayIndex.PayTypeItem>) {
        data.clear()
        data.addAll(paramsData)
        notifyDataSetChanged()
    }

    /**
     * Returns the first item flagged 1 and falls back to the first item; an empty list makes
     * data[0] throw.
     */
    fun getSelectedType(): PayInfoData.PayIndex.PayTypeItem {
        data.forEach {
            if (it.isSelected == 1) return it
        }
        return data[0]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayMethodViewHolder {
        return PayMethodViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_pay_method,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: PayMethodViewHolder, position: Int) {
        val item = data[position]
        // Type 2 has its own icon, while 1 and any other value share one drawable.
        val imgSource = when (item.type) {
            1 -> R.drawable.ic_paym_wechat
            2 -> R.drawable.ic_paym_alipay
            else -> R.drawable.ic_paym_wechat
        }
        holder.ivIcon.setImageResource(imgSource)
        holder.tvPayMethod.text = item.name
        holder.itemView.isSelected = item.isSelected == 1
        holder.itemView.setOnClickListener {
            // A tap on the already selected row is ignored. Otherwise every flag is cleared first
            // so at most one item stays selected, and the full rebind repaints the row that lost
            // it.
            if (item.isSelected != 1) {
                //更新上一个选中为未选中
                updateLastToNotSelected()
                item.isSelected = 1
                notifyDataSetChanged()
            }
        }
    }

    private fun updateLastToNotSelected() {
        for (index in data.indices) {
            data[index].isSelected = 0
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class PayMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_pay_icon)
        val tvPayMethod: TextView = itemView.findViewById(R.id.tv_pay_method)
    }
}
