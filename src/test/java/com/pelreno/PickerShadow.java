package com.pelreno;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The system's input method picker: counts how often the app asks for it. */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {
    static int shown;

    @Implementation
    protected void showInputMethodPicker() {
        shown++;
    }
}
