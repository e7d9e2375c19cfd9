/*
 * Stand-in for the app's backend, which commands real bikes and can't be had here: an in-process
 * HTTPS server on 127.0.0.1:443 for the hosts ApiEndpoints names (JVM settings point them at this
 * machine). It takes form-encoded or multipart requests and answers {code, retmsg, data}, computed
 * from the request and the in-memory state below. Tests and the start runner start it, add bikes
 * and read what it received.
 */
package backend

import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.UserInfo
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.StandardOpenOption
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request as the backend received it. */
class Call(
    val path: String,
    val params: Map<String, String>,
    val headers: Map<String, String>,
    val files: Map<String, String>,
    val fileBytes: Map<String, ByteArray> = emptyMap()
) {
    fun param(name: String) = params[name] ?: ""
}

/** An answer: {code, retmsg, data} as JSON, or the raw bytes given (an image) with their content type. */
class Reply(
    val code: Int,
    val retmsg: String,
    val data: Any?,
    @Transient val bytes: ByteArray? = null,
    @Transient val contentType: String = "application/json; charset=utf-8"
)

data class Bike(val vid: String, val lat: Double, val lng: Double, val areaid: String)

object TripBackend {
    private var server: HttpsServer? = null
    private var portLock: FileLock? = null
    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    private val resets = CopyOnWriteArrayList<() -> Unit>()
    private val gson = Gson()

    /** Every request received, oldest first. */
    val calls = CopyOnWriteArrayList<Call>()
    val users = ConcurrentHashMap<String, UserInfo>()
    val smsCodes = ConcurrentHashMap<String, String>()
    val bikes = CopyOnWriteArrayList<Bike>()
    val areaParams = ConcurrentHashMap<String, AppParam>()

    @Synchronized
    fun start() {
        if (server != null) return
        // One server per machine can hold port 443: a test JVM waits here for another to finish.
        portLock = FileChannel.open(File(System.getProperty("java.io.tmpdir"), "trip-backend-443.lock").toPath(),
            StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock()
        registerAccountRoutes()
        registerMapRoutes()
        registerRideRoutes()
        registerWalletRoutes()
        registerDepositRoutes()
        registerRealnameRoutes()
        registerCardRoutes()
        registerTripRoutes()
        registerMiscRoutes()
        val https = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        } catch (e: java.io.IOException) {
            portLock?.release()
            throw e
        }
        https.httpsConfigurator = HttpsConfigurator(sslContext())
        https.createContext("/") { exchange -> handle(exchange) }
        https.executor = Executors.newCachedThreadPool()
        https.start()
        server = https
    }

    /** Forgets every user, code, bike and call. */
    fun reset() {
        calls.clear()
        users.clear()
        smsCodes.clear()
        bikes.clear()
        areaParams.clear()
        resets.forEach { it() }
    }

    /** State a part of the backend keeps is forgotten with the rest on reset(). */
    fun onReset(block: () -> Unit) {
        resets.add(block)
    }

    fun route(path: String, handler: (Call) -> Reply) {
        routes[path] = handler
    }

    fun addBike(vid: String, lat: Double, lng: Double, areaid: String) = bikes.add(Bike(vid, lat, lng, areaid))

    /** The SMS code last "sent" to this phone. */
    fun sentCode(phone: String) = smsCodes[phone]

    /** The user whose token the request carries, if any. */
    fun caller(call: Call): UserInfo? = users.values.firstOrNull { it.token == call.headers["token"] }

    fun lastCall(path: String) = calls.last { it.path == path }

    fun ok(data: Any?) = Reply(0, "成功", data)

    fun fail(message: String) = Reply(-1, message, null)

    fun raw(bytes: ByteArray, contentType: String) = Reply(0, "", null, bytes, contentType)

    val expired = Reply(-2, "登录已过期，请重新登录", null)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val params = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, String>()
        val fileBytes = LinkedHashMap<String, ByteArray>()
        exchange.requestURI.rawQuery?.let { params.putAll(decodeForm(it)) }
        val body = exchange.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substringAfter("boundary="), params, files, fileBytes)
        } else if (body.isNotEmpty()) {
            params.putAll(decodeForm(String(body, Charsets.UTF_8)))
        }
        val call = Call(path, params, headers, files, fileBytes)
        calls.add(call)
        val handler = routes[path]
        val status = if (handler == null) 404 else 200
        val reply = handler?.invoke(call)
        val bytes = reply?.bytes ?: (if (reply == null) "" else gson.toJson(reply)).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", reply?.contentType ?: "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun decodeForm(text: String) = text.split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    /** Form fields go to params; a file part goes to files as field name to file name, its content to fileBytes. */
    private fun readMultipart(
        body: ByteArray, boundary: String, params: MutableMap<String, String>,
        files: MutableMap<String, String>, fileBytes: MutableMap<String, ByteArray>
    ) {
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (!head.contains("Content-Disposition")) continue
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (fileName != null) {
                files[name] = fileName
                fileBytes[name] = value.toByteArray(Charsets.ISO_8859_1)
            }
            else params[name] = String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
    }

    private fun sslContext(): SSLContext {
        val dir = System.getProperty("tls.dir") ?: "target/test-tls"
        val keys = KeyStore.getInstance("JKS")
        FileInputStream(File(dir, "server.jks")).use { keys.load(it, "changeit".toCharArray()) }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(keys, "changeit".toCharArray())
        return SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
    }
}
