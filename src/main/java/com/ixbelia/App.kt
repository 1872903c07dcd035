/*
 * Opens the app's private SharedPreferences at process start and shares them through Preferences.
 */
package com.ixbelia

import android.app.Application
import android.content.Context

import com.ixbelia.preferences.Preferences

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        Preferences.prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }
}
