/*
 * Drives the app's activities under Robolectric against a local StoreApiStub server. Before each
 * test the API base URL setting is pointed at the stub, so services that ApiHelper builds
 * afterwards talk to it. Replies arrive on OkHttp threads and are posted to the main looper, which
 * Robolectric holds paused, so tests that wait on the network poll through idleUntil and toast.
 * The tests check the splash delay, the web view and section buttons, the token upload on each
 * resume, the offers list, and how each kind of error is shown.
 */
package com.ixbelia

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient

import com.ixbelia.api.ApiHelper
import com.ixbelia.preferences.Preferences
import com.ixbelia.stubs.StoreApiStub

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_message_list.*
import kotlinx.android.synthetic.main.adapter_evenet.view.*

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a fresh
     * loopback port.
     */
    private val stub = StoreApiStub()
    private val store = "https://www.store.example/"
    private val noConnection = "No connection to the store."

    /**
     * ApiHelper.createService reads this setting each time it runs, so it must be set before an
     * activity builds its service; it also replaces any URL a previous test left behind.
     */
    @Before
    fun pointApiAtStub() {
        System.setProperty(ApiHelper.BASE_URL_SETTING, stub.url)
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * Fails after 10 s. Each pass sleeps 10 ms so network threads can finish, then runs what the
     * main looper has queued, such as Retrofit callbacks; done is checked first, so a condition
     * that is already true returns without idling.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Resetting after reading makes a second toast() in the same test wait for a new toast instead
     * of returning the old text.
     */
    private fun toast(): String {
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    /**
     * The test treats each entry under this tag as one finished token upload; its message is the
     * server's reply text.
     */
    private fun tokenLogs() = ShadowLog.getLogsForTag("TokenSubmitSuccesfully")

    /**
     * setup() takes the activity through create, start and resume, so onResume work begins here;
     * the controller is returned so a test can pause and resume again.
     */
    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun startList() = Robolectric.buildActivity(ActivityMessageList::class.java).setup().get()

    @Test
    fun launcherSplashOpensMainActivityAfter3000ms() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Only create() runs; the delayed start is then driven by advancing the main looper's
        // clock.
        val splash = Robolectric.buildActivity(ActivitySplash::class.java, launch).create().get()
        // At 2999 ms nothing has started; one more millisecond reaches 3000, when the splash opens
        // MainActivity and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storeOpensInWebViewKeepsLinksInsideAndHidesBar() {
        val main = startMain().get()
        val web = shadowOf(main.webview)
        assertEquals(store, web.lastLoadedUrl)
        assertTrue(main.webview.settings.javaScriptEnabled)
        assertEquals(View.VISIBLE, main.progress_bar.visibility)
        // Robolectric does not really load pages, so the client's callbacks are called by hand.
        web.webViewClient.onPageFinished(main.webview, store)
        assertEquals(View.GONE, main.progress_bar.visibility)

        // true means the client handled the link itself: it loads it into the same web view and
        // shows the bar again.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(main.webview, store + "sale/"))
        assertEquals(store + "sale/", web.lastLoadedUrl)
        assertEquals(View.VISIBLE, main.progress_bar.visibility)

        // Each call on this proxy answers false, which serves the boolean getters of a request.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> false }
        web.webViewClient.onReceivedError(main.webview, request as WebResourceRequest, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals(View.GONE, main.progress_bar.visibility)
        // The toast is "Oh no! " followed by the error's description.
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", toast())
    }

    @Test
    fun sectionButtonsLoadTheirPagesAndMessagesOpensOffers() {
        val main = startMain().get()
        val pages = listOf(
                main.btn_offer to store + "online_store/app-exclusive-offers.cfm",
                main.btn_forum to "https://forum.store.example/",
                main.btn_connect to store + "social-media/",
                main.btn_basket to store + "shop/cart/",
                main.btn_shop to store)
        // Each click's URL is checked straight away, so every entry tests its own button.
        for ((button, url) in pages) {
            button.performClick()
            assertEquals(url, shadowOf(main.webview).lastLoadedUrl)
        }
        main.btn_message.performClick()
        assertEquals(ActivityMessageList::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachResumeSendsTheStoredDeviceToken() {
        // commit() writes at once, so the token is stored before onResume reads it; prefs is
        // already set because Robolectric runs App.onCreate before the test.
        Preferences.prefs!!.edit().putString("device_token", "device-42").commit()
        val main = startMain()
        idleUntil { tokenLogs().size == 1 }
        assertEquals("Device token saved.", tokenLogs()[0].msg)
        // A second resume sends the token again: two resumes give two log entries and two tokens
        // at the stub.
        main.pause().saveInstanceState(Bundle()).resume()
        idleUntil { tokenLogs().size == 2 }
        assertEquals(listOf("device-42", "device-42"), stub.tokens)
    }

    @Test
    fun tokenErrorsAreToasted() {
        startMain()
        // No token was stored, so the stub sees a blank field and answers 422; the toast is the
        // joined errors list, not the body's message.
        assertEquals("The device token field is required.", toast())
        stub.stop()
        startMain()
        // The stopped server's port refuses connections, so the failure path shows the connection
        // message.
        assertEquals(noConnection, toast())
    }

    @Test
    fun offersListShowsOneRowPerOfferAndBackCloses() {
        // The stub serves these maps under the OFFERS key, which Gson maps onto
        // ResponseListData.OFFERS.
        for (n in 1..2) stub.offers += mapOf("title" to "Sale $n", "description" to "Half price", "createdat" to "2026-12-0$n")
        val list = startList()
        idleUntil { list.spinner.visibility == View.GONE && list.rv_list.childCount == 2 }
        // Rows follow the list's order, so row 1 holds the second offer, Sale 2.
        val row = list.rv_list.getChildAt(1)
        assertEquals(listOf("Sale 2", "Half price", "2026-12-02"), listOf(row.tv_message, row.tv_description, row.tv_time).map { it.text })
        assertEquals(list.getColor(R.color.colorPrimary), (row.ll_main.background as ColorDrawable).color)
        assertEquals(View.GONE, list.tv_no_data_found.visibility)
        list.img_back.performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun offersListShowsNoDataOnEmptyListOrFailureAndToastsErrors() {
        val empty = startList()
        idleUntil { empty.spinner.visibility == View.GONE }
        assertEquals(View.VISIBLE, empty.tv_no_data_found.visibility)

        // The base URL keeps its trailing slash, so offers resolves to /missing/offers, which the
        // stub answers with 404; only services built after this line use it.
        System.setProperty(ApiHelper.BASE_URL_SETTING, stub.url + "missing/")
        startList()
        // The toast shows the message field of the 404 body.
        assertEquals("No such page: /missing/offers", toast())

        stub.stop()
        val down = startList()
        assertEquals(noConnection, toast())
        // A failed request also leaves the no-data text showing.
        assertEquals(View.VISIBLE, down.tv_no_data_found.visibility)
    }
}
