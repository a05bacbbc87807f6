package com.garsatec.hal9000.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garsatec.hal9000.R;
import com.garsatec.hal9000.tools.DialogButtonListener;
import com.garsatec.hal9000.tools.Utils;

/**
 * The wallpaper's settings screen, opened by the live wallpaper picker. It writes the two
 * preferences that HalWallpaperService reads, and opens the about dialog.
 */
public class SettingsActivity extends PreferenceActivity implements DialogButtonListener {
    private static final String ABOUT_KEY = "about";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference(ABOUT_KEY).setOnPreferenceClickListener(preference -> {
            Utils.showAboutInfoDialog(this, this);
            return true;
        });
    }

    /**
     * The evaluate button: opens this app's store page.
     */
    public void onNegativeButtonPressed() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * The ok button: the dialog only closes.
     */
    public void onPositiveButtonPressed() {
    }
}
