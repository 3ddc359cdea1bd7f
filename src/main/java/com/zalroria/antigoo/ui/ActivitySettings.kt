/*
 * Shows the preference screen in a fragment and copies the saved switches back into App's static
 * flags whenever the activity pauses.
 */
package com.zalroria.antigoo.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.zalroria.antigoo.App
import com.zalroria.antigoo.R

/** The switches of res/xml/settings.xml; they take effect when the user leaves. */
class ActivitySettings : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so it is only added on
        // first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        App.loadSettings(this)
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
        }
    }
}
