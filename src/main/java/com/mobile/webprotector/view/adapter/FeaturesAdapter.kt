/*
 * Shows feature categories in a RecyclerView, with one main_recycler_item row per category. The
 * three adapter callbacks all read the same categoriesList: getItemCount sizes the list,
 * onCreateViewHolder inflates a row and onBindViewHolder fills it. updateList swaps in a new list
 * and has every row rebound. A tap on a row goes to actionClickListener, whose default instance
 * does nothing, so a caller assigns its own listener to react.
 */
package com.mobile.webprotector.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.webprotector.R
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.viewHolder.FeaturesViewHolder

class FeaturesAdapter(
    private val context: Context,
    private var categoriesList: List<FeatureCategory>,
    var actionClickListener: ActionClickListener = object : ActionClickListener() {}
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses this one layout whatever viewType is. attachToRoot is false because
        // RecyclerView attaches the row view itself.
        val layoutView =
            LayoutInflater.from(context).inflate(R.layout.main_recycler_item, parent, false)
        return FeaturesViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FeaturesViewHolder).apply {
            bindItems(categoriesList[position])
            listItem.setOnClickListener { actionClickListener.onCategoryClick(categoriesList[position]) }
        }
    }

    override fun getItemCount(): Int {
        return categoriesList.size
    }

    fun updateList(categoriesList: List<FeatureCategory>) {
        // The whole list reference is replaced. notifyDataSetChanged then rebinds every visible
        // row, and an empty list clears the view.
        this.categoriesList = categoriesList
        notifyDataSetChanged()
    }

}
