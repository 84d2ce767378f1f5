/*
 * Tasks register as observers of one manager, and a single cancelAll broadcast reaches every task
 * added so far.
 */
package com.sylazo.android.task;

import java.util.Observable;

/**
 * Keeps the tasks an owner starts, so that cancelAll can cancel the running ones.
 */
public class TaskManager extends Observable {

	public static final int CANCEL_ALL = 1;

	public void addTask(FoxflyTask<?> task) {
		addObserver(task);
	}

	/**
	 * Notifies every added task with CANCEL_ALL; each running cancelable task cancels itself.
	 */
	public void cancelAll() {
		// notifyObservers sends nothing unless setChanged ran first, so this call must come before
		// it.
		setChanged();
		notifyObservers(CANCEL_ALL);
	}
}
