// Stands in for the betting service, which can't be had here: its in-memory state and rules.
// Callers hold the Book's lock around each call.
package bettingserver

import java.security.SecureRandom
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.math.abs

const val OPEN = "In Corso"
const val MULTI = "Multipla"

/** bets?statusId=N filters on STATUSES[N - 1]. */
val STATUSES = listOf(OPEN, "Vinta", "Persa", "Cashout")

typealias Obj = Map<String, Any?>

class Bet(
    val id: Long, val ticket: String, val user: String, val date: OffsetDateTime, val type: String, val stake: Double,
    val odds: Double?, val win: Double, val min: Double, val games: List<Obj>, val rows: List<Obj>, var status: String = OPEN
) {
    fun json() = mapOf(
        "id" to id, "ticketAAMS" to ticket, "date" to iso(date), "status" to status, "type" to type, "stake" to stake, "odds" to odds,
        "potentialWin" to win, "potentialMinWin" to min, "potentialMaxWin" to win, "games" to games, "systemRows" to rows
    )
}

class Book(seed: Seed) {
    val config = seed.configuration
    private val rules = config.betslip.multiple
    private val events = seed.events
    private val accounts = seed.accounts.associateBy { it.username }
    val tokens = HashMap<String, Account>()
    private val bets = ArrayList<Bet>()
    private val reservations = HashMap<String, Obj>()
    private val done = HashMap<String, Obj>()
    private val rnd = SecureRandom()
    private var lastId = 1000L
    private var progressivo = 0

    init {
        for (a in seed.accounts) for (b in a.bets)
            multiple(a, b.stake, b.selections.map { gameOf(it) ?: error("data.json: no selection $it") }, now().minusDays(b.daysAgo)).status = b.status
    }

    fun login(user: String?, password: String?): String {
        val a = accounts[user]?.takeIf { it.password == password } ?: fail(401, "Utente o password errati")
        return UUID.randomUUID().toString().also { tokens[it] = a }
    }

    fun profile(a: Account) = mapOf("username" to a.username, "accountBalance" to r2(a.cash + a.bonus), "cashBalance" to a.cash, "bonusBalance" to a.bonus)

    /** A selection as the app's game model, at its current odd; null when unknown or closed. */
    private fun gameOf(selectionId: String?, fixed: Boolean = false): Obj? {
        val e = events.find { e -> e.open && e.selections.any { it.selectionId == selectionId } } ?: return null
        val s = e.selections.first { it.selectionId == selectionId }
        return mapOf("gameId" to e.gameId, "gameName" to e.gameName, "marketName" to e.marketName, "selectionId" to s.selectionId,
            "selectionName" to s.selectionName, "odd" to s.odd, "fixed" to fixed)
    }

    /** The played selections: unknown or closed ones dropped if [remove], changed odds taken if [accept], else refused. */
    private fun check(r: Obj, accept: Boolean = r["accettaQuoteVariate"] == true, remove: Boolean = r["rimuoviQuoteChiuse"] == true) =
        objects(r["games"]).mapNotNull { g ->
            val cur = gameOf(str(g["selectionId"]), g["fixed"] == true)
            when {
                cur == null -> if (remove) null else fail(400, "Esito non più disponibile: ${g["gameName"] ?: ""} ${g["selectionName"] ?: g["selectionId"]}")
                num(g["odd"])?.let { abs(it - cur["odd"] as Double) < 0.001 } != true && !accept ->
                    fail(400, "Quota variata: ${cur["gameName"]} ${cur["selectionName"]} ora ${cur["odd"]}")
                else -> cur
            }
        }.also { if (it.isEmpty()) fail(400, "Nessun esito giocabile") }

    /** A multiple of stakeStep and, unless a system row's, within minStake..maxStake. */
    private fun stakeOk(x: Double, row: Boolean = false) {
        val k = x / rules.stakeStep
        if (x <= 0 || abs(k - Math.round(k)) > 1e-6) fail(400, "L'importo deve essere un multiplo di ${rules.stakeStep}")
        if (!row && (x < rules.minStake - 1e-9 || x > rules.maxStake + 1e-9)) fail(400, "L'importo deve essere tra ${rules.minStake} e ${rules.maxStake}")
    }

    private fun newBet(a: Account, type: String, stake: Double, odds: Double?, win: Double, min: Double, games: List<Obj>, rows: List<Obj>, date: OffsetDateTime = now()): Bet {
        var t: String
        do t = "%016X".format(rnd.nextLong()) while (bets.any { it.ticket == t })
        return Bet(++lastId, t, a.username, date, type, r2(stake), odds, r2(win), r2(min), games, rows).also { bets += it }
    }

    /** A multiple pays the stake times the product of the odds, rounded to two decimals. */
    private fun multiple(a: Account, stake: Double, games: List<Obj>, date: OffsetDateTime = now()): Bet {
        val odds = r2(games.fold(1.0) { p, g -> p * (g["odd"] as Double) })
        return newBet(a, MULTI, stake, odds, stake * odds, stake * odds, games, emptyList(), date)
    }

