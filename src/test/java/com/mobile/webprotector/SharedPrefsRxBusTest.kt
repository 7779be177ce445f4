/*
 * Checks the bus's routing: a consumer subscribed to subject 7 under a lifecycle key gets only
 * what is published on 7, and nothing once that key is unsubscribed, so received holds just
 * "first".
 */
package com.mobile.webprotector

import com.mobile.webprotector.view.listeners.SharedPrefsRxBus
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPrefsRxBusTest {

    @Test
    fun publishReachesSubscribersOfItsSubjectUntilUnsubscribed() {
        val received = ArrayList<Any>()
        val lifecycle = Any()
        SharedPrefsRxBus.subscribe(7, lifecycle, Consumer { received.add(it) })
        SharedPrefsRxBus.publish(7, "first")
        SharedPrefsRxBus.publish(8, "other subject")
        SharedPrefsRxBus.unsubscribe(lifecycle)
        SharedPrefsRxBus.publish(7, "after unsubscribe")
        assertEquals(listOf<Any>("first"), received)
    }
}
