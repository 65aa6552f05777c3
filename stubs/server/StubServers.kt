// Stand-in for the network side of the app: starts the config/content server, the MPP subscription server and the
// social sign-in server on one loopback port (JDK HttpServer), each answering from its data files
// (stubs/server/data/*.json; see the README): <base>config, sections/.., stories/.., galleries/.., sources/.., graph
// (ContentServer), <base>mpp/.. (MppServer), <base>social/.. (SocialSignInServer).
package server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** What a handler sees of a request: method, path below its prefix, query + body fields, the server's base URL. */
class Req(val method: String, val path: String, val params: Map<String, Any?>, val base: String) {
    fun str(name: String): String? = params[name]?.toString()
}

class Res(val status: Int, val body: Any?)

/** The data files, read as plain JSON trees; `{{base}}` in them becomes the server's base URL. */
class Data(private val dir: File?, private val base: String) {
    fun read(name: String): Any? {
        val text = dir?.let { File(it, "$name.json").readText() }
            ?: Data::class.java.getResourceAsStream("/server/data/$name.json")!!.bufferedReader().readText()
        return whole(Json.adapter.fromJson(text.replace("{{base}}", base)))
    }

    // Moshi reads every number as Double: give whole numbers back as Long so they are written as 3, not 3.0
    private fun whole(v: Any?): Any? = when (v) {
        is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to whole(it.value) }
        is List<*> -> v.mapTo(ArrayList<Any?>()) { whole(it) }
        is Double -> if (v == Math.rint(v) && Math.abs(v) < 1e15) v.toLong() else v
        else -> v
    }
}

object Json {
    val adapter = Moshi.Builder().build().adapter(Any::class.java)!!
    @Suppress("UNCHECKED_CAST")
    fun obj(v: Any?): MutableMap<String, Any?> = (v as? MutableMap<String, Any?>) ?: LinkedHashMap()
    @Suppress("UNCHECKED_CAST")
    fun list(v: Any?): MutableList<Any?> = (v as? MutableList<Any?>) ?: ArrayList()
}

object StubServers {
    private var http: HttpServer? = null

    /**
     * Starts the three servers on 127.0.0.1:[port] (0: any free port) and returns the base URL, ending in "/".
     * Data files come from [dataDir], by default the system property `stubs.data` or `stubs/server/data` under the
     * working directory; when that folder is absent, from `/server/data/` on the class path.
     */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0, dataDir: File? = defaultDataDir()): String {
        stop()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val base = "http://127.0.0.1:${server.address.port}/"
        val data = Data(dataDir, base)
        val mpp = MppServer(data)
        val routes = listOf("mpp/" to mpp, "social/" to SocialSignInServer(data, mpp), "" to ContentServer(data))
        server.createContext("/") { ex ->
            val path = ex.requestURI.path.removePrefix("/")
            val (prefix, handler) = routes.first { path.startsWith(it.first) }
            val res = try {
                handler(Req(ex.requestMethod, path.removePrefix(prefix), params(ex), base))
            } catch (e: Exception) {
                Res(500, mapOf("error" to e.toString()))
            } ?: Res(404, mapOf("error" to "no such resource: /$path"))
            val bytes = Json.adapter.toJson(res.body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(res.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        http = server
        return base
    }

    @JvmStatic
    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun defaultDataDir(): File? =
        File(System.getProperty("stubs.data") ?: "stubs/server/data").takeIf { it.isDirectory }

    // Query fields, then the body's: a JSON object or a form
    private fun params(ex: HttpExchange): Map<String, Any?> {
        val params = LinkedHashMap<String, Any?>(form(ex.requestURI.rawQuery))
        val body = ex.requestBody.bufferedReader().readText()
        if (body.trimStart().startsWith("{")) params.putAll(Json.obj(Json.adapter.fromJson(body)))
        else params.putAll(form(body))
        return params
    }

    private fun form(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    /** Starts the servers on the port given as first argument (default 8080) until the process is stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        println("Stand-in servers at " + start(args.firstOrNull()?.toInt() ?: 8080))
    }
}