    /** Takes [x] from the cash balance first, then from the bonus. */
    private fun debit(a: Account, x: Double) {
        if (a.cash + a.bonus < x - 1e-9) fail(400, "Saldo insufficiente")
        val c = minOf(a.cash, x)
        a.cash = r2(a.cash - c); a.bonus = r2(a.bonus - (x - c))
    }

    /** A transactionId already carried out gets its reply again, and nothing is done twice. */
    private fun once(a: Account, r: Obj, op: () -> Obj): Obj {
        val key = str(r["transactionId"])?.let { a.username + "/" + it } ?: return op()
        return done[key] ?: op().also { done[key] = it }
    }

    private fun placed(b: Bet) = mapOf("ticketAAMS" to b.ticket, "date" to iso(b.date))

    fun multipleBet(a: Account, r: Obj) = once(a, r) {
        val stake = num(r["stake"]) ?: fail(400, "Importo mancante")
        stakeOk(stake)
        val games = check(r).map { it + ("fixed" to false) }
        if (games.distinctBy { it["gameId"] }.size < games.size) fail(400, "Un avvenimento è giocato più volte nella multipla")
        debit(a, stake)
        placed(multiple(a, stake, games))
    }

    /**
     * A system: fixed games are in every combination, plus k of the others for a row of size k (size
     * counting the fixed ones too if only that fits the row's combinations); a game with several
     * selections multiplies the combinations. Row stakes are per combination; rows without are left out.
     * Min win: the smallest combination's; max: all combinations winning at the best odds.
     */
    fun systemBet(a: Account, r: Obj) = once(a, r) {
        val games = check(r)
        val (fixed, free) = games.groupBy { it["gameId"] }.values.partition { g -> g.any { it["fixed"] == true } }
            .let { (f, o) -> listOf(f, o).map { l -> l.map { g -> g.map { it["odd"] as Double } } } }
        val best = { l: List<List<Double>> -> l.map { listOf(it.maxOrNull()!!) } }
        var total = 0.0; var min = Double.MAX_VALUE; var max = 0.0
        val rows = objects(r["rows"]).filter { (num(it["stake"]) ?: 0.0) > 0 }.map { row ->
            val size = int(row["size"]) ?: fail(400, "Riga senza dimensione")
            val stake = num(row["stake"])!!.also { stakeOk(it, true) }
            val k = listOf(size, size - fixed.size).firstOrNull { k -> int(row["combinations"]).let { it == null || it == combos(fixed, free, k).size } }
            val wins = k?.let { combos(fixed, free, it) }.orEmpty().ifEmpty { fail(400, "Combinazioni non valide per la riga $size") }
            total += stake * wins.size
            min = minOf(min, stake * wins.minOf { it })
            max += stake * combos(best(fixed), best(free), k!!).sum()
            mapOf("size" to size, "combinations" to wins.size, "stake" to stake)
        }
        if (rows.isEmpty()) fail(400, "Nessuna riga del sistema ha un importo")
        stakeOk(r2(total))
        debit(a, r2(total))
        placed(newBet(a, "Sistema", total, null, max, min, games, rows))
    }

    /** Odds products of all [fixed] games and [k] of the [free] ones, one selection a game. */
    private fun combos(fixed: List<List<Double>>, free: List<List<Double>>, k: Int): List<Double> {
        val out = ArrayList<Double>()
        fun pick(i: Int, left: Int, chosen: List<List<Double>>) {
            if (left == 0) out += chosen.fold(listOf(1.0)) { ps, g -> ps.flatMap { p -> g.map { p * it } } }
            else if (free.size - i >= left) { pick(i + 1, left - 1, chosen + listOf(free[i])); pick(i + 1, left, chosen) }
        }
        if (k in 0..free.size) pick(0, k, fixed)
        return out
    }

    fun bet(a: Account, id: Long?, ticket: String?): Bet = bets.find {
        it.user == a.username && (id != null || ticket != null) && (id == null || it.id == id) && (ticket == null || it.ticket.equals(ticket, true))
    } ?: fail(404, "Giocata non trovata")

    /** Newest first, 10 a page from 1; [periodId] = last N days, [statusId] indexes STATUSES from 1. */
    fun bets(a: Account, periodId: Int?, statusId: Int?, page: Int?): Obj {
        val status = statusId?.let { STATUSES.getOrNull(it - 1) ?: fail(400, "Stato sconosciuto") }
        val since = periodId?.takeIf { it > 0 }?.let { now().minusDays(it.toLong()) }
        val mine = bets.filter { it.user == a.username && (status == null || it.status == status) && (since == null || !it.date.isBefore(since)) }
            .sortedWith(compareByDescending<Bet> { it.date }.thenByDescending { it.id })
        val p = page ?: 1
        if (p < 1) fail(400, "Pagina non valida")
        return mapOf("bets" to mine.drop((p - 1) * 10).take(10).map { it.json() }, "page" to p, "totalPages" to maxOf(1, (mine.size + 9) / 10))
    }

