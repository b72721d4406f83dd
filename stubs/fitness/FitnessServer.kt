/*
 * Stand-in for the fitness exercise API, which cannot be had here: a small HTTP server on loopback
 * that serves GET /fitness/exercises from exercises.json beside it (filters muscle, equipment and
 * type, paging with page and pageSize, appId required) and the placeholder cover.png at the
 * /covers/ paths the data gives. Start it with
 *   mvn -B -q compile exec:java -Dexec.mainClass=fitness.FitnessServerKt -Dexec.arguments=8090
 * and point the app at it with -Dsportlog.api.baseUrl=http://127.0.0.1:8090/ (see README).
 */
package fitness

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object FitnessServer {
    private val gson = Gson()

    /** Starts on [port] (0 takes a free one) and serves from [dataDir]; the caller stops it. */
    fun start(port: Int = 0, dataDir: File = File("stubs/fitness")): HttpServer {
        val exercises = JsonParser.parseString(File(dataDir, "exercises.json").readText()).asJsonArray.map { it.asJsonObject }
        val cover = File(dataDir, "cover.png").readBytes()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/fitness/exercises") { ex ->
            val q = query(ex)
            val body = if (q["appId"].isNullOrBlank()) {
                mapOf("code" to 40001, "msg" to "缺少 appId", "data" to null)
            } else {
                val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                val size = q["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
                val base = "http://${ex.requestHeaders.getFirst("Host")}"
                val items = exercises
                    .filter { e -> listOf("muscle", "equipment", "type").all { k -> q[k] == null || e[k]?.asString == q[k] } }
                    .drop((page - 1) * size).take(size)
                    .map { e -> e.deepCopy().apply { addProperty("coverUrl", base + e["coverUrl"].asString) } }
                mapOf("code" to 1, "msg" to "ok", "data" to items)
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
        }
        server.createContext("/covers/") { ex -> send(ex, "image/png", cover) }
        server.start()
        return server
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val server = FitnessServer.start(args.firstOrNull()?.toInt() ?: 8090)
    println("Fitness API stand-in on http://127.0.0.1:${server.address.port}/")
}
