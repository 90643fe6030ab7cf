// Stands in for the betting service, which can't be had here: an HTTP server on loopback serving the
// paths of the app's Retrofit interfaces from a Book, its own pages and APK, and Sentry's envelope path.
// Port: -Dserver.port, else env SERVER_PORT, else 8089. Data: -Dserver.data, else stubs/server/data.json
// (from the working dir). Version reported: -Dserver.version, else data.json's; tests may set `version`.
package bettingserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

class BettingServer(val port: Int = defaultPort(), dataFile: File = defaultDataFile()) {
    private val seed = moshi.adapter(Seed::class.java).fromJson(dataFile.readText())!!
    val book = Book(seed)
    @Volatile var version: String = System.getProperty("server.version") ?: seed.version
    /** Sentry payloads received, decoded, oldest first. */
    val reports = CopyOnWriteArrayList<String>()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    val baseUrl get() = "http://127.0.0.1:${http?.address?.port ?: port}"

    fun start(): BettingServer {
        pool = Executors.newCachedThreadPool { r -> Thread(r, "betting-server").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50).apply {
            executor = pool
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0); pool?.shutdownNow()
        http = null; pool = null
    }

    private fun abs(u: String) = if (u.startsWith("/")) baseUrl + u else u

    private class Req(val q: Map<String, String>, val body: Map<String, Any?>, val token: String?, val user: Account?) {
        fun me() = user ?: fail(401)
    }

    private val routes: Map<String, (Req) -> Any?> = mapOf(
        "GET androidclient/update" to { _ ->
            mapOf("url" to abs(seed.url), "siteURL" to abs(seed.siteURL), "version" to version,
                "updateMessage" to seed.updateMessage, "forceUpdateMessage" to seed.forceUpdateMessage)
        },
        "GET configuration" to { _ -> book.config.let { Config(it.betslip, it.live, it.accountLinks.mapValues { (_, v) -> abs(v) }) } },
        "GET sportbook/live" to { _ -> book.live() },
        "POST account/authenticate" to { r -> mapOf("token" to book.login(str(r.body["username"]), r.body["password"] as? String)) },
        "GET account/profile" to { r -> book.profile(r.me()) },
        "GET account/link-ricarica" to { r -> mapOf("linkRicarica" to link("ricarica", r)) },
        "GET account/link-prelievo" to { r -> mapOf("linkPrelievo" to link("prelievo", r)) },
        "GET account/bet" to { r -> book.bet(r.me(), r.q["betId"]?.toLongOrNull(), str(r.q["aamsTicket"])).json() },
        // The ticket is the url's `ticket` query parameter, else its last path segment (.../scommessa/<ticket>).
        "GET account/bet-from-url" to { r ->
            val url = r.q["urlBet"].orEmpty().trim()
            val ticket = params(url.substringAfter('?', "").substringBefore('#'))["ticket"]
                ?: url.substringBefore('?').substringBefore('#').trimEnd('/').substringAfterLast('/')
            book.bet(r.me(), null, ticket.ifEmpty { fail(404, "Nessun ticket nell'url") }).json()
        },
        "GET account/bets" to { r -> book.bets(r.me(), r.q["periodId"]?.toIntOrNull(), r.q["statusId"]?.toIntOrNull(), r.q["page"]?.toIntOrNull()) },
        "GET account/cashout-offerta" to { r -> book.cashoutOffer(r.me(), str(r.q["TicketAAMS"] ?: r.q["ticketAAMS"])) },
        "POST account/cashout-totale" to { r -> book.cashoutTotal(r.me(), r.body) },
        "POST account/cashout-totale-v2" to { r -> book.cashoutTotal(r.me(), r.body) },
        "POST account/cashout-parziale" to { r -> book.cashoutPartial(r.me(), r.body) },
        "POST account/cashout-parziale-v2" to { r -> book.cashoutPartial(r.me(), r.body) },
        "POST betslip/multiple-bet" to { r -> book.multipleBet(r.me(), r.body) },
        "POST betslip/system-bet" to { r -> book.systemBet(r.me(), r.body) },
        "POST betslip/multiple-reserve" to { r -> book.reserve("multiple", r.body) },
        "POST betslip/system-reserve" to { r -> book.reserve("system", r.body) },
        "GET betslip/reservation" to { r -> book.reservation(r.q["reservationCode"]) },
        "GET betslip/random-bet" to { _ -> book.randomBet() },
    )

