/*
 * Holds the title row of ViztunesAdapter, which is view type 0 at position 1.
 * ViztunesAdapter.onBindViewHolder sets its text; here it is only styled black in the app
 * typeface.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmatp.R;

class HeaderViewHolder extends AudioListViewHolder {

    final ViztunesAdapter owner;
    TextView headerTitle;

    HeaderViewHolder(ViztunesAdapter adapter, View v) {
        super(adapter, v);
        owner = adapter;
        headerTitle = (TextView) v.findViewById(R.id.music_header_title);
        headerTitle.setTextColor(Color.BLACK);

        Typeface type = DZDazzleApplication.getAppTypeface();
        headerTitle.setTypeface(type);
    }
}
