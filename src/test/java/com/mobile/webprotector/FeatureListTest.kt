/*
 * Opens MainActivity and checks its feature rows. Each test idles after setup so the posted
 * categories reach the RecyclerView. Free users see "Inactive" and "Premium" rows. An inactive row
 * first asks for activation, and a premium-only row opens the premium screen for a result. The
 * tests then check the stored flags, the next started activity and its request code. Premium state
 * and active features are written to SharedPrefsManager before open(), so the rows are built from
 * them.
 */
package com.mobile.webprotector

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.mobile.webprotector.Screens.clickRow
import com.mobile.webprotector.Screens.pressDialogButton
import com.mobile.webprotector.Screens.row
import com.mobile.webprotector.util.SharedPrefsManager
import com.mobile.webprotector.view.activity.MainActivity
import com.mobile.webprotector.view.activity.PremiumMultipleActivity
import com.mobile.webprotector.view.activity.SettingsActivity
import com.mobile.webprotector.view.activity.SubfeaturesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureListTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Idling lets the categories posted after setup reach the list before rows are read.
     */
    private fun open(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        return main to main.findViewById(R.id.app_features_recycler_view)
    }

    @Test
    fun inactiveRowAsksForActivationAndThenOpensItsScreen() {
        val (main, list) = open()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("Security", "Inactive"), row(list, 0))
        clickRow(list, 0)
        // Confirming stores the feature as active; only the second click on the row opens its
        // screen.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(SharedPrefsManager.isSecurityActive(app))
        clickRow(list, 0)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SubfeaturesActivity::class.java.name, started.intent.component!!.className)
        assertEquals(202, started.requestCode)
    }

    @Test
    fun cancelLeavesTheFeatureInactive() {
        val (main, list) = open()
        clickRow(list, 0)
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling stores nothing and starts no screen.
        assertFalse(SharedPrefsManager.isSecurityActive(app))
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun premiumOnlyRowOpensPremiumScreenForResultThatStoresPremium() {
        val (main, list) = open()
        // For a free user this row is locked and labeled Premium rather than with an activation
        // status.
        assertEquals(listOf("Safe Wi-Fi", "Premium"), row(list, 1))
        clickRow(list, 1)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(PremiumMultipleActivity::class.java.name, started.intent.component!!.className)
        assertEquals(201, started.requestCode)
        // Feeding back an OK result that carries PREMIUM_FOR_RESULT is what stores premium on the
        // main screen.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("PREMIUM_FOR_RESULT", true))
        assertTrue(SharedPrefsManager.isPremium(app))
    }

    @Test
    fun premiumUserSeesStatusesAndToolbarOpensSettings() {
        // Both flags are set before open(), so the list is built with them.
        SharedPrefsManager.setIsPremium(app, true)
        SharedPrefsManager.setIsActiveFromDialog(app, "AdBlocker")
        val (main, list) = open()
        assertEquals(listOf("AdBlocker", "Active"), row(list, 2))
        main.findViewById<android.view.View>(R.id.toolbar_left_action_container).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(400, started.requestCode)
    }
}
