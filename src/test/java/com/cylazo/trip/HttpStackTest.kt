/*
 * Runs the app's HTTP stack against a real HttpServer on a loopback port. The server records every
 * request it gets in received and answers according to the path. The path "slow" blocks until the
 * release latch opens, "login" sets a cookie, "file" streams a 100 000-byte payload, "fail"
 * answers 500, and any other path echoes "ok <path>". Each test hands a Listener to RequestUtils
 * or RequestDispatcher, waits on the main looper for a callback, and then compares what the
 * listener recorded with what the server received. tearDown opens the latch before stopping the
 * server, so no handler stays blocked.
 */
package com.cylazo.trip

import android.os.Looper
import app.http.HttpClient
import app.request.ApiUrls
import app.request.RequestUtils
import app.request.dispatch.RequestDispatcher
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The Sobot-style HTTP stack (RequestUtils → RequestDispatcher → HttpClient) against a plain local server. */
@RunWith(RobolectricTestRunner::class)
class HttpStackTest {
    /**
     * One request as the server saw it. The body is decoded byte for byte, so both multipart text
     * and binary payloads can be compared.
     */
    class Got(val path: String, val query: String?, val cookie: String?, val body: String)

    /**
     * Records the last result of each callback and the order of progress reports. It never calls
     * back into the stack.
     */
    class Listener : RequestDispatcher.ResultListener, RequestDispatcher.FileProgressListener {
        var text: String? = null
        var file: File? = null
        var error: Exception? = null
        var errorNo = 0
        val progress = mutableListOf<Int>()
        /**
         * Once set, this stays true, so one callback off the main looper fails a test even if
         * later callbacks run on it.
         */
        var offMain = false
        private fun onMain() { if (Looper.myLooper() != Looper.getMainLooper()) offMain = true }
        override fun onSuccess(text: String) { onMain(); this.text = text }
        override fun onSuccess(body: File) { onMain(); file = body }
        override fun onError(call: Exception, errorMsg: String, errorNo: Int) { onMain(); error = call; this.errorNo = errorNo }
        override fun onProgress(progress: Int) { onMain(); this.progress.add(progress) }
    }

