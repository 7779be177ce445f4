/*
 * Holds the feature categories, which are empty by default.
 */
package com.mobile.webprotector.model

class CategoriesData(var categories: List<FeatureCategory> = ArrayList())
