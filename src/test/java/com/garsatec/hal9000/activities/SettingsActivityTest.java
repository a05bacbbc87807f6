/*
 * Runs the settings screen under Robolectric and checks its three rows: the double tap checkbox
 * and the seek bar save their preferences, and the about row opens a dialog whose links and
 * buttons start the expected activities. Rows are built through the screen's list adapter and
 * tapped through the list, as the framework hands clicks to preferences.
 */
package com.garsatec.hal9000.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsatec.hal9000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test works on a freshly created screen.
     */
    private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);

    /** The row of the screen's list at that position, as the list shows it. */
    private static View row(SettingsActivity screen, int position) {
        ListView list = screen.getListView();
        // A null convertView makes the adapter build and bind a new row, so its widgets show the
        // preference's current value.
        return list.getAdapter().getView(position, null, list);
    }

    private void tapRow(int position) {
        ListView list = this.activity.getListView();
        // The list passes the click on to the preference at that position, which handles it as a
        // real tap.
        list.performItemClick(row(this.activity, position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void doubleTapCheckboxSavesTheSetting() {
        tapRow(0);
        // Each read passes the opposite of the expected value as the default, so a key that was
        // never written fails the check; the first tap turns the checkbox off, so it starts
        // checked.
        assertFalse(this.prefs.getBoolean("doubleTouch", true));
        tapRow(0);
        assertTrue(this.prefs.getBoolean("doubleTouch", false));
    }

    @Test
    public void seekBarSavesThePercentage() {
        SeekBar seekBar = row(this.activity, 1).findViewById(R.id.seekBar);
        assertEquals(50, seekBar.getProgress());
        // With nothing saved the bar shows 50; one right key moves it by its key step, 100 / 20 =
        // 5 for a maximum of 100, giving 55, and a key press counts as coming from the user, so it
        // is saved.
        seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(55, this.prefs.getInt("seekBarPreference", 0));
        // Opened again, the screen shows the saved percentage
        SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
        // With a value saved, the new screen restores 55 instead of the default and binds it to
        // the bar.
        assertEquals(55, ((SeekBar) row(reopened, 1).findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void aboutOpensTheDialog() {
        tapRow(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hal Wallpaper  v.1.0", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        TextView content = dialog.findViewById(R.id.contentTextView);
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("https://example.com/", ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].getURL());

        dialog.findViewById(R.id.otherAppsTextView).performClick();
        // Each getNextStartedActivity takes the oldest started intent off the queue, so the checks
        // must follow the order of the clicks.
        assertEquals("https://example.com/apps", shadowOf(this.activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.privacyPolicyTextView).performClick();
        assertEquals("https://example.org/privacy", shadowOf(this.activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.evaluateButton).performClick();
        Intent store = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garsatec.hal9000", store.getDataString());
        // The evaluate button runs onNegativeButtonPressed, and the dialog must be closed after
        // it.
        assertFalse(dialog.isShowing());

        tapRow(2);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        // Earlier checks emptied the queue of started intents, so null here shows the ok button
        // starts nothing and only closes the dialog.
        assertNull(shadowOf(this.activity).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }
}
