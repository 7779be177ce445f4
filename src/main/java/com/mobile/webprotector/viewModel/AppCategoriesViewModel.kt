/*
 * Parses the bundled categories JSON resource into FeatureCategory objects, each with its own
 * Feature list, and publishes them together as one CategoriesData through LiveData.
 * fetchCategories does the whole read and parse synchronously on the calling thread and then posts
 * the result, so observers receive it later on the main thread. The premium flag passed in is
 * merged into each category, so the same JSON gives different lock states for free and premium
 * users.
 */
package com.mobile.webprotector.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.mobile.webprotector.R
import com.mobile.webprotector.model.CategoriesData
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.model.FeatureCategory
import org.json.JSONArray

class AppCategoriesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Has no value until fetchCategories first runs; each later call replaces the whole list.
     */
    val categoriesLiveData = MutableLiveData<CategoriesData>()

    /**
     * Loads the categories shipped in res/raw/categories.json. Premium-only categories stay premium
     * only while the user is not premium.
     */
    fun fetchCategories(isPremium: Boolean) {
        val json = getApplication<Application>().resources.openRawResource(R.raw.categories)
            .bufferedReader().use { it.readText() }
        // A missing key or a wrong type anywhere below throws JSONException, so one malformed
        // entry fails the whole load and nothing is posted.
        val categoriesArray = JSONArray(json)
        val categories = ArrayList<FeatureCategory>()
        for (i in 0 until categoriesArray.length()) {
            val category = categoriesArray.getJSONObject(i)
            val features = category.getJSONArray("featureList")
            val featureList = ArrayList<Feature>()
            for (j in 0 until features.length()) {
                val feature = features.getJSONObject(j)
                featureList.add(
                    Feature(
                        featureTitle = feature.getString("featureTitle"),
                        featureSubtitle = toStringList(feature.getJSONArray("featureSubtitle")),
                        featureDescription = toStringList(feature.getJSONArray("featureDescription")),
                        featureDetails = toStringList(feature.getJSONArray("featureDetails"))
                    )
                )
            }
            // Example: a category marked isPremiumFeature stays locked for a free user (true &&
            // !false) and is unlocked for a premium user (true && !true gives false).
            categories.add(
                FeatureCategory(
                    categoryTitle = category.getString("categoryTitle"),
                    categorySubtitle = toStringList(category.getJSONArray("categorySubtitle")),
                    featureList = featureList,
                    isPremiumFeature = category.getBoolean("isPremiumFeature") && !isPremium
                )
            )
        }
        categoriesLiveData.postValue(CategoriesData(categories))
    }

    /**
     * Copies the array's strings into a list in the same order; an empty array gives an empty
     * list.
     */
    private fun toStringList(array: JSONArray): List<String> =
        (0 until array.length()).map { array.getString(it) }
}
