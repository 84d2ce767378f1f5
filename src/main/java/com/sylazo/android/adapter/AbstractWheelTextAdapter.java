/*
 * Turns item text into reusable single-line, centered TextViews for a wheel; subclasses supply
 * getItemText and, through WheelViewAdapter, getItemsCount. Data set observers are held in a list
 * created on the first registration.
 */
package com.sylazo.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter whose items are TextViews showing {@link #getItemText(int)}.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Default text color */
	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;

	/** Default text size */
	private static final int DEFAULT_TEXT_SIZE = 18;

	// Current context
	protected Context context;

	// Data set observers
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns text for specified item
	 * 
	 * @param index
	 *            the item index
	 * @return the text of specified items
	 */
	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes, such as -1 or getItemsCount(), yield null rather than a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused only when it is a TextView; anything else is replaced with a
		// fresh one.
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: createTextView();
		CharSequence text = getItemText(index);
		// Null text is shown as empty, so a recycled view never keeps its old label.
		textView.setText(text == null ? "" : text);
		return textView;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: createTextView();
		textView.setText("");
		return textView;
	}

	private TextView createTextView() {
		TextView textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(DEFAULT_TEXT_COLOR);
		// TextView.setTextSize(float) reads the value as scaled pixels, so 18 follows the user's
		// font scale.
		textView.setTextSize(DEFAULT_TEXT_SIZE);
		textView.setGravity(Gravity.CENTER);
		textView.setLines(1);
		return textView;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Unregistering before any registration does nothing.
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
