package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnevex.vizmato.YouTubeExplorer.UploadExtraKeys;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorded videos in the app's video folder; picking one opens it in the edit screen.
 * Started from home and by a push ("main_screen"), and from Explore ("explore_screen") to pick a
 * video to upload.
 */
public class LibraryActivity extends AppCompatActivity {

    static final String KEY_PARENT_CONTEXT = "parent_context";
    /** Set by the edit screen: the pick is handed back to add to the movie being edited. */
    static final String KEY_UPDATE_MOVIE = "update_movie";

    private final List<File> mVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        ListView list = (ListView) findViewById(R.id.library_list);
        list.setEmptyView(findViewById(R.id.library_empty));
        mVideos.addAll(listVideos(new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER)));
        List<String> names = new ArrayList<>();
        for (File video : mVideos) {
            names.add(video.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openVideo(mVideos.get(position));
            }
        });
    }

    /**
     * A pick from Explore ("explore_screen") opens the upload form, with the duration Explore
     * gives a shared video; every other pick opens the edit screen.
     */
    private void openVideo(File video) {
        if (getIntent().getBooleanExtra(KEY_UPDATE_MOVIE, false)) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(video)));
            finish();
            return;
        }
        boolean upload = "explore_screen".equals(getIntent().getStringExtra(KEY_PARENT_CONTEXT));
        Intent intent = new Intent(this, upload ? DZPopularUploadTitleActivity.class : DZEditActivity.class);
        intent.putExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 200);
        intent.setData(Uri.fromFile(video));
        intent.putExtra(KEY_PARENT_CONTEXT, getIntent().getStringExtra(KEY_PARENT_CONTEXT));
        startActivity(intent);
    }

    /** The .mp4 files of a folder, newest first. */
    static List<File> listVideos(File folder) {
        List<File> videos = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")) {
                    videos.add(file);
                }
            }
        }
        java.util.Collections.sort(videos, new java.util.Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return videos;
    }
}
