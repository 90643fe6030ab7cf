/*
 * Holds the betslip's selections and derives both the multiple's and the system's totals from them
 * in compute, publishing these through LiveData together with the selections and their grouping by
 * game. Every change of selections goes through setBets, which recomputes before publishing.
 * Stakes typed in the UI come back through callbacks carried by MultipleResult and SystemRow;
 * these store the stake here and recompute. The server calls (random bet, recalling a reservation,
 * placing and reserving) all share call, which marks its result LiveData as pending and, on
 * failure, alerts with the server's message.
 */
package it.ixtevik.ixtevik_scommesse.ui.betslip

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Single
import it.ixtevik.ixtevik_scommesse.R
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetGame
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipMultipleReserveRequest
import it.ixtevik.ixtevik_scommesse.api.model.BetslipRandomBetResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationResponse
import it.ixtevik.ixtevik_scommesse.api.model.BetslipReservationType
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetGame
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRequestV2
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemBetRow
import it.ixtevik.ixtevik_scommesse.api.model.BetslipSystemReserveRequest
import it.ixtevik.ixtevik_scommesse.data.source.BetslipRepository
import it.ixtevik.ixtevik_scommesse.model.MultipleResult
import it.ixtevik.ixtevik_scommesse.model.SystemResult
import it.ixtevik.ixtevik_scommesse.model.SystemRow
import it.ixtevik.ixtevik_scommesse.util.AlertService
import it.ixtevik.ixtevik_scommesse.util.ConfigurationManager
import it.ixtevik.ixtevik_scommesse.util.FormatterService
import java.util.UUID
import javax.inject.Inject
import org.json.JSONObject
import retrofit2.HttpException

