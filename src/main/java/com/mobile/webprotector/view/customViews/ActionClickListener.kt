/*
 * Gives empty default bodies for every callback of ToolbarActionListener and
 * FeaturesClickListener. A caller can then subclass it as an anonymous object and override only
 * the events it needs. Both adapters use an empty instance of it as their default listener.
 */
package com.mobile.webprotector.view.customViews

import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.view.listeners.FeaturesClickListener
import com.mobile.webprotector.view.listeners.ToolbarActionListener

abstract class ActionClickListener : ToolbarActionListener, FeaturesClickListener {

    override fun onStartActionClick() {

    }

    override fun onEndActionClick() {

    }

    override fun onFeatureClick(feature: Feature) {

    }

    override fun onCategoryClick(featureCategory: FeatureCategory) {

    }

    override fun onSwitchClick(isChecked: Boolean) {

    }

    override fun onSecondActionClick() {

    }

}
