/*
 * FlowCollector that applies each emitted value to MainActivity, chosen by kind. Kind 0 takes
 * online/offline booleans and updates the shell's flag, the WebView cache mode and the error view.
 * Any other kind reloads the page on every emission, whatever the value. emit returns Unit
 * directly and never suspends.
 */
package app.blank;

import android.webkit.WebSettings;

import com.momo.classeh.MainActivity;

import core.ErrorView;
import core.WebShell;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class SettingsCallback implements FlowCollector<Object> {
    public final int kind;
    public final MainActivity activity;

    public SettingsCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // The value must be a Boolean: anything else fails the cast with
                // ClassCastException, and null fails with NullPointerException.
                boolean online = ((Boolean) value).booleanValue();
                WebShell webShell = activity.webShell;
                if (webShell != null) {
                    webShell.online = online;
                    // Online: normal loading; offline: serve from the cache where possible.
                    webShell.webView.getSettings().setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    // Regaining connectivity hides a showing error view, while going offline
                    // leaves the current view alone.
                    if (online) {
                        ErrorView errorView = activity.errorView;
                        if (errorView != null) {
                            if (errorView.isShowing()) {
                                activity.hideErrorView();
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("errorView");
                            throw null;
                        }
                    }
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
            default:
                activity.loadPage();
                return unit;
        }
    }
}
