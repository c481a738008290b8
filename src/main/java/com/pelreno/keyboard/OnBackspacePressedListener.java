/*
 * Callback for reporting backspace presses, flagged as long or short.
 */
package com.pelreno.keyboard;

public interface OnBackspacePressedListener {
    void backspacePressed(boolean longPressed);
}
