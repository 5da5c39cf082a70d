/*
 * Ranks tasks for PriorityThreadPoolExecutor, which orders them by ordinal.
 */
package com.zaldania.prioritytask;

/**
 * Task priorities, lowest first: a later constant runs before an earlier one.
 */
public enum Priority {
    NORMAL,
    HIGH
}
