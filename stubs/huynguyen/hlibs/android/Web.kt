// Stand-in for the maker's helper library huynguyen.hlibs (not served): only what the app calls.
package huynguyen.hlibs.android

import java.net.HttpURLConnection
import java.net.URL

/** HTTP on worker threads; the callbacks run on that worker thread. */
class Web(private val url: String = "") {
    /** Downloads url; an empty array on failure. */
    fun File(callback: (ByteArray) -> Unit) {
        Thread {
            val data = try { URL(url).readBytes() } catch (e: Exception) { ByteArray(0) }
            callback(data)
        }.start()
    }

    /** Posts body as JSON; the reply text, or "" on failure. */
    fun Json(url: String, body: String, callback: (String) -> Unit) {
        Thread {
            callback(JSONSync(url, body))
        }.start()
    }

    /** Posts body as JSON and returns the reply text, or "" on failure; blocks, so never on the main thread. */
    fun JSONSync(url: String, body: String): String = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.inputStream.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        ""
    }
}
