/*
 * Holds one genre card row of ViztunesAdapter, which shows up to two genres side by side, and
 * turns a click on either half into a request to open that genre's track list. Both names are
 * white and use the app typeface. ViztunesAdapter.onBindViewHolder tags each name view with its
 * index into owner.genreNames and sets this holder as the click listener of each visible half.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmatp.R;

class GenreCardViewHolder extends AudioListViewHolder implements View.OnClickListener {

    final ViztunesAdapter owner;
    TextView firstGenreName;
    TextView secondGenreName;
    View firstGenreHolder;
    View secondGenreHolder;
    View firstGenreBackground;
    View secondGenreBackground;

    GenreCardViewHolder(ViztunesAdapter adapter, View v) {
        super(adapter, v);
        owner = adapter;
        firstGenreName = (TextView) v.findViewById(R.id.music_first_genre_name);
        secondGenreName = (TextView) v.findViewById(R.id.music_second_genre_name);
        firstGenreHolder = v.findViewById(R.id.music_first_genre_holder);
        secondGenreHolder = v.findViewById(R.id.music_second_genre_holder);
        firstGenreBackground = v.findViewById(R.id.music_first_genre_background);
        secondGenreBackground = v.findViewById(R.id.music_second_genre_background);

        firstGenreName.setTextColor(Color.WHITE);
        secondGenreName.setTextColor(Color.WHITE);

        Typeface type = DZDazzleApplication.getAppTypeface();
        firstGenreName.setTypeface(type);
        secondGenreName.setTypeface(type);
    }

    @Override
    public void onClick(View view) {
        String name;
        // Any clicked view other than the first holder counts as the second half. The tag read
        // here is the genre index set during bind.
        if (view.equals(firstGenreHolder)) {
            int index = (int) firstGenreName.getTag();
            name = owner.genreNames[index];
        } else {
            int index = (int) secondGenreName.getTag();
            name = owner.genreNames[index];
        }
        if (owner.callback != null) {
            owner.callback.openGenreList(name);
        }
    }
}
