package com.mobile.webprotector.view.fragment

/**
 * Settings for a subscriber: the shared rows without the premium offer.
 */
class PremiumSettingsFragment : SettingsFragment(offersPremium = false)
