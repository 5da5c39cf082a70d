/*
 * Waits a fixed number of milliseconds: it starts as a wait on a false flag with no timeout and
 * sets the flag to true after timeToWait, which finishes the task through the condition listener.
 */
package com.fc.object.utils.tasks;

import com.fc.app.AppDef;
import com.fc.object.FCBoolean;
import com.fc.object.utils.FCExecute;

public class WaitForTimeTask extends WaitUntilTask {

	protected long timeToWait;

	public WaitForTimeTask(FCExecute fcExec, long time) {
		super(fcExec, new FCBoolean(false), 0);

		this._description.setValue("Waiting for time to ellapse: " + time);

		this.timeToWait = time;
	}

	@Override
	public void start() {
		super.start();

		// Runs after super.start has registered the condition listener, so setting the flag
		// completes the task.
		AppDef.invokeLater(new Runnable() {
			public void run() {
				conditionRef.getValue().setValue(true);
			}
		}, (int) timeToWait);
	}
}
