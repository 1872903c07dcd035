package com.ixbelia.preferences

import android.content.SharedPreferences

/** The app's SharedPreferences, set up by App when the process starts. */
object Preferences {
    var prefs: SharedPreferences? = null
}
