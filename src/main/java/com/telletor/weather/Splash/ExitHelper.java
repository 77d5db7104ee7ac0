/*
 * Kills the calling process by its own pid, ending the app.
 */
package com.telletor.weather.Splash;

import android.os.Process;

/**
 * Ends the app.
 */
public class ExitHelper {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
