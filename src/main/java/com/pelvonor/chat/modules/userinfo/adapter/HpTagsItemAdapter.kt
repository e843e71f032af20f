/*
 * Lists user tags by name in a RecyclerView and does not handle clicks. refresh swaps in a new
 * list and redraws all rows, and binding reads only each tag's name.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.userinfo.model.UserTag

class HpTagsItemAdapter : RecyclerView.Adapter<HpTagsItemAdapter.BaseInfoItemHolder>() {

    /**
     * refresh replaces this list wholesale, so passing an empty list leaves the view with no rows.
     */
    private val data = ArrayList<UserTag>()

    /**
     * Copies the elements, so the adapter does not hold on to the caller's list.
     */
    fun refresh(paramData: ArrayList<UserTag>) {
        this.data.clear()
        this.data.addAll(paramData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseInfoItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_hp_tag_item, parent, false)
        return BaseInfoItemHolder(view)
    }

    override fun onBindViewHolder(holder: BaseInfoItemHolder, position: Int) {
        holder.tv.text = data[position].name
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class BaseInfoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById(R.id.tv_tag_name)
    }
}
