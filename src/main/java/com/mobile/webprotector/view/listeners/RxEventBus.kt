/*
 * Provides one app-wide event stream where any object can be published and subscribers filter
 * events by class.
 */
package com.mobile.webprotector.view.listeners

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

object RxEventBus {
    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    /**
     * The stream is a PublishSubject, so a listener receives only events published after it
     * subscribes, and only those that are instances of eventType.
     */
    fun <T : Any> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }
}
