package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import kotlin.text.Regex;

/**
 * Finds the WebView's major version: from its package's version name, or from its user agent.
 */
public final class PackageUtils {
    public static final Regex versionPattern = new Regex("^(\\d+)");
    public static final Regex userAgentPattern = new Regex("Chrome/(\\d+)");

    private PackageUtils() {
    }

    /** The package of the WebView in use, or null when there is none. */
    public static PackageInfo getPackageInfo(Context context) {
        return WebView.getCurrentWebViewPackage();
    }
}
