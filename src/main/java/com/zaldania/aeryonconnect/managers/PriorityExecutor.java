/*
 * Provides one process-wide pool that runs PriorityRunnable tasks on a fixed number of named
 * threads, sized from the CPU count.
 */
package com.zaldania.aeryonconnect.managers;

import com.zaldania.aeryonconnect.utils.ThreadUtils;
import com.zaldania.prioritytask.PriorityRunnable;
import com.zaldania.prioritytask.PriorityThreadPoolExecutor;

import java.util.concurrent.Future;

public class PriorityExecutor
{
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count, capped at 4: one core gives 2 threads, and four or more cores give 4.
     */
    private static final int THREAD_POOL_SIZE = Math.min(2 * NUMBER_OF_CORES, 4);

    private PriorityThreadPoolExecutor mPriorityThreadPoolExecutor;

    private static PriorityExecutor sExecutorUtil = new PriorityExecutor();

    public static PriorityExecutor getInstance()
    {
        return sExecutorUtil;
    }

    private PriorityExecutor()
    {
        mPriorityThreadPoolExecutor = new PriorityThreadPoolExecutor(THREAD_POOL_SIZE, ThreadUtils.threadFactory("PriorityExecutor", false)); //$NON-NLS-1$
    }

    public Future<PriorityRunnable> submit(PriorityRunnable task)
    {
        // The returned Future can be used to wait for or cancel the task.
        return mPriorityThreadPoolExecutor.submit(task);
    }

}
