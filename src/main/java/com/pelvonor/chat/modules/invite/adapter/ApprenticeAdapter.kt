/*
 * Shows apprentices in a RecyclerView, followed by one trailing row that uses a separate layout.
 * refresh either replaces or extends the backing list and sends the matching change notification.
 * getItemViewType marks the last position as that trailing row, so onCreateViewHolder inflates its
 * layout and onBindViewHolder leaves it unbound. The constructor's type picks the name format, and
 * tapping an avatar opens HomepageActivity for that uid.
 */
package com.pelvonor.chat.modules.invite.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.homepage.HomepageActivity
import com.pelvonor.chat.modules.invite.model.Apprentice
import com.pelvonor.chat.utils.OtherUtils

/**
 * When type is 0, rows show the nickname only; any other value appends inviter_num in parentheses.
 */
class ApprenticeAdapter(val type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var typeNormal = 0
    private val typeEmpty = 1
    private val data = mutableListOf<Apprentice>()

    fun refresh(refresh: Boolean, paramData: List<Apprentice>) {
        if (refresh) {
            data.clear()
        }
        // The old size is captured before addAll so the insert starts at the first new index; for
        // example, 10 existing plus 5 new reports positions 10 to 14, pushing the trailing row
        // from 10 to 15.
        val size = data.size
        data.addAll(paramData)
        if (refresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(size, paramData.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeNormal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_apprentice, parent, false)
            ApprenticeViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_apprentice_empty, parent, false)
            EmptyViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ApprenticeViewHolder) {
            // Indexing data directly works because the trailing row always takes the last index,
            // so every ApprenticeViewHolder position is below data.size.
            val apprentice = data[position]
            viewHolder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(apprentice.avatar))
            if (type == 0)
                viewHolder.tvName.text = apprentice.nickName
            else
                viewHolder.tvName.text = "${apprentice.nickName}(${apprentice.inviter_num})"
            viewHolder.tvId.text = "ID:" + apprentice.uid
            viewHolder.sdvAvatar.setOnClickListener {
                val context = viewHolder.sdvAvatar.context
                val intent = Intent(context, HomepageActivity::class.java)
                intent.putExtra("uid", apprentice.uid)
                context.startActivity(intent)
            }
        }
    }

    // One extra trailing item for the empty/footer view
    override fun getItemCount(): Int {
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list itemCount is 1, so position 0 is the trailing row.
        if (position == itemCount - 1) {
            return typeEmpty
        }
        return typeNormal
    }

    inner class ApprenticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sdvAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvId: TextView = itemView.findViewById(R.id.tvId)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
