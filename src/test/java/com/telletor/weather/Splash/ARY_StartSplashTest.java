/*
 * Drives the start splash under Robolectric against a local HTTP server whose address reaches
 * SplashApi through the splash.api.url property. Each test seeds preferences with cache(), sets
 * the server's body and status, and starts the activity. It then uses await() to poll the main
 * looper until background work has delivered. The requests counter counts hits on the apps list
 * only, so a test can tell a cache hit from a fetch.
 */
package com.telletor.weather.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;

import data.PrefHelper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARY_StartSplashTest {
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefHelper prefs = PrefHelper.getInstance(app);
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String apps;
    /**
     * These are volatile because the server's handler thread reads them while the test thread
     * changes them.
     */
    private volatile String body;
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/apps.json", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Every other path, such as the logo addresses ending in Alpha.png, gets 200 with no body
        // (length -1).
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        // This must be set before any activity starts so that SplashApi.fetch hits this server
        // instead of its default address.
        System.setProperty("splash.api.url", url + "apps.json");
        // apps keeps the original list for comparisons after a test changes body.
        apps = body = "{\"user\":[" + app(url, "Alpha") + "," + app(url, "Beta") + "]}";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * For example, app(url, "Beta") gives package pkg.Beta, logo url + "Beta.png" and banner
     * banner-Beta.
     */
    private static String app(String url, String name) {
        return "{\"app_name\":\"" + name + "\",\"app_package_name\":\"pkg." + name + "\",\"app_logo\":\""
                + url + name + ".png\",\"app_banner\":\"banner-" + name + "\"}";
    }

    /**
     * Stores the list with a fetch time ageMillis in the past; a negative age puts the time in the
     * future, as a clock set behind would.
     */
    private void cache(long ageMillis) {
        prefs.put("splash1_json", apps);
        prefs.put("time_of_get_app_splash", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - ageMillis)));
    }

    /**
     * With no active network info the device looks offline.
     */
    private void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * setup() takes the activity through creation and resume before it is returned.
     */
    private static ARY_StartSplash start() {
        return Robolectric.buildActivity(ARY_StartSplash.class).setup().get();
    }

    /**
     * Polls up to 50 times, 100 ms apart (about 5 seconds), idling the main looper each time so
     * posted callbacks run, and fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void firstStartFillsGridFromServerAndCachesIt() throws Exception {
        ARY_StartSplash first = start();
        await(() -> first.moreAppsGrid.getAdapter() != null);
        assertEquals(2, first.moreAppsGrid.getAdapter().getCount());
        assertEquals(apps, prefs.get("splash1_json"));
        String name = prefs.get("appname");
        // The chosen app is stored in preferences, and its app address is the Play Store details
        // link built from its package.
        assertTrue(first.appNames.contains(name));
        assertEquals(first.logoUrls.get(first.appNames.indexOf(name)), prefs.get("applogourl"));
        assertEquals("https://play.google.com/store/apps/details?id=pkg." + name, prefs.get("appurl"));
        assertEquals("banner-" + name, prefs.get("appbannerurl"));

        // The second start reads the adapter at once with no waiting, so it must fill from the
        // cache; a request count of 1 confirms no second fetch.
        assertEquals(2, start().moreAppsGrid.getAdapter().getCount());
        assertEquals(1, requests.get());
    }

    @Test
    public void cacheUnder6HoursIsKeptWhile6HoursOrAClockBehindFetches() throws Exception {
        // One minute under 6 hours is fresh and causes no request, while exactly 6 hours and 2
        // hours ahead each fetch once, for 2 in all.
        cache(6 * HOUR - 60 * 1000);
        assertEquals(2, start().moreAppsGrid.getAdapter().getCount());
        assertEquals(0, requests.get());
        for (long age : new long[]{6 * HOUR, -2 * HOUR}) {
            cache(age);
            ARY_StartSplash activity = start();
            await(() -> activity.moreAppsGrid.getAdapter() != null);
        }
        assertEquals(2, requests.get());
    }

    @Test
    public void offlineStaleCacheIsShown() {
        goOffline();
        // Offline, even a 7-hour-old list is shown without a request.
        cache(7 * HOUR);
        assertEquals(2, start().moreAppsGrid.getAdapter().getCount());
        assertEquals(0, requests.get());
    }

    @Test
    public void emptyBodyIsNotCachedAndEmptyUserArrayFetchesOnceMore() throws Exception {
        // An empty body is fetched once and not cached, while an empty user array is expected to
        // trigger a second fetch; the 500 ms sleep leaves room for a retry to show.
        for (String empty : new String[]{"", "{\"user\":[]}"}) {
            body = empty;
            requests.set(0);
            start();
            await(() -> requests.get() >= 1);
            Thread.sleep(500);
            assertEquals(empty.isEmpty() ? 1 : 2, requests.get());
        }
    }

    @Test
    public void serverErrorLeavesCache() throws Exception {
        // A 500 status with a 7-hour cache fetches once, and the 300 ms sleep lets any late write
        // land before the cache is checked.
        status = 500;
        body = "down";
        cache(7 * HOUR);
        start();
        await(() -> requests.get() == 1);
        Thread.sleep(300);
        assertEquals(apps, prefs.get("splash1_json"));
    }

    @Test
    public void tapOnCellOpensItsPlayStoreLinkOrToast() {
        cache(0);
        ARY_StartSplash activity = start();
        // Position 1 is Beta.
        activity.moreAppsGrid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=pkg.Beta"), intent.getData());

        // With checkActivities(true), starting an intent nothing resolves throws, and the activity
        // is expected to answer with this toast.
        shadowOf(app).checkActivities(true);
        activity.moreAppsGrid.performItemClick(null, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapToStartRequestsAllPermissionsUntilGrantedThenOpensMainSplash() {
        cache(0);
        ARY_StartSplash activity = start();
        // With two of the three requested permissions granted, a tap only requests permissions
        // again with code 1, and the permission request is the only intent started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.tapToStart.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        activity.tapToStart.performClick();
        assertEquals(ARY_MainSplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensBackSplashWhenOnlineOrExitJsonIsCached() {
        cache(0);
        // The first pass is online with no exit_json and the second is offline with exit_json
        // cached; both expect the back splash and a finishing activity.
        for (int i = 0; i < 2; i++) {
            ARY_StartSplash activity = start();
            activity.onBackPressed();
            assertEquals(ARY_BackSplash.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            goOffline();
            prefs.put("exit_json", "{}");
        }
    }

    @Test
    public void backOfflineExitsOnlyOnSecondPressWithin2Seconds() {
        goOffline();
        cache(0);
        ARY_StartSplash activity = start();
        activity.onBackPressed();
        // The first press's 2-second window expires here, so the next press only toasts and the
        // one after it, inside the new window, kills the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The reset makes the assertion see only the next press's toast.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
