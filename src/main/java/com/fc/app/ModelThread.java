/*
 * Abstraction for running work later on the model thread, optionally after a delay.
 */
package com.fc.app;

public abstract class ModelThread {
	public abstract void invokeLater(Runnable runnable);
	public abstract void invokeLater(Runnable runnable, int delay);
}
