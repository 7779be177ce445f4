/*
 * Declares the callbacks a features list uses to report a tap on a category or on a single
 * feature.
 */
package com.mobile.webprotector.view.listeners

import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.model.FeatureCategory

interface FeaturesClickListener {
    fun onCategoryClick(featureCategory: FeatureCategory)
    fun onFeatureClick(feature: Feature)
}
