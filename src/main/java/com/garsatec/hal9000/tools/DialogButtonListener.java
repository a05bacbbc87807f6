/*
 * Callbacks that showAboutInfoDialog's two buttons invoke before it cancels.
 */
package com.garsatec.hal9000.tools;

public interface DialogButtonListener {
    public void onNegativeButtonPressed();
    public void onPositiveButtonPressed();
}
