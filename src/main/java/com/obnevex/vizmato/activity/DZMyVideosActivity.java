package com.obnevex.vizmato.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnevex.vizmato.adapters.ShareReceiver;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmatp.R;

import java.io.File;

/**
 * The movies exported from the edit screen, each playable and shareable. The share chooser
 * reports the app picked to ShareReceiver.
 */
public class DZMyVideosActivity extends AppCompatActivity {

    static final String VIDEO_TYPE = "video/mp4";
    /** The manifest's FileProvider, through which other apps read the exported movies. */
    static final String FILE_PROVIDER = "com.obnevex.vizmatp.fileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        ListView list = (ListView) findViewById(R.id.my_videos_list);
        list.setEmptyView(findViewById(R.id.my_videos_empty));
        list.setAdapter(new ArrayAdapter<File>(this, R.layout.my_videos_row, R.id.my_video_name,
                LibraryActivity.listVideos(new File(FilePaths.getBaseDir() + FilePaths.EXPORT_FOLDER))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final File video = getItem(position);
                ((TextView) row.findViewById(R.id.my_video_name)).setText(video.getName());
                row.findViewById(R.id.my_video_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(video);
                    }
                });
                row.findViewById(R.id.my_video_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(video);
                    }
                });
                return row;
            }
        });
    }

    private void play(File video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(this, FILE_PROVIDER, video), VIDEO_TYPE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void share(File video) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(VIDEO_TYPE);
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILE_PROVIDER, video));
        String title = getString(R.string.my_videos_share);
        if (Build.VERSION.SDK_INT >= 22) {
            // The chooser fills in EXTRA_CHOSEN_COMPONENT, so the broadcast must stay mutable.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            PendingIntent chosen = PendingIntent.getBroadcast(this, 0, new Intent(this, ShareReceiver.class), flags);
            startActivity(Intent.createChooser(send, title, chosen.getIntentSender()));
        } else {
            startActivity(Intent.createChooser(send, title));
        }
    }
}
