/*
 * Collects a queue of tasks through chained builder methods: property sets, function calls,
 * condition waits, timed waits and assertions. It then runs them either one at a time or all at
 * once and reports the outcome. Builder calls go through addTask, which appends tasks before a run
 * and, during one, splices them in after the current function task. A run flows from
 * executeInSerial or executeInParallel through updateExecution, which weighs any problems against
 * the error strategy, into updateExecutionPostErrorCheck, which starts the first unstarted task.
 * The started, paused, finished and waiting flags are shared by the Start, Stop and Reset
 * functions and their enablement bindings. doCompletion ends each run by recording failure reasons
 * and notifying the single completion listener.
 */
package com.fc.object.utils;

import com.fc.app.AppDef;
import com.fc.functions.observable.ObservableFunction;
import com.fc.functions.selection.Selection;
import com.fc.object.FCBoolean;
import com.fc.object.FCClass;
import com.fc.object.FCClassList;
import com.fc.object.FCFunction;
import com.fc.object.FCInteger;
import com.fc.object.FCObject;
import com.fc.object.FCString;
import com.fc.object.utils.tasks.AssertionTask;
import com.fc.object.utils.tasks.ErrorTask;
import com.fc.object.utils.tasks.FCExecuteTask;
import com.fc.object.utils.tasks.FunctionTask;
import com.fc.object.utils.tasks.PropertyTask;
import com.fc.object.utils.tasks.WaitForTimeTask;
import com.fc.object.utils.tasks.WaitUntilTask;
import com.fc.properties.bindable.annotations.Bind;
import com.fc.properties.expressions.bool.Not;
import com.fc.properties.identified.annotations.Identity;
import com.fc.properties.observable.ObservableProperty;
import com.fc.properties.observable.ValueChangeListener;
import com.fc.properties.observable.annotations.OnChange;
import com.fc.properties.syncable.SyncableProperty;
import com.fc.properties.validated.annotations.DefaultValue;
import com.fc.ui.annotations.UIDefault;
import com.fc.ui.annotations.UILabel;
import com.fc.ui.annotations.UINoDesc;
import com.fc.ui.annotations.UITable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Execute a series of tasks that could include property settings, function calls, assertions, wait events, etc.
 *
 */
public class FCExecute extends FCClass {
    /**
     * Localised strings for the error prompt come from the "FirstClass" bundle; getBundle throws
     * when the class loads if that bundle cannot be found.
     */
    private static final ResourceBundle rb = ResourceBundle.getBundle("FirstClass");

    /**
     * Serial mode starts one task per updateExecution call; parallel mode starts every task
     * together while the first task is still unstarted.
     */
    protected enum ExecMode {
        SERIAL, PARALLEL
    }

    /**
     * NONE is the continue-on-error strategy: problems are recorded and execution moves on. STOP
     * halts the run, and PROMPT_ON_ERROR asks the user, but only for timed-out property tasks.
     */
    protected enum ErrorStrategy {
        NONE, STOP, PROMPT_ON_ERROR
    }

    /**
     * Reset is enabled once a run has finished, or while it is paused as long as no in-flight task
     * is still being awaited.
     */
    @Identity(desc = "Reset the script", name = "Reset")
    @UIDefault
    @Bind(exp = "finished | (paused & !waitingForTaskCompletion)", target = "enabled")
    public FCReset reset;

    /**
     * Stop is enabled only during a running or paused execution that has neither finished nor
     * recorded errors.
     */
    @Identity(desc = "Stop the executing script", name = "Stop")
    @UIDefault
    @Bind(exp = "!errorsEncountered & !finished & (started | paused)", target = "enabled")
    public FCStop stop;

    /**
     * Start doubles as pause and resume, so it stays enabled during a run, but not while a paused
     * task is still finishing, after errors, or after the run has finished.
     */
    @Identity(desc = "Start the script", name = "Start")
    @UIDefault
    @Bind(exp = "!waitingForTaskCompletion & !errorsEncountered & !finished", target = "enabled")
    public FCStart start;

