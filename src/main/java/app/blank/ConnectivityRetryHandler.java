/*
 * Handles the result of a connectivity probe for MainActivity. Online marks the state resolved and
 * loads the page. Offline schedules another ConnectivityProbeTask after a delay taken from
 * MainActivity.retryDelays. Results from an outdated generation are ignored.
 */
package app.blank;

import com.momo.classeh.MainActivity;

import core.ConnectivityState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConnectivityRetryHandler implements Function1<Object, Object> {
    /**
     * Index of this probe into retryDelays. Attempts 0 to 6 are rescheduled, and from 7 on probing
     * stops.
     */
    public final int attempt;
    public final MainActivity activity;
    public final int generation;

    public ConnectivityRetryHandler(int generation, int attempt, MainActivity activity) {
        this.activity = activity;
        this.generation = generation;
        this.attempt = attempt;
    }

    @Override
    public final Object invoke(Object result) {
        boolean online = ((Boolean) result).booleanValue();
        MainActivity mainActivity = this.activity;
        ConnectivityState connectivityState = mainActivity.connectivityState;
        int currentGeneration = connectivityState.generation;
        int generation = this.generation;
        if (generation == currentGeneration) {
            if (online) {
                connectivityState.resolved = true;
                mainActivity.loadPage();
            } else {
                long[] retryDelays = MainActivity.retryDelays;
                int attempt = this.attempt;
                // The same attempt value is passed on, and the delay for attempt n is
                // retryDelays[n].
                if (attempt < 7) {
                    mainActivity.handler.postDelayed(new ConnectivityProbeTask(generation, attempt, mainActivity), retryDelays[attempt]);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
