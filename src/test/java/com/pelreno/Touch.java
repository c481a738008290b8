package com.pelreno;

import android.view.MotionEvent;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** A finger's press and release on a view, as the app's touch listeners expect them. */
final class Touch {
    static void tap(View view) {
        press(view);
        release(view);
    }

    static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static void release(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
