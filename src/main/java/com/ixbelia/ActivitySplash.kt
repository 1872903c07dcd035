/*
 * Shows the splash layout for three seconds, then opens MainActivity and finishes. onDestroy
 * clears the pending callback, so leaving the splash early does not open MainActivity.
 */
package com.ixbelia

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

class ActivitySplash : AppCompatActivity() {

    private lateinit var mHandler: Handler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mHandler = Handler()
        mHandler.postDelayed({
            MainActivity.start(this@ActivitySplash)
            finish()
        }, 3000)


    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
