package com.obnevex.vizmato.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.dialog.AppPreferences;
import com.obnevex.vizmato.track.GenreItem;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads the stored recommended list off the main thread and parses it with Gson into GenreItem
 * objects. onPostExecute then hands the result to the CompletionListener; the result is null if
 * nothing is stored or parsing fails.
 */
public class GenreListTask extends AsyncTask {
	private CompletionListener listener;
	private Context context;
	private ArrayList<String> names,urls;
	/**
	 * listener must be non-null, because deliverGenres calls it without a check.
	 */
	public GenreListTask(Context pContext, CompletionListener listener) {
		names = new ArrayList<>();
		urls = new ArrayList<>();
		this.context = pContext;
		this.listener = listener;
	}
	
	protected ArrayList<GenreItem> loadGenresInBackground(Object... params) {
		ArrayList<GenreItem> genreItemArrayList = null;
		try {
				String json = AppPreferences.getInstance(context).getRecommendedList();
				Log.e("notification", "doInBackground: "+json );
				Gson gson = new Gson();
				// The TypeToken subclass gives Gson the full ArrayList<GenreItem> type, which a
				// plain class literal cannot express.
				java.lang.reflect.Type listType = new GenreListTypeToken(this).getType();
				genreItemArrayList = gson.fromJson(json, listType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return genreItemArrayList;
	}

	protected void deliverGenres(ArrayList<GenreItem> genreItemArrayList) {
		listener.onCompletion(genreItemArrayList);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadGenresInBackground(params);
	}

	/**
	 * The raw AsyncTask types mean the background result arrives as Object and is cast back here;
	 * a null result casts without error.
	 */
	@Override
	protected void onPostExecute(Object o) {
		deliverGenres((ArrayList<GenreItem>) o);
	}

}
