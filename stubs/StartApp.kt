/*
 * Stand-in for a device's launcher: Robolectric starts the manifest's launcher activity, then each
 * activity it opens, with StoreApiStub serving the API, and prints the app's logs and last toast.
 */
package com.ixbelia.stubs

import android.app.Activity
import android.os.Looper

import com.ixbelia.api.ApiHelper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        ShadowLog.stream = System.out
        val stub = StoreApiStub()
        System.setProperty(ApiHelper.BASE_URL_SETTING, stub.url)
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            repeat(30) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Last toast: ${ShadowToast.getTextOfLatestToast()}")
        stub.stop()
    }
}
