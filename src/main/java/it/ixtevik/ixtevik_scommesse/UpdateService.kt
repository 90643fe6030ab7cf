/*
 * Relaunches MainActivity in a new task whenever the receiver gets a package-added or
 * package-replaced broadcast. Both branches do the same thing, and which package changed is not
 * checked. Other actions are ignored.
 */
package it.ixtevik.ixtevik_scommesse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateService : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
            val launchIntent = Intent()
            launchIntent.setClass(context, MainActivity::class.java)
            // NEW_TASK is needed because a receiver's context is not an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        } else if (intent.action == Intent.ACTION_PACKAGE_REPLACED) {
            val launchIntent = Intent()
            launchIntent.setClass(context, MainActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        }
    }
}
