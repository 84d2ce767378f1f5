/*
 * Base view builder that keeps the Context given at construction and hands it to subclasses
 * through getContext.
 */
package com.sylazo.android.adapter;

import android.content.Context;

import com.sylazo.android.util.ContextProvider;

public abstract class ViewBuilderBase implements ViewBuilder, ContextProvider {

    private Context context;

    public ViewBuilderBase(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

}
