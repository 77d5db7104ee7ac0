/*
 * Starts the start splash against whatever splash.api.url names and waits up to about 10 seconds,
 * in 100 polls of 100 ms with the main looper idled each time, for the grid's adapter. It then
 * builds each cell on a fresh view and prints the app name beside the logo tag, which getView sets
 * to the logo address.
 */
package com.telletor.weather.Splash;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telletor.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric starts ARY_StartSplash; this prints the grid it fills. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashLauncher {

    @Test
    public void start() throws InterruptedException {
        ARY_StartSplash activity = Robolectric.buildActivity(ARY_StartSplash.class).setup().get();
        for (int i = 0; i < 100 && activity.moreAppsGrid.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter grid = activity.moreAppsGrid.getAdapter();
        // The message names the address in use, so a failed run shows where it fetched from.
        assertNotNull("grid not filled from " + System.getProperty("splash.api.url"), grid);
        for (int i = 0; i < grid.getCount(); i++) {
            View cell = grid.getView(i, null, activity.moreAppsGrid);
            System.out.println(((TextView) cell.findViewById(R.id.app_name)).getText()
                    + "  " + cell.findViewById(R.id.app_logo).getTag());
        }
    }
}
