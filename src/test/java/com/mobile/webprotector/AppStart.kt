package com.mobile.webprotector

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mobile.webprotector.view.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app in Robolectric, its host (not part of the test run; see the README):
 * `mvn -q test -Dtest=AppStart [-Dactivity=MainActivity]`. It follows each activity the app
 * starts, prints each screen's visible texts and writes the last screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val name = System.getProperty("activity")
        val first = if (name.isNullOrEmpty()) SplashActivity::class.java.name
            else "com.mobile.webprotector.view.activity.$name"
        var activity = launch(first, null)
        while (true) {
            // Past the app's own delays (attribution answer, splash routing).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            println("== ${activity.javaClass.simpleName}")
            printTexts(activity.window.decorView)
            // A permission request or a link is not one of the app's screens.
            val next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null } ?: break
            activity = launch(next.component!!.className, next)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to target/screen.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(className: String, intent: android.content.Intent?): Activity =
        Robolectric.buildActivity(Class.forName(className) as Class<Activity>, intent).setup().get()

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank() && view.width > 0) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
