package core;

import android.webkit.WebView;

/**
 * The WebView with the URL whose load last started and whether the device is online.
 */
public final class WebShell {
    public final WebView webView;
    public String currentUrl;
    public boolean online = true;

    public WebShell(WebView webView) {
        this.webView = webView;
        // The blank-page guard evaluates a script in the page.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
