// Stands in for the betting service, which can't be had here: its seed data (data.json) and helpers.
package bettingserver

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class Sel(val selectionId: String, val selectionName: String, val odd: Double)

/** An event of the book; a closed one (open = false) takes no bets. */
class Event(
    val gameId: String, val gameName: String, val sport: String, val league: String, val marketName: String,
    val selections: List<Sel>, val live: Boolean = false, val open: Boolean = true
)

/** A bet an account starts with, on these selection ids, [daysAgo] days old. */
class SeedBet(val selections: List<String>, val stake: Double, val status: String, val daysAgo: Long = 0)

class Account(val username: String, val password: String, var cash: Double, var bonus: Double, val bets: List<SeedBet> = emptyList())

// The configuration, in the shape of the app's Configuration model.
class Multiple(val minStake: Double, val maxStake: Double, val stakeStep: Double)
class BetslipRules(val multiple: Multiple)
class Live(val updateListTime: Int)
class Config(val betslip: BetslipRules, val live: Live, val accountLinks: Map<String, String>)

/** data.json. url, siteURL and account links starting with "/" are paths of this server. */
class Seed(
    val version: String, val url: String, val siteURL: String, val updateMessage: String, val forceUpdateMessage: String,
    val configuration: Config, val accounts: List<Account>, val events: List<Event>
)

val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
val anyJson = moshi.adapter(Any::class.java)!!

/** A refusal: the reply gets [code] and, when there is a message, {"message": ...}; else {}. */
class Fail(val code: Int, message: String? = null) : Exception(message)

fun fail(code: Int, message: String? = null): Nothing = throw Fail(code, message)

private val ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssxxx")
fun now(): OffsetDateTime = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
fun iso(d: OffsetDateTime): String = ISO.format(d)

fun r2(x: Double) = Math.round(x * 100) / 100.0

/**
 * A JSON number, or an amount as text in any locale ("12,34", "1.234,50", "1,234.50"): of two kinds of
 * separator the last is decimal; a lone one is, unless repeated or followed by 3 digits (the app writes 2).
 */
fun num(v: Any?): Double? = when (v) {
    is Number -> v.toDouble()
    is String -> {
        val s = v.filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
        val d = s.lastIndexOfAny(charArrayOf('.', ','))
        val dec = d >= 0 && (('.' in s && ',' in s) || (s.count { it == s[d] } == 1 && s.length - d - 1 != 3))
        val whole = (if (dec) s.substring(0, d) else s).filter { it != '.' && it != ',' }
        (if (dec) whole + "." + s.substring(d + 1) else whole).toDoubleOrNull()
    }
    else -> null
}

fun int(v: Any?): Int? = num(v)?.toInt()
fun str(v: Any?): String? = (v as? String)?.trim()?.takeIf { it.isNotEmpty() }

/** The JSON objects of a JSON array (anything else gives an empty list). */
@Suppress("UNCHECKED_CAST")
fun objects(v: Any?): List<Map<String, Any?>> = (v as? List<*>).orEmpty().filterIsInstance<Map<*, *>>() as List<Map<String, Any?>>

/** Query or form parameters, decoded. */
fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    fun dec(s: String) = java.net.URLDecoder.decode(s, "UTF-8")
    dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
}