    /**
     * Runs whenever errorsEncountered changes, through that field's OnChange annotation.
     */
    @Identity(name = "Handle Errors")
    public FCHandleErrors handleErrors;

    /**
     * The Tasks to be executed
     */
    @Identity(name = "Tasks", desc = "The Tasks to be executed")
    @UINoDesc
    @UITable(columns = {"_description"})
    public FCClassList<FCExecuteTask> tasks;

    /**
     * Any Tasks that have failed during execution
     */
    @Identity(desc = "Any Tasks that have failed during execution", name = "Problems")
    @UITable(columns = {"_description", "status"})
    @UINoDesc
    public FCClassList<FCExecuteTask> problems;

    /**
     * The current task being executed serially
     */
    @Identity(name = "The current task", desc = "The current task being executed serially")
    public FCObject<FCExecuteTask> curTask;

    /**
     * The number of tasks in the execution queue
     */
    @Identity(desc = "The number of tasks in the execution queue", name = "Task Count")
    @DefaultValue(intVal = 0)
    public FCInteger taskCount;

    /**
     * The number of completed tasks in the execution queue
     */
    @Identity(desc = "The number of completed tasks in the execution queue", name = "Tasks Completed")
    @DefaultValue(intVal = 0)
    public FCInteger tasksCompleted;

    /**
     * True if the execution is in progress
     */
    @Identity(name = "Started", desc = "True if the execution is in progress")
    @UILabel
    @UINoDesc
    @DefaultValue(boolVal = false)
    public FCBoolean started;

    /**
     * True if the script was stopped by an application action
     */
    @Identity(name = "Stopped By App Action", desc = "True if the script was stopped by an application action")
    @DefaultValue(boolVal = false)
    public FCBoolean stoppedByAppAction;

    /**
     * True if the execution has finihed
     */
    @Identity(desc = "True if the execution has finihed", name = "Finished")
    @UILabel
    @UINoDesc
    @DefaultValue(boolVal = false)
    public FCBoolean finished;

    /**
     * True if the execution has been paused
     */
    @Identity(desc = "True if the execution has been paused", name = "Paused")
    @UILabel
    @UINoDesc
    @DefaultValue(boolVal = false)
    public FCBoolean paused;

    /**
     * Indicates if the executor is waiting for a task to finish
     */
    @Identity(name = "Waiting For Task Completion")
    @UILabel
    @UINoDesc
    @DefaultValue(boolVal = false)
    public FCBoolean waitingForTaskCompletion;

    /**
     * Indicates if any error have occurred
     */
    @Identity(name = "Errors Encountered")
    @Bind(exp="problems.sizeProperty > 0")
    @OnChange(exec = "handleErrors")
    @DefaultValue(boolVal = false)
    public FCBoolean errorsEncountered;

    /**
     * Indicates why the last stop event occurred
     */
    @Identity(name = "Last Cancel Reason")
    @DefaultValue(stringVal = "")
    public FCString lastCancelReason;

    //only one completion listener can exist at a time
    public interface CompletionListener {
        // succeeded is true if there were no problems when the execution completed
        // used as a mechanism for executing something after completion when there may have been errors
        public void completed(boolean succeeded, ArrayList<FCExecuteTask> problems);
    }

    /**
     * Chosen by executeInSerial or executeInParallel; the Start function always runs serially.
     */
    protected ExecMode mode = ExecMode.SERIAL;
    /**
     * Holds at most one listener; notifyCompletionListener clears it after the first call, so a
     * listener fires once per run.
     */
    protected CompletionListener completionListener;
    /**
     * Offset from the current task's index at which the next runtime-added task is spliced in. It
     * grows with each insertion so added tasks keep their call order, and it returns to 1 whenever
     * a new task is started.
     */
    protected int insertionOffset = 1;
    /**
     * Tasks spliced in during a run, kept so that resetExecutionStatus can drop them and the next
     * run begins with only the tasks built beforehand.
     */
    protected ArrayList<FCExecuteTask> insertedAtRuntime = new ArrayList<FCExecuteTask>();
    /**
     * Defaults to continuing on error.
     */
    protected ErrorStrategy errorStrategy = ErrorStrategy.NONE;

