/*
 * Contract for objects that build and return a View from create.
 */
package com.sylazo.android.adapter;

import android.view.View;

public interface ViewBuilder {
    View create();
}
