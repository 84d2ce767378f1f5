/*
 * Single-method contract that lets other code reload a screen without knowing its class.
 */
package com.sylazo.android.util;

/**
 * Implemented by screens that reload their content on request.
 */
public interface Refreshable {

	public void refresh();
}
