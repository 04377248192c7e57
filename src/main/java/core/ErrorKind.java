package core;

import com.momo.classeh.R;

/**
 * The errors the error view shows, each with its message string.
 */
public enum ErrorKind {
    OFFLINE(R.string.error_offline),
    BLANK_PAGE(R.string.error_blank_page),
    WEBVIEW_OUTDATED(R.string.error_webview_outdated);

    public final int message;

    ErrorKind(int message) {
        this.message = message;
    }
}