    //set of all the ways tasks can be executed: property setting, function calling, asserting, waiting on property

    /**
     * Construct the execution process
     */
    public FCExecute() {
        super();
        // problems starts as an empty list, so problems.size() is 0 and errorsEncountered stays
        // false until a task is added to it.
        problems.setValue(new ArrayList<FCExecuteTask>());
        // Keeps the selection in step with curTask: the previous task is deselected and the new
        // one selected, so setting null only deselects.
        curTask.addValueChangeListener(new ValueChangeListener<FCExecuteTask>() {
            @Override
            public void valueChanged() {
                if (oldValue != null) {
                    Selection.deselect(oldValue);
                }
                if (newValue != null) {
                    Selection.select(newValue);
                }
            }
        });
        // When the list already holds tasks at construction, the first one is shown as current
        // before any run.
        if (tasks.size() > 0) {
            curTask.setValue(tasks.get(0));
        }
    }

    /**
     * Toggles between starting, pausing and resuming; doCompletion later ends the invocation
     * through succeeded or failed.
     */
    public class FCStart extends FCFunction {

        /**
         * Lets doCompletion end the Start invocation from outside, once the whole run has finished
         * rather than when functionBody returns.
         */
        public void succeeded() {
            setFunctionSucceeded();
        }

        public void failed(String reason) {
            setFunctionFailed(reason);
        }

        @Override
        protected void functionBody() {
            // Resume branch. paused must be cleared before updateExecution, because
            // updateExecutionPostErrorCheck returns at once while paused. stoppedByAppAction is
            // cleared so that existing problems are judged by the error strategy instead of
            // forcing a stop.
            if (started.getValue() && paused.getValue()) {
                paused.setValue(false);
                stoppedByAppAction.setValue(false);
                updateExecution();
            } else {
                // Pause branch. The current task is left to run; if it has started but not
                // completed, waitingForTaskCompletion stays true until its complete flag turns
                // true, which keeps Start and Reset disabled meanwhile.
                if (started.getValue()) {
                    paused.setValue(true);
                    if (curTask.hasValue() && curTask.getValue().started.getValue() &&
                            !curTask.getValue().complete.getValue()) {
                        waitingForTaskCompletion.setValue(true);
                        curTask.getValue().complete.addNextChangeListener(new ValueChangeListener<Boolean>() {
                            @Override
                            public void valueChanged() {
                                if (newValue) {
                                    waitingForTaskCompletion.setValue(false);
                                }
                            }
                        });
                    }
                } else if (!started.getValue()) {
                    // Fresh start. Clearing lastCancelReason lets doCompletion record this run's
                    // reasons, since it only writes that field when it has no value.
                    lastCancelReason.setValue(null);
                    stoppedByAppAction.setValue(false);
                    executeInSerial();
                }
            }
        }
    }

    /**
     * Returns the flags and tasks to their pre-run state and restores Start's label from "Resume".
     * resetExecutionStatus drops tasks that were added at runtime.
     */
    public class FCReset extends FCFunction {

        @Override
        protected void functionBody() {
            started.setValue(false);
            paused.setValue(false);
            finished.setValue(false);
            stoppedByAppAction.setValue(false);
            start._name.setValue("Start");
            start._description.setValue("Start Execution");
            if (tasks.size() > 0) {
                curTask.setValue(tasks.get(0));
            }
            resetExecutionStatus();
        }
    }

    /**
     * When running, executing Start takes its pause branch, so no further task is begun; when
     * already paused the call is skipped, because Start would resume instead. The stop is then
     * flagged as app-initiated and running tasks are cancelled.
     */
    public class FCStop extends FCFunction {

