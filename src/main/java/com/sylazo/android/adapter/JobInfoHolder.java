/*
 * Inflates one job list row and keeps references to its three text lines, new-marker image, text
 * and button areas, and the save, share and relation buttons.
 */
package com.sylazo.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.android.R;

public class JobInfoHolder {
    public TextView positionName;

    public TextView companyName;

    public TextView address;

    public View view;

    public LinearLayout btnLayout;

    public ImageView newImageView;

    public Button saveButton;

    public Button shareButton;

    public Button relationButton;

    public LinearLayout textLayout;

    public JobInfoHolder(Context context) {
        view = View.inflate(context, R.layout.list_item_jobinfo, null);
        positionName = (TextView) view.findViewById(R.id.text1);
        companyName = (TextView) view.findViewById(R.id.text2);
        address = (TextView) view.findViewById(R.id.text3);
        newImageView = (ImageView) view.findViewById(R.id.new_image_view);
        textLayout = (LinearLayout) view.findViewById(R.id.text_view);
        btnLayout = (LinearLayout) view.findViewById(R.id.button_view);
        saveButton = (Button) view.findViewById(R.id.save_btn);
        shareButton = (Button) view.findViewById(R.id.share_btn);
        relationButton = (Button) view.findViewById(R.id.relation_btn);
        // Tagging the row with its holder lets code that has the view recover these references
        // through getTag without calling findViewById again.
        view.setTag(this);
    }

}
