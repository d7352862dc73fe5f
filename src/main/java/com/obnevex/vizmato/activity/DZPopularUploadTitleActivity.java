package com.obnevex.vizmato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.obnevex.vizmato.YouTubeExplorer.UploadExtraKeys;
import com.obnevex.vizmato.YouTubeExplorer.UploadListener;
import com.obnevex.vizmato.YouTubeExplorer.UploadService;
import com.obnevex.vizmato.YouTubeExplorer.YouTubeUploader;
import com.obnevex.vizmato.account.LoginPrefs;
import com.obnevex.vizmato.tags.TagSelectorView;
import com.obnevex.vizmatp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The Explore upload form: title, description and up to four tags for the video in the intent's
 * data, handed to UploadService for the signed-in account. Shows the upload's progress and ends
 * with RESULT_OK once the video is up and processed, else RESULT_CANCELED. A consent the upload
 * needs arrives as the uploader's "com.obnevex.vizmato" broadcast and is shown here.
 */
public class DZPopularUploadTitleActivity extends AppCompatActivity implements UploadListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static final String AUTH_ACTION = "com.obnevex.vizmato";

    GoogleApiClient mGoogleApiClient;
    TagSelectorView mTagSelector;
    private Uri mVideoUri;
    private int mDuration;
    private EditText mTitle;
    private EditText mDescription;
    private View mUploadButton;
    private ProgressBar mProgress;
    private TextView mStatus;

    private final BroadcastReceiver mAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent consent = intent.getParcelableExtra(AUTH_ACTION);
            if (consent != null)
                startActivity(consent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_upload_title);
        mVideoUri = getIntent().getData();
        mDuration = getIntent().getIntExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 1);
        mTitle = (EditText) findViewById(R.id.upload_title);
        mDescription = (EditText) findViewById(R.id.upload_description);
        mProgress = (ProgressBar) findViewById(R.id.upload_progress);
        mStatus = (TextView) findViewById(R.id.upload_status);
        mTagSelector = new TagSelectorView(this, (RecyclerView) findViewById(R.id.upload_selected_tags),
                findViewById(R.id.upload_tags_more), (EditText) findViewById(R.id.upload_tag_input),
                (TextView) findViewById(R.id.upload_tags_empty));
        mTagSelector.populateTags(this, (LinearLayout) findViewById(R.id.upload_tag_container));
        mUploadButton = findViewById(R.id.upload_button);
        mUploadButton.setEnabled(false);
        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpload();
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(mAuthReceiver, new IntentFilter(AUTH_ACTION));
        YouTubeUploader.setListener(this);
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_PROFILE).build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthReceiver);
        YouTubeUploader.setListener(null);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        mUploadButton.setEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Toast.makeText(this, R.string.alert_alert_login_failed, Toast.LENGTH_SHORT).show();
        finishUpload(RESULT_CANCELED);
    }

    final void startUpload() {
        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        String title = mTitle.getText().toString();
        String description = mDescription.getText().toString();
        Intent upload = new Intent(this, UploadService.class);
        upload.setData(mVideoUri);
        upload.putExtra("AccountKey", Plus.AccountApi.getAccountName(mGoogleApiClient));
        upload.putExtra(UploadExtraKeys.UPLOAD_TITLE_KEY, title);
        upload.putExtra(UploadExtraKeys.UPLOAD_DESCRIPTION_KEY, description);
        upload.putExtra("key_tags", mTagSelector.getSelectedIds());
        upload.putExtra("key_author_name", person.getDisplayName());
        upload.putExtra("key_author_photo_url", person.getImage().getUrl());
        upload.putExtra("key_date_created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        upload.putExtra("key_title", title);
        upload.putExtra("key_description", description);
        upload.putExtra("key_viz_user_id", LoginPrefs.getUserId(this));
        upload.putExtra(UploadExtraKeys.VIDEO_DURATION_KEY, mDuration);
        startService(upload);
        mUploadButton.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mStatus.setText(R.string.upload_starting);
    }

    /**
     * With key_clear_back_stack, the upload ends back on Explore: the screens between it and this
     * form (the library's pick) close too. A caller waiting for the result takes it instead.
     */
    final void finishUpload(int result) {
        setResult(result);
        if (getIntent().getBooleanExtra("key_clear_back_stack", false) && getCallingActivity() == null)
            startActivity(new Intent(this, ExploreActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    // UploadListener: called on the upload service's thread.

    @Override
    public void onUploadStarted() {
        showStatus(0, getString(R.string.upload_uploading, 0));
    }

    @Override
    public void onProgress(int value) {
        showStatus(value, getString(R.string.upload_uploading, value));
    }

    @Override
    public void onProcessingProgress(int value) {
        showStatus(100, getString(R.string.upload_processing));
    }

    @Override
    public void onUploadComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishUpload(RESULT_OK);
            }
        });
    }

    @Override
    public void onError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DZPopularUploadTitleActivity.this, getString(R.string.upload_failed, error), Toast.LENGTH_SHORT).show();
                finishUpload(RESULT_CANCELED);
            }
        });
    }

    private void showStatus(final int progress, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setProgress(progress);
                mStatus.setText(status);
            }
        });
    }
}
