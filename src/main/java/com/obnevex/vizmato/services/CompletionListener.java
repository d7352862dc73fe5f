package com.obnevex.vizmato.services;

import com.obnevex.vizmato.track.GenreItem;

import java.util.ArrayList;

/**
 * Receives the parsed genre list, which GenreListTask passes even when null.
 */
public interface CompletionListener {
	public void onCompletion(ArrayList<GenreItem> genres);
}
