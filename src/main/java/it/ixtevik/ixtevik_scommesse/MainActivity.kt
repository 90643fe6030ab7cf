/*
 * Checks the server's update version when the activity is created, then either starts the UI
 * directly or first shows an update dialog. The version stream first waits for configuration to
 * load, then compares the server version with a fixed version to choose a plain update or a forced
 * one. initApp wires the alert, loading and authentication observers, the toolbar, the bottom
 * navigation and the configuration observer. The public methods that add badges and toolbar text
 * read bottomNavigationView or the shared view models, and the badge ones work only after initApp
 * has assigned that view. The download path goes through a storage-permission check that may
 * finish later in onRequestPermissionsResult.
 */
package it.ixtevik.ixtevik_scommesse

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomnavigation.BottomNavigationView

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.Flowable

import it.ixtevik.ixtevik_scommesse.api.model.ConfigurationLive
import it.ixtevik.ixtevik_scommesse.data.source.UpdateRepository
import it.ixtevik.ixtevik_scommesse.databinding.ActivityMainBinding
import it.ixtevik.ixtevik_scommesse.model.MultipleResult
import it.ixtevik.ixtevik_scommesse.model.SystemResult
import it.ixtevik.ixtevik_scommesse.ui.betslip.BetslipViewModel
import it.ixtevik.ixtevik_scommesse.ui.live.live.LiveViewModel
import it.ixtevik.ixtevik_scommesse.ui.shared.alert.AlertDialogFragment
import it.ixtevik.ixtevik_scommesse.ui.shared.alert.AlertViewModel
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AccountInfoDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AuthenticationViewModel
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.LoginDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import it.ixtevik.ixtevik_scommesse.ui.sportbook.SportbookViewModel
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager
import it.ixtevik.ixtevik_scommesse.util.FormatterService
import it.ixtevik.ixtevik_scommesse.util.setupWithNavController

import javax.inject.Inject

import kotlin.system.exitProcess

import net.swiftzer.semver.SemVer

