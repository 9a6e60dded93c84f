/*
 * Builds a table, filled once when the class initializes, that maps each CoroutineScheduler worker
 * state's ordinal to a small case number.
 */
package app.core.worker;

import kotlinx.coroutines.scheduling.CoroutineScheduler;

public final class WorkerStateMapping {
    // Maps each worker state's ordinal to its switch case index
    public static final int[] WORKER_STATE_SWITCH_MAP = new int[CoroutineScheduler.WorkerState.values().length];

    static {
        // Case numbers start at 1, so any slot left unassigned keeps Java's default 0; for
        // example, PARKING's ordinal slot holds 1.
        WORKER_STATE_SWITCH_MAP[CoroutineScheduler.WorkerState.PARKING.ordinal()] = 1;
        WORKER_STATE_SWITCH_MAP[CoroutineScheduler.WorkerState.BLOCKING.ordinal()] = 2;
        WORKER_STATE_SWITCH_MAP[CoroutineScheduler.WorkerState.CPU_ACQUIRED.ordinal()] = 3;
        WORKER_STATE_SWITCH_MAP[CoroutineScheduler.WorkerState.DORMANT.ordinal()] = 4;
        WORKER_STATE_SWITCH_MAP[CoroutineScheduler.WorkerState.TERMINATED.ordinal()] = 5;
    }
}
