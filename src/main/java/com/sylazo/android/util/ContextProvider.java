/*
 * Lets a component hand out the Context it works in.
 */
package com.sylazo.android.util;

import android.content.Context;

public interface ContextProvider {

	public Context getContext();
}