        @Override
        protected void functionBody() {
            if (!paused.getValue()) {
                start.execute();
            }
            stoppedByAppAction.setValue(true);
            cancelRunningTasks();
        }
    }

    /**
     * Under the STOP strategy, pauses and reports failure as soon as errors appear. It notifies
     * the listener but does not call doCompletion, so finished is not set here.
     */
    public class FCHandleErrors extends FCFunction {

        @Override
        protected void functionBody() {

            if (errorsEncountered.hasValue() && errorsEncountered.getValue()) {
                if (isStopOnError()) {
                    paused.setValue(true);

                    notifyCompletionListener(false);
                }
            }

        }
    }

    /**
     * Default overloads use blocking true, no listener, and -1 to keep the task's own timeout.
     */
    public FCExecute setValue(SyncableProperty property, Object value) {
        return setValue(property, value, null, true, -1);
    }

    public FCExecute setValue(SyncableProperty property, Object value, int timeoutMilliSec) {
        return setValue(property, value, null, true, timeoutMilliSec);
    }

    public FCExecute setValue(SyncableProperty property, Object value, boolean blocking) {
        return setValue(property, value, null, blocking, -1);
    }

    public FCExecute setValue(SyncableProperty property, Object value, PropertyTask.PropertyExecutionListener propListener) {
        return setValue(property, value, propListener, true, -1);
    }

    public FCExecute setValue(SyncableProperty property, Object value,
                              PropertyTask.PropertyExecutionListener propListener,
                              boolean blocking, int timeoutMilliSec) {
        PropertyTask propTask = new PropertyTask(this, property, value, blocking);
        if (propListener != null) {
            propTask.setPropExecListener(propListener);
        }
        // -1 is the sentinel for no explicit timeout; any other value, including 0, is passed to
        // the task.
        if (timeoutMilliSec != -1) {
            propTask.setTimeout(timeoutMilliSec);
        }

        addTask(propTask);

        return this;
    }

    /**
     * Dynamic variants name the property by a string under rootObject instead of passing the
     * property itself; the description becomes the task's userSafeDescription.
     */
    public FCExecute setValueDynamic(String description, FCObject<? extends FCClass> rootObject, String propertyName, Object value) {
        return setValueDynamic(description, rootObject, propertyName, value, null, true, -1);
    }
    
    public FCExecute setValueDynamic(
    		String description, 
    		FCObject<? extends FCClass> rootObject, 
    		String propertyName, 
    		Object value,
    		int timeoutMilliSec) {
    	return setValueDynamic(description, rootObject, propertyName, value, null, true, timeoutMilliSec);
    }

    public FCExecute setValueDynamic(
    		String description, 
    		FCObject<? extends FCClass> rootObject, 
    		String propertyName, 
    		Object value, 
    		boolean blocking) {
    	return setValueDynamic(description, rootObject, propertyName, value, null, blocking, -1);
    }

    public FCExecute setValueDynamic(
    		String description, 
    		FCObject<? extends FCClass> rootObject, 
    		String propertyName, 
    		Object value,
    		PropertyTask.PropertyExecutionListener propListener, 
    		boolean blocking, 
    		int timeoutMilliSec) {
        PropertyTask propTask = new PropertyTask(this, rootObject, propertyName, value, blocking);
        if (propListener != null) {
            propTask.setPropExecListener(propListener);
        }
        if (timeoutMilliSec != -1) {
            propTask.setTimeout(timeoutMilliSec);
        }
        // This is the text doPrompt shows the user when the task times out.
        propTask.userSafeDescription.setValue(description);

        addTask(propTask);

        return this;
    }

    public FCExecute callFunction(FCFunction function) {
        return callFunction(function, null);
    }

    /**
     * Overwrites the function's own _name, so the new name shows wherever that function object is
     * used.
     */
    public FCExecute callFunction(String description, FCFunction function) {
        function._name.setValue(description);
        return callFunction(function, null);
    }

