package core;

import kotlin.jvm.functions.Function0;

/**
 * Runs a block when a view's message queue gets to it.
 */
public final class PostRunnable implements Runnable {
    public final int kind;
    public final Function0 block;

    public PostRunnable(int kind, Function0 block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public void run() {
        block.invoke();
    }
}
