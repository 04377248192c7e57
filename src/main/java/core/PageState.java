package core;

/**
 * The states of a page load.
 */
public enum PageState {
    IDLE,
    LOADING,
    LOADED,
    BLANK,
    ERROR,
    OFFLINE
}