/** The betslip shared by MainActivity and BetslipFragment: its selections, totals and the server calls. */
@HiltViewModel
class BetslipViewModel @Inject constructor(
    private val app: Application,
    private val repository: BetslipRepository,
    private val configurationManager: ConfigurationManager,
    private val alertService: AlertService
) : ViewModel() {

    private var selections = emptyList<BetslipSystemBetGame>()
    /**
     * Recomputed from selections on every read, grouped by gameId in the order in which the games
     * first appear.
     */
    private val byGame get() = selections.groupBy { it.gameId }.values.toList()
    /**
     * The selections that clearAll emptied, kept for recallLast. It stays null until a non-empty
     * betslip has been cleared.
     */
    private var last: List<BetslipSystemBetGame>? = null
    /** The multiple's typed stake; until there is one, the configuration's minimum. */
    private var stake: Double? = null
    /** The system rows' stakes, typed or brought by a reservation, by size. */
    private val rowStakes = HashMap<Int, Double>()
    /** The LiveData whose server answer is awaited. */
    private val pending = HashSet<LiveData<*>>()

    private val _bets = MutableLiveData(selections)
    val bets: LiveData<List<BetslipSystemBetGame>> = _bets
    private val _betsByGame = MutableLiveData(byGame)
    val betsByGame: LiveData<List<List<BetslipSystemBetGame>>> = _betsByGame

    /** A game with more than one selection can be played only in a system. */
    val forceSystem get() = byGame.any { it.size > 1 }
    /**
     * The user's choice. The getter also returns true whenever forceSystem holds, so setting false
     * cannot turn a forced system back into a multiple.
     */
    var isSystem = false
        get() = field || forceSystem

    private val _multiple = MutableLiveData<MultipleResult>()
    val multiple: LiveData<MultipleResult> = _multiple
    private val _system = MutableLiveData<Pair<List<SystemRow>, SystemResult>>()
    val system: LiveData<Pair<List<SystemRow>, SystemResult>> = _system

    /**
     * Both flags are sent with every placed bet and change only through the two setters below.
     */
    var accettaQuoteVariate = false
        private set
    var rimuoviQuoteVariate = false
        private set

    private val _randomBetSuccess = MutableLiveData<BetslipRandomBetResponse?>()
    val randomBetSuccess: LiveData<BetslipRandomBetResponse?> = _randomBetSuccess
    /**
     * True from the moment call starts until its answer or its failure arrives.
     */
    val callRandomBetPending get() = _randomBetSuccess in pending
    private val _callReservationSuccess = MutableLiveData<BetslipReservationResponse?>()
    val callReservationSuccess: LiveData<BetslipReservationResponse?> = _callReservationSuccess
    val callReservationPending get() = _callReservationSuccess in pending
    private val _betSuccess = MutableLiveData<String?>()
    val betSuccess: LiveData<String?> = _betSuccess
    val betIsPending get() = _betSuccess in pending
    private val _reserveSuccess = MutableLiveData<String?>()
    val reserveSuccess: LiveData<String?> = _reserveSuccess
    val reservationIsPending get() = _reserveSuccess in pending

    /**
     * Falls back to 0 until the configuration has been loaded, so the default stakes are 0 until
     * then.
     */
    private val minStake get() = configurationManager.betslip?.multiple?.minStake ?: 0.0

    init {
        // Publishes the totals of the empty betslip, so observers have a value from the start.
        compute()
    }

    fun setAccettaQuoteVariate(accept: Boolean) {
        accettaQuoteVariate = accept
    }

    fun setRimuoviQuoteVariate(remove: Boolean) {
        rimuoviQuoteVariate = remove
    }

    /** Adds the selection, or takes it out when it is in. */
    fun toggleSelection(game: BetslipSystemBetGame) {
        // Matching is by selectionId alone: a selection already present is removed, and an absent
        // one is appended at the end.
        val rest = selections.filter { it.selectionId != game.selectionId }
        setBets(if (rest.size < selections.size) rest else selections + game)
    }

    /** Puts the game in every system combination, or takes it back among the others. */
    fun setFixed(gameId: String?) {
        // If any selection of the game is fixed, all of them become unfixed; otherwise all of them
        // become fixed. After this call the game's selections all share one fixed state.
        val fixed = selections.none { it.gameId == gameId && it.fixed == true }
        setBets(selections.map { if (it.gameId == gameId) it.copy(fixed = fixed) else it })
    }

    /**
     * The multiple's and the system's totals. A system row of size k holds every combination of
     * the fixed games with k of the others; its stake defaults to 0, the last row's to minStake.
     */
    fun compute() {
        // Every selection must have an odd here. With no selections the product is 1.0.
        val odds = selections.fold(1.0) { p, g -> p * g.odd!! }
        val stake = stake ?: minStake
        // The callback stores the typed stake and recomputes, so new totals are published after
        // each change in the field.
        val multiple = MultipleResult(stake, odds, stake * odds) { this.stake = it; compute() }

        // Splits the games by whether any of their selections is fixed, keeping each game's odds.
        // For example, A(1.5) fixed, B(2.0, 3.0) and C(1.8) give fixed [[1.5]] and free [[2.0,
        // 3.0], [1.8]].
        val games = byGame.groupBy({ g -> g.any { it.fixed == true } }, { g -> g.map { it.odd!! } })
        val fixed = games[true].orEmpty()
        val free = games[false].orEmpty()
        // Keeps only the highest odd of each game, which gives the win when every game's best
        // selection comes in.
        val best = { l: List<List<Double>> -> l.map { listOf(it.maxOrNull()!!) } }
        // One entry per size from 1 to the number of free games; with no free games the range is
        // empty, and so are the rows. With the games above, size 1 gives [3.0, 4.5, 2.7] and size
        // 2 gives [5.4, 8.1].
        val wins = (1..free.size).associateWith { products(fixed, free, it) }
        // A stake typed or restored for size k takes precedence. Otherwise only the largest row,
        // the one that takes every free game, defaults to minStake.
        val rows = wins.map { (k, w) ->
            SystemRow(k, w.size, rowStakes[k] ?: if (k == free.size) minStake else 0.0) { rowStakes[k] = it; compute() }
        }
        val played = rows.filter { it.stake > 0 }
        // The first figure is each row's stake times its combinations. The next two are the worst
        // and the best single combination over the played rows. The last figure sums the
        // combinations of best odds. With the example above and minStake 1.0, only size 2 is
        // played, which gives 2.0, 5.4, 8.1 and 8.1.
        val system = rows to SystemResult(
            rows.sumOf { it.stake * it.combinations },
            played.minOfOrNull { it.stake * wins[it.size]!!.minOrNull()!! } ?: 0.0,
            played.maxOfOrNull { it.stake * wins[it.size]!!.maxOrNull()!! } ?: 0.0,
            rows.sumOf { it.stake * products(best(fixed), best(free), it.size).sum() }
        )
        // The chosen kind last: MainActivity's toolbar shows the totals that come last.
        if (isSystem) _multiple.value = multiple
        _system.value = system
        if (!isSystem) _multiple.value = multiple
    }

    /** Odds of every combination of all the [fixed] games and [k] of the [free] ones, a selection a game. */
    private fun products(fixed: List<List<Double>>, free: List<List<Double>>, k: Int): List<Double> = when {
        // No free game is left to choose, so the result is one product for every way of taking one
        // selection from each fixed game. With no fixed games the result is [1.0].
        k == 0 -> fixed.fold(listOf(1.0)) { ps, g -> ps.flatMap { p -> g.map { p * it } } }
        // Fewer free games are left than still need choosing, so there is no combination.
        // Otherwise the recursion either takes the first free game, moving it among the fixed
        // ones, or skips it.
        free.size < k -> emptyList()
        else -> products(fixed + listOf(free[0]), free.drop(1), k - 1) + products(fixed, free.drop(1), k)
    }

    fun clearAll() {
        // Clearing an empty betslip does not overwrite last, so clearing twice still lets
        // recallLast restore the earlier selections.
        if (selections.isNotEmpty()) last = selections
        // Also drops the typed multiple stake and every row stake.
        fill(emptyList(), null, null)
    }

    fun recallLast(): Boolean {
        // Returns false and changes nothing when nothing has been cleared yet. Only the selections
        // come back; their stakes stay at the defaults.
        setBets(last ?: return false)
        return true
    }

    fun randomBet() = call(repository.randomBet(), _randomBetSuccess) {
        // The random betslip replaces the current one, together with its multiple stake; the row
        // stakes are cleared.
        fill(it.games.orEmpty(), it.stake, null)
        it
    }

    fun callReservation(code: String) = call(repository.callReservation(code), _callReservationSuccess) {
        // Only the stakes of the reservation's kind are restored: the stake for a multiple, the
        // rows for a system.
        fill(it.games.orEmpty(), if (it.type == BetslipReservationType.multiple) it.stake else null,
            if (it.type == BetslipReservationType.system) it.rows else null)
        it
    }

    fun placeMultipleBet(result: MultipleResult, dialog: CartProcessingDialog) {
        // Each request gets a new UUID. doFinally dismisses the dialog whether the call succeeds
        // or fails.
        val request = BetslipMultipleBetRequestV2(UUID.randomUUID(), amount(result.stake), amount(result.potentialWin),
            null, null, multipleGames(), accettaQuoteVariate, rimuoviQuoteVariate)
        // The result published is the answer's ticketAAMS.
        call(repository.multipleBet(request).doFinally(dialog::dismiss), _betSuccess) { it.ticketAAMS }
    }

    fun placeSystemBet(result: SystemResult, dialog: CartProcessingDialog) {
        val request = BetslipSystemBetRequestV2(UUID.randomUUID(), amount(result.stake), amount(result.totalPotentialWin),
            amount(result.minPotentialWin), systemRows(), selections, accettaQuoteVariate, rimuoviQuoteVariate)
        call(repository.systemBet(request).doFinally(dialog::dismiss), _betSuccess) { it.ticketAAMS }
    }

    fun reserveMultipleBet(result: MultipleResult) {
        call(repository.multipleReserve(BetslipMultipleReserveRequest(amount(result.stake), multipleGames())), _reserveSuccess) { it.reservationCode }
    }

    fun reserveSystemBet(result: SystemResult) {
        // A system reservation carries only the rows, with their stakes, and the selections.
        call(repository.systemReserve(BetslipSystemReserveRequest(systemRows(), selections)), _reserveSuccess) { it.reservationCode }
    }

    private fun fill(games: List<BetslipSystemBetGame>, stake: Double?, rows: List<BetslipSystemBetRow>?) {
        this.stake = stake
        // Cleared first, so no row stake of the previous betslip survives into the new one.
        rowStakes.clear()
        // A system reservation's rows are the whole system: a size that it does not name has no stake.
        if (rows != null) (1..games.size).associateWithTo(rowStakes) { k -> rows.find { it.size == k }?.stake ?: 0.0 }
        setBets(games)
    }

    /** Totals first, so that whoever watches the selections reads them up to date. */
    private fun setBets(bets: List<BetslipSystemBetGame>) {
        selections = bets
        compute()
        _bets.value = bets
        _betsByGame.value = byGame
    }

    private fun multipleGames() =
        selections.map { BetslipMultipleBetGame(it.gameId, it.gameName, it.marketName, it.selectionId, it.selectionName, it.odd) }

    /**
     * Reads the rows that compute published last. The value is set from init onwards, and setBets
     * recomputes before anything else changes.
     */
    private fun systemRows() = _system.value!!.first.map { BetslipSystemBetRow(it.size, it.combinations, it.stake) }

    private fun amount(value: Double) = FormatterService.formatCurrency2(value)

    /** [result] gets the answer made by [done], or null when the server refuses, which the user is told. */
    private fun <T : Any, R> call(request: Single<T>, result: MutableLiveData<R?>, done: (T) -> R) {
        // Marked pending before subscribing, so the pending getters already read true when this
        // returns.
        pending += result
        // The Single is subscribed as returned, with no scheduler added here.
        request.subscribe({
            // done runs before the pending mark is removed, so fill and the totals are updated
            // while the call still reads as pending.
            result.value = done(it)
            pending -= result
        }, {
            pending -= result
            // null tells observers that the call ended without an answer.
            result.value = null
            refused(it)
        })
    }

    private fun refused(error: Throwable) {
        // Reads the message field of the error body's JSON. A non-HTTP error, a missing body or an
        // empty message falls back to the generic connection text.
        val message = (error as? HttpException)?.response()?.errorBody()?.string()?.let { JSONObject(it).optString("message") }
        alertService.alert(message?.ifEmpty { null } ?: app.getString(R.string.SERVER_CONNECTION_PROBLEMS))
    }
}
