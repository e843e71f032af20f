/*
 * Shows purchasable goods as a single-choice list, each row with a diamond amount, a price and an
 * optional bonus text. refresh replaces all items. A tap on an unselected row clears every
 * isSelected flag, selects itself and rebinds all rows, and getSelected returns the flagged item.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.recharge.model.PayInfoData
import com.pelvonor.chat.utils.OtherUtils

class SkuAdapter() : RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {

    private val data: MutableList<PayInfoData.PayIndex.GoodsItem> = mutableListOf()

    fun refresh(paramsData: List<PayInfoData.PayIndex.GoodsItem>) {
        data.clear()
        data.addAll(paramsData)
        notifyDataSetChanged()
    }

    /**
     * The first item flagged 1 wins, otherwise the first item; an empty list makes data[0] throw.
     */
    fun getSelected(): PayInfoData.PayIndex.GoodsItem {
        data.forEach {
            if (it.isSelected == 1) return it
        }
        return data[0]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        return SkuViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.sku_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val item = data[position]
        holder.tvSkuCount.text = "${OtherUtils.format3Num(item.money)}钻石"
        holder.tvPrice.text = "${item.price}元"
        holder.tvIntro.text = item.giveMoney
        // The bonus text is hidden only when it is exactly empty; a whitespace value still shows.
        holder.tvIntro.visibility = if (item.giveMoney == "") View.GONE else View.VISIBLE
        holder.itemView.isSelected = item.isSelected == 1
        holder.itemView.setOnClickListener {
            // Only rows flagged 0 react, unlike the payment list's != 1 check, so a row carrying
            // any other value ignores taps.
            if (item.isSelected == 0) {
                //更新上一个选中为未选中
                updateLastToNotSelected()
                item.isSelected = 1
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Clears every item rather than tracking the previous one, so one pass restores the
     * single-selection rule.
     */
    private fun updateLastToNotSelected() {
        for (index in data.indices) {
            data[index].isSelected = 0
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSkuCount: TextView = itemView.findViewById(R.id.tv_count)
        val tvPrice: TextView = itemView.findViewById(R.id.tv_price)
        val tvIntro: TextView = itemView.findViewById(R.id.tv_intro)
        val viewRoot: View = itemView.findViewById(R.id.cl_root)
    }
}
