/*
 * Inflates one subscription list row and keeps references to its query, mark and description texts
 * and its cancel button.
 */
package com.sylazo.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylazo.android.R;

public class SubscribeInfoHolder {
    public TextView query;

    public TextView markTextView;

    public TextView descTextView;

    public Button cancelButton;

    public View view;

    public SubscribeInfoHolder(Context context) {
        view = View.inflate(context, R.layout.list_item_subscribe, null);
        query = (TextView) view.findViewById(R.id.query);
        descTextView = (TextView) view.findViewById(R.id.description);
        markTextView = (TextView) view.findViewById(R.id.mark_text);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        // The holder can be read back from the row through getTag.
        view.setTag(this);
    }
}
