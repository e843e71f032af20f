/*
 * Binds income entries to rows of a single layout, each showing a user's avatar and nickname, a
 * relation text and an HTML-formatted description. refresh either clears the list and redraws
 * everything, or appends and reports only the inserted range. Unlike the apprentice list, there is
 * no extra row, so the item count equals the list size.
 */
package com.pelvonor.chat.modules.invite.adapter

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.invite.model.InviteIncomeResponse
import com.pelvonor.chat.utils.OtherUtils

class InviteIncomeDetailAdapter : RecyclerView.Adapter<InviteIncomeDetailAdapter.IncomeViewHolder>() {
    private val data = mutableListOf<InviteIncomeResponse.InviteIncome>()

    fun refresh(refresh: Boolean, paramData: List<InviteIncomeResponse.InviteIncome>) {
        if (refresh) {
            data.clear()
        }
        // The size before appending is the first new position; 20 existing plus 10 new reports an
        // insert at 20 with count 10.
        val size = data.size
        data.addAll(paramData)
        if (refresh) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeInserted(size, paramData.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncomeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_invite_income, parent, false)
        return IncomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: IncomeViewHolder, position: Int) {
        val income = data[position]
        // The avatar path goes through OtherUtils.getFileUrl before being loaded into the drawee
        // view.
        holder.sdvAvatar.setImageURI(OtherUtils.getFileUrl(income.userInfo.avatar))
        holder.tvName.text = income.userInfo.nickname
        holder.tvRelation.text = income.subMemberText
        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24, so
        // older devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvIncomeDesc.text = Html.fromHtml(income.customText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder.tvIncomeDesc.text = Html.fromHtml(income.customText)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class IncomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sdvAvatar: SimpleDraweeView = itemView.findViewById(R.id.sdvAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvRelation: TextView = itemView.findViewById(R.id.tvRelation)
        val tvIncomeDesc: TextView = itemView.findViewById(R.id.tvIncomeDesc)
    }
}
