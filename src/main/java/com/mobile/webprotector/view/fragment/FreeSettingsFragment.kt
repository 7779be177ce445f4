package com.mobile.webprotector.view.fragment

/**
 * Settings for a user without a subscription: the shared rows plus the premium offer.
 */
class FreeSettingsFragment : SettingsFragment(offersPremium = true)
