package core;

/**
 * What the blank-page guard does with a page. BlankPageGuardCallback branches on the ordinals.
 */
public enum BlankVerdict {
    NOTHING,
    WAIT,
    RELOAD,
    SHOW_ERROR,
    SHOW_WEBVIEW_OUTDATED
}
