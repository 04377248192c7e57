package core;

/**
 * The retry generation and whether a retry still waits for connectivity. Nothing waits at start.
 */
public final class ConnectivityState {
    public int generation;
    public boolean resolved = true;
}
