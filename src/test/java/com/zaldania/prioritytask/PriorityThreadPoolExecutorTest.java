/*
 * Checks that a one-thread PriorityThreadPoolExecutor runs waiting tasks by priority, not by order
 * of arrival. A first task holds the only thread on a latch while two NORMAL tasks and then a HIGH
 * one are queued; once the latch opens, HIGH must run first. The tasks record their names in a
 * CopyOnWriteArrayList, because they add from the pool thread while the test thread reads the
 * list.
 */
package com.zaldania.prioritytask;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PriorityThreadPoolExecutorTest {

    @Test
    public void queuedHighTaskRunsBeforeQueuedNormalTasks() throws Exception {
        PriorityThreadPoolExecutor executor = new PriorityThreadPoolExecutor(1, Thread::new);
        CountDownLatch release = new CountDownLatch(1);
        List<String> order = new CopyOnWriteArrayList<>();

        // Keeps the only thread busy so the next tasks wait in the queue.
        executor.submit(new PriorityRunnable() {
            @Override
            public void run() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the pool thread still
                    // sees the interruption.
                    Thread.currentThread().interrupt();
                }
            }
        });
        executor.submit(task("normal1", Priority.NORMAL, order));
        executor.submit(task("normal2", Priority.NORMAL, order));
        Future<PriorityRunnable> last = executor.submit(task("high", Priority.HIGH, order));

        release.countDown();
        executor.shutdown();
        // Waits up to 5 s for the three queued tasks to finish before order is read.
        executor.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("high", "normal1", "normal2"), order);
        // The future's result is the PriorityRunnable submitted last, so its priority reads back
        // as HIGH.
        assertEquals(Priority.HIGH, last.get().getPriority());
    }

    private static PriorityRunnable task(String name, Priority priority, List<String> order) {
        return new PriorityRunnable(priority) {
            @Override
            public void run() {
                order.add(name);
            }
        };
    }
}
