/*
 * Runnable posted on MainActivity's handler that does one of two jobs, chosen by kind. Kind 0 runs
 * a script in the WebView that asks whether the current page drew anything. It hands the boolean
 * to a BlankPageGuardCallback, together with the URL and the connectivity generation at that
 * moment. Any other kind calls activity.retry(). The check does nothing when the shell has no
 * current URL, the guard declines the URL, or the activity reports itself busy.
 */
package app.blank;

import com.momo.classeh.MainActivity;

import core.ScriptCallback;
import core.WebShell;

import guard.BlankPageGuard;

import kotlin.jvm.internal.Intrinsics;

public final class BlankPageCheckTask implements Runnable {
    /**
     * Selects the job: 0 for the blank-page check, any other value for a retry.
     */
    public final int kind;
    public final MainActivity activity;

    public BlankPageCheckTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                WebShell webShell = activity.webShell;
                if (webShell != null) {
                    String url = webShell.currentUrl;
                    // A null currentUrl means there is no page to judge, so the task returns with
                    // no check and no reschedule.
                    if (url != null) {
                        BlankPageGuard blankPageGuard = activity.blankGuard;
                        // An unset blankGuard throws UninitializedPropertyAccessException rather
                        // than skipping the check.
                        if (blankPageGuard == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("guard");
                            throw null;
                        }
                        if (blankPageGuard.shouldCheck(url) && !activity.isBusy()) {
                            // The generation is read before the script starts. If connectivity
                            // changes while the script runs, the callback sees a newer generation
                            // and discards the result.
                            int generation = activity.connectivityState.generation;
                            WebShell webShell2 = activity.webShell;
                            if (webShell2 != null) {
                                // The script's outcome reaches BlankPageGuardCallback through
                                // ScriptCallback, and that callback ignores a null result.
                                ScriptCallback scriptCallback = new ScriptCallback(new BlankPageGuardCallback(generation, activity, url), 1);
                                // The script returns true when the page shows no text, media or animation.
                                webShell2.webView.evaluateJavascript("(function () {\n  var body = document.body;\n  var root = document.documentElement;\n  // No body: an HTML page that drew nothing, or an SVG or XML document, which the WebView draws.\n  if (!body) return !root || root.namespaceURI === 'http://www.w3.org/1999/xhtml';\n  var SKIP = {SCRIPT: 1, STYLE: 1, NOSCRIPT: 1, TEMPLATE: 1, LINK: 1, META: 1};\n  var MEDIA = {IMG: 1, SVG: 1, CANVAS: 1, VIDEO: 1, INPUT: 1, BUTTON: 1, IFRAME: 1,\n               TEXTAREA: 1, SELECT: 1, OBJECT: 1, EMBED: 1};\n  function sized(r) { return r.width > 1 && r.height > 1; }\n  function shown(s) { return s.visibility !== 'hidden' && s.visibility !== 'collapse' && s.opacity !== '0'; }\n  function animated(s) { var a = s.animationName || s.webkitAnimationName; return !!a && a !== 'none'; }\n  var texts = document.createTreeWalker(body, NodeFilter.SHOW_TEXT, null, false);\n  var range = document.createRange();\n  var node;\n  while ((node = texts.nextNode())) {\n    var parent = node.parentNode;\n    if (!/\\S/.test(node.nodeValue) || !parent || SKIP[parent.nodeName.toUpperCase()]) continue;\n    range.selectNodeContents(node);\n    if (sized(range.getBoundingClientRect()) && shown(getComputedStyle(parent))) return false;\n  }\n  var all = body.getElementsByTagName('*');\n  for (var i = 0; i < all.length; i++) {\n    var el = all[i];\n    var tag = el.nodeName.toUpperCase();\n    if (SKIP[tag] || !sized(el.getBoundingClientRect())) continue;\n    var s = getComputedStyle(el);\n    if (!shown(s)) continue;\n    if (MEDIA[tag] || (s.backgroundImage && s.backgroundImage !== 'none') || animated(s) ||\n        animated(getComputedStyle(el, '::before')) || animated(getComputedStyle(el, '::after'))) return false;\n  }\n  return true;\n})()", scriptCallback);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("shell");
                            throw null;
                        }
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
            default:
                // Any kind other than 0 only forwards to retry, with no shell or guard checks.
                activity.retry();
                return;
        }
    }
}
