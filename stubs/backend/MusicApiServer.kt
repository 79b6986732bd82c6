/*
 * Stand-in for the music API server, which can't be had here. It answers GET /search,
 * /getSingleSong, /getTopItalySong and /getTopGlobalSong (every parameter an HTTP header) with JSON
 * in the shape of the app's data/model classes, from catalogue.json beside this file, and serves
 * the song files (files/) and chart images (images/) that the catalogue names. It listens on this
 * machine only, on the port that the system property backend.port gives (8765 by default).
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object MusicApiServer {

    /** A song without filename has no file to download yet. */
    private class CatalogueSong(val _id: Long, val title: String, val artist: String, val filename: String?, val duration: Int)

    private class Catalogue(val token: String, val songs: List<CatalogueSong>, val charts: Map<String, JsonArray>)

    private val root = File(System.getProperty("backend.dir", "stubs/backend"))
    private val gson = Gson()
    private val catalogue = gson.fromJson(File(root, "catalogue.json").readText(), Catalogue::class.java)
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), System.getProperty("backend.port", "8765").toInt())
        server = HttpServer.create(address, 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val header = { name: String -> exchange.requestHeaders.getFirst(name) ?: "" }
        when {
            path == "/search" -> {
                val words = header("search").lowercase().split(" ").filter { it.isNotBlank() }
                val found = catalogue.songs.filter { song -> words.all { "${song.title} ${song.artist}".lowercase().contains(it) } }
                json(exchange, 200, found.map {
                    val seconds = it.duration / 1000
                    mapOf("id" to it._id, "title" to it.title, "duration" to "%d:%02d".format(seconds / 60, seconds % 60), "path" to it.filename?.let { name -> "files/$name" })
                })
            }
            path == "/getSingleSong" -> {
                val song = catalogue.songs.find { it._id.toString() == header("songId") }
                if (song == null) json(exchange, 404, null)
                else json(exchange, 200, mapOf(
                    "_id" to song._id, "title" to song.title, "filename" to song.filename, "artist" to song.artist,
                    "duration" to song.duration, "dlFile" to song.filename?.let { "http://${header("Host")}/files/$it" },
                    "filesize" to song.filename?.let { File(root, "files/$it").length().toString() }
                ))
            }
            path in catalogue.charts -> if (header("token") == catalogue.token) json(exchange, 200, catalogue.charts[path]) else json(exchange, 401, null)
            (path.startsWith("/files/") || path.startsWith("/images/")) && File(root, path).isFile -> {
                val bytes = File(root, path).readBytes()
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            }
            else -> json(exchange, 404, null)
        }
    }

    private fun json(exchange: HttpExchange, code: Int, data: Any?) {
        val body = gson.toJson(mapOf("status" to if (code == 200) "success" else "error", "code" to code, "data" to data)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
