/*
 * Robolectric tests that start MainActivity and drive it through shadows. Connectivity is
 * simulated by swapping the active NetworkInfo and calling the registered network callbacks by
 * hand. Pages are simulated by firing the client's page-load callbacks and answering the
 * blank-page script yourself. Time moves only when the paused main looper is idled, so every delay
 * is stepped through explicitly.
 */
package com.momo.classeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import app.blank.ConnectivityProbeTask;
import app.blank.LazyValueSupplier;
import core.ErrorKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import ui.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowWebView web;
    private ShadowLooper looper;
    private ShadowConnectivityManager connectivity;
    private NetworkInfo connected;

    @Before
    public void setUp() {
        // setup() runs onCreate, onStart and onResume, so the first load has already been
        // requested.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webShell.webView);
        looper = shadowOf(Looper.getMainLooper());
        connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Keeps the shadow's default connected NetworkInfo so setOnline(true) can put it back.
        connected = activity.connectivityMonitor.manager.getActiveNetworkInfo();
        looper.idle();
    }

    private void setOnline(boolean online) {
        // Sets what isOnline reads, then feeds the flow through the callbacks; both must change
        // together for the two paths to agree.
        connectivity.setActiveNetworkInfo(online ? connected : null);
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        // Lets the collector coroutines handle the new value.
        looper.idle();
    }

    /** Loads the page to its end, lets the 8 s check run and answers its script. */
    private void checkPage(String answer) {
        // Fires onPageStarted and onPageFinished, which schedules the check 8000 ms ahead.
        web.performSuccessfulPageLoadClientCallbacks();
        activity.loadPage();
        looper.idleFor(Duration.ofSeconds(8));
        // The answer stands in for the script result: "true" or "false", or anything else.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    }

    private String errorMessage() {
        return ((TextView) activity.findViewById(R.id.error_message)).getText().toString();
    }

    private long nextTaskDelay() {
        // Both times are on the uptime clock of the paused looper, so the difference is the delay
        // still to wait.
        return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void startLoadsStartUrl() {
        assertEquals(activity.getString(R.string.start_url), web.getLastLoadedUrl());
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
    }

    @Test
    public void retryWhileOfflineProbesAfterEachDelayThenStops() {
        setOnline(false);
        activity.retry();
        // The probes are 1000, 2000, 4000, 8000, 16000, 32000 and 64000 ms apart, 127000 ms in
        // all.
        for (long delay : MainActivity.retryDelays) {
            assertEquals(delay, nextTaskDelay());
            looper.idleFor(Duration.ofMillis(delay));
        }
        // After the seventh probe nothing is scheduled, yet the retry never resolved, so the
        // activity stays busy.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        assertTrue(activity.isBusy());
    }

    @Test
    public void staleProbeIsDroppedAndConnectivityLoadsPage() {
        setOnline(false);
        activity.retry();
        int stale = activity.connectivityState.generation;
        // There are now two generations; the first one is stale.
        activity.retry();
        // Loading another URL makes any later load of the start URL show up.
        activity.webShell.webView.loadUrl("http://localhost:8080/other");
        connectivity.setActiveNetworkInfo(connected);
        // A probe from the stale generation, run while online, must not load anything or resolve
        // the retry.
        new ConnectivityProbeTask(stale, 0, activity).run();
        assertEquals("http://localhost:8080/other", web.getLastLoadedUrl());
        assertTrue(activity.isBusy());
        // The current generation's first probe fires after 1000 ms, finds the device online and
        // loads the start URL.
        looper.idleFor(Duration.ofMillis(MainActivity.retryDelays[0]));
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
        assertFalse(activity.isBusy());
    }

    @Test
    public void blankPageReloadsOnceThenShowsErrorUntilPageDraws() {
        // The first blank answer reloads the page and shows no error.
        checkPage("true");
        assertEquals(1, web.getReloadInvocations());
        assertFalse(activity.errorView.isShowing());
        // The second blank answer for the same page does not reload; it shows the blank-page error
        // instead.
        checkPage("true");
        assertEquals(1, web.getReloadInvocations());
        assertTrue(activity.errorView.isShowing());
        assertEquals(activity.getString(R.string.error_blank_page), errorMessage());
        looper.idleFor(Duration.ofSeconds(8));
        // Once the page draws, the error goes away and no pending URL is left behind.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertFalse(activity.errorView.isShowing());
        assertNull(activity.pendingUrl);
    }

    @Test
    public void guardRules() {
        // An answer that is no boolean does nothing and posts no recheck.
        checkPage("null");
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        // A drawn page clears the count, so a later blank page gets a reload again.
        checkPage("true");
        checkPage("false");
        checkPage("true");
        // There are two reloads, one for each blank page before and after the drawn page cleared
        // the count.
        assertEquals(2, web.getReloadInvocations());
        // Offline, a blank page shows the offline error without a reload.
        checkPage("false");
        // The check here reads the webShell.online that the flow set, so the error kind is
        // OFFLINE.
        setOnline(false);
        checkPage("true");
        assertEquals(2, web.getReloadInvocations());
        assertEquals(activity.getString(R.string.error_offline), errorMessage());
    }

    @Test
    public void outdatedWebViewShowsItsError() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "50.0.2661.86";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // A WebView version of 50 gets the outdated error before any reload is tried.
        checkPage("true");
        assertEquals(0, web.getReloadInvocations());
        assertEquals(activity.getString(R.string.error_webview_outdated), errorMessage());
    }

    @Test
    public void errorScreenShowsMessageAndRetryRetries() {
        activity.showError(ErrorKind.OFFLINE);
        assertTrue(activity.errorView.isShowing());
        assertEquals(activity.getString(R.string.error_offline), errorMessage());
        Button retry = activity.findViewById(R.id.error_retry);
        assertEquals("Retry", retry.getText().toString());
        int generation = activity.connectivityState.generation;
        activity.webShell.webView.loadUrl("http://localhost:8080/other");
        // Clicking Retry starts exactly one new generation and loads the start URL over the other
        // page.
        retry.performClick();
        assertEquals(generation + 1, activity.connectivityState.generation);
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
    }

    @Test
    public void onlineFlowSetsCacheModeAndComingOnlineHidesError() {
        setOnline(false);
        assertFalse(activity.webShell.online);
        // Offline, the WebView prefers its cache; going offline does not show the error by itself.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, activity.webShell.webView.getSettings().getCacheMode());
        assertFalse(activity.errorView.isShowing());
        activity.showError(ErrorKind.OFFLINE);
        int generation = activity.connectivityState.generation;
        // Coming back online restores the default cache mode, hides the error and starts one retry
        // generation.
        setOnline(true);
        assertTrue(activity.webShell.online);
        assertEquals(WebSettings.LOAD_DEFAULT, activity.webShell.webView.getSettings().getCacheMode());
        assertFalse(activity.errorView.isShowing());
        assertEquals(generation + 1, activity.connectivityState.generation);
    }

    @Test
    public void backReloadsFromErrorElseGoesBack() {
        activity.showError(ErrorKind.OFFLINE);
        activity.webShell.webView.loadUrl("http://localhost:8080/other");
        // With the error showing while online, back loads the start URL again; clearing the
        // history waits for the looper.
        activity.onBackPressed();
        assertEquals("http://localhost:8080/", web.getLastLoadedUrl());
        assertFalse(web.wasClearHistoryCalled());
        looper.idle();
        assertTrue(web.wasClearHistoryCalled());

        activity.errorView.view.setVisibility(android.view.View.GONE);
        web.setCanGoBack(true);
        // Without the error, back goes back while the WebView can, and otherwise moves the task to
        // the background.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void changedSettingReloadsPage() {
        // commit notifies the listener, which emits the key; idling lets the collector reload the
        // page.
        activity.settings().edit().putString("url", "http://localhost:9000/").commit();
        looper.idle();
        assertEquals("http://localhost:9000/", web.getLastLoadedUrl());
    }

    @Test
    public void helpers() {
        boolean[] ran = {false};
        // post runs its block later, not at once.
        activity.post.invoke((Function0<Unit>) () -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        assertFalse(ran[0]);
        looper.idle();
        assertTrue(ran[0]);
        activity.evaluate.invoke("1 + 1");
        assertEquals("1 + 1", web.getLastEvaluatedJavascript());
        web.performSuccessfulPageLoadClientCallbacks();
        activity.loadPage();
        looper.idle();
        assertEquals(web.getLastLoadedUrl(), activity.currentUrl.invoke());
        assertEquals(activity.webShell.webView.getUrl(), activity.webViewUrl.invoke());
        assertSame(activity, ((ActivityController) activity.controller.getValue()).activity);
    }

    @Test
    public void webViewVersionFromPackageElseUserAgent() {
        PackageInfo webViewPackage = new PackageInfo();
        // The leading space still gives 120, so surrounding whitespace is tolerated.
        webViewPackage.versionName = " 120.0.6099.43";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        assertEquals(120, activity.webViewVersion.getValue().intValue());
        webViewPackage.versionName = "dev";
        activity.webShell.webView.getSettings().setUserAgentString("Mozilla/5.0 Chrome/99.0.1 Mobile");
        // A version name with no leading digits falls back to the Chrome/ token in the user agent.
        // A fresh supplier is needed because the lazy field has already cached 120.
        assertEquals(99, new LazyValueSupplier(2, activity).invoke());
        activity.webShell.webView.getSettings().setUserAgentString("Mozilla/5.0");
        // With neither source giving a number, the result is null.
        assertNull(new LazyValueSupplier(2, activity).invoke());
    }
}
