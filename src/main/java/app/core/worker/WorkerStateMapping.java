package app.core.worker;

public final class WorkerStateMapping {
    // Maps each worker state's ordinal to its switch case index
    public static final int[] WORKER_STATE_SWITCH_MAP = new int[WorkerPool.WorkerState.values().length];

    static {
        // Case indices start at 1, so the array default 0 is left for any state not listed here.
        WORKER_STATE_SWITCH_MAP[WorkerPool.WorkerState.PARKING.ordinal()] = 1;
        WORKER_STATE_SWITCH_MAP[WorkerPool.WorkerState.BLOCKING.ordinal()] = 2;
        WORKER_STATE_SWITCH_MAP[WorkerPool.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        WORKER_STATE_SWITCH_MAP[WorkerPool.WorkerState.DORMANT.ordinal()] = 4;
        WORKER_STATE_SWITCH_MAP[WorkerPool.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
