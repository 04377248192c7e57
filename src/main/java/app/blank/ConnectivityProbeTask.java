package app.blank;

import com.momo.classeh.MainActivity;

/**
 * Probes connectivity for one retry generation and hands the answer to the next attempt's handler.
 */
public final class ConnectivityProbeTask implements Runnable {
    public final int generation;
    public final int attempt;
    public final MainActivity activity;

    public ConnectivityProbeTask(int generation, int attempt, MainActivity activity) {
        this.generation = generation;
        this.attempt = attempt;
        this.activity = activity;
    }

    @Override
    public final void run() {
        new ConnectivityRetryHandler(generation, attempt + 1, activity).invoke(activity.connectivityMonitor.isOnline());
    }
}
