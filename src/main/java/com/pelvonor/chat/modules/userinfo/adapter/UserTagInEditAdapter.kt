/*
 * Displays user tags by name in an edit screen and offers no selection or clicks. refresh replaces
 * the list and redraws every row, and binding writes only the tag name.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.userinfo.model.UserTag

class UserTagInEditAdapter : RecyclerView.Adapter<UserTagInEditAdapter.UserTagViewHolder>() {

    /**
     * Starts empty, so the list shows nothing until refresh is called. Each refresh clears the old
     * tags first, so a second call does not stack onto the first.
     */
    private val data = mutableListOf<UserTag>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTagViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_user_tag_edit_item, parent, false)
        return UserTagViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserTagViewHolder, position: Int) {
        val bean = data[position]
        holder.tvTag.text = bean.name
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun refresh(paramData: List<UserTag>) {
        data.clear()
        data.addAll(paramData)
        notifyDataSetChanged()
    }

    inner class UserTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The id is taken from the com.torvalia.roomlibrary R class, not the app's.
         */
        val tvTag: TextView = itemView.findViewById(com.torvalia.roomlibrary.R.id.tv_tag)
    }
}
