package ui;

import com.momo.classeh.MainActivity;

/**
 * Controls the activity it was made for.
 */
public final class ActivityController {
    public final MainActivity activity;

    public ActivityController(MainActivity activity) {
        this.activity = activity;
    }
}
