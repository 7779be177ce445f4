/*
 * Shows Feature items in a RecyclerView, using the same main_recycler_item row layout as the
 * category list. getItemCount, onCreateViewHolder and onBindViewHolder all read featuresList.
 * updateList replaces that list and rebinds all rows. A tap on a row calls onFeatureClick on
 * actionClickListener, which defaults to an instance that ignores every event.
 */
package com.mobile.webprotector.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.webprotector.R
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.viewHolder.SubfeaturesViewHolder

class SubfeaturesAdapter(
    private val context: Context,
    private var featuresList: List<Feature>,
    var actionClickListener: ActionClickListener = object : ActionClickListener() {}
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val featuresView =
            LayoutInflater.from(context).inflate(R.layout.main_recycler_item, parent, false)
        return SubfeaturesViewHolder(featuresView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SubfeaturesViewHolder).apply {
            bindItems(featuresList[position])
            listItem.setOnClickListener { actionClickListener.onFeatureClick(featuresList[position]) }
        }
    }

    override fun getItemCount(): Int {
        return featuresList.size
    }

    fun updateList(featuresList: List<Feature>) {
        // Swaps the list as a whole and redraws every row, so an empty list leaves no rows.
        this.featuresList = featuresList
        notifyDataSetChanged()
    }

}
