package core;

/**
 * The page, without its fragment, that the blank-page guard reloaded, and how often.
 */
public final class RetryState {
    public String url;
    public int attempts;
}
