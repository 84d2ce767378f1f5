/*
 * Base for actions that need an Android Context: it keeps the one given at construction and
 * returns it from getContext.
 */
package com.sylazo.android.action;

import android.content.Context;

import com.sylazo.action.Action;
import com.sylazo.android.util.ContextProvider;

public abstract class ActionBase implements ContextProvider, Action {

	private Context context;

	public ActionBase(Context context) {
		this.context = context;
	}

	@Override
	public Context getContext() {
		return context;
	}

}
