package core;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

/**
 * Hands a script's answer to a function. Kind 1 turns "true" and "false" into a Boolean and
 * anything else into null; other kinds hand the answer on as it is.
 */
public final class ScriptCallback implements ValueCallback<String> {
    public final Function1 function;
    public final int kind;

    public ScriptCallback(Function1 function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        if (kind == 1) {
            function.invoke("true".equals(value) ? Boolean.TRUE : "false".equals(value) ? Boolean.FALSE : null);
        } else {
            function.invoke(value);
        }
    }
}
