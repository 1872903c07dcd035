/*
 * Binds each OFFER in the caller's list to a row inflated from adapter_evenet, filling in the
 * title, description and creation time. The adapter reads that list directly, so the row count is
 * whatever the list holds when the RecyclerView asks.
 */
package com.ixbelia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixbelia.data.ResponseListData

import kotlinx.android.synthetic.main.adapter_evenet.view.*

class AdapterMessageList(val context: Context, val list: ArrayList<ResponseListData.OFFER>) :
        RecyclerView.Adapter<AdapterMessageList.MyViewHolder>() {
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.itemView.tv_message.text = list[position].title

        holder.itemView.tv_description.text = list[position].description

        holder.itemView.tv_time.text = list[position].createdat

        if (position%2==0)
        {
            holder.itemView.ll_main.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
        }
        else
        {
            holder.itemView.ll_main.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))


        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        // Passing parent with attachToRoot false gives the row the parent's layout params; the
        // RecyclerView attaches the view itself.
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.adapter_evenet, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // The holder keeps no fields. onBindViewHolder reaches the row's views through synthetic
    // lookups on itemView.
    inner class MyViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
