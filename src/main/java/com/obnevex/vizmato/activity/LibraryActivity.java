package com.obnevex.vizmato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevex.vizmato.YouTubeExplorer.UploadExtraKeys;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.download.NetworkMonitor;
import com.obnevex.vizmato.services.CompletionListener;
import com.obnevex.vizmato.services.ForwardingResultReceiver;
import com.obnevex.vizmato.services.GenreListTask;
import com.obnevex.vizmato.services.OnResultListener;
import com.obnevex.vizmato.services.StartupService;
import com.obnevex.vizmato.track.GenreItem;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorded videos in the app's video folder; picking one opens it in the edit screen.
 * Started from home and by a push ("main_screen"), and from Explore ("explore_screen") to pick a
 * video to upload. A push may open it on the tab of recommended videos instead, or with a
 * recommended video, which the device's player opens over it.
 */
public class LibraryActivity extends AppCompatActivity {

    static final String KEY_PARENT_CONTEXT = "parent_context";
    /** Set by the edit screen: the pick is handed back to add to the movie being edited. */
    static final String KEY_UPDATE_MOVIE = "update_movie";
    static final String KEY_LIBRARY_TAB_ID = "key_library_tab_id";
    static final int TAB_RECOMMENDED = 2;
    /** Set by a push: the recommended video to watch. */
    static final String KEY_RECOMMENDED_VIDEO_URL = "recommended_video_url";

    private final List<File> mVideos = new ArrayList<>();
    private BroadcastReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        ListView list = (ListView) findViewById(R.id.library_list);
        list.setEmptyView(findViewById(R.id.library_empty));
        String videoUrl = getIntent().getStringExtra(KEY_RECOMMENDED_VIDEO_URL);
        if (videoUrl != null && savedInstanceState == null) {
            // watched in the device's player, as My videos plays a movie
            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(AppUtils.serverUrl(videoUrl)), "video/*"));
        }
        if (getIntent().getIntExtra(KEY_LIBRARY_TAB_ID, 0) == TAB_RECOMMENDED) {
            showRecommended(list);
            return;
        }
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
     * The stored recommended videos by their thumbnails. Each time the network comes up while the
     * tab is open, the start-up sync runs again, and a newer list it stores is shown.
     */
    private void showRecommended(ListView list) {
        ((TextView) findViewById(R.id.library_empty)).setText(R.string.library_recommended_empty);
        final ArrayAdapter<GenreItem> adapter = new ArrayAdapter<GenreItem>(this, android.R.layout.activity_list_item,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                String name = getItem(position).getThumbnailName();
                ((TextView) row.findViewById(android.R.id.text1)).setText(name);
                // only a landed thumbnail is opened: on this host opening a missing one leaves an empty
                // file in its place, which the sync then takes for downloaded
                File thumbnail = new File(AppUtils.THUMBNAIL_DIR, name);
                ((ImageView) row.findViewById(android.R.id.icon)).setImageBitmap(
                        thumbnail.exists() ? BitmapFactory.decodeFile(thumbnail.getPath()) : null);
                return row;
            }
        };
        list.setAdapter(adapter);
        final CompletionListener show = new CompletionListener() {
            @Override
            public void onCompletion(ArrayList<GenreItem> genres) {
                adapter.clear();
                if (genres != null) {
                    adapter.addAll(genres);
                }
            }
        };
        new GenreListTask(this, show).execute();
        final ForwardingResultReceiver receiver = new ForwardingResultReceiver(new Handler());
        receiver.setListener(new OnResultListener() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                new GenreListTask(LibraryActivity.this, show).execute();
            }
        });
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("noConnectivity", false)) {
                    // the server config first, as at start: a start without network stored no
                    // cloud path, which the thumbnails download from
                    startService(new Intent(context, StartupService.class).putExtra("key_init_server_update", true));
                    startService(new Intent(context, StartupService.class)
                            .putExtra("key_init_recomdded_video_update", true)
                            .putExtra("key_thumbnail_download", true)
                            .putExtra("receiverTag", receiver));
                }
            }
        };
        NetworkMonitor.getInstance().register(this, mNetworkReceiver);
    }

    @Override
    protected void onDestroy() {
        if (mNetworkReceiver != null) {
            NetworkMonitor.getInstance().unregister(this, mNetworkReceiver);
        }
        super.onDestroy();
    }

    /**
     * A pick from Explore ("explore_screen") opens the upload form, with the duration Explore
     * gives a shared video, and the upload ends back on Explore; every other pick opens the edit
     * screen.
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
        intent.putExtra("key_clear_back_stack", upload);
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
