/*
 * Decides what to do once the blank-page script reports whether the page is empty; a null, stale
 * or busy call does nothing. While a blank-page error is showing, it only watches for recovery: it
 * hides the error, or it re-posts the check every 8 seconds. Otherwise it builds a BlankVerdict
 * from the blank result, recent traffic, time since the load began, connectivity, WebView version
 * and reload count. It then waits, reloads once, shows an error, or resets the count. It shares
 * retryState, lastRxBytes, pendingUrl and blankRetryPending with MainActivity.
 */
package app.blank;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.momo.classeh.MainActivity;

import core.BlankVerdict;
import core.ConnectivityMonitor;
import core.ConnectivityState;
import core.ErrorKind;
import core.ErrorView;
import core.RetryState;
import core.WebShell;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class BlankPageGuardCallback implements Function1<Object, Object> {
    /**
     * Connectivity generation from when the script was started; results from an earlier generation
     * are dropped.
     */
    public final int generation;
    public final MainActivity activity;
    public final String url;

    public BlankPageGuardCallback(int generation, MainActivity activity, String url) {
        this.generation = generation;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final Object invoke(Object result) {
        MainActivity activity = this.activity;
        Lazy<Integer> webViewVersion = activity.webViewVersion;
        Handler handler = activity.handler;
        BlankPageCheckTask blankPageCheckTask = activity.blankPageCheck;
        Boolean isBlank = (Boolean) result;
        // A null result skips every step below, including the lastRxBytes update and any
        // reschedule, so checking stops until the task is posted again.
        if (isBlank != null) {
            boolean blank = isBlank.booleanValue();
            String url = this.url;
            ConnectivityState connectivityState = activity.connectivityState;
            RetryState retryState = activity.retryState;
            if (this.generation == connectivityState.generation && !activity.isBusy()) {
                // With an error already shown for a blank page, the verdict logic is skipped. A
                // recovered page hides the error, and a still-blank one is re-checked in 8 s only
                // while the activity is at least STARTED. If the error view is hidden, the flag
                // alone does not stop the normal path.
                if (activity.blankRetryPending) {
                    ErrorView errorView = activity.errorView;
                    if (errorView != null) {
                        if (errorView.isShowing()) {
                            if (!blank) {
                                // The page now draws something, so the reload count and pending
                                // URL are dropped before the error is hidden.
                                retryState.url = null;
                                retryState.attempts = 0;
                                activity.pendingUrl = null;
                                ErrorView errorView2 = activity.errorView;
                                if (errorView2 != null) {
                                    errorView2.view.setVisibility(View.GONE);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("errorView");
                                    throw null;
                                }
                            } else if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                                handler.postDelayed(blankPageCheckTask, 8000);
                            }
                            return Unit.INSTANCE;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("errorView");
                        throw null;
                    }
                }
                long uidRxBytes = TrafficStats.getUidRxBytes(Process.myUid());
                long lastRxBytes = activity.lastRxBytes;
                // Counts as receiving only if at least 4096 bytes arrived for this app's UID since
                // the previous sample, and a negative value on either side counts as none.
                // Example: a previous sample of 100000 and a current one of 105000 give 5000,
                // which counts as receiving.
                boolean receivedData = lastRxBytes >= 0 && uidRxBytes >= 0 && uidRxBytes - lastRxBytes >= 4096;
                long sinceLoadStarted = SystemClock.elapsedRealtime() - activity.loadStartedAt;
                ConnectivityMonitor connectivityMonitor = activity.connectivityMonitor;
                if (connectivityMonitor != null) {
                    boolean isOnline = connectivityMonitor.isOnline();
                    Integer version = webViewVersion.getValue();
                    // Earlier reloads count only for the same page: 'a#x' and 'a#y' share a count
                    // because both reduce to 'a', while any other page starts from 0.
                    int attempts = StringsKt.substringBefore(url, '#', url).equals(retryState.url) ? retryState.attempts : 0;
                    BlankVerdict verdict;
                    if (!blank) {
                        verdict = BlankVerdict.NOTHING;
                    } else if (receivedData && sinceLoadStarted < 60000) {
                        // Data is still arriving shortly after the load started: give the page more time.
                        verdict = BlankVerdict.WAIT;
                    } else {
                        verdict = BlankVerdict.SHOW_ERROR;
                        if (isOnline) {
                            // A WebView below major version 51 is reported as outdated instead of
                            // reloaded, and a null version skips this test.
                            if (version != null && version.intValue() < 51) {
                                verdict = BlankVerdict.SHOW_WEBVIEW_OUTDATED;
                            } else if (attempts < 1) {
                                verdict = BlankVerdict.RELOAD;
                            }
                        }
                    }
                    // The byte sample is saved on every evaluated result, so each comparison
                    // covers only the traffic since the previous check.
                    activity.lastRxBytes = uidRxBytes;
                    if (verdict != BlankVerdict.NOTHING) {
                        Log.w("BlankGuard", "the page drew nothing: " + verdict + " (WebView " + webViewVersion.getValue() + ")");
                    }
                    // Branches on the verdict's ordinal. 0 clears the reload count, 1 re-checks in
                    // 8 s, 2 reloads, 3 shows MainActivity's current error kind and 4 shows the
                    // outdated-WebView error. Both error branches set blankRetryPending, so the
                    // next check takes the recovery path above.
                    int ordinal = verdict.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            handler.postDelayed(blankPageCheckTask, 8000);
                        } else if (ordinal != 2) {
                            if (ordinal == 3) {
                                ErrorKind currentErrorKind = activity.currentErrorKind();
                                activity.pendingUrl = url;
                                activity.showError(currentErrorKind);
                                activity.blankRetryPending = true;
                                handler.postDelayed(blankPageCheckTask, 8000);
                            } else if (ordinal == 4) {
                                activity.pendingUrl = url;
                                activity.showError(ErrorKind.WEBVIEW_OUTDATED);
                                activity.blankRetryPending = true;
                                handler.postDelayed(blankPageCheckTask, 8000);
                            } else {
                                throw new NoWhenBranchMatchedException();
                            }
                        } else {
                            // Reload attempts are counted per page, without the fragment.
                            String pageUrl = StringsKt.substringBefore(url, '#', url);
                            // A new page restarts the count before the increment, so the first
                            // reload of any page leaves attempts at 1.
                            if (!pageUrl.equals(retryState.url)) {
                                retryState.url = pageUrl;
                                retryState.attempts = 0;
                            }
                            retryState.attempts++;
                            WebShell webShell = activity.webShell;
                            if (webShell == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("shell");
                                throw null;
                            }
                            webShell.webView.reload();
                        }
                    } else {
                        retryState.url = null;
                        retryState.attempts = 0;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("connectivity");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
