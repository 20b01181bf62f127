// Stands in for the golf-course web API (https://api.golfcourseapi.com/v1) that GolfCourseApiService
// calls: GET <base>/search?search_query=… and GET <base>/courses/{id}, answered from the made-up
// courses in courses.json beside this file. Every request needs an "Authorization: Key …" header.
// Tests: CourseApiStub.start(port = 0) returns the base URL for -Dgolfcourseapi.base; by hand: main.
package stubs.courseapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object CourseApiStub {
    private var server: HttpServer? = null

    /** Serves [dataFile] on [port] (0 picks a free one); returns the base URL, e.g. http://localhost:8080/v1. */
    fun start(
        port: Int = 0,
        dataFile: File = File(System.getProperty("courseapi.data", "stubs/courseapi/courses.json")),
    ): String {
        stop()
        @Suppress("UNCHECKED_CAST")
        val courses = (Json(dataFile.readText()).value() as Map<String, Any?>)["courses"] as List<Map<String, Any?>>
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/v1/") { ex ->
            try { answer(ex, courses) } finally { ex.close() }
        }
        http.start()
        server = http
        return "http://localhost:${http.address.port}/v1"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val base = start(args.firstOrNull()?.toInt() ?: 8080)
        println("Golf-course API stand-in at $base  (run the app with -Dgolfcourseapi.base=$base)")
    }

    private fun answer(ex: HttpExchange, courses: List<Map<String, Any?>>) {
        val path = ex.requestURI.path.removePrefix("/v1")
        val (status, body) = when {
            ex.requestHeaders.getFirst("Authorization")?.startsWith("Key ") != true ->
                401 to mapOf("error" to "API key missing or invalid")
            path == "/search" -> {
                val query = ex.requestURI.rawQuery.orEmpty().split('&')
                    .firstOrNull { it.startsWith("search_query=") }?.substringAfter('=').orEmpty()
                val words = URLDecoder.decode(query, "UTF-8").lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
                200 to mapOf("courses" to courses.filter { c -> words.isNotEmpty() && words.all { it in searchText(c) } })
            }
            path.startsWith("/courses/") -> {
                val id = path.removePrefix("/courses/")
                courses.firstOrNull { it["id"].toString() == id }?.let { 200 to mapOf("course" to it) }
                    ?: (404 to mapOf("error" to "Course not found"))
            }
            else -> 404 to mapOf("error" to "Not found")
        }
        val bytes = write(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Club name, course name and city, lower-cased: what a search word is matched against. */
    private fun searchText(course: Map<String, Any?>): String =
        listOf(course["club_name"], course["course_name"], (course["location"] as? Map<*, *>)?.get("city"))
            .joinToString(" ") { it?.toString().orEmpty() }.lowercase()

    private fun write(v: Any?): String = when (v) {
        null -> "null"
        is String -> "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
        is Map<*, *> -> v.entries.joinToString(",", "{", "}") { write(it.key) + ":" + write(it.value) }
        is List<*> -> v.joinToString(",", "[", "]") { write(it) }
        else -> v.toString()
    }
}

/** Just enough JSON reading for courses.json: objects, arrays, strings, numbers, true, false, null. */
private class Json(private val s: String) {
    private var i = 0

    fun value(): Any? {
        skipSpace()
        return when (s[i]) {
            '{' -> {
                i++
                val map = LinkedHashMap<String, Any?>()
                while (next() != '}') {
                    if (s[i] == ',') i++
                    val key = value() as String
                    next(); i++ // ':'
                    map[key] = value()
                }
                i++
                map
            }
            '[' -> {
                i++
                val list = ArrayList<Any?>()
                while (next() != ']') {
                    if (s[i] == ',') i++
                    list.add(value())
                }
                i++
                list
            }
            '"' -> string()
            else -> {
                val start = i
                while (i < s.length && s[i] !in ",}] \t\r\n") i++
                when (val word = s.substring(start, i)) {
                    "true" -> true
                    "false" -> false
                    "null" -> null
                    else -> if (word.any { it in ".eE" }) word.toDouble() else word.toLong()
                }
            }
        }
    }

    private fun next(): Char { skipSpace(); return s[i] }

    private fun skipSpace() { while (s[i].isWhitespace()) i++ }

    private fun string(): String {
        val sb = StringBuilder()
        i++
        while (s[i] != '"') {
            val c = s[i++]
            if (c != '\\') { sb.append(c); continue }
            when (val e = s[i++]) {
                'n' -> sb.append('\n')
                't' -> sb.append('\t')
                'r' -> sb.append('\r')
                'b' -> sb.append('\b')
                'f' -> sb.append('\u000C')
                'u' -> { sb.append(s.substring(i, i + 4).toInt(16).toChar()); i += 4 }
                else -> sb.append(e)
            }
        }
        i++
        return sb.toString()
    }
}
