/*
 * Activity base that keeps the app's running AsyncTasks in a map keyed by integer id, so they can
 * all be cancelled when the activity stops or back is pressed. A subclass takes an id from
 * getNewTaskId, registers the task with addNewPendingTask before starting it, and calls
 * removeFinishedTask when the task ends.
 */
package com.lanveto.square.activities;

import android.os.AsyncTask;

import com.lanveto.square.parameters.LoggerConfig;
import com.lanveto.square.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class BaseAsync extends CommonBase {

    private static final String TAG = "BaseAsync";

    private static final LoggerConfig loggerConfig = new LoggerConfig(TAG).setCategory(9);

    /**
     * Starts at 0, so the first id handed out is 1; each call adds one, per activity instance.
     */
    private int taskIdCounter = 0;
    private ConcurrentHashMap<Integer, AsyncTask> pendingTasks = new ConcurrentHashMap<Integer, AsyncTask>();

    public BaseAsync() {}

    protected int getNewTaskId() {
        this.taskIdCounter++;
        return this.taskIdCounter;
    }

    protected int getPendingTasksStackSize() {
        return pendingTasks.size();
    }

    /**
     * An id that is not in the map is only logged, so a repeated removal does no harm.
     */
    protected void removeFinishedTask(int taskId) {
        Logger.debug(loggerConfig, "Task " + taskId + " finished.");
        if (pendingTasks.containsKey(taskId)) {
            pendingTasks.remove(taskId);
        } else {
            Logger.debug(loggerConfig, "callbackURLRetrieved: internalId " + taskId + " not found!");
        }
    }

    /**
     * A duplicate id is refused with false and the task already stored under it is kept.
     */
    protected boolean addNewPendingTask(int taskId, AsyncTask task) {
        if (pendingTasks.containsKey(taskId)) {
            Logger.error(loggerConfig, "Task " + taskId + " already exists");
            return false;
        }
        Logger.debug(loggerConfig, "Task " + taskId + " is added to the stack.");
        pendingTasks.put(taskId, task);
        return true;
    }

    /**
     * cancel(true) also interrupts running work; entries stay in the map, and an exception stops
     * the loop and is only logged.
     */
    protected void cancelAllPendingTasks() {
        try {
            for (Map.Entry<Integer, AsyncTask> entry : pendingTasks.entrySet()) {
                Logger.debug(loggerConfig, "Cancelling task...");
                entry.getValue().cancel(true);
            }
        } catch (Exception e) {
            Logger.debug(loggerConfig, "Error while stopping tasks on cancelAllPendingTasks");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelAllPendingTasks();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAllPendingTasks();
    }
}
