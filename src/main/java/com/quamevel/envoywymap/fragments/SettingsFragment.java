package com.quamevel.envoywymap.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.quamevel.envoywymap.R;

/**
 * The Settings tab: the preferences the app reads from the default shared preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
