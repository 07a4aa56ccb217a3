package com.google.vr.cardboard;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google VR SDK's ThreadUtils, which no registry serves: only the member the app
 * calls.
 */
public class ThreadUtils {

    /**
     * Runs the task on the main thread: now when called there, else posted to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
