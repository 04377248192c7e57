/*
 * Function1 that routes work to MainActivity's WebView, chosen by kind. Kind 0 posts a Function0
 * block through PostRunnable to run on the WebView's thread. Any other kind evaluates a JavaScript
 * string with no result callback.
 */
package app.blank;

import com.momo.classeh.MainActivity;

import core.PostRunnable;
import core.WebShell;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewDispatcher implements Function1<Object, Object> {
    public final int kind;
    public final MainActivity activity;

    public WebViewDispatcher(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object argument) {
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Function0 block = (Function0) argument;
                // A null block throws before the shell is read, so nothing is posted.
                Intrinsics.checkNotNullParameter(block, "block");
                WebShell webShell = activity.webShell;
                if (webShell != null) {
                    // post queues the runnable on the view's message queue, so the block runs
                    // later, not inside this call.
                    webShell.webView.post(new PostRunnable(9, block));
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
            default:
                String script = (String) argument;
                Intrinsics.checkNotNullParameter(script, "script");
                WebShell webShell2 = activity.webShell;
                if (webShell2 != null) {
                    // The script's return value is discarded because no callback is given.
                    webShell2.webView.evaluateJavascript(script, null);
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
        }
    }
}
