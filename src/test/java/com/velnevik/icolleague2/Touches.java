package com.velnevik.icolleague2;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A finger on the screen as a user's: touches dispatched on views. */
public class Touches {

    /** Taps the view at its centre. */
    public static void tap(View v) {
        tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** Taps a list or grid at the centre of one of its shown rows. */
    public static void tap(View list, View row) {
        tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the click is posted, a list's after its pressed state
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }
}
