/*
 * Lets the user pick tags from a list, keeping the selection both as a flag on each UserTag and in
 * a separate selected list. Tapping a tag flips its flag, adds it to or removes it from the
 * selected list, redraws that row and reports the new count to the listener. getSelectedStr and
 * getSelected read the result. setHasSelected seeds the selected list and refresh appends tags, so
 * both add to what is already held.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.userinfo.model.UserTag

class UserTagAdapter : RecyclerView.Adapter<UserTagAdapter.UserTagViewHolder>() {

    private val data = mutableListOf<UserTag>()
    private val selectedData = mutableListOf<UserTag>()
    private var listener: OnTagClickListener? = null

    fun setOnTagClickListener(action: (selectedCount: Int) -> Unit) {
        this.listener = object : OnTagClickListener {
            override fun onTagClick(selectedCount: Int) {
                action.invoke(selectedCount)
            }
        }
    }

    fun setHasSelected(paramData: List<UserTag>) {
        this.selectedData.addAll(paramData)
    }

    /**
     * Joins the ids of the selected tags with commas in selection order, e.g. ids 3 then 7 give
     * "3,7". No selection gives an empty string.
     */
    fun getSelectedStr(): String {
        val sb = StringBuilder()
        val size = selectedData.size
        if (size > 0) {
            for (i in 0 until size) {
                sb.append(selectedData[i].id)
                if (i < selectedData.size - 1) {
                    sb.append(",")
                }
            }
        }
        return sb.toString()
    }

    /**
     * Returns the adapter's own list, so it changes as the user taps tags.
     */
    fun getSelected(): List<UserTag> {
        return selectedData
    }

    interface OnTagClickListener {
        fun onTagClick(selectedCount: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_tag_item, parent, false)
        return UserTagViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserTagViewHolder, position: Int) {
        val bean = data[position]
        holder.tvTag.text = bean.name
        holder.tvTag.isSelected = bean.is_select == 1
        holder.tvTag.setOnClickListener {
            if (bean.is_select == 1) {
                bean.is_select = 0
                selectedData.remove(bean)
                notifyItemChanged(position)
            } else {
                // at most 10 tags can be selected
                if (selectedData.size < 10) {
                    bean.is_select = 1
                    selectedData.add(bean)
                    notifyItemChanged(position)
                }
            }

            // The listener runs on every tap, even when the limit blocked a new selection, so in
            // that case it receives the unchanged count.
            listener?.let { l ->
                l.onTagClick(selectedData.size)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun refresh(paramData: List<UserTag>) {
        data.addAll(paramData)
        notifyDataSetChanged()
    }

    inner class UserTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTag: TextView = itemView.findViewById(com.torvalia.roomlibrary.R.id.tv_tag)
    }
}
