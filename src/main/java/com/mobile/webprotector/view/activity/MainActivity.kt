/*
 * Displays the app's feature categories in a vertical list and decides what happens when one is
 * tapped. onCreate reads the premium flag from shared preferences, builds the views, subscribes to
 * the view model's categories LiveData and then asks it to fetch categories for that flag. Every
 * emission replaces categoryList and pushes it to the adapter. Each resume re-applies
 * FeatureStateUtil to the same list before redisplaying it. The settings and premium screens are
 * started for a result, and onActivityResult stores any premium flag they return, both in memory
 * and in preferences.
 */
package com.mobile.webprotector.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.R
import com.mobile.webprotector.billing.BillingManager
import com.mobile.webprotector.model.CategoriesData
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.util.AlertUtil
import com.mobile.webprotector.util.AppConstants
import com.mobile.webprotector.util.FeatureStateUtil
import com.mobile.webprotector.util.KotlinLog
import com.mobile.webprotector.util.ScreenRoutingUtil
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.adapter.FeaturesAdapter
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.RecyclingToolbar
import com.mobile.webprotector.view.listeners.ToolbarActionListener
import com.mobile.webprotector.viewModel.AppCategoriesViewModel

class MainActivity : CategoriesBaseActivity() {
    private lateinit var toolbar: RecyclingToolbar
    private lateinit var featuresRecyclerView: RecyclerView
    private lateinit var featuresAdapter: FeaturesAdapter
    private lateinit var billingManager: BillingManager
    private lateinit var categoriesViewModel: AppCategoriesViewModel
    /**
     * Starts empty. It is handed to the adapter at creation and replaced by each LiveData
     * emission, and onResume passes it to FeatureStateUtil before redisplaying it.
     */
    private var categoryList: List<FeatureCategory> = ArrayList()
    /**
     * Read from preferences in onCreate and overwritten by returned results; the onCreate value is
     * the one given to fetchCategories.
     */
    private var isPremiumPurchased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        billingManager = BillingManager(this)
        isPremiumPurchased = SharedPrefsManager.isPremium(this)
        categoriesViewModel =
            ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
                AppCategoriesViewModel::class.java
            )
        // setViews must run before setCategoriesList. The observer and onResume both use the
        // lateinit featuresAdapter, which would otherwise throw
        // UninitializedPropertyAccessException.
        setViews()
        setCategoriesList()
        categoriesViewModel.fetchCategories(isPremiumPurchased)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings and premium screens report the premium state back
        if ((requestCode == AppConstants.SETTINGS_ACTIVITY_REQUEST_CODE ||
                    requestCode == AppConstants.FROM_MAIN_PREMIUM_REQUEST_CODE) && resultCode == RESULT_OK) {
            if (data?.extras != null) {
                // If extras exist but this key is missing, the default false is stored and saved,
                // so such a result marks the user as not premium.
                isPremiumPurchased = data.getBooleanExtra("PREMIUM_FOR_RESULT", false)
                SharedPrefsManager.setIsPremium(this, isPremiumPurchased)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        KotlinLog.info(message = "OnResume called")
        // On the first resume the view model may not have emitted yet, so this can still be the
        // initial empty list.
        FeatureStateUtil.updateCategories(this, categoryList)
        featuresAdapter.updateList(categoryList)
    }

    private fun setViews() {
        toolbar = findViewById(R.id.main_toolbar)
        featuresRecyclerView = findViewById(R.id.app_features_recycler_view)
        setSupportActionBar(toolbar)
        setToolbarActionListener()
        // Must come before the adapter is assigned to the RecyclerView below, since
        // featuresAdapter is lateinit.
        setAdapter()
        featuresRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        featuresRecyclerView.itemAnimator = DefaultItemAnimator()
        featuresRecyclerView.adapter = featuresAdapter
    }

    /**
     * Set list of categories to UI
     */
    private fun setCategoriesList() {
        categoriesViewModel.categoriesLiveData.observe(this, object : Observer<CategoriesData> {
            override fun onChanged(data: CategoriesData) {
                // Swaps the whole list reference, so later onResume refreshes act on the newest
                // emitted list.
                categoryList = data.categories
                featuresAdapter.updateList(categoryList)
            }
        })
    }

    private fun setAdapter() {
        featuresAdapter = FeaturesAdapter(this, categoryList)
        featuresAdapter.actionClickListener = object : ActionClickListener() {
            override fun onCategoryClick(featureCategory: FeatureCategory) {
                super.onCategoryClick(featureCategory)
                showActivationDialog(featureCategory)
            }
        }
    }

    /**
     * Opens the premium screen for premium features, the category screen for active features,
     * or otherwise shows an information dialog
     */
    private fun showActivationDialog(feature: FeatureCategory) {
        // Premium features always open the premium screen, whatever isPremiumPurchased holds. Its
        // result returns to onActivityResult under FROM_MAIN_PREMIUM_REQUEST_CODE.
        if (feature.isPremiumFeature) {
            val premiumScreenIntent = ScreenRoutingUtil.getPremiumScreenIntent()
            premiumScreenIntent.putExtra("FROM_MAIN", true)
            startActivityForResult(premiumScreenIntent, AppConstants.FROM_MAIN_PREMIUM_REQUEST_CODE)
        } else {
            // A free feature's active state is looked up by its title, so categories sharing a
            // title share that state.
            if (SharedPrefsManager.getIsActiveByTitle(this, feature.categoryTitle)) {
                val categoriesIntent = ScreenRoutingUtil.getCategoriesIntent(feature)
                categoriesIntent.putExtra("FEATURE_CATEGORY_EXTRA", feature)
                // onActivityResult checks only the settings and premium request codes, so this
                // screen's result updates nothing there; the list is refreshed by onResume
                // instead.
                startActivityForResult(categoriesIntent, AppConstants.FROM_MAIN_SERVICE_REQUEST_CODE)
            } else {
                AlertUtil.showDialog(this, feature.categoryTitle)
            }
        }
    }

    private fun setToolbarActionListener() {
        toolbar.setToolbarActionListener(object : ActionClickListener(), ToolbarActionListener {
            override fun onStartActionClick() {
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                startActivityForResult(intent, AppConstants.SETTINGS_ACTIVITY_REQUEST_CODE)
                // Called right after startActivityForResult so the custom slide animation applies
                // to this launch.
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
        })
    }
}
