/*
 * Base for tasks queued on PriorityThreadPoolExecutor; the priority is fixed at construction and
 * read once when the task is submitted.
 */
package com.zaldania.prioritytask;

/**
 * A task for PriorityThreadPoolExecutor. Without a priority it is NORMAL.
 */
public abstract class PriorityRunnable implements Runnable {
    private final Priority priority;

    public PriorityRunnable() {
        this(Priority.NORMAL);
    }

    /**
     * Must not be null: the executor's comparator calls compareTo on it.
     */
    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }
}
