/*
 * Checks the privacy-policy web screen by reaching it as a user would. openFromMainSplash clicks
 * the main splash's button, takes the intent that click started and builds the web activity from
 * it. The tests then drive the activity's webView and its WebViewClient through Robolectric
 * shadows, checking the loaded page, link handling, load errors and back.
 */
package com.telletor.weather.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.webkit.WebViewClient;

import com.telletor.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ARY_WebActivityTest {

    private static ARY_WebActivity openFromMainSplash() {
        ARY_MainSplash main = Robolectric.buildActivity(ARY_MainSplash.class).setup().get();
        main.findViewById(R.id.btn_privacy_policy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ARY_WebActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent means the web activity sees exactly what the button
        // sent.
        return Robolectric.buildActivity(ARY_WebActivity.class, intent).setup().get();
    }

    @Test
    public void privacyPolicyButtonOpensThePageWithJavaScript() {
        ARY_WebActivity web = openFromMainSplash();
        assertEquals("https://privacy-policy.example/", shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void linksThatAreNotWebGoToAnotherApp() {
        ARY_WebActivity web = openFromMainSplash();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // A market link is taken over (true) and opened as a view intent carrying that link, while
        // an http link stays in the WebView (false) and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "market://details?id=pkg.Alpha"));
        assertEquals(Uri.parse("market://details?id=pkg.Alpha"), shadowOf(web).getNextStartedActivity().getData());
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "http://privacy-policy.example/terms"));
        assertNull(shadowOf(web).getNextStartedActivity());
        shadowOf(web.getApplication()).checkActivities(true);
        // With unresolvable intents now throwing, a true result means the client handles the
        // failed start itself.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "market://details?id=pkg.Alpha"));
    }

    @Test
    public void loadErrorShowsItsDescription() {
        ARY_WebActivity web = openFromMainSplash();
        // Error code -2 with its description is expected to surface as that description in a
        // toast.
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://privacy-policy.example/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backExitsTheApp() {
        // Back is expected to kill the app's own process.
        openFromMainSplash().onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
