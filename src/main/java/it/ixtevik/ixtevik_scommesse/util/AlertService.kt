/*
 * One subject for the whole app: alert pushes a (title, message) pair, with an empty title by
 * default, to whoever is subscribed at that moment. Nothing is kept for later subscribers.
 */
package it.ixtevik.ixtevik_scommesse.util

import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Alerts from anywhere in the app (view models, push notifications), handed on to the screen's
 * AlertViewModel as (title, message).
 */
@Singleton
class AlertService @Inject constructor() {

    val alerts: PublishSubject<Pair<String, String>> = PublishSubject.create()

    fun alert(message: String, title: String = "") {
        alerts.onNext(Pair(title, message))
    }
}
