package com.ixretec.squink.tv.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import java.net.ServerSocket

/** ApiClient's error, paging and fallback paths against a loopback HTTP server. */
class ApiClientTest {
    private val server = MockWebServer()

    @Before fun start() {
        server.start()
        ApiClient.configure("127.0.0.1", server.port, "tok")
        ApiClient.fallbackBaseUrl = null
    }

    @After fun stop() = server.shutdown()

    /**
     * page(3, 200) gives a JSON array of objects with ids 200, 201 and 202.
     */
    private fun page(n: Int, from: Int = 0) =
        MockResponse().setBody(JSONArray((from until from + n).map { JSONObject().put("id", it) }).toString())

    @Test fun pagesUntilAShortPage() = runBlocking {
        // A full page of 200 makes the client ask for the next offset; the 3-item page is shorter
        // than the limit, so paging stops after two requests.
        server.enqueue(page(200))
        server.enqueue(page(3, 200))
        assertEquals(203, ApiClient.movies().size)
        val first = server.takeRequest()
        assertEquals("/api/movies?limit=200&offset=0", first.path)
        assertEquals("Bearer tok", first.getHeader("Authorization"))
        assertEquals("/api/movies?limit=200&offset=200", server.takeRequest().path)
    }

    @Test fun anErrorAnswerThrowsItsCodeAndIsNotRetried() = runBlocking {
        // Even with a fallback set, a 403 must throw with its code after a single request.
        ApiClient.setFallback("127.0.0.1", server.port + 1)
        server.enqueue(MockResponse().setResponseCode(403).setBody("{}"))
        try {
            ApiClient.adminStatus()
            fail()
        } catch (e: ApiException) {
            assertEquals(403, e.code)
        }
        assertEquals(1, server.requestCount)
    }

    @Test fun aWrongPasswordIsALoginFailureWithTheServersMessage() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"bad"}"""))
        try {
            ApiClient.login("u", "p")
            fail()
        } catch (e: ApiException) {
            assertTrue(e is LoginFailure)
            assertEquals(401, e.code)
            assertEquals("bad", e.message)
        }
        val body = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("u", body.getString("username"))
    }

    @Test fun anUnreachableServerSwapsToTheFallback() = runBlocking {
        // The port of a ServerSocket that has been closed has nothing listening, so connecting to
        // it is refused.
        val closed = ServerSocket(0).use { it.localPort }
        ApiClient.configure("127.0.0.1", closed, "tok")
        ApiClient.setFallback("127.0.0.1", server.port)
        server.enqueue(MockResponse().setBody("""{"index":0,"items":[]}"""))
        assertEquals(0, ApiClient.jukeboxState().index)
        // After the swap the two addresses have traded places.
        assertEquals("http://127.0.0.1:${server.port}", ApiClient.baseUrl)
        assertEquals("http://127.0.0.1:$closed", ApiClient.fallbackBaseUrl)
    }

    @Test fun aFallbackEqualToTheBaseIsCleared() {
        // configure already set this host and port as the base, so the fallback is stored as null.
        ApiClient.setFallback("127.0.0.1", server.port)
        assertNull(ApiClient.fallbackBaseUrl)
    }
}
