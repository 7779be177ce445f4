package com.mobile.webprotector.view.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.mobile.webprotector.R
import com.mobile.webprotector.util.AppConstants
import com.mobile.webprotector.util.ScreenRoutingUtil
import com.mobile.webprotector.view.listeners.RxEventBus

/**
 * The rows both settings fragments share. The premium row shows only when offersPremium; it opens
 * the premium screen from the activity, so SettingsActivity gets the result (200).
 */
abstract class SettingsFragment(private val offersPremium: Boolean) : Fragment(R.layout.fragment_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.settings_premium_row).visibility =
            if (offersPremium) View.VISIBLE else View.GONE
        setRow(view, R.id.settings_premium_row) {
            requireActivity().startActivityForResult(
                ScreenRoutingUtil.getPremiumScreenIntent().putExtra(AppConstants.PREMIUM_FOR_RESULT_KEY, true),
                AppConstants.FROM_SETTINGS_REQUEST_CODE
            )
        }
        setRow(view, R.id.settings_about_us_row) { startActivity(ScreenRoutingUtil.getUrlIntent(AppConstants.ABOUT_US_LINK)) }
        setRow(view, R.id.settings_terms_row) { startActivity(ScreenRoutingUtil.getUrlIntent(AppConstants.TERMS_OF_USE_LINK)) }
        setRow(view, R.id.settings_privacy_row) { startActivity(ScreenRoutingUtil.getUrlIntent(AppConstants.PRIVACY_POLICY_LINK)) }
        setRow(view, R.id.settings_contact_us_row) { startActivity(ScreenRoutingUtil.getEmailIntent(AppConstants.CONTACT_US_LINK)) }
        setRow(view, R.id.settings_share_row) { startActivity(ScreenRoutingUtil.getShareAppIntent(requireContext())) }
        // SettingsActivity keeps its progress bar up until this event of the fragment's own class.
        RxEventBus.publish(this)
    }

    private fun setRow(view: View, rowId: Int, onClick: () -> Unit) {
        view.findViewById<View>(rowId).setOnClickListener { onClick() }
    }
}
