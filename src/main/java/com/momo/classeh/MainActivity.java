/*
 * Hosts a WebView with an error view over it, and rechecks each page 8 s after its load finishes.
 * The activity drives its own LifecycleRegistry from its callbacks, and the coroutines collecting
 * connectivity and changed preference keys run in the lifecycle scope tied to that registry.
 * retry() raises a generation number in connectivityState and starts attempt 0 of a
 * ConnectivityRetryHandler. Each ConnectivityProbeTask carries that generation on and passes
 * attempt + 1. loadPage() chooses pendingUrl first, then the "url" setting, then the start_url
 * resource. Helper classes get this activity and work through its public fields.
 */
package com.momo.classeh;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.LifecycleRegistry;

import app.blank.BackNavigationHandler;
import app.blank.BlankPageCheckTask;
import app.blank.ConnectivityRetryHandler;
import app.blank.LazyValueSupplier;
import app.blank.SettingsCallback;
import app.blank.WebViewDispatcher;

import core.ConnectivityMonitor;
import core.ConnectivityState;
import core.ErrorKind;
import core.ErrorView;
import core.RetryState;
import core.WebShell;

import guard.BlankPageGuard;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * The app's one screen: a WebView with an error view over it, kept on its page through blank
 * pages, lost connectivity and changed settings.
 */
public class MainActivity extends Activity implements LifecycleOwner {
    /** The delays, in ms, before each of the seven connectivity probes of a retry. */
    public static long[] retryDelays = {1000, 2000, 4000, 8000, 16000, 32000, 64000};

    /**
     * Bound to the main looper, so the posted blank-page check runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ConnectivityState connectivityState = new ConnectivityState();
    public final RetryState retryState = new RetryState();
    /**
     * One shared instance, so removeCallbacks in onPageFinished can find and cancel a check that
     * is still waiting.
     */
    public final BlankPageCheckTask blankPageCheck = new BlankPageCheckTask(0, this);
    /**
     * LazyKt.lazy computes the value once on first getValue and keeps it, so a later change to the
     * WebView package is not seen through this field.
     */
    public final Lazy<Integer> webViewVersion = (Lazy) LazyKt.lazy(new LazyValueSupplier(2, this));
    public final Function1<Object, Object> post = new WebViewDispatcher(0, this);
    public final Function1<Object, Object> evaluate = new WebViewDispatcher(1, this);
    public final Function0<Object> currentUrl = new LazyValueSupplier(0, this);
    public final Function0<Object> webViewUrl = new LazyValueSupplier(3, this);
    public final Lazy<Object> controller = LazyKt.lazy(new LazyValueSupplier(1, this));
    public WebShell webShell;
    public BlankPageGuard blankGuard;
    public ErrorView errorView;
    public ConnectivityMonitor connectivityMonitor;
    /**
     * Received-byte count for this app's uid, snapshotted when each load starts.
     */
    public long lastRxBytes;
    public long loadStartedAt;
    public boolean blankRetryPending;
    public String pendingUrl;

    /**
     * A plain Activity has no lifecycle of its own, so the overrides below feed events to this
     * registry by hand.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    /**
     * With no replay and one buffer slot that drops the oldest entry, tryEmit never fails and keys
     * emitted earlier never reach a new collector. If two keys change before the collector runs,
     * only the second is delivered.
     */
    private final MutableSharedFlow<String> changedSettings = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);
    // Held here: SharedPreferences keeps its listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (preferences, key) -> changedSettings.tryEmit(key);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content must be set before the findViewById calls, and webShell must exist before the
        // client and the error view use it.
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        setContentView(R.layout.activity_main);
        webShell = new WebShell(findViewById(R.id.web_view));
        webShell.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webShell.currentUrl = url;
                // elapsedRealtime keeps counting through deep sleep, so the load's age stays right
                // after the device sleeps.
                loadStartedAt = SystemClock.elapsedRealtime();
                lastRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished load cancels any pending check and schedules a new one, so a
                // redirect chain is checked once, 8 s after its last page finishes.
                handler.removeCallbacks(blankPageCheck);
                handler.postDelayed(blankPageCheck, 8000);
            }
        });
        blankGuard = new BlankPageGuard();
        errorView = new ErrorView(findViewById(R.id.error_view), new BlankPageCheckTask(1, this));
        connectivityMonitor = new ConnectivityMonitor(this);
        // A StateFlow hands its current value to each new collector, so this callback also gets
        // the online state at startup, not only changes.
        collect(connectivityMonitor.online, new SettingsCallback(0, this));
        settings().registerOnSharedPreferenceChangeListener(settingsListener);
        collect(changedSettings, new SettingsCallback(1, this));
        // Runs last, after the client is installed, so the first load's onPageStarted is recorded.
        loadPage();
    }

    private void collect(Flow<?> flow, FlowCollector collector) {
        // The coroutine is launched in the lifecycle scope, so it is cancelled when ON_DESTROY
        // reaches the registry. EmptyCoroutineContext leaves the scope's dispatcher in charge.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> flow.collect(collector, continuation));
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no key can be emitted once the collectors are being torn down.
        settings().unregisterOnSharedPreferenceChangeListener(settingsListener);
        // ON_DESTROY cancels the lifecycle scope and with it both flow collectors.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onBackPressed() {
        // The handler gets the current generation and true only when the error view is visible and
        // the device is online.
        new BackNavigationHandler(connectivityState.generation, this).invoke(errorView.isShowing() && connectivityMonitor.isOnline());
    }

    public SharedPreferences settings() {
        // The same name is used for every call, so registering and unregistering the listener act
        // on the same preferences.
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    /** Loads the page an error was shown for, else the start URL: the setting "url" or start_url. */
    public void loadPage() {
        String url = pendingUrl != null ? pendingUrl : settings().getString("url", getString(R.string.start_url));
        webShell.webView.loadUrl(url);
    }

    /** Starts a new retry generation, which waits until connectivity loads the page. */
    public void retry() {
        // isBusy reports true from here until something sets resolved back.
        connectivityState.resolved = false;
        // A pre-increment gives each retry a new number, so probes scheduled under an older number
        // can be told apart from the current ones.
        int generation = ++connectivityState.generation;
        new ConnectivityRetryHandler(generation, 0, this).invoke(connectivityMonitor.isOnline());
    }

    public boolean isBusy() {
        return !connectivityState.resolved;
    }

    public ErrorKind currentErrorKind() {
        // The choice depends only on webShell.online: while online the page is taken to be blank,
        // otherwise the device is offline.
        return webShell.online ? ErrorKind.BLANK_PAGE : ErrorKind.OFFLINE;
    }

    public void showError(ErrorKind kind) {
        errorView.show(kind);
    }

    public void hideErrorView() {
        errorView.view.setVisibility(View.GONE);
        // Hiding the error always starts a fresh retry generation.
        retry();
    }

    /** Clears the WebView's history after the load that was just requested. */
    public static void clearHistory(MainActivity activity) {
        // Goes through post, not a direct call; the test shows the history is cleared only once
        // the main looper runs.
        activity.post.invoke((Function0<Unit>) () -> {
            activity.webShell.webView.clearHistory();
            return Unit.INSTANCE;
        });
    }
}