    /**
     * The bytes cycle through 0..250. Any chunk that is lost, repeated or reordered in a download
     * or upload then changes the bytes compared.
     */
    private val payload = ByteArray(100_000) { (it % 251).toByte() }
    /**
     * The server handlers add to this list from pool threads while the test thread reads it, so
     * the list must be safe to use from both at once.
     */
    private val received = CopyOnWriteArrayList<Got>()
    /**
     * Holds every "slow" request until it is counted down. cancelByTagStopsOnlyThatTagsRequest
     * opens it after cancelling, and tearDown opens it in every test.
     */
    private val release = CountDownLatch(1)
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port. url reads the chosen port back from
        // server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool gives each request its own thread. Without it, one request blocked on
        // "slow" would hold up the other.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val path = ex.requestURI.path.removePrefix("/")
            received.add(Got(path, ex.requestURI.query, ex.requestHeaders.getFirst("Cookie"),
                String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)))
            // The wait is capped at 10 seconds, so a test that never opens the latch still gets an
            // answer.
            if (path == "slow") release.await(10, TimeUnit.SECONDS)
            if (path == "login") ex.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
            val (status, bytes) = when (path) {
                "file" -> 200 to payload
                "fail" -> 500 to "broken".toByteArray()
                else -> 200 to "ok $path".toByteArray()
            }
            // The exact length is sent, so the client knows the full size of the body. For the
            // download, that size is 100 000 bytes.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun tearDown() {
        release.countDown()
        server.stop(0)
    }

    /**
     * The host can be changed while the port stays the server's, so the cookie test can address
     * one server under different host names.
     */
    private fun url(path: String, host: String = "127.0.0.1") = "http://$host:${server.address.port}/$path"

    /**
     * Finds the multipart part whose header names the field, skips any further header lines, and
     * captures the value up to the next CR. For example, name="uid"\r\n\r\n7\r\n gives "7". If
     * there is no such part, the result is null.
     */
    private fun field(body: String, name: String) =
        Regex("name=\"$name\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)").find(body)?.groupValues?.get(1)

    @Test
    fun aFormRequestSendsItsParamsWithFromAndVersionAndAnswersOnTheMainLooper() {
        val got = Listener()
        RequestUtils.get("form", url("form"), mapOf("uid" to "7"), got)
        awaitMain { got.text != null }
        assertEquals("ok form", got.text)
        val body = received.single().body
        // A form request carries from=2 and the SDK version in its body next to the caller's own
        // params.
        assertEquals(listOf("7", "2", ApiUrls.SDK_VERSION), listOf("uid", "from", "version").map { field(body, it) })
        assertTrue(!got.offMain)
    }

    @Test
    fun aDownloadIsSavedToTheFileWithItsProgress() {
        // The apk folder does not exist inside the fresh temp directory, so the save has to create
        // it.
        val dest = File(Files.createTempDirectory("dl").toFile(), "apk/new.apk")
        val got = Listener()
        RequestDispatcher.getInstance().downloadFile(url("file"), dest, null, got)
        awaitMain { got.file != null }
        assertArrayEquals(payload, dest.readBytes())
        // A download sends from and version in the query string, not in a body, and adds nothing
        // else.
        assertEquals("from=2&version=${ApiUrls.SDK_VERSION}", received.single().query)
        assertEquals(100, got.progress.last())
        // Progress must never go backwards, must end at 100, and must be reported more than once
        // for a 100 000-byte body.
        assertEquals(got.progress.sorted(), got.progress)
        assertTrue(got.progress.size > 1 && !got.offMain)
    }

    @Test
    fun anUploadSendsTheFileAsTheFilePartWithItsProgress() {
        val photo = File(Files.createTempDirectory("up").toFile(), "photo.jpg").apply { writeBytes(payload) }
        val got = Listener()
        RequestUtils.upload("up", url("upload"), mapOf("uid" to "7"), photo.path, got)
        awaitMain { got.text != null }
        val body = received.single().body
        assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\""))
        // The whole payload shows up unchanged inside the multipart body.
        assertTrue(body.contains(String(payload, Charsets.ISO_8859_1)))
        assertEquals("7", field(body, "uid"))
        assertEquals(100, got.progress.last())
    }

    @Test
    fun aServerErrorAndARefusedConnectionReachOnErrorWithMinusOne() {
        val failed = Listener()
        // A 500 answer has to reach onError, with the response body as the exception message.
        RequestUtils.get(url("fail"), mapOf(), failed)
        // Opening a socket and closing it right away gives a port that was free a moment ago and
        // now has nothing listening, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val refused = Listener()
        RequestUtils.get("http://127.0.0.1:$closedPort/x", mapOf(), refused)
        awaitMain { failed.error != null && refused.error != null }
        assertEquals("broken", failed.error!!.message)
        // Both kinds of failure report -1 as the error number. Only the refused connection is
        // checked to be an IOException.
        assertEquals(listOf(-1, -1), listOf(failed.errorNo, refused.errorNo))
        assertTrue(refused.error is java.io.IOException && failed.text == null && !failed.offMain)
    }

    @Test
    fun cancelByTagStopsOnlyThatTagsRequest() {
        val kept = Listener()
        val dropped = Listener()
        // Both requests block on "slow", so the cancel comes while both are still in flight.
        RequestUtils.get("keep", url("slow"), mapOf(), kept)
        RequestUtils.get("drop", url("slow"), mapOf(), dropped)
        HttpClient.getInstance().cancelByTag("drop")
        release.countDown()
        awaitMain { kept.text != null }
        // Gives the dropped request time to call back if cancelling had not worked. Cancelling
        // must suppress both success and error.
        passTime(500)
        assertNull(dropped.text)
        assertNull(dropped.error)
    }

    @Test
    fun theCookieJarSharesADomainsCookiesAcrossItsHostsAndDropsOthers() {
        // Cookies set by any host under this domain are shared with its other hosts. The assertion
        // below shows that cookies from hosts outside the domain are not kept.
        HttpClient.getInstance().setCookieDomain("bikeshare.example", true)
        // Both hosts send the same Set-Cookie through the "login" path.
        for (host in listOf("api.bikeshare.example", "localhost")) {
            val login = Listener()
            RequestUtils.get(url("login", host), mapOf(), login)
            awaitMain { login.text != null }
        }
        for (host in listOf("res.bikeshare.example", "localhost")) {
            val next = Listener()
            RequestUtils.get(url("next", host), mapOf(), next)
            awaitMain { next.text != null }
        }
        // Results follow request order: the second domain host gets the first host's sid, and
        // localhost gets no cookie even though it set one itself.
        assertEquals(listOf("sid=abc", null), received.filter { it.path == "next" }.map { it.cookie })
    }
}
