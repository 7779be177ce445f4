/*
 * Lists the features of one category, which arrives as a parcelable intent extra, in a vertical
 * RecyclerView. Tapping a feature shows a dialog when its stored active flag is false; otherwise
 * it opens the details screen for a result. When that screen returns, the feature states are
 * refreshed and the list is handed back to the adapter. onCreate must set featureCategory and
 * subfeatureList before setViews, because the adapter is built from that list.
 */
package com.mobile.webprotector.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.R
import com.mobile.webprotector.model.Feature
import com.mobile.webprotector.model.FeatureCategory
import com.mobile.webprotector.util.AlertUtil
import com.mobile.webprotector.util.AppConstants
import com.mobile.webprotector.util.FeatureStateUtil
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.adapter.SubfeaturesAdapter
import com.mobile.webprotector.view.customViews.ActionClickListener
import com.mobile.webprotector.view.customViews.RecyclingToolbar

class SubfeaturesActivity : CategoriesBaseActivity() {

    private lateinit var toolbar: RecyclingToolbar
    private lateinit var subfeaturesRecyclerView: RecyclerView
    private lateinit var subfeaturesAdapter: SubfeaturesAdapter
    private lateinit var subfeatureList: List<Feature>
    /**
     * This default is replaced in onCreate by the intent extra, which may be null, so every later
     * read null-checks it.
     */
    private var featureCategory:FeatureCategory? = FeatureCategory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subfeatures)
        featureCategory = intent.getParcelableExtra("FEATURE_CATEGORY_EXTRA")
        // A missing category or an empty feature list gives an empty ArrayList, so the lateinit
        // list is always set before setAdapter reads it; a category with 3 features passes its own
        // list through.
        subfeatureList = if (featureCategory!=null&&featureCategory!!.featureList.size>0)featureCategory!!.featureList else ArrayList()
        setViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            // Results of showActivationDialog's details screen need RESULT_OK and non-null extras.
            AppConstants.SUBFEATURE_SERVICE_REQUEST_CODE->{
                if (resultCode==Activity.RESULT_OK&&data!=null&&data.extras!=null){
                    // Feature states are refreshed through FeatureStateUtil and the same list is
                    // then handed to the adapter; any other request code is ignored.
                    FeatureStateUtil.updateSubfeatures(this,subfeatureList)
                    subfeaturesAdapter.updateList(subfeatureList)
                }
            }
        }
    }

    private fun setViews(){
        toolbar = findViewById(R.id.subfeatures_toolbar)
        setSupportActionBar(toolbar)
        // When no category arrived, the title passed here is null.
        toolbar.setToolbarTitle(featureCategory?.categoryTitle)
        setToolbarActionListener()
        // This must run before the RecyclerView block below, which reads the lateinit
        // subfeaturesAdapter.
        setAdapter()
        subfeaturesRecyclerView = findViewById<RecyclerView>(R.id.subfeatures_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SubfeaturesActivity,RecyclerView.VERTICAL,false)
            itemAnimator = DefaultItemAnimator()
            adapter = subfeaturesAdapter
            setHasFixedSize(true)
        }
    }

    private fun setAdapter(){
        subfeaturesAdapter = SubfeaturesAdapter(this,subfeatureList)
        // One listener serves the whole list, and every feature tap is routed to
        // showActivationDialog.
        subfeaturesAdapter.actionClickListener = object: ActionClickListener(){
            override fun onFeatureClick(feature: Feature) {
                super.onFeatureClick(feature)
                showActivationDialog(feature)
            }
        }
    }

    private fun showActivationDialog(feature: Feature){

        // The stored active flag is looked up by feature title: false shows a dialog and returns
        // no result, while true opens the details screen.
        if (!SharedPrefsManager.getIsActiveByTitle(this,feature.featureTitle)) {
            AlertUtil.showDialog(this,feature.featureTitle)
        }else{
            val intent = Intent(this, FeatureDetailsActivity::class.java)
            intent.putExtra("subfeature_extra",feature)
            // This request code is the one onActivityResult matches to refresh the list.
            startActivityForResult(intent, AppConstants.SUBFEATURE_SERVICE_REQUEST_CODE)
        }
    }


    private fun setToolbarActionListener(){
        toolbar.setToolbarActionListener(object: ActionClickListener(){
            override fun onStartActionClick() {
                super.onStartActionClick()
                finish()
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)
            }
        })
    }
}
