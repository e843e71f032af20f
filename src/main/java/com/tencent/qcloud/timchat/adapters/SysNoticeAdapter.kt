/*
 * Shows system notices in a RecyclerView list: refresh either replaces the held list or appends a
 * page, and binding writes each notice's time and HTML-rendered content into a holder inflated
 * from adapter_sys_notice. The adapter keeps its own list, so later changes to the passed list are
 * not seen.
 */
package com.tencent.qcloud.timchat.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.laolaiyue.meetlive.R
import com.tencent.qcloud.timchat.model.SysNoticeData

class SysNoticeAdapter : RecyclerView.Adapter<SysNoticeAdapter.SysNoticeHolder>() {
    private val data:MutableList<SysNoticeData> = mutableListOf()

    /**
     * refresh data
     */
    fun refresh(refresh:Boolean,pData:MutableList<SysNoticeData>){
        if(refresh){
            data.clear()
        }
        // Index of the first appended item; e.g. 20 held plus 10 new gives start 20 and inserts
        // positions 20 to 29.
        val start = data.size
        data.addAll(pData)
        if(refresh){
            // A full reset uses notifyDataSetChanged because every old position may have changed.
            notifyDataSetChanged()
        }else{
            notifyItemRangeInserted(start, pData.size)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SysNoticeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_sys_notice,parent,false)
        return SysNoticeHolder(view)
    }

    override fun onBindViewHolder(holder: SysNoticeHolder, position: Int) {
        val item = data[position]
        holder.tvTime.text = item.time
        holder.tvTime.visibility = View.VISIBLE
        holder.tvContent.text = Html.fromHtml(item.content)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class SysNoticeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.timestamp)
        val leftMessage: RelativeLayout = itemView.findViewById(R.id.leftMessage)
        val tvContent: TextView = itemView.findViewById(R.id.tv_content)
    }
}