import retrofit2.HttpException

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    private lateinit var loadingViewModel: LoadingViewModel
    private lateinit var binding: ActivityMainBinding
    private lateinit var bottomNavigationView: BottomNavigationView
    private val TAG = "_MainActivity"

    @Inject
    lateinit var configurationManager: ConfigurationManager

    /**
     * These view models are scoped to the activity and held until it is finished. Observers
     * registered here use this activity as their lifecycle owner.
     */
    val alertViewModel: AlertViewModel by viewModels<AlertViewModel>()
    val betslipViewModel: BetslipViewModel by viewModels<BetslipViewModel>()
    val liveViewModel: LiveViewModel by viewModels<LiveViewModel>()
    val sportbookViewModel: SportbookViewModel by viewModels<SportbookViewModel>()
    private val authenticationViewModel: AuthenticationViewModel by viewModels<AuthenticationViewModel>()

    /**
     * Assigned only while the update dialog is built. The download calls in checkStoragePermission
     * and onRequestPermissionsResult are reached only from that dialog's positive button.
     */
    private lateinit var downloadController: DownloadController
    @Inject
    lateinit var updateRepository: UpdateRepository


    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before checkAppVersion, because the injected updateRepository and
        // configurationManager are set during this call.
        super.onCreate(savedInstanceState)

        // The binding has to exist before initApp runs, since the toolbar, splash screen and
        // progress bar are all reached through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // initApp is started from the version-check callbacks, not from here. This means the UI is
        // wired only after the check has succeeded, failed, or the user has dismissed the dialog.
        checkAppVersion()

    }

    private fun checkAppVersion() {
        // switchMap waits until configuration is loaded before it passes the version on, so the
        // result callback runs only with configuration in place. Each upstream error goes to the
        // retryWhen handler, where any emitted item resubscribes and take(2) limits it to two
        // items. After that, the appended IllegalStateException ends the stream in the error
        // callback.
        updateRepository.getUpdateVersion()
                .switchMap { version ->
                    configurationManager.loadIfNotSet()
                            .map { version }
                }
                .retryWhen { completed ->
                    return@retryWhen completed.flatMap {
                        // The emitted number is never read, because retryWhen only reacts to
                        // whether an item arrives. HTTP and other errors are therefore retried the
                        // same way.
                        when (it) {
                            is HttpException -> {
                                Flowable.just(2)
                            }
                            else -> {
                                Flowable.just(1)
                            }
                        }
                    }.take(2)
                            .concatWith(Flowable.error(IllegalStateException("Failed to fetch version")))
                }
                .subscribe({
                    val currentVersion = SemVer.parse(it?.version!!)
                    // A server version equal to or below this fixed version starts the app with no
                    // dialog. For example, server 8.5.0 goes straight to initApp.
                    val apiVersion = SemVer.parse("8.5.0")

                    // Check if an update is required
                    if (currentVersion <= apiVersion) {
                        initApp()
                    } else if (currentVersion > apiVersion) {

                        // Check if it is a force update
                        val forceUpdateFlag: Boolean =
                                if (currentVersion.major > apiVersion.major || currentVersion.minor > apiVersion.minor) {
                                    // A higher major or minor version forces the update, and a
                                    // higher patch alone does not. For example, 9.0.0 and 8.6.0
                                    // are forced, while 8.5.3 is a general update.
                                    true
                                } else {
                                    // General update
                                    false
                                }

                        val buttonUpdateText = getString(R.string.go_to_download_text)
                        val siteURL = it.siteURL!!
                        val downloadURL = it.url!!
                        // Takes the text after the last slash, so "dir/app.apk" gives "app.apk".
                        // If there is no slash, lastIndexOf returns -1 and the whole URL is used.
                        val filename = downloadURL.substring(downloadURL.lastIndexOf('/') + 1, downloadURL.length)
                        downloadController = DownloadController(this, downloadURL, filename)

                        // Set different message and button texts if it is force update
                        val positiveText: String
                        val negativeText: String
                        val text: String
                        // A forced update and a general update differ only in the message and the
                        // two button labels. The buttons' behavior then branches on
                        // forceUpdateFlag.
                        if (forceUpdateFlag) {
                            positiveText = getString(R.string.force_update_ok_text)
                            negativeText = getString(R.string.force_update_cancel_text)
                            text = it.forceUpdateMessage.toString()

                        }
                        else {
                            positiveText = getString(R.string.update_ok_text)
                            negativeText = getString(R.string.update_cancel_text)
                            text = it.updateMessage.toString()
                        }

                        // For example, the message "Up 5%, tap %1$s" becomes "Up 5%%, tap %1$s"
                        // before formatting. It then shows "Up 5%, tap " followed by the positive
                        // label, rather than making String.format throw on the lone percent sign.
                        AlertDialog.Builder(this).apply {
                            // The server message is the format string, and the two button labels
                            // are its arguments. The message can place them with %1$s and %2$s,
                            // and a message with no specifiers ignores them. Any other % is a
                            // plain percent sign.
                            setMessage(
                                    String.format(
                                            text.replace(Regex("%(\\d+\\$)?s|%%|%")) { if (it.value == "%") "%%" else it.value }
                                            , positiveText
                                            , negativeText
                                    )
                            )
                                    .setPositiveButton(positiveText
                                    ) { dialogInterface: DialogInterface, i: Int ->
                                        try {
                                            // Starts the download when storage permission is
                                            // already granted. Otherwise it requests permission
                                            // and runs the version check again.
                                            checkStoragePermission()
                                        } catch (e: NullPointerException) {
                                            Log.d("Ixtevik", "URI parsing failed")
                                            Log.d("Ixtevik", e.message.toString())
                                        }
                                    }
                                    .setNeutralButton(buttonUpdateText
                                    ) { dialogInterface: DialogInterface, i: Int ->
                                        try {
                                            // Opens the link in Browser
                                            val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse(siteURL)).apply {
                                                // The site opens in its own task and document. The
                                                // next step may end this process right after the
                                                // intent is sent.
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                                            }

                                            startActivity(sendIntent)
                                            // A forced update leaves no way into the app: the
                                            // process ends after the browser is opened. A general
                                            // update continues to the normal startup.
                                            if(forceUpdateFlag) {
                                                exitProcess(0)
                                            } else {
                                                initApp()
                                            }
                                        } catch (e: NullPointerException) {
                                            Log.d("Ixtevik", "URI parsing failed")
                                            Log.d("Ixtevik", e.message.toString())
                                        }
                                    }
                                    .setNegativeButton(negativeText
                                    ) { dialogInterface: DialogInterface, i: Int ->
                                        if (forceUpdateFlag) {
                                            // Declining a forced update closes the app, and
                                            // declining a general update continues into it.
                                            exitProcess(0)
                                        } else {
                                            initApp()
                                        }
                                    }
                        }.create().show()
                    }
                }, {
                    // Once retries run out, or the answer can't be read, the error is logged and
                    // the app starts without the update check.
                    Log.d(TAG, it.message.toString())
                    initApp()
                }, { Log.d(TAG, "UPDATEVERSIONCOMPLETE") })
    }

    /**
     * setNavigation must run before anything that reads bottomNavigationView, such as
     * setupLiveBadge and setupBetslipBadge. getConfiguration comes last, after the toolbar and
     * navigation exist.
     */
    private fun initApp() {
        handleAlerts()
        showOpenedNotification()
        handleLoading()
        initToolbar()
        setNavigation()
        getConfiguration()
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // A null authentication state counts as not logged in, so the login dialog is shown.
        binding.toolbar.accessButton.apply {
            setOnClickListener {
                when (authenticationViewModel.isAuthenticated.value == true) {
                    true -> {
                        AccountInfoDialog().show(supportFragmentManager, AccountInfoDialog::class.simpleName)
                    }
                    false -> {
                        LoginDialog().show(supportFragmentManager, LoginDialog::class.simpleName)
                    }
                }
            }
        }
        // The tap only asks the view model for a link. The page itself opens when linkRicariche
        // emits, in the observer below.
        binding.toolbar.depositButton.apply {
            setOnClickListener {
                authenticationViewModel.getDepositUrl()
            }
        }
        // The user icon is set only while logged in. Logging out changes the access icon and hides
        // the deposit button.
        authenticationViewModel.isAuthenticated.observe(this) {
            when (it) {
                true -> {
                    binding.toolbar.accessButton.setImageDrawable(getDrawable(R.drawable.a05_user))
                    binding.toolbar.depositButton.setImageDrawable(getDrawable(R.drawable.a00_user))
                    binding.toolbar.depositButton.visibility = View.VISIBLE
                }
                false -> {
                    binding.toolbar.accessButton.setImageDrawable(getDrawable(R.drawable.a05_login))
                    binding.toolbar.depositButton.visibility = View.GONE
                }
            }
        }
        // Opens the recharge link in a full-screen web view. A null value is ignored, so clearing
        // the link opens nothing.
        authenticationViewModel.linkRicariche.observe(this) {
            if (it != null) {
                val bundle = Bundle()
                bundle.putString("WEBVIEW_FULLSCREEN_URL_KEY", it.linkRicarica)
                val nextScreen = Intent(baseContext, WebviewFullScreen::class.java)
                nextScreen.putExtras(bundle)
                // NEW_TASK is required because the activity is started from baseContext, which is
                // not an Activity context.
                nextScreen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseContext.startActivity(nextScreen)
            }
        }
        authenticationViewModel.linkPrelievi.observe(this) {
            if (it != null) {
                val bundle = Bundle()
                bundle.putString("WEBVIEW_FULLSCREEN_URL_KEY", it.linkPrelievo)
                val nextScreen = Intent(baseContext, WebviewFullScreen::class.java)
                nextScreen.putExtras(bundle)
                nextScreen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                baseContext.startActivity(nextScreen)
            }
        }
        // Called after the listeners are attached, with the view found by id rather than through
        // the binding.
        setSupportActionBar(toolbar)
    }

    private fun setNavigation() {
        bottomNavigationView = findViewById(R.id.nav_view)

        // The list order sets the order of the graphs handed to the bottom navigation.
        val navGraphIds = listOf(
                R.navigation.home,
                R.navigation.sportbook,
                R.navigation.live,
                R.navigation.account,
                R.navigation.betslip)

        bottomNavigationView.setupWithNavController(
                navGraphIds = navGraphIds,
                fragmentManager = supportFragmentManager,
                containerId = R.id.nav_host_container,
                intent = intent)
    }

    private fun getConfiguration() {
        // The live view model gets this activity as its context before configuration is observed.
        liveViewModel.setContext(this)
        configurationManager.getConfiguration().observe(this, ConfigurationObserver(this))
    }

    fun hideSplashScreen() {
        binding.splashScreen.visibility = View.GONE
    }

    fun setupLive(live: ConfigurationLive) {
        setupLiveTimer(live.updateListTime)
        setupLiveBadge()
    }

    private fun setupLiveBadge() {
        liveViewModel.gamesNumber.observe(this) { number ->
            val badge = bottomNavigationView.getOrCreateBadge(R.id.navigation_live)
            // A null count hides the badge and resets its number to 0, so a stale count is not
            // kept.
            badge.isVisible = number != null
            badge.number = number ?: 0
        }
    }

    private fun setupLiveTimer(time: Int?) {
        if (time == null) return
        // Multiplies by 1000 after converting to Long, so 30 becomes 30000L. A large value cannot
        // overflow Int, and a null time starts no timer.
        val liveRefreshSeconds = (time).toLong() * 1000
        LiveTimer(this, 1000L, liveRefreshSeconds, liveRefreshSeconds, 1000L).start()
    }

    fun setupBetslipBadge() {
        // Each call registers another observer on betsByGame, which updates the betslip badge.
        betslipViewModel.betsByGame.observe(this) { betsByGame ->
            val badge = bottomNavigationView.getOrCreateBadge(R.id.navigation_betslip)
            // The badge shows the number of entries in betsByGame and is hidden when there are
            // none.
            val number = betsByGame.size
            badge.isVisible = betsByGame.isNotEmpty()
            badge.number = number
        }
    }

    private fun handleAlerts() {
        // The pair's first item is passed in the title position and the second in the body
        // position, the same order showOpenedNotification uses.
        alertViewModel.onAlert.observe(this) { it ->
            AlertDialogFragment(it.first, it.second).show(supportFragmentManager, "AlertDialogFragment")
        }
    }

    // A notification tapped while the app was in the background starts this activity with it.
    private fun showOpenedNotification() {
        // Nothing is shown unless the intent carries a "notification" body. A missing title
        // becomes an empty string.
        val body = intent.getStringExtra("notification") ?: return
        AlertDialogFragment(intent.getStringExtra("notificationTitle") ?: "", body).show(supportFragmentManager, "AlertDialogFragment")
    }

    private fun handleLoading() {
        loadingViewModel = ViewModelProviders.of(this).get(LoadingViewModel::class.java)
        // A null loading value matches neither branch, so the progress bar keeps its current
        // visibility.
        loadingViewModel.loading.observe(this) {
            when (it) {
                true -> {
                    binding.progresssBar.visibility = View.VISIBLE
                }
                false -> {
                    binding.progresssBar.visibility = View.GONE
                }
            }
        }
    }

    fun handleToolbarInfo() {
        // Shows or hides the two toolbar lines based on whether any bets exist. When bets exist,
        // it fills them with either system or multiple figures using the view model's current
        // values.
        betslipViewModel.bets.observe(this) { it ->
            when (it.isNotEmpty()) {
                true -> {
                    showToolbarInfo()

                    // isSystem is read at the time bets change. The observers below then write to
                    // the same two text views whenever multiple or system emits.
                    when (betslipViewModel.isSystem) {
                        true -> {
                            setToolbarSystemInfo(betslipViewModel.system.value?.second)
                        }
                        false -> {
                            setToolbarMultipleInfo(betslipViewModel.multiple.value)
                        }
                    }
                }
                false -> {
                    hideToolbarInfo()

                }
            }
        }
        betslipViewModel.multiple.observe(this) {
            setToolbarMultipleInfo(it)
        }

        betslipViewModel.system.observe(this) {
            setToolbarSystemInfo(it?.second)
        }
    }

    private fun setToolbarMultipleInfo(multiple: MultipleResult?) {
        // A null result shows a stake and potential win of 0.0, formatted as currency.
        binding.toolbar.toolbarTopTextview.text = String.format(resources.getString(R.string.vstake), FormatterService.formatCurrencyWithSymbol(multiple?.stake
                ?: 0.0))

        binding.toolbar.toolbarBottomTextview.text = String.format(resources.getString(R.string.vp), FormatterService.formatCurrencyWithSymbol(multiple?.potentialWin
                ?: 0.0))

    }

    private fun setToolbarSystemInfo(system: SystemResult?) {
        // A null system result, or a missing pair, shows minimum and maximum wins of 0.0.
        binding.toolbar.toolbarTopTextview.text = String.format(resources.getString(R.string.vmin), FormatterService.formatCurrencyWithSymbol(system?.minPotentialWin
                ?: 0.0))

        binding.toolbar.toolbarBottomTextview.text = String.format(resources.getString(R.string.vmax), FormatterService.formatCurrencyWithSymbol(system?.maxPotentialWin
                ?: 0.0))

    }

    private fun hideToolbarInfo() {
        binding.toolbar.toolbarTopTextview.visibility = View.GONE
        binding.toolbar.toolbarBottomTextview.visibility = View.GONE
    }

    private fun showToolbarInfo() {
        binding.toolbar.toolbarTopTextview.visibility = View.VISIBLE
        binding.toolbar.toolbarBottomTextview.visibility = View.VISIBLE
    }



    // Function to check and request permission.
    fun checkStoragePermission() {
        // When permission is granted, the download starts at once.
        if (
                ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            downloadController.enqueueDownload()
        } else {
            // The request is asynchronous, so checkAppVersion runs straight away and fetches the
            // version again while the permission prompt may still be on screen.
            requestStoragePermission()
            checkAppVersion()
        }
    }

    private fun requestStoragePermission() {
        if (
                ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Request code 1 is the value that onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1 // Request Code
            )
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Android delivers an empty grantResults array when the request is interrupted, so the
        // size check below prevents an index error. The download starts only if the single
        // permission was granted.
        if (requestCode == 1) {
            // Checking whether user granted the permission or not.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadController.enqueueDownload()
            }
        }
    }

}
