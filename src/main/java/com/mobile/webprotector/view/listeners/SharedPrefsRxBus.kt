/*
 * Routes messages through numbered channels and tracks each subscription under an owner key, so an
 * owner can drop all its subscriptions at once. A channel is created lazily the first time it is
 * subscribed to or published on, and it lives for the rest of the process. Subscribers call
 * subscribe with an owner, any code calls publish, and the owner calls unsubscribe when done.
 */
package com.mobile.webprotector.view.listeners

import android.util.SparseArray
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.HashMap

object SharedPrefsRxBus {

    private val subjectMap: SparseArray<PublishSubject<Any>> = SparseArray()
    private val subscriptionMap: MutableMap<Any, CompositeDisposable> = HashMap()

    /**
     * Returns the subject for the code, creating and caching it on first use so that publishers
     * and subscribers using the same code share one stream.
     */
    private fun getSubject(subjectCode: Int): PublishSubject<Any> {
        var subject : PublishSubject<Any>? = subjectMap.get(subjectCode)
        if (subject==null) {
            subject = PublishSubject.create()
            subject.subscribeOn(AndroidSchedulers.mainThread())
            subjectMap.put(subjectCode, subject)
        }

        return subject
    }

    /**
     * Owner keys go into a HashMap, so two owners that are equal by equals/hashCode share one
     * CompositeDisposable.
     */
    private fun getCompositeDisposable(obj: Any): CompositeDisposable? {
        var disposable : CompositeDisposable? = subscriptionMap.get(obj)
        if (disposable==null) {
            disposable = CompositeDisposable()
            subscriptionMap.put(obj, disposable)
        }

        return disposable
    }

    fun subscribe(subject: Int, lifecycle: Any, consumer: Consumer<Any>) {
        val disposable : Disposable = getSubject(subject).subscribe(consumer)
        getCompositeDisposable(lifecycle)?.add(disposable)
    }

    /**
     * Removes the owner's entry and disposes all its subscriptions; an unknown owner is ignored. A
     * later subscribe with the same owner starts a new container.
     */
    fun unsubscribe(lifecycle: Any) {
        val disposable: CompositeDisposable? = subscriptionMap.remove(lifecycle)
        if (disposable!=null) {
            disposable.clear()
        }
    }

    /**
     * A PublishSubject keeps no history, so a message sent before anyone subscribes to that code
     * is dropped.
     */
    fun publish(subject: Int, message: Any) {
        getSubject(subject).onNext(message)
    }
}
