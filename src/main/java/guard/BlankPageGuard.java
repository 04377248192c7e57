package guard;

import android.net.Uri;

/**
 * Decides which pages the blank-page check looks at: http and https pages only.
 */
public final class BlankPageGuard {
    public boolean shouldCheck(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
