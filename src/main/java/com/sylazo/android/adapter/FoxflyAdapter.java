/*
 * Base list adapter whose subclasses must return the item as T instead of Object.
 */
package com.sylazo.android.adapter;

import android.widget.BaseAdapter;

public abstract class FoxflyAdapter<T> extends BaseAdapter {

    @Override
    public abstract T getItem(int index);

}