    public FCExecute callFunction(FCFunction function, FunctionTask.FunctionExecutionListener functionListener) {
        FunctionTask functionTask = new FunctionTask(this, function);
        if (functionListener != null) {
            functionTask.setFuncExecListener(functionListener);
        }

        addTask(functionTask);

        return this;
    }

    /**
     * A timeout of 0 and no listener are the defaults used by the short waitUntil overloads.
     */
    public FCExecute waitUntil(String propertyName, FCObject<? extends FCClass> rootObject) {
        return waitUntil(propertyName, rootObject, 0, null);
    }

    public FCExecute waitUntil(String propertyName, FCObject<? extends FCClass> rootObject,
                               long timeout, WaitUntilTask.WaitExecutionListener waitListener) {
        WaitUntilTask waitTask = new WaitUntilTask(this, propertyName, rootObject, timeout);

        if (waitListener != null) {
            waitTask.setWaitExecListener(waitListener);
        }

        addTask(waitTask);

        return this;
    }

    public FCExecute waitUntil(ObservableProperty<Boolean> waitUntilExp) {
        return waitUntil(waitUntilExp, 0, null);
    }

    public FCExecute waitUntil(ObservableProperty<Boolean> waitUntilExp, long timeout) {
        return waitUntil(waitUntilExp, timeout, null);
    }

    public FCExecute waitUntil(ObservableProperty<Boolean> waitUntilExp,
                               long timeout, WaitUntilTask.WaitExecutionListener waitListener) {
        WaitUntilTask waitTask = new WaitUntilTask(this, waitUntilExp, timeout);

        if (waitListener != null) {
            waitTask.setWaitExecListener(waitListener);
        }

        addTask(waitTask);

        return this;
    }

    /**
     * Waits for the expression to become false by wrapping it in Not.
     */
    public FCExecute waitUntilNot(ObservableProperty<Boolean> waitUntilExp) {
        return waitUntil(new Not(waitUntilExp));
    }

    public FCExecute waitUntilNot(ObservableProperty<Boolean> waitUntilExp, long timeout) {
        return waitUntil(new Not(waitUntilExp), timeout);
    }

    public FCExecute waitUntilNot(ObservableProperty<Boolean> waitUntilExp,
                                  long timeout, WaitUntilTask.WaitExecutionListener waitListener) {
        return waitUntil(new Not(waitUntilExp), timeout, waitListener);
    }

    /**
     * Converts seconds to milliseconds; for example, 3 becomes a 3000 ms WaitForTimeTask.
     */
    public FCExecute waitForSeconds(long seconds) {
        return waitForSeconds(seconds, null);
    }

    public FCExecute waitForSeconds(long seconds, WaitUntilTask.WaitExecutionListener waitListener) {
        WaitForTimeTask waitTask = new WaitForTimeTask(this, seconds * 1000);

        if (waitListener != null) {
            waitTask.setWaitExecListener(waitListener);
        }

        addTask(waitTask);

        return this;
    }

    /**
     * Adds one AssertionTask per call; assertFalse reuses this with a Not wrapper.
     */
    public FCExecute assertTrue(ObservableProperty<Boolean> assertExp) {
        addTask(new AssertionTask(this, assertExp));

        return this;
    }

    public FCExecute assertFalse(ObservableProperty<Boolean> assertExp) {
        return assertTrue(new Not(assertExp));
    }

    public FCExecute assertTrue(String propertyName, FCObject<? extends FCClass> rootObject) {
        addTask(new AssertionTask(this, propertyName, rootObject));

        return this;
    }

