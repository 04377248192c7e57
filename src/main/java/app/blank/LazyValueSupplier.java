/*
 * Function0 that computes one value from MainActivity, chosen by kind. Kind 0 gives the shell's
 * currentUrl, 1 a new ActivityController, 2 the WebView major version as an Integer, and any other
 * kind the WebView's own getUrl(). Each invoke computes afresh, and nothing is cached here.
 */
package app.blank;

import android.content.pm.PackageInfo;

import com.momo.classeh.MainActivity;

import core.PackageUtils;
import core.WebShell;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import ui.ActivityController;

public final class LazyValueSupplier implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;

    public LazyValueSupplier(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MatchResult matchResult;
        MainActivity activity = this.activity;
        int kind = this.kind;
        String groupValue = null;
        Integer parseOrNull = null;
        switch (kind) {
            case 0:
                WebShell webShell = activity.webShell;
                if (webShell != null) {
                    return webShell.currentUrl;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
            case 1:
                return new ActivityController(activity);
            case 2:
                WebShell webShell2 = activity.webShell;
                if (webShell2 != null) {
                    // The user agent is read up front but is parsed only when the package version
                    // yields no number.
                    String userAgentString = webShell2.webView.getSettings().getUserAgentString();
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(activity);
                    String versionName = packageInfo != null ? packageInfo.versionName : null;
                    // The WebView package's version name comes first; its user agent is the fallback.
                    if (versionName != null) {
                        // The version name is trimmed first, so surrounding whitespace does not
                        // stop the pattern from matching.
                        String trimmed = StringsKt.trim((CharSequence) versionName).toString();
                        if (trimmed == null || (matchResult = PackageUtils.versionPattern.find(trimmed, 0)) == null) {
                            matchResult = null;
                        }
                        if (matchResult != null) {
                            // Only group 1 is read. A null group or a null result from StringsKt.toIntOrNull
                            // also falls through.
                            String versionGroup = matchResult.getGroupValues().get(1);
                            if (versionGroup != null) {
                                Integer version = StringsKt.toIntOrNull(versionGroup);
                                if (version != null) {
                                    // A parsed package version wins: for instance, a group 1 of
                                    // "120" returns 120 and the user agent is never examined.
                                    return version;
                                }
                            }
                        }
                    }
                    // Fallback is group 1 of userAgentPattern in the user agent string. With no
                    // match, or a group that does not parse as an integer, the result stays null.
                    if (userAgentString != null) {
                        MatchResult userAgentMatch = PackageUtils.userAgentPattern.find(userAgentString, 0);
                        if (userAgentMatch != null) {
                            groupValue = userAgentMatch.getGroupValues().get(1);
                        }
                        if (groupValue != null) {
                            parseOrNull = StringsKt.toIntOrNull(groupValue);
                        }
                    }
                    // null here means neither source gave a number, so callers must accept an
                    // absent version.
                    return parseOrNull;
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
            default:
                WebShell webShell3 = activity.webShell;
                if (webShell3 != null) {
                    // Returns the URL the WebView reports right now, which can be null before any
                    // load.
                    return webShell3.webView.getUrl();
                }
                Intrinsics.throwUninitializedPropertyAccessException("shell");
                throw null;
        }
    }
}
