/*
 * Lists past prize records, one row per record with its time, area and won gift with amount.
 * refresh replaces the list and redraws it, or appends and reports only the added range. A row's
 * bottom divider appears only when its record has isEnd set, so callers mark where a group stops
 * by setting that flag.
 */
package com.pelvonor.chat.modules.turntable.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.turntable.model.TurntablePrizeLog

class TurntablePrizeLogAdapter : RecyclerView.Adapter<TurntablePrizeLogAdapter.LogItemViewHolder>() {

    private val data = mutableListOf<TurntablePrizeLog>()

    /**
     * The old count is taken after the optional clear and before addAll. Appending 4 records to 10
     * announces positions 10 through 13 as inserted. An empty pData on append reports a
     * zero-length insert and changes nothing on screen.
     */
    fun refresh(refresh: Boolean, pData: List<TurntablePrizeLog>) {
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

    inner class LogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvArea: TextView = itemView.findViewById(R.id.tv_area)
        val tvGift: TextView = itemView.findViewById(R.id.tv_gift)
        val viewLine: View = itemView.findViewById(R.id.view_line)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_turntable_prize_log_item, parent, false)
        return LogItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogItemViewHolder, position: Int) {
        holder.tvTime.text = data[position].time
        holder.tvArea.text = data[position].area
        // Gift name and num are joined with a bare x, so Ring and 3 read Ring x3 without spaces,
        // as Ringx3.
        holder.tvGift.text = data[position].giftName + "x" + data[position].num
        // Both branches set visibility on every bind, so a recycled row never keeps the divider
        // state of the record it showed before.
        holder.viewLine.visibility = if (data[position].isEnd) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
