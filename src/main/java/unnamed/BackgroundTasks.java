/*
 * submit picks the shared pool or the serial's single thread, records the task's Future, and a
 * wrapper removes it when the task ends; cancel walks those records by id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks on background threads. Tasks sharing a non-empty serial run one after another;
 * cancel(id) drops the queued ones with that id and interrupts the running ones.
 */
public final class BackgroundTasks {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * One single-thread executor per serial name, created on first use and kept for later tasks
     * with the same serial.
     */
    private static final Map<String, ExecutorService> SERIALS = new HashMap<>();
    /**
     * Keyed by the task object; an entry lives from submit until the task finishes or is canceled.
     */
    private static final Map<Task, Future<?>> PENDING = new HashMap<>();

    private BackgroundTasks() {
    }

    public static synchronized void submit(final Task task) {
        ExecutorService executor = POOL;
        if (task.serial != null && !task.serial.isEmpty()) {
            executor = SERIALS.get(task.serial);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
                SERIALS.put(task.serial, executor);
            }
        }
        // done also takes the class lock, so even a task that ends at once cannot remove its entry
        // before this put is made.
        PENDING.put(task, executor.submit(() -> {
            try {
                task.run();
            } finally {
                done(task);
            }
        }));
    }

    public static synchronized void cancel(String id) {
        // The keys are copied so entries can be removed while iterating; every task with a
        // matching id is canceled.
        for (Task task : new ArrayList<>(PENDING.keySet())) {
            if (task.id.equals(id)) {
                // cancel(true) interrupts a running task; a queued one never runs, so its finally
                // block never removes it, hence the removal here.
                PENDING.remove(task).cancel(true);
            }
        }
    }

    private static synchronized void done(Task task) {
        PENDING.remove(task);
    }

    public abstract static class Task implements Runnable {
        private final String id;
        private final String serial;

        public Task(String id, String serial) {
            this.id = id;
            this.serial = serial;
        }
    }
}
