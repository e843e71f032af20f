/*
 * Shows a list of LevelModel rows with alternating background colors. refresh copies the given
 * list into the adapter's own list, so later changes to the caller's list are not shown until
 * refresh is called again. Each row shows number as text and code, read as an Int, as the live
 * level.
 */
package com.pelvonor.chat.modules.rate.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.model.LevelModel

class LevelAdapter : RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

    /**
     * The adapter owns this list, and only refresh changes it.
     */
    private val data = arrayListOf<LevelModel>()


    @SuppressLint("NotifyDataSetChanged")
    fun refresh(pData: ArrayList<LevelModel>) {
        // Clearing before addAll replaces the rows instead of appending to them, and an empty
        // argument empties the list.
        data.clear()
        data.addAll(pData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_level_item, parent, false)
        return LevelViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
        holder.tvExp.text = data[position].number
        holder.levelView.setLiveLevel(data[position].code!!.toInt())

        // Even positions get white and odd positions get level_item_bg, so positions 0, 1, 2 show
        // white, tinted, white.
        if (position % 2 == 0) {
            holder.viewRoot.setBackgroundResource(R.color.white)
        } else {
            holder.viewRoot.setBackgroundResource(R.color.level_item_bg)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val levelView = itemView.findViewById<LevelView>(R.id.level_view)
        val tvExp = itemView.findViewById<TextView>(R.id.tv_exp)
        val viewRoot = itemView.findViewById<View>(R.id.root_view)
    }
}
