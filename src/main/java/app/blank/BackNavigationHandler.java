/*
 * Handles the boolean result of a back-press check for MainActivity: true reloads the page and
 * clears history, while false walks WebView history back or, with no history left, sends the task
 * to the background. A result that arrives after connectivityState.generation has moved on is
 * ignored.
 */
package app.blank;

import com.momo.classeh.MainActivity;

import core.ConnectivityState;
import core.WebShell;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BackNavigationHandler implements Function1<Object, Object> {
    /**
     * Generation of connectivityState captured when the check began; invoke compares it to drop
     * stale results.
     */
    public final int generation;
    public final MainActivity activity;

    public BackNavigationHandler(int generation, MainActivity activity) {
        this.generation = generation;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object result) {
        boolean reload = ((Boolean) result).booleanValue();
        MainActivity mainActivity = this.activity;
        ConnectivityState connectivityState = mainActivity.connectivityState;
        int currentGeneration = connectivityState.generation;
        int generation = this.generation;
        if (generation == currentGeneration) {
            if (reload) {
                connectivityState.resolved = true;
                mainActivity.loadPage();
                MainActivity.clearHistory(mainActivity);
            } else {
                WebShell webShell = mainActivity.webShell;
                if (webShell != null) {
                    if (webShell.webView.canGoBack()) {
                        WebShell webShell2 = mainActivity.webShell;
                        if (webShell2 != null) {
                            webShell2.webView.goBack();
                        } else {
                            // The call throws for an unset shell, so the throw null after it never
                            // runs.
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                    } else if (!mainActivity.moveTaskToBack(true)) {
                        mainActivity.finishAffinity();
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("shell");
                    throw null;
                }
            }
        }
        return Unit.INSTANCE;
    }
}
