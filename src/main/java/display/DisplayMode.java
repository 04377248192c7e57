package display;

/**
 * How the screen shows its content.
 */
public enum DisplayMode {
    WEB,
    ERROR,
    LOADING
}
