/*
 * Shows prizes in a RecyclerView, one text row per prize reading name, a literal x, then count.
 * Callers feed pages through refresh, which either replaces the whole list or appends to it. The
 * adapter keeps its own list, and the adapter methods read from it.
 */
package com.pelvonor.chat.modules.turntable.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeResponse

class TurntablePrizeAdapter : RecyclerView.Adapter<TurntablePrizeAdapter.PrizeViewHolder>() {

    private val data = mutableListOf<TurntablePrizeResponse.TurntablePrize>()

    /**
     * With refresh true the old items are dropped and everything is redrawn; otherwise the new
     * items go on the end. The size is read before addAll so the insert notice starts at the first
     * new slot: 5 existing plus 3 new reports 3 items from position 5.
     */
    fun refresh(refresh: Boolean, pData: List<TurntablePrizeResponse.TurntablePrize>) {
        if (refresh) {
            data.clear()
        }
        val size = data.size
        data.addAll(pData)
        if (refresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(size, pData.size)
        }
    }

    inner class PrizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvPrize: TextView = itemView.findViewById(R.id.tv_prize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrizeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_turntable_prize_item, parent, false)
        return PrizeViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrizeViewHolder, position: Int) {
        // Concatenation adds no spaces, so a gift named Rose with count 2 shows as Rosex2.
        holder.tvPrize.text = data[position].giftName + "x" + data[position].giftNum
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