    /**
     * Before a run, tasks are simply appended. During a run, only a current FunctionTask may add
     * tasks, and calls made at any other time are ignored. Example: with curTask at index 2 and an
     * offset of 1, the first new task goes to 3, the offset becomes 2, and the next goes to 4.
     * This keeps call order right after the function, and updateModel pushes the changed list to
     * observers.
     */
    protected void addTask(FCExecuteTask newTask) {
        if (!started.getValue()) {
            tasks.add(newTask);
            taskCount.setValue(tasks.size());
        } else {
            // while running, tasks can only be added from within a function task; they are queued right after it
            if (curTask.hasValue() && curTask.getValue() instanceof FunctionTask) {
                insertedAtRuntime.add(newTask);
                int insertionIdx = tasks.getValue().indexOf(curTask.getValue()) + insertionOffset;
                tasks.getValue().add(insertionIdx, newTask);
                insertionOffset++;
                taskCount.setValue(tasks.size());
                updateModel();
            }
        }
    }

    /**
     * Cancels the current task, then cancels any other PropertyTask whose complete flag is true
     * but whose value set has not finished.
     */
    protected void cancelRunningTasks() {
        if (curTask.hasValue()) {
            curTask.getValue().cancel();
        }

        for (FCExecuteTask task : tasks.getValue()) {
            boolean isCurTask = curTask.getValue() == task;
            boolean propValRunning = (task instanceof PropertyTask) && !((PropertyTask) task).isValueSetComplete();
            if (!isCurTask && task.complete.getValue() && propValRunning) {
                task.cancel();
            }
        }
    }

    /**
     * Records statusStr as an ErrorTask and forces a stop: stoppedByAppAction makes
     * updateExecution take the stop branch in serial mode. The flags end as started and finished
     * but not paused, which enables Reset and disables Start and Stop.
     */
    protected void reportStoppingError(String statusStr) {
        stoppedByAppAction.setValue(true);
        ErrorTask errorTask = new ErrorTask(this, statusStr);

        addToErrorList(errorTask);
        updateExecution();

        cancelRunningTasks();
        finished.setValue(true);
        started.setValue(true);
        paused.setValue(false);
    }

    /**
     * Duplicates are ignored, so a task reported twice is listed once.
     */
    public void addToErrorList(FCExecuteTask task) {
        if (!problems.contains(task)) {
            problems.add(task);
        }
    }

    /**
     * The error check applies only in serial mode; in parallel mode problems never stop execution
     * here. Under PROMPT_ON_ERROR, only a first problem that is a PropertyTask for which both
     * didTimeout and hasSetTimeout hold leads to doPrompt. Every other first problem, such as an
     * AssertionTask, goes to doStopOnError.
     */
    public void updateExecution() {
        //always stop when script was stopped by an app action
        if (problems.size() > 0 && isExecuteInSerial()) {
            if (isStopOnError() || stoppedByAppAction.getValue()) {
                doStopOnError();
            } else if (isContinueOnError()) {
                updateExecutionPostErrorCheck();
            } else if (isPromptOnError()) {
                FCExecuteTask firstProblem = problems.get(0);
                if (firstProblem instanceof PropertyTask) {
                    PropertyTask pTask = (PropertyTask) firstProblem;
                    if (pTask.didTimeout() && pTask.hasSetTimeout()) {
                        doPrompt(pTask);
                    } else {
                        doStopOnError();
                    }
                } else {
                    doStopOnError();
                }
            }
        } else {
            updateExecutionPostErrorCheck();
        }
    }

    protected void updateExecutionPostErrorCheck() {
        // While paused nothing new starts; the resume branch of Start calls updateExecution again.
        if (paused.getValue()) {
            return;
        }

        // Finds the first task whose started flag is false, so tasks already begun or finished are
        // skipped and a resumed run continues from there.
        FCExecuteTask nextTask = getNextTask();

        // With no unstarted task left, the run completes, whether or not the started tasks have
        // completed.
        if (nextTask == null) {
            doCompletion();
            updateModel();
            return; // no task left to start
        }

        // Parallel mode starts everything only while the first task is unstarted. A later call
        // that finds some other unstarted task starts nothing, because the serial branch is
        // skipped too.
        if (isExecuteInParallel() && nextTask == tasks.get(0)) { // start all tasks at once
            for (FCExecuteTask task : tasks.getValue()) {
                insertionOffset = 1;
                task.start();
            }
            updateModel();
            return;
        }

        // The task becomes current, which moves the selection, and the insertion offset restarts
        // at 1 for it. Its start is handed to AppDef.invokeLater instead of being called inline.
        if (isExecuteInSerial()) {
            curTask.setValue(nextTask);
            insertionOffset = 1;

            final FCExecuteTask curTaskRef = nextTask;

            AppDef.invokeLater(() -> curTaskRef.start());
        }


        updateModel();
    }

