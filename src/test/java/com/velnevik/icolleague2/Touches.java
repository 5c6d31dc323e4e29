package com.velnevik.icolleague2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A finger on the screen as a user's: touches dispatched on views. */
public class Touches {

    /** Taps the view at its centre, a touch on the screen (its window's root view). */
    public static void tap(View v) {
        // The touch goes in at the root view and reaches v through the window's own dispatch.
        tap(v.getRootView(), v);
    }

    /** Taps at the centre of at, shown inside view (a list's row, a button), a touch on view. */
    public static void tap(View view, View at) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // laid out as a frame draws it
        int[] v = new int[2];
        int[] a = new int[2];
        view.getLocationInWindow(v);
        at.getLocationInWindow(a);
        // This is the centre of at, relative to view. For example, at at (40,100) in the window,
        // view at (0,0) and at 200×50 gives (140,125).
        float x = a[0] - v[0] + at.getWidth() / 2f;
        float y = a[1] - v[1] + at.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the click is posted, a list's after its pressed state
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
