/*
 * Sets up process-wide services at start-up and routes OneSignal push notifications according to
 * whether the app is in the foreground. A process lifecycle observer keeps the shared visible flag
 * current. The notification handlers read that flag to choose between an in-app alert through the
 * injected AlertService and launching MainActivity with the notification text as extras. Sentry,
 * ThreeTen time zone data and a StrictMode VM policy are configured once in onCreate.
 */
package it.ixtevik.ixtevik_scommesse

import android.app.Application
import android.content.Intent
import android.os.StrictMode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.jakewharton.threetenabp.AndroidThreeTen
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import dagger.hilt.android.HiltAndroidApp
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import it.ixtevik.ixtevik_scommesse.util.AlertService
import javax.inject.Inject

@HiltAndroidApp(Application::class)
class BPScommesseSportiveApplication  : Hilt_BPScommesseSportiveApplication(), LifecycleObserver {

    companion object {
        /**
         * Written only by the ON_START/ON_STOP callbacks below, which ProcessLifecycleOwner fires
         * for the whole process rather than per activity. It is read from the OneSignal callbacks.
         */
        var visible = false
    }

    @Inject
    lateinit var alertService: AlertService

    override fun onCreate() {
        // Must run first: the Hilt base class injects alertService here, and the notification
        // handlers registered below depend on it.
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        AndroidThreeTen.init(this)
        initOneSignal()
        onSentryBeforeSend()
        // A builder with no options enables no VM checks, so this replaces any VM policy set
        // earlier.
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        visible = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        visible = false
    }

    private fun initOneSignal() {
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // A notification received while visible becomes an in-app alert. A tapped notification
        // also becomes an alert while visible; in the background it starts MainActivity instead.
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .setNotificationReceivedHandler(object : OneSignal.NotificationReceivedHandler {
                override fun notificationReceived(notification: OSNotification) {
                    if (visible) {
                        openNotification(notification.payload)
                    }
                }
            })
            .setNotificationOpenedHandler(object : OneSignal.NotificationOpenedHandler {
                override fun notificationOpened(result: OSNotificationOpenResult) {
                    if (visible) {
                        openNotification(result.notification.payload)
                    }
                    else {
                        openNotificationOnTap(result.notification.payload)
                    }
                }
            })
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }

    private fun openNotificationOnTap(payload: OSNotificationPayload) {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity. MainActivity receives the title and body under these two keys.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("notificationTitle", payload.title).putExtra("notification", payload.body)
        startActivity(intent)
    }

    private fun openNotification(payload: OSNotificationPayload){
        // A null title is passed on as an empty string.
        alertService.alert(payload.body, payload.title ?: "")
    }

    private fun onSentryBeforeSend(){
        SentryAndroid.init(this) { options ->
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> event }
        }
    }
}