    /**
     * Fills the bundle's "ERROR DESCRIPTION" pattern with the executor's name in slots 0 and 2 and
     * the task's userSafeDescription in slot 1. Confirming continues past the error; declining
     * stops.
     */
    protected void doPrompt(FCExecuteTask pTask) {
        String dialogStr = rb.getString("ERROR DESCRIPTION");
        String title = rb.getString("ATTENTION");
        String uDesc = pTask.getUserSafeDescription();
        String desc = pTask._description.getValue();

        String execName = _name.getValue();
        String finalString = MessageFormat.format(dialogStr, execName, uDesc, execName);
        String debugStr = MessageFormat.format(dialogStr, execName, desc, execName);

        AppDef.getInstance().confirm(finalString, title,
                () -> doContinueOnError(),
                () -> doStopOnError()
        );
    }

    /**
     * Clears the current task, lets subclasses react through onError, then completes the run as
     * failed, since problems is non-empty on every path that reaches here.
     */
    protected void doStopOnError() {
        curTask.setValue(null);
        updateModel();
        onError();
        doCompletion();

        for (int i = 0; i < problems.size(); i++) {
        }
    }

    /**
     * Drops the current task from problems and moves on without rechecking the error strategy.
     */
    protected void doContinueOnError() {
        problems.remove(curTask.getValue());
        updateExecutionPostErrorCheck();
    }

    protected FCExecuteTask getNextTask() {
        for (FCExecuteTask task : tasks.getValue()) {
            if (task.started.getValue() == false) {
                return task;
            }
        }
        return null;
    }

    /**
     * Wrappers that execute the Start and Stop functions, so the same toggle and cancel rules
     * apply.
     */
    public void start() {
        start.execute();
    }

    public void stop() {
        stop.execute();
    }

    /**
     * Strategy setters return this so they chain with the task builders.
     */
    public FCExecute setStopOnError() {
        errorStrategy = ErrorStrategy.STOP;
        return this;
    }

    public boolean isStopOnError() {
        return errorStrategy == ErrorStrategy.STOP;
    }

    public FCExecute setPromptOnError() {
        errorStrategy = ErrorStrategy.PROMPT_ON_ERROR;
        return this;
    }

    public boolean isPromptOnError() {
        return errorStrategy == ErrorStrategy.PROMPT_ON_ERROR;
    }

    /**
     * Returns false when there is no current task or it is not a PropertyTask.
     */
    public boolean didCurrentTaskTimeout() {
        boolean didTimeout = false;
        if (curTask.hasValue()) {
            FCExecuteTask curTaskObj = curTask.getValue();
            if (curTaskObj instanceof PropertyTask) {
                PropertyTask pTask = (PropertyTask) curTaskObj;
                didTimeout = pTask.didTimeout();
            }
        }
        return didTimeout;
    }

    /**
     * Continue-on-error is stored as NONE.
     */
    public FCExecute setContinueOnError() {
        errorStrategy = ErrorStrategy.NONE;
        return this;
    }

    public boolean isContinueOnError() {
        return errorStrategy == ErrorStrategy.NONE;
    }

    public boolean isExecuteInSerial() {
        return mode == ExecMode.SERIAL;
    }

    public boolean isExecuteInParallel() {
        return mode == ExecMode.PARALLEL;
    }

