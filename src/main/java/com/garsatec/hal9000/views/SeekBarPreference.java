package com.garsatec.hal9000.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.garsatec.hal9000.R;

/**
 * A percentage from 0 to 100, chosen on a seek bar and saved as an int. The framework's
 * android.preference has no public seek bar preference.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final int MAX = 100;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_seek_bar);
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        this.value = restorePersistedValue ? getPersistedInt(this.value) : (Integer) defaultValue;
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        seekBar.setMax(MAX);
        seekBar.setProgress(this.value);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Saves each position the user moves to; positions set from code are not saved.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && callChangeListener(progress)) {
            this.value = progress;
            persistInt(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
