/*
 * Renders a user's dynamic posts as cover images, some with a duration label, and opens the full
 * dynamic list for that user when any item is tapped. refresh stores the user id along with the
 * items, so the id passed there is the one every click uses.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.model.NewDynamic
import com.pelvonor.chat.modules.homepage.UserDynamicListActivity
import com.pelvonor.chat.utils.OtherUtils

class HpDynamicItemAdapter : RecyclerView.Adapter<HpDynamicItemAdapter.BaseInfoItemHolder>() {

    private val data = ArrayList<NewDynamic>()
    var uId: String = ""

    fun refresh(paramData: ArrayList<NewDynamic>, id: String) {
        this.uId = id
        this.data.clear()
        this.data.addAll(paramData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseInfoItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_hp_dyanmic_item, parent, false)
        return BaseInfoItemHolder(view)
    }

    override fun onBindViewHolder(holder: BaseInfoItemHolder, position: Int) {
        holder.sdvCover.setImageURI(OtherUtils.getFileUrl(data[position].img))
        // Only items whose type equals the literal "type" get a duration label. All others hide
        // it, which also clears a label left over on a recycled holder.
        if ("type" == data[position].type) {
            // length is divided by 1000 and cut to an Int before formatting, e.g. 65000 becomes
            // 65. A length of zero or less skips formatting and shows 00:00.
            holder.tvTime.text = if (data[position].length>0) OtherUtils.getTimeStr2((data[position].length / 1000).toInt()) else "00:00"
            holder.tvTime.visibility=View.VISIBLE
        } else {
            holder.tvTime.visibility=View.GONE
        }

        holder.itemView.setOnClickListener {
            UserDynamicListActivity.start(it.context, uId)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class BaseInfoItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val sdvCover: SimpleDraweeView = itemView.findViewById(R.id.sdv_cover)
    }
}