    public void executeInSerial() {
        executeInSerial(null);
    }

    public void executeInParallel() {
        executeInParallel(null);
    }

    /**
     * The order matters: flags are set and the listener stored, then resetExecutionStatus clears
     * problems and task state, then updateExecution starts the first step. A listener passed here
     * replaces any earlier one.
     */
    public void executeInSerial(CompletionListener completionListener /* can be null - i.e. nobody needs to know it completed */) {
        resetCompletionVars();

        this.completionListener = completionListener;
        mode = ExecMode.SERIAL;

        resetExecutionStatus();

        updateExecution();
    }

    /**
     * Follows the same sequence as executeInSerial, but in parallel mode.
     */
    public void executeInParallel(CompletionListener completionListener /* can be null - i.e. nobody needs to know it completed */) {
        resetCompletionVars();

        this.completionListener = completionListener;
        mode = ExecMode.PARALLEL;

        resetExecutionStatus();

        updateExecution();
    }

    protected void resetCompletionVars() {
        finished.setValue(false);
        // Setting started here makes later addTask calls take the runtime-insertion path.
        started.setValue(true);
        paused.setValue(false);

        tasksCompleted.setValue(0);
    }

    /**
     * With no problems, Start is relabelled "Start" and succeeds; otherwise it becomes "Resume"
     * and fails, in each case only if that invocation is still STARTED. Statuses are joined one
     * per line, skipping null or empty ones, so "Timed out" and "" give "Timed out\n". The text
     * goes to lastCancelReason only if that field has no value, so an earlier reason is kept.
     */
    protected void doCompletion() {
        curTask.setValue(null);
        boolean success = problems.size() == 0;

        if (success) {
            start._name.setValue("Start");
            start._description.setValue("Start Execution");
            if (start.functionState.getValue() == ObservableFunction.FunctionState.STARTED) {
                start.succeeded();
            }
        } else {
            start._name.setValue("Resume");
            start._description.setValue("Resume Execution");
            if (start.functionState.getValue() == ObservableFunction.FunctionState.STARTED) {
                start.failed("");
            }
        }

        String reason = "";

        StringBuilder reasonSB = new StringBuilder();
        for (int i = 0; i < problems.size(); i++) {
            String curReason = problems.getValue().get(i).status.getValue();
            if (curReason != null && !curReason.isEmpty()) {
                reasonSB.append(curReason);
                reasonSB.append("\n");
            }
        }

        reason = reasonSB.toString();

        if (!lastCancelReason.hasValue()) {
            lastCancelReason.setValue(reason);
        }

        finished.setValue(true);
        notifyCompletionListener(success);
    }

    /**
     * Called from both handleErrors and doCompletion; nulling the field means only the first of
     * these calls reaches the listener.
     */
    private void notifyCompletionListener(boolean success) {
        if (completionListener != null) {
            completionListener.completed(success, problems.getValue());
            completionListener = null;
        }
    }

    protected void resetExecutionStatus() {
        paused.setValue(false);

        // Each run starts with no problems and freshly reset tasks. Tasks added at runtime by the
        // previous run are removed from the queue, and their list is cleared.
        problems.clear();
        for (FCExecuteTask task : tasks.getValue()) {
            task.reset();
        }

        tasks.remove(insertedAtRuntime);
        insertedAtRuntime.clear();
    }

    /**
     * Called when a value has changed in the model to make sure the model has notified
     * dependent UI
     */
    public void updateModel() {
        // Re-setting the list to its own current value makes it notify dependent UI after in-place
        // changes.
        tasks.setValue(tasks.peekValue());
    }

    @Override
    public void unBind() {
        // Deselects the current task so it does not stay selected after unbinding.
        super.unBind();
        if (curTask.hasValue()) {
            Selection.deselect(curTask.getValue());
        }
    }

    /**
     * Hook for subclasses, called by doStopOnError before the run is completed.
     */
    public void onError() {
    }
}
