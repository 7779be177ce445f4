/*
 * Shows a confirmation dialog for a disabled feature. Pressing OK records the feature as active
 * through SharedPrefsManager, keyed by the given title.
 */
package com.mobile.webprotector.util

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.mobile.webprotector.R

class AlertUtil() {

    companion object {

        fun showDialog(context: Context, featureTitle : String){
            val builder = AlertDialog.Builder(context, R.style.AppTheme_DefaultDialog)
            builder.setTitle("This feature is disabled")
            builder.setMessage("To enable this feature press OK")
            builder.setPositiveButton("OK") { dialog: DialogInterface?, id: Int ->
                SharedPrefsManager.setIsActiveFromDialog(context, featureTitle)
                dialog?.dismiss()
            }
            builder.setNegativeButton("Cancel") { dialog, id ->
                dialog?.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }


    }
}
