package com.mobile.webprotector

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small helpers for driving the app's screens in tests. */
object Screens {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The first and second line of a feature row. */
    fun row(list: RecyclerView, position: Int): List<String> {
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        return listOf(R.id.item_first_line_text, R.id.item_second_line_text)
            .map { item.findViewById<TextView>(it).text.toString() }
    }

    fun clickRow(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<android.view.View>(R.id.features_list_item).performClick()
        idle()
    }

    /** Presses a button of the dialog shown last; its listener runs on the main looper. */
    fun pressDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /**
     * LocalBroadcastManager keeps its instance, and so the receivers of earlier tests' screens,
     * in a static field that outlives a test: drop it.
     */
    fun resetBroadcasts() {
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }
}