    /** The page opens in a WebView, without the app's header: the link carries the token. */
    private fun link(page: String, r: Req) = "$baseUrl/pages/$page?token=" + r.me().let { r.token }

    private fun handle(x: HttpExchange) {
        var code = 200
        try {
            val raw = x.requestBody.readBytes().let { b ->
                if (x.requestHeaders.getFirst("Content-Encoding")?.contains("gzip") == true) GZIPInputStream(b.inputStream()).readBytes() else b
            }
            val text = String(raw, Charsets.UTF_8)
            val path = x.requestURI.rawPath.let { p -> p.indexOf("/api/").let { if (it > 0) p.substring(it) else p } }.trimEnd('/')
            val q = params(x.requestURI.rawQuery)
            val (type, out) = when {
                x.requestMethod == "POST" && path.matches(Regex("/api/\\d+/(envelope|store)")) -> {
                    println("[betting-server] sentry $path: ${raw.size} bytes, ${text.lineSequence().first().take(200)}")
                    reports += text
                    JSON to "{}".toByteArray()
                }
                path.startsWith("/pages/") -> HTML to page(path.substringAfter("/pages/"), q)
                path == "/download/app.apk" -> "application/vnd.android.package-archive" to "BP Scommesse $version".toByteArray()
                else -> {
                    val route = routes["${x.requestMethod} ${path.removePrefix("/api/v2/")}"] ?: fail(404, "Percorso sconosciuto: $path")
                    val result = synchronized(book) {
                        val token = x.requestHeaders.getFirst("Authorization")?.substringAfter("Bearer ")?.trim()
                        val body = if (text.isBlank()) emptyMap() else try {
                            @Suppress("UNCHECKED_CAST")
                            anyJson.fromJson(text) as? Map<String, Any?>
                        } catch (e: Exception) { null } ?: fail(400, "Corpo JSON non valido")
                        route(Req(q, body, token, token?.let { book.tokens[it] }))
                    }
                    JSON to anyJson.toJson(result).toByteArray()
                }
            }
            send(x, code, type, out)
        } catch (e: Throwable) {
            code = (e as? Fail)?.code ?: 500
            if (code == 500) e.printStackTrace()
            send(x, code, JSON, anyJson.toJson(e.message?.let { mapOf("message" to it) } ?: emptyMap<String, Any>()).toByteArray())
        } finally {
            println("[betting-server] ${x.requestMethod} ${x.requestURI} -> $code")
            x.close()
        }
    }

    private fun send(x: HttpExchange, code: Int, type: String, out: ByteArray) {
        x.responseHeaders.set("Content-Type", type)
        x.sendResponseHeaders(code, if (out.isEmpty()) -1 else out.size.toLong())
        x.responseBody.write(out)
    }

    /** The server's pages; given a login's token they show its balances. */
    private fun page(name: String, q: Map<String, String>) = synchronized(book) {
        val a = q["token"]?.let { book.tokens[it] }
        val title = name.replace('-', ' ').replaceFirstChar { it.uppercase() }
        ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>" +
            (a?.let { "<p>Conto ${it.username}: saldo ${r2(it.cash + it.bonus)}, prelevabile ${it.cash}</p>" } ?: "") +
            "<p>Versione dell'app: $version</p></body></html>").toByteArray()
    }

    companion object {
        private const val JSON = "application/json; charset=utf-8"
        private const val HTML = "text/html; charset=utf-8"

        fun defaultPort() = System.getProperty("server.port")?.toIntOrNull() ?: System.getenv("SERVER_PORT")?.toIntOrNull() ?: 8089
        fun defaultDataFile() = File(System.getProperty("server.data") ?: "stubs/server/data.json")

        /** Starts the server with the defaults and keeps running. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BettingServer().start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println("[betting-server] listening on ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
