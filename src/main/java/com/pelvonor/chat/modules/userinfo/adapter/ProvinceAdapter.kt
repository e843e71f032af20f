/*
 * Shows provinces by name and reports a tapped province's code and name to a single listener. A
 * caller either assigns listener directly or passes a lambda to setOnProvinceListener, which wraps
 * it. Either way the newest listener replaces the old one. refresh replaces the list and redraws
 * every row.
 */
package com.pelvonor.chat.modules.userinfo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.laolaiyue.meetlive.R
import com.pelvonor.chat.modules.userinfo.model.Province

class ProvinceAdapter : RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder>() {

    interface OnProvinceClickListener {
        fun onProvinceClick(code: Int, name: String)
    }

    private val data = mutableListOf<Province>()
    var listener: OnProvinceClickListener? = null

    /**
     * Wraps the lambda in an OnProvinceClickListener so the rest of the adapter deals only with
     * the interface.
     */
    fun setOnProvinceListener(action: (code: Int, name: String) -> Unit) {
        this.listener = object : OnProvinceClickListener {
            override fun onProvinceClick(code: Int, name: String) {
                action.invoke(code, name)
            }
        }
    }

    fun refresh(paramData: List<Province>) {
        data.clear()
        data.addAll(paramData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvinceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_province, parent, false)
        return ProvinceViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProvinceViewHolder, position: Int) {
        val p = data[position]
        holder.tvName.text = p.name
        // The click reads the p captured at bind time. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener {
            listener?.onProvinceClick(p.code, p.name)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ProvinceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById<TextView>(R.id.tv_name)
    }
}
