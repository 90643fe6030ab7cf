/*
 * Drives the betslip screen, which has two tabs: multiple, fed by the flat bets list, and system,
 * fed by bets grouped by game. onCreateView wires the tab headers first, then the lists, then the
 * footers. The current tab is stored as isSystem in the activity-scoped BetslipViewModel, so it
 * outlives this view and is restored from there when the view is rebuilt. setTabContent swaps the
 * footer and the list adapter to match the tab and asks the view model to compute. Observers tied
 * to viewLifecycleOwner push lists, totals and call outcomes back into the views, where they
 * switch tabs, open dialogs or navigate.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.SharedPreferencesManager
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationType
import it.ixtevik.ixtevik_scommesse.databinding.FooterBetslipMultipleBinding
import it.ixtevik.ixtevik_scommesse.databinding.FooterBetslipSystemBinding
import it.ixtevik.ixtevik_scommesse.databinding.FragmentBetslipBinding
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.AuthenticationViewModel
import it.ixtevik.ixtevik_scommesse.ui.shared.authentication.LoginDialog
import it.ixtevik.ixtevik_scommesse.ui.shared.loading.LoadingViewModel
import it.ixtevik.ixtevik_scommesse.util.FormatterService

@AndroidEntryPoint(Fragment::class)
class BetslipFragment : Hilt_BetslipFragment() {

    /**
     * Set in onCreateView before any helper runs, because every setup method reaches views through
     * it.
     */
    private lateinit var binding: FragmentBetslipBinding
    /**
     * Scoped to the activity, so isSystem, forceSystem, the pending flags and the LiveData values
     * survive when this fragment's view is destroyed and created again.
     */
    internal val betslipViewModel: BetslipViewModel by activityViewModels()
    private val authenticationViewModel: AuthenticationViewModel by activityViewModels()
    private val loadingViewModel: LoadingViewModel by activityViewModels()

    private lateinit var bindingFooterMultiple: FooterBetslipMultipleBinding
    private lateinit var bindingFooterSystem: FooterBetslipSystemBinding

    private lateinit var betslipMultipleAdapter: BetslipMultipleAdapter

    private lateinit var betslipSystemAdapter: BetslipSystemAdapter
    private lateinit var betslipSystemFooterAdapter: BetslipSystemFooterAdapter

    /**
     * Set only through disableButtons and read by the tab click handlers, which ignore taps on a
     * locked tab.
     */
    private var multipleButtonDisabled: Boolean = false
    private var systemButtonDisabled: Boolean = false

    /**
     * Created in onCreateView before initFooter, because initSystemFooter reads the stored
     * odd-variation choices from it.
     */
    private lateinit var spManager: SharedPreferencesManager

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Stopped in the betsByGame observer set up in initTabView.
        loadingViewModel.startLoading()
        // Not attached to the container here; the fragment framework adds the returned root
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_betslip, container, false)

        // Must exist before initFooter runs.
        spManager = SharedPreferencesManager(requireContext())

        // per gestire la transizione tra tabs
        headerButtonsSetup()
        // Runs before initFooter, so both list adapters exist when setTabContent first picks one
        // of them.
        initTabView()
        initFooter()

        return binding.root
    }

    /**
     * Tab taps switch the selection and the content. The last step restores the highlight from
     * isSystem, so a rebuilt view shows the tab that was active before.
     */
    private fun headerButtonsSetup() {
        binding.multipleButton.setOnClickListener {
            // The multiple tab needs at least one bet in bets, while the system tab checks
            // betsByGame instead. Either tab also stays inert while its disabled flag is set.
            if (!betslipViewModel.bets.value!!.isEmpty() && !multipleButtonDisabled) {
                betslipViewModel.isSystem = false
                setTabsSelection(multiple = true)
                setTabContent()
            }
        }

        binding.systemButton.setOnClickListener {
            if (!betslipViewModel.betsByGame.value!!.isEmpty() && !systemButtonDisabled) {
                betslipViewModel.isSystem = true
                setTabsSelection(system = true)
                setTabContent()
            }
        }

        // The confirmation dialog opens only when the slip holds bets. The reservation code field
        // below is cleared on every tap, even when the slip is empty.
        binding.cleanCartButton.setOnClickListener {
            if (!betslipViewModel.bets.value!!.isEmpty()) {
                val emptyCartDialog = EmptyCartDialogFragment()
                activity?.supportFragmentManager?.let {
                    emptyCartDialog.show(it, EmptyCartDialogFragment::class.simpleName)
                }
            }
            binding.emptyCart.findViewById<EditText>(R.id.reservation_submited).text.clear()
        }

        // setTabsSelection writes isSystem back, and this branch passes the current value in, so
        // the stored mode is left as it was.
        if (betslipViewModel.isSystem) {
            setTabsSelection(system = true)
        } else {
            setTabsSelection(multiple = true)
        }
    }

    /**
     * Each flag maps to one visual state. For example, setTabsSelection(empty = true) turns both
     * tabs off, shows the empty-cart panel and sets isSystem to false. A call with no arguments
     * does the same but hides the panel.
     */
    private fun setTabsSelection(multiple: Boolean = false, system: Boolean = false, empty: Boolean = false) {
        binding.multipleButton.apply {
            if (multiple) {
                findViewById<View>(R.id.multiple_button_bottom_bar)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.multiple_icon)
                        .setImageDrawable(resources?.getDrawable(R.drawable.a18_multi_on, null))
                findViewById<TextView>(R.id.multiple_label)
                        .alpha = 1F
            } else {
                // INVISIBLE rather than GONE, so the bar still takes up its space and the header
                // layout keeps its size when the tab is deselected.
                findViewById<View>(R.id.multiple_button_bottom_bar)
                        .visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.multiple_icon)
                        .setImageDrawable(resources?.getDrawable(R.drawable.a18_multi_off, null))
                findViewById<TextView>(R.id.multiple_label)
                        .alpha = .6F
            }
        }

        binding.systemButton.apply {
            if (system) {
                findViewById<View>(R.id.system_button_bottom_bar)
                        .visibility = View.VISIBLE
                findViewById<ImageView>(R.id.system_icon)
                        .setImageDrawable(resources?.getDrawable(R.drawable.a19_sist_on, null))
                findViewById<TextView>(R.id.system_label)
                        .alpha = 1F
            } else {
                findViewById<View>(R.id.system_button_bottom_bar)
                        .visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.system_icon)
                        .setImageDrawable(resources?.getDrawable(R.drawable.a19_sist_off, null))
                findViewById<TextView>(R.id.system_label)
                        .alpha = .6F
            }
        }

        // Every call overwrites the mode. Any call without system = true, including the empty and
        // no-argument forms, leaves the view model in multiple mode.
        betslipViewModel.isSystem = system

        // The empty-cart panel holds the random bet, recall and reservation controls used by the
        // init methods below.
        if (empty) {
            binding.emptyCart.visibility = View.VISIBLE
        } else {
            binding.emptyCart.visibility = View.GONE
        }
    }

    /**
     * Each call sets both flags at once. Any flag left at its default is re-enabled, so
     * disableButtons(multiple = true) also unlocks the system tab.
     */
    private fun disableButtons(multiple: Boolean = false, system: Boolean = false) {
        multipleButtonDisabled = multiple
        systemButtonDisabled = system
    }

    /**
     * Handle tabs views
     */
    private fun initTabView() {
        // shared by the multiple and the system adapter
        val removeListener = BetslipOddRemoveListener {
            // Both adapters call this with the odd the user removes. toggleSelection on an odd
            // that is already selected takes it out of the slip, and the bets and betsByGame
            // observers then refresh the lists.
            betslipViewModel.toggleSelection(it)
        }

        val systemGameFixedListener = SystemGameFixedListener {
            betslipViewModel.setFixed(it)
        }

        // Both adapters are built once for each view and kept. setTabContent only switches which
        // one the shared RecyclerView shows.
        betslipMultipleAdapter = BetslipMultipleAdapter(removeListener)
        betslipSystemAdapter = BetslipSystemAdapter(removeListener, systemGameFixedListener)

        // The multiple adapter is refreshed on every change, even while the system tab is showing,
        // so switching tabs never shows stale rows.
        betslipViewModel.bets.observe(viewLifecycleOwner, Observer {
            betslipMultipleAdapter.setEntries(it)
        })

        betslipViewModel.betsByGame.observe(viewLifecycleOwner, Observer {
            betslipSystemAdapter.setBetsByGame(it)
            // disableButtons() with no arguments re-enables both tabs. Only forceSystem locks the
            // multiple tab and switches to the system view, its footer and its adapter.
            if (it.isNotEmpty()) {
                disableButtons()
                if (betslipViewModel.forceSystem) {
                    disableButtons(multiple = true)
                    setTabsSelection(system = true)
                    setTabContent()
                }
            } else {
                setTabsSelection(empty = true)
            }
            // Pairs with the startLoading at the start of onCreateView. The spinner ends on the
            // first betsByGame emission, even an empty one.
            loadingViewModel.stopLoading()
        })
    }

    /**
     * Handle multiple and system footers layout
     */
    private fun initFooter() {
        // Must run before initSystemFooter. That method reads the odd-variation buttons through
        // bindingFooterMultiple, which is lateinit and is assigned only here.
        initMultipleFooter()
        initSystemFooter()
        initReservationCall()
        onCallReservationSuccess()
        initRecallSelection()
        initRandomBetCall()
        onCallRandomBetSuccess()

        // Placed after both footers are inflated, because it attaches one of their roots and
        // assigns an adapter.
        setTabContent()
        onBetSuccess()
        onReserveSuccess()
    }

    private fun initRandomBetCall() {
        binding.emptyCart.findViewById<Button>(R.id.button_random_bet)
                .setOnClickListener {
                    // This spinner is stopped in the randomBetSuccess observer. Clearing the tab
                    // selection hides the empty-cart panel while the request runs.
                    loadingViewModel.startLoading()
                    betslipViewModel.randomBet()
                    setTabsSelection()
                }
    }

    private fun initRecallSelection() {
        binding.emptyCart.findViewById<Button>(R.id.button_recall_selection)
                .setOnClickListener {
                    // recallLast reports whether an earlier selection could be restored. On
                    // success the panel is hidden. On failure a toast is shown and the panel
                    // stays.
                    if (betslipViewModel.recallLast()) {
                        setTabsSelection()
                    } else {
                        Toast.makeText(
                                requireContext(),
                                R.string.NO_BETSLIP_SELECTION_FOUND,
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
    }

    private fun initReservationCall() {
        binding.emptyCart.findViewById<Button>(R.id.button_submit_reservation)
                .setOnClickListener {
                    // The code typed in the empty-cart field is sent in upper case. The result
                    // arrives through callReservationSuccess.
                    betslipViewModel
                            .callReservation(binding.emptyCart
                                    .findViewById<EditText>(R.id.reservation_submited)
                                    .text.toString()
                                    .toUpperCase()
                            )
                }

    }

    private fun initSystemFooter() {
        // Inflated without attaching, so it exists off-screen until setTabContent adds it for the
        // system tab.
        bindingFooterSystem = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.footer_betslip_system,
                binding.fragmentBetslipLinearLayout,
                false
        )

        bindingFooterSystem.formatter = FormatterService

        // dynamic bet button changes after edit text focus changes:
        betslipSystemFooterAdapter = BetslipSystemFooterAdapter(
            SystemRowStakeFocusListener {
                // While a combination row's stake field has focus, both bet and reserve are
                // disabled. They are enabled again when that focus is lost.
                bindingFooterSystem.betButtonLayout.findViewById<Button>(R.id.bet_button).isEnabled = !it
                bindingFooterSystem.reserveButtonLayout.findViewById<Button>(R.id.reserve_button).isEnabled = !it
            }
        )
        bindingFooterSystem.systemsRecyclerview.adapter = betslipSystemFooterAdapter

        // The pair carries the combination rows in first and the computed totals in second. The
        // totals are bound to the footer layout.
        betslipViewModel.system.observe(viewLifecycleOwner, Observer {
            betslipSystemFooterAdapter.setCombinations(it.first)
            // The comparison is strict. A totalPotentialWin of exactly 50000 keeps systembetMaxWin
            // hidden, and anything above it shows the view.
            if (it.second.totalPotentialWin > 50000)
                bindingFooterSystem.systembetMaxWin.visibility = View.VISIBLE
            else bindingFooterSystem.systembetMaxWin.visibility = View.GONE
            bindingFooterSystem.result = it.second
        })


        // The choices are stored as "t" or "f" by the click handlers below. Any stored value other
        // than "t" is read as false.
        betslipViewModel.setAccettaQuoteVariate( spManager.getOddVariationAccept().equals("t") )
        betslipViewModel.setRimuoviQuoteVariate( spManager.getOddVariationRemove().equals("t") )

        // These buttons live in the multiple footer's betButtonLayout. Each yes/no pair is drawn
        // so that the chosen button gets a colour and the other one is transparent.
        if ( betslipViewModel.accettaQuoteVariate ){
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#689f38"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setText("SI")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setText("NO")
        }else{
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#c50101"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setText("NO")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setText("SI")
        }

        if ( betslipViewModel.rimuoviQuoteVariate ){
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#689f38"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setText("SI")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setText("NO")
        }else{
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#c50101"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setText("NO")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setText("SI")
        }

        // Each of the four handlers below saves its choice, updates the view model and redraws its
        // own pair. The accept pair and the remove pair never affect each other.
        bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setOnClickListener {

            spManager.saveOddVariationAccept("t")
            betslipViewModel.setAccettaQuoteVariate(true)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#689f38"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setText("SI")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setText("NO")

        }

        bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setOnClickListener {

            spManager.saveOddVariationRemove("t")
            betslipViewModel.setRimuoviQuoteVariate(true)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#689f38"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setText("SI")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setText("NO")

        }

        bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setOnClickListener {

            spManager.saveOddVariationAccept("f")
            betslipViewModel.setAccettaQuoteVariate(false)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#c50101"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_accept_odd_variation).setText("NO")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_accept_odd_variation).setText("SI")

        }

        bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setOnClickListener {

            spManager.saveOddVariationRemove("f")
            betslipViewModel.setRimuoviQuoteVariate(false)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setBackgroundColor(android.graphics.Color.parseColor("#c50101"))
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.no_remove_odd_variation).setText("NO")
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setBackgroundColor(android.graphics.Color.TRANSPARENT)
            bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.yes_remove_odd_variation).setText("SI")

        }

        // setup book bet button
        bindingFooterSystem.betButtonLayout.findViewById<Button>(R.id.bet_button)
                .setOnClickListener {
                    if (authenticationViewModel.isAuthenticated.value!!) {
                        val loadingDialog = CartProcessingDialog(requireContext())
                        loadingDialog.show()
                        // The dialog is shown before the request starts and is handed to the view
                        // model along with the current system totals. A successful result comes
                        // back through betSuccess.
                        betslipViewModel.placeSystemBet(betslipViewModel.system.value?.second!!, loadingDialog)
                    } else {
                        LoginDialog().show(
                                activity?.supportFragmentManager!!,
                                LoginDialog::class.simpleName
                        )
                    }
                }

        // setup reserve button
        bindingFooterSystem.reserveButtonLayout.findViewById<Button>(R.id.reserve_button)
                .setOnClickListener {
                    // Reserves with the latest system totals. The outcome comes back through
                    // reserveSuccess, which opens ReservationDialog.
                    betslipViewModel.reserveSystemBet(betslipViewModel.system.value?.second!!)
                }

    }

    private fun initMultipleFooter() {
        // Attached straight into the linear layout. setTabContent, called later in initFooter,
        // then removes whatever sits at index 1 and appends the footer of the current tab.
        bindingFooterMultiple = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.footer_betslip_multiple,
                binding.fragmentBetslipLinearLayout,
                true // set root as fragmentBetslipLinearLayout
        )

        bindingFooterMultiple.formatter = FormatterService

        // The totals for the multiple bet are bound to the footer layout and read again by the bet
        // and reserve handlers below.
        betslipViewModel.multiple.observe(viewLifecycleOwner, Observer {
            bindingFooterMultiple.result = it
        })

        // dynamic bet button changes after edit text focus changes:
        bindingFooterMultiple.currentStake.apply {
            // Selecting the whole stake on focus means typed digits replace the old value rather
            // than append to it.
            setSelectAllOnFocus(true)
            // Bet and reserve stay disabled while the stake is being edited. They come back once
            // focus leaves, for example through the Done action below.
            setOnFocusChangeListener { _, hasFocus ->
                bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.bet_button).isEnabled =
                    !hasFocus
                bindingFooterMultiple.reserveButtonLayout.findViewById<Button>(R.id.reserve_button).isEnabled =
                    !hasFocus
            }
            // close the keyboard when the stake is confirmed
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus()
                    val inputMethodManager =
                        requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    // Returning true consumes the Done action. Any other action returns false, so
                    // the default editor handling still applies.
                    true
                } else {
                    false
                }
            }
        }

        // setup book bet button
        bindingFooterMultiple.betButtonLayout.findViewById<Button>(R.id.bet_button)
                .setOnClickListener {
                    // The login dialog is shown instead of placing the bet when isAuthenticated
                    // holds false.
                    if (authenticationViewModel.isAuthenticated.value!!) {
                        val loadingDialog = CartProcessingDialog(requireContext())
                        loadingDialog.show()
                        betslipViewModel.placeMultipleBet(
                                betslipViewModel.multiple.value!!,
                                loadingDialog
                        )
                    } else {
                        LoginDialog().show(
                                activity?.supportFragmentManager!!,
                                LoginDialog::class.simpleName
                        )
                    }
                }

        // setup reserve button
        bindingFooterMultiple.reserveButtonLayout.findViewById<Button>(R.id.reserve_button)
                .setOnClickListener {
                    betslipViewModel.reserveMultipleBet(betslipViewModel.multiple.value!!)
                }

    }

    /**
     * used to change tab layout in BetslipFragment over footer
     */
    private fun setTabContent() {
        // Index 1 is treated as the footer slot. Removing it before appending keeps a single
        // footer below the list after each switch.
        if (binding.fragmentBetslipLinearLayout.childCount > 1)
            binding.fragmentBetslipLinearLayout.removeViewAt(1)
        if (betslipViewModel.isSystem) {
            binding.fragmentBetslipLinearLayout.addView(bindingFooterSystem.root)
            binding.betslipRecyclerview.adapter = betslipSystemAdapter
        } else {
            binding.fragmentBetslipLinearLayout.addView(bindingFooterMultiple.root)
            binding.betslipRecyclerview.adapter = betslipMultipleAdapter
        }

        // Runs after each switch so that the totals are recomputed for the mode now set in
        // isSystem.
        betslipViewModel.compute()
    }

    private fun onCallRandomBetSuccess() {
        // A LiveData observer also receives the last stored value when it becomes active, so this
        // runs again each time the view is created. The pending flag decides whether a result may
        // switch tabs.
        betslipViewModel.randomBetSuccess.observe(viewLifecycleOwner, Observer {
            if (betslipViewModel.callRandomBetPending){
                // The tab shown follows the type of the generated slip. A null result or any other
                // type leaves the tabs as they are.
                when (it?.type) {
                    BetslipReservationType.system -> {
                        betslipViewModel.isSystem = true
                        setTabsSelection(system = true)
                        setTabContent()
                    }
                    BetslipReservationType.multiple -> {
                        betslipViewModel.isSystem = false
                        setTabsSelection(multiple = true)
                        setTabContent()
                    }
                }
            }
            // Runs whether or not a call was pending, which ends the spinner that
            // initRandomBetCall started.
            loadingViewModel.stopLoading()
        })
    }

    private fun onCallReservationSuccess() {
        betslipViewModel.callReservationSuccess.observe(viewLifecycleOwner, Observer {
            // Uses the same pattern as the random bet handler, but it never touches the loading
            // spinner.
            if (betslipViewModel.callReservationPending){
                when (it?.type) {
                    BetslipReservationType.system -> {
                        betslipViewModel.isSystem = true
                        setTabsSelection(system = true)
                        setTabContent()
                    }
                    BetslipReservationType.multiple -> {
                        betslipViewModel.isSystem = false
                        setTabsSelection(multiple = true)
                        setTabContent()
                    }
                }
            }
        })
    }

    private fun onBetSuccess() {
        betslipViewModel.betSuccess.observe(viewLifecycleOwner, Observer {
            // Acts only when a bet request is pending and a non-null result arrived. The result is
            // passed on as the navigation argument to the bet detail screen.
            if (betslipViewModel.betIsPending && it != null) {
                findNavController().navigate(
                        BetslipFragmentDirections
                                .actionNavigationBetslipFragmentToBetDetailFragment(-1, it, "")
                )
                // The slip and the reservation code field are cleared after navigating, so the
                // placed bet is not offered again.
                betslipViewModel.clearAll()
                binding.emptyCart.findViewById<EditText>(R.id.reservation_submited)
                        .text.clear()
            }
        })
    }

    private fun onReserveSuccess() {
        betslipViewModel.reserveSuccess.observe(viewLifecycleOwner, Observer {
            // A non-null reservation result opens ReservationDialog. The slip is then cleared in
            // the same way as after a bet is placed.
            if (betslipViewModel.reservationIsPending && it != null) {
                ReservationDialog(requireContext(), it).show()
                betslipViewModel.clearAll()
                binding.emptyCart.findViewById<EditText>(R.id.reservation_submited)
                        .text.clear()
            }
        })
    }

}
