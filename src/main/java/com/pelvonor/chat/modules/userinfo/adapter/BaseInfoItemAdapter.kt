/*
 * Shows a list of plain strings, one per row, in a RecyclerView. Callers hand a full list to
 * refresh, which replaces the adapter's own copy and redraws every row, and each row's text view
 * is filled from that copy by position.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R

class BaseInfoItemAdapter : RecyclerView.Adapter<BaseInfoItemAdapter.BaseInfoItemHolder>() {

    /**
     * The adapter owns this copy. refresh copies the items in, so later changes to the caller's
     * list are not seen until refresh is called again.
     */
    private val data = ArrayList<String>()

    fun refresh(paramData: ArrayList<String>) {
        this.data.clear()
        this.data.addAll(paramData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseInfoItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_tv_base_info, parent, false)
        return BaseInfoItemHolder(view)
    }

    override fun onBindViewHolder(holder: BaseInfoItemHolder, position: Int) {
        holder.tv.text = data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class BaseInfoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.tv_base_info)
    }
}
