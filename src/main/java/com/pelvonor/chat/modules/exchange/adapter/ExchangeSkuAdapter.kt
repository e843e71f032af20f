/*
 * Shows exchange options in a RecyclerView and keeps a single choice among them using each item's
 * own isSelected field. refresh copies the given items into the adapter's list, and those same
 * objects get their flags changed when a row is tapped. A tap on an unselected row clears the flag
 * on every item, sets its own flag, and redraws the list. getSelected then reads the flags back.
 */
package com.pelvonor.chat.modules.exchange.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.exchange.ExchangeInfoData
import com.pelvonor.chat.utils.OtherUtils

/**
 * Single-choice list of exchange options (beans paid, diamonds got). The chosen item has
 * isSelected set to 1.
 */
class ExchangeSkuAdapter : RecyclerView.Adapter<ExchangeSkuAdapter.SkuViewHolder>() {

    private val data: MutableList<ExchangeInfoData.ExchangeData.ExchangeItem> = mutableListOf()

    /**
     * The list is replaced in full and every row is redrawn. The isSelected values on the new
     * items decide which row starts highlighted.
     */
    fun refresh(paramsData: List<ExchangeInfoData.ExchangeData.ExchangeItem>) {
        data.clear()
        data.addAll(paramsData)
        notifyDataSetChanged()
    }

    /** Falls back to the first item when none is flagged. */
    fun getSelected(): ExchangeInfoData.ExchangeData.ExchangeItem {
        data.forEach {
            // The first item flagged 1 is returned. If none is flagged, the first item is used, so
            // the list must hold at least one item.
            if (it.isSelected == 1) return it
        }
        return data[0]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        return SkuViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sku_item, parent, false))
    }

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val item = data[position]
        // The coin amount ends with a fixed literal suffix, while the money amount uses the beans
        // string resource.
        holder.tvCoin.text = "${OtherUtils.format3Num(item.coin)}钻石"
        holder.tvMoney.text = "${OtherUtils.format3Num(item.money)}${holder.itemView.context.getString(R.string.beans)}"
        // The intro line is hidden on every row.
        holder.tvIntro.visibility = View.GONE
        // The row view's selected state shows whether this item is the current choice.
        holder.itemView.isSelected = item.isSelected == 1
        holder.itemView.setOnClickListener {
            // A tap on the row already chosen does nothing, so a choice can be changed but never
            // cleared.
            if (item.isSelected == 0) {
                data.forEach { it.isSelected = 0 }
                item.isSelected = 1
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class SkuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCoin: TextView = itemView.findViewById(R.id.tv_count)
        val tvMoney: TextView = itemView.findViewById(R.id.tv_price)
        val tvIntro: TextView = itemView.findViewById(R.id.tv_intro)
    }
}
