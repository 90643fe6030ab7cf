/*
 * On each configuration emission it drives MainActivity's setup in a fixed order: hide the splash,
 * set up live only when a live section exists, then the betslip badge and toolbar info. Null
 * emissions are ignored.
 */
package it.ixtevik.ixtevik_scommesse

import androidx.lifecycle.Observer
import it.ixtevik.ixtevik_scommesse.api.model.Configuration

/** Once the configuration has arrived, the main screen sets up what depends on it. */
class ConfigurationObserver(private val activity: MainActivity) : Observer<Configuration> {

    override fun onChanged(configuration: Configuration?) {
        if (configuration == null) return
        activity.hideSplashScreen()
        configuration.live?.let { activity.setupLive(it) }
        activity.setupBetslipBadge()
        activity.handleToolbarInfo()
    }
}
