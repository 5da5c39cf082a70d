/*
 * A thread pool that orders waiting tasks by their priority. submit wraps each PriorityRunnable in
 * a comparable future stamped with a rising sequence number and hands it to execute. The
 * PriorityBlockingQueue then keeps the waiting futures sorted by that comparison. The order only
 * matters while every thread is busy; a task that finds an idle thread starts at once.
 */
package com.zaldania.prioritytask;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A fixed-size pool whose waiting tasks run highest priority first, and in submission order within
 * one priority. Tasks must come through submit(PriorityRunnable).
 */
public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * Gives each submission a unique, rising number, which breaks ties between tasks of the same
     * priority.
     */
    private final AtomicLong sequence = new AtomicLong();

    public PriorityThreadPoolExecutor(int poolSize, ThreadFactory threadFactory) {
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // poolSize; extra tasks wait in the queue.
        super(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(), threadFactory);
    }

    /**
     * The future's result is the task itself once it has run.
     */
    public Future<PriorityRunnable> submit(PriorityRunnable task) {
        PriorityFutureTask future = new PriorityFutureTask(task, sequence.getAndIncrement());
        execute(future);
        return future;
    }

    private static class PriorityFutureTask extends FutureTask<PriorityRunnable> implements Comparable<PriorityFutureTask> {
        private final Priority priority;
        private final long sequence;

        private PriorityFutureTask(PriorityRunnable task, long sequence) {
            // The task is also the value the future returns, so get() yields the runnable after it
            // has run.
            super(task, task);
            this.priority = task.getPriority();
            this.sequence = sequence;
        }

        @Override
        public int compareTo(PriorityFutureTask other) {
            // The operands are swapped so that a higher ordinal sorts first: with this NORMAL and
            // other HIGH, HIGH.compareTo(NORMAL) is positive and this task waits behind the other
            // one.
            int byPriority = other.priority.compareTo(priority);
            // Same priority: the smaller sequence, that is the earlier submission, comes out of
            // the queue first.
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }
}
