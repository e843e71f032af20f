/*
 * Draws the mixed rows that the rate screen and its yesterday dialog build. refresh replaces the
 * whole list, getItemViewType reports each item's stored type, onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills the holder according to its class. Task rows
 * join two fields into one HTML-styled line and show a progress value with a state text.
 */
package com.pelvonor.chat.modules.rate.adapter

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.rate.model.RateTaskItem
import com.pelvonor.chat.modules.rate.model.RateTaskItemViewType

/**
 * Rows are titles, description lines or rate tasks, as RateTaskItemViewType names them. Any other
 * type is laid out as a title.
 */
class RateTaskAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = arrayListOf<RateTaskItem>()

    /**
     * The first %s takes the task content as plain text, and the second takes rateText inside the
     * colored font tag. Html.fromHtml turns the result into styled text.
     */
    private val rateTaskDesc = "%s<font color='#FF617B'>%s</font>"

    @SuppressLint("NotifyDataSetChanged")
    fun refresh(pData: ArrayList<RateTaskItem>) {
        data.clear()
        data.addAll(pData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each type maps to exactly one holder class, so onBindViewHolder can dispatch on the
        // holder class alone.
        return when(viewType) {
            RateTaskItemViewType.TYPE_DESC -> {
                val itemViewDesc = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_rate_task_desc, parent, false)
                DescViewHolder(itemViewDesc)
            }
            RateTaskItemViewType.TYPE_TASK -> {
                val itemViewRateTask = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_rate_task, parent, false)
                RateTaskViewHolder(itemViewRateTask)
            }
            else -> {
                val itemViewTitle = LayoutInflater.from(parent.context)
                    .inflate(R.layout.adapter_rate_task_title, parent, false)
                TitleViewHolder(itemViewTitle)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Title and description rows only set text, while task rows need the formatting in
        // setupRateTaskItem.
        if (holder is TitleViewHolder) {
            holder.tvTitle.text = data[position].title
        } else if (holder is DescViewHolder) {
            holder.tvDesc.text = data[position].desc
        } else if (holder is RateTaskViewHolder) {
            setupRateTaskItem(holder, data[position])
        }
    }

    private fun setupRateTaskItem(holder: RateTaskViewHolder, item: RateTaskItem) {
        // String.format writes a null argument as the text "null", so a missing content or
        // rateText shows up that way.
        var desc = String.format(rateTaskDesc
            , item.rateTask?.content
            , item.rateTask?.rateText)
        holder.tvDesc.text = Html.fromHtml(desc)

        // When rateTask or percent is null the value falls back to 0, which leaves the bar empty.
        val curValue = item.rateTask?.percent?.toInt() ?: 0
        holder.progressBar.progress = curValue
        holder.tvCurDesc.text = item.rateTask?.stateText
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // This value is passed to onCreateViewHolder, so any type other than TYPE_DESC or
        // TYPE_TASK gets the title layout.
        return data[position].type
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
    }

    inner class DescViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)
    }

    inner class RateTaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This ID is the same as in DescViewHolder, but here it is looked up in the task row
         * layout.
         */
        val tvDesc = itemView.findViewById<TextView>(R.id.tv_desc)
        val tvCurDesc = itemView.findViewById<TextView>(R.id.tv_cur_desc)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
    }
}
