/*
 * A main-thread Handler posts the first refresh from init, but the countdown runs only once
 * start() is called. Each onFinish refreshes and then posts the next start.
 */
package it.ixtevik.ixtevik_scommesse

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

/**
 * Refreshes the live games while the activity lives: first [delay] ms after it is made, then at the end of
 * every countdown of [millisInFuture] ms, the next countdown starting [period] - [millisInFuture]
 * ms later.
 */
class LiveTimer(private val activity: MainActivity,
                private val delay: Long,
                private val period: Long,
                private val millisInFuture: Long,
                countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    private val handler = Handler(Looper.getMainLooper())

    init {
        handler.postDelayed({ refresh() }, delay)
    }

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        // refresh answers false once the activity is destroyed, and then no further start is
        // posted, so the cycle ends.
        if (!refresh()) return
        // With a period of 30000 and millisInFuture of 10000, the next countdown starts 20000 ms
        // later. A period shorter than the countdown gives 0, meaning it starts at once.
        handler.postDelayed({ start() }, (period - millisInFuture).coerceAtLeast(0))
    }

    private fun refresh(): Boolean {
        if (activity.isDestroyed) return false
        activity.liveViewModel.update()
        return true
    }
}
