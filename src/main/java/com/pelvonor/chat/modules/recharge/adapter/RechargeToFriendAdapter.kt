/*
 * Lists users with a per-row action label and passes a tapped user to a callback the caller
 * supplies. isRecharge picks which of two label strings every row shows, and gender picks which
 * level the LevelView displays. refresh either replaces the list or appends a page, with the
 * matching RecyclerView notification. Taps do nothing until setListener has been called, because
 * the listener starts out null.
 */
package com.pelvonor.chat.modules.recharge.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.model.BriefUserInfo
import com.pelvonor.chat.modules.recharge.listener.ChargeToUserListener
import com.pelvonor.chat.utils.OtherUtils

class RechargeToFriendAdapter(var isRecharge: Boolean) :
    RecyclerView.Adapter<RechargeToFriendAdapter.RechargeFriendViewHolder>() {

    private val data: MutableList<BriefUserInfo> = mutableListOf()
    private var listener: ChargeToUserListener? = null
    /**
     * Wraps the lambda in a ChargeToUserListener; a later call replaces the earlier callback.
     */
    fun setListener(callback: (BriefUserInfo) -> Unit) {
        listener = object : ChargeToUserListener {
            override fun onChargeToUser(user: BriefUserInfo) {
                callback(user)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeFriendViewHolder {
        return RechargeFriendViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.adapter_redcharege_friend,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RechargeFriendViewHolder, position: Int) {
        val item = data[position]
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(item.avatar))
        holder.tvName.text = item.nickname
        // Gender 2 shows liveLevel, and every other gender value shows wealthLevel, each converted
        // with toInt().
        if (2 == item.gender) {
            val userLiveLevel = item.liveLevel.toInt()
            holder.levelView.setLiveLevel(userLiveLevel)
        } else {
            val userLevel = item.wealthLevel.toInt()
            holder.levelView.setWealthLevel(userLevel)
        }
        // isRecharge is a public var, but a change only reaches rows bound after it unless the
        // caller notifies the adapter.
        if (isRecharge) {
            holder.tvAction.setText(R.string.recharge_for_friend_btn)
        } else {
            holder.tvAction.setText(R.string.exhange_for_friend_btn)
        }

        holder.itemView.setOnClickListener {
            listener?.onChargeToUser(item)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * With refresh true the list is cleared and fully redrawn; with false the rows are appended.
     * For example, with 10 rows, appending 5 records prevLastPos 10 and notifies an insert of 5 at
     * positions 10 to 14. The parameter data shadows the field, so the field is written as
     * this.data.
     */
    fun refresh(refresh: Boolean, data: List<BriefUserInfo>) {
        if (refresh) {
            this.data.clear()
        }
        val prevLastPos = this.data.size
        this.data.addAll(data)
        if (refresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(prevLastPos, data.size)
        }
    }

    inner class RechargeFriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sdvAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdv_avatar)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val levelView: LevelView = itemView.findViewById(R.id.levelview)
        val tvAction: TextView = itemView.findViewById(R.id.tv_action)

    }
}