    private fun openMultiple(a: Account, ticket: String?) = bets.find { it.user == a.username && it.ticket.equals(ticket, true) && it.status == OPEN && it.type == MULTI }
        ?: fail(400, "Cashout non disponibile per questa giocata")

    /** Potential win times the chance (from current odds) that all still win, less 10%: 90% of the stake at unchanged odds. */
    private fun offer(b: Bet) = maxOf(0.01, r2(b.win * 0.9 / b.games.fold(1.0) { p, g -> p * (gameOf(str(g["selectionId"]))?.get("odd") ?: g["odd"]) as Double }))

    fun cashoutOffer(a: Account, ticket: String?) = openMultiple(a, ticket).let { b ->
        mapOf("dataAcquisto" to iso(b.date), "importoGiocato" to b.stake, "offertaCashout" to offer(b), "ticketAAMS" to b.ticket, "vincitaPotenziale" to b.win)
    }

    private fun amount(r: Obj, key: String) = num(r[key]) ?: fail(400, "Manca $key")

    // V1 sends numbers, V2 text.
    fun cashoutTotal(a: Account, r: Obj) = once(a, r) {
        val b = openMultiple(a, str(r["ticketAAMS"]))
        val paid = amount(r, "importoCashout")
        if (paid <= 0 || paid > offer(b) + 0.01) fail(400, "L'offerta di cashout è cambiata")
        a.cash = r2(a.cash + paid); b.status = "Cashout"
        mapOf("dataOperazione" to iso(now()))
    }

    /** Pays importoCashout for scommessoCashout of the stake; the rest, scommessoNuovo, goes on a new ticket. */
    fun cashoutPartial(a: Account, r: Obj) = once(a, r) {
        val b = openMultiple(a, str(r["ticketAAMS"]))
        val paid = amount(r, "importoCashout")
        val part = amount(r, "scommessoCashout")
        val rest = amount(r, "scommessoNuovo")
        val win = amount(r, "potenzialeVincitaNuovo")
        if (part <= 0 || abs(part + rest - b.stake) > 0.01) fail(400, "Gli importi non tornano con la giocata")
        if (rest < rules.minStake) fail(400, "Il nuovo ticket richiede almeno ${rules.minStake}")
        if (abs(win - b.win / b.stake * rest) > 0.05) fail(400, "Vincita potenziale del nuovo ticket errata")
        if (paid <= 0 || paid > offer(b) * part / b.stake + 0.01) fail(400, "L'offerta di cashout è cambiata")
        a.cash = r2(a.cash + paid); b.status = "Cashout"
        val n = newBet(a, MULTI, rest, b.odds, win, win, b.games, emptyList())
        mapOf("dataOperazione" to iso(n.date), "progressivoOperazione" to ++progressivo, "ticketAAMS" to n.ticket)
    }

    /** Keeps the selections, at current odds, under a new 6-character code. */
    fun reserve(type: String, r: Obj): Obj {
        val games = check(r, accept = true, remove = false).map { if (type == "multiple") it + ("fixed" to false) else it }
        val rows = objects(r["rows"]).map { mapOf("size" to int(it["size"]), "combinations" to int(it["combinations"]), "stake" to num(it["stake"])) }
        if (type == "system" && rows.isEmpty()) fail(400, "Sistema senza righe")
        val stake = if (type == "multiple") num(r["stake"]) ?: rules.minStake
        else r2(rows.sumOf { (it["stake"] as Double? ?: 0.0) * (it["combinations"] as Int? ?: 0) })
        val abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        do code = (1..6).map { abc[rnd.nextInt(abc.length)] }.joinToString("") while (code in reservations)
        reservations[code] = mapOf("reservationCode" to code, "type" to type, "stake" to stake, "rows" to rows, "games" to games)
        return mapOf("reservationCode" to code)
    }

    fun reservation(code: String?) = reservations[code?.trim()?.uppercase()] ?: fail(404, "Prenotazione non trovata")

    /** minStake on a random selection of 3 random open events not live. */
    fun randomBet() = mapOf("type" to "multiple", "stake" to rules.minStake, "games" to events.filter { !it.live && it.open }.shuffled(rnd).take(3)
        .map { e -> gameOf(e.selections[rnd.nextInt(e.selections.size)].selectionId)!! })

    /** Sports and leagues with live events, counted. */
    fun live() = events.filter { it.live }.groupBy { it.sport }.map { (sport, es) ->
        mapOf("id" to slug(sport), "name" to sport, "gamesNumber" to es.size, "leagues" to es.groupBy { it.league }.map { (l, ls) ->
            mapOf("id" to slug("$sport $l"), "name" to l, "gamesNumber" to ls.size)
        })
    }

    private fun slug(s: String) = s.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
}
