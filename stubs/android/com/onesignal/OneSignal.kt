// Stand-in for OneSignal's push SDK: its service can't be reached from here. It keeps the handlers
// the app gives it, and receive() / open() hand them a notification the way the service would.
package com.onesignal

import android.content.Context

object OneSignal {

    enum class LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    enum class OSInFocusDisplayOption { None, InAppAlert, Notification }

    interface NotificationReceivedHandler {
        fun notificationReceived(notification: OSNotification)
    }

    interface NotificationOpenedHandler {
        fun notificationOpened(result: OSNotificationOpenResult)
    }

    class Builder internal constructor(val context: Context) {
        internal var receivedHandler: NotificationReceivedHandler? = null
        internal var openedHandler: NotificationOpenedHandler? = null

        /**
         * Ignores the option, unlike OneSignal, where it sets how notifications show while the app
         * is in focus.
         */
        fun inFocusDisplaying(option: OSInFocusDisplayOption) = this
        fun setNotificationReceivedHandler(handler: NotificationReceivedHandler) = apply { receivedHandler = handler }
        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler) = apply { openedHandler = handler }
        fun unsubscribeWhenNotificationsAreDisabled(set: Boolean) = this
        fun init() {
            builder = this
        }
    }

    private var builder: Builder? = null

    /**
     * Does nothing here, unlike OneSignal, which sets its logcat and on-screen log levels.
     */
    fun setLogLevel(logCatLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {}

    fun startInit(context: Context) = Builder(context)

    /** A notification arrives on the device. */
    fun receive(title: String?, body: String) {
        builder?.receivedHandler?.notificationReceived(OSNotification(OSNotificationPayload(title, body)))
    }

    /** The user taps a notification. */
    fun open(title: String?, body: String) {
        builder?.openedHandler?.notificationOpened(OSNotificationOpenResult(OSNotification(OSNotificationPayload(title, body))))
    }
}

class OSNotificationPayload(val title: String?, val body: String)

class OSNotification(val payload: OSNotificationPayload)

class OSNotificationOpenResult(val notification: OSNotification)
