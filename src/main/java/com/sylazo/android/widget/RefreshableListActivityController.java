/*
 * Runs the same refresh flow as its parent for ListActivity subclasses; an empty progress hook is
 * its only change, so the window indicator never turns on.
 */
package com.sylazo.android.widget;

import android.app.ListActivity;

/**
 * The refresh controller of list activities. They show the title bar's progress themselves in
 * their RefreshHandler methods, so the window's progress is left alone.
 */
public class RefreshableListActivityController<T extends ListActivity & RefreshHandler> extends
		RefreshableActivityController<T> {

	public RefreshableListActivityController(T activity) {
		super(activity);
	}

	@Override
	protected void setProgressVisible(boolean visible) {
	}
}
