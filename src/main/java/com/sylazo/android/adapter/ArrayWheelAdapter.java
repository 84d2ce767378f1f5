package com.sylazo.android.adapter;

import android.content.Context;

import java.util.List;

/**
 * The simple Array wheel adapter
 * 
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	// items
	private T items[];
	private List<T> listItems;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	public ArrayWheelAdapter(Context context, List<T> items) {
		super(context);
		this.listItems = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// The list, even an empty one, takes priority over items; the array is read only when no
		// list was given.
		if (listItems != null) {
			if (index >= 0 && index < listItems.size()) {
				T item = listItems.get(index);
				if (item instanceof CharSequence) {
					return (CharSequence) item;
				}
				return item.toString();
			}
		} else {
			if (index >= 0 && index < items.length) {
				T item = items[index];
				if (item instanceof CharSequence) {
					return (CharSequence) item;
				}
				return item.toString();
			}
		}

		// Only reached for an out-of-range index.
		return null;
	}

	@Override
	public int getItemsCount() {
		// Follows the same source choice as getItemText, so the count matches the indexes that can
		// be read.
		return listItems != null ? listItems.size() : items.length;
	}
}
