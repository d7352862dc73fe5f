/*
 * Signs the user into a Google account through a GoogleApiClient with the Plus API, finds their
 * YouTube channel id, and hands a shared video to an upload screen. onCreate reads the shared
 * stream URI and stops early when offline. Otherwise it builds the client and connects, asking for
 * GET_ACCOUNTS first when needed. onConnected then uploads at once when a user id is stored, or
 * runs getChannelId. getChannelId queries the YouTube Data API off the main thread. From the
 * result it stores the id and uploads or finishes, or it shows a no-channel dialog and signs out.
 * Account resolution, OAuth consent and the upload screen all report back through
 * onActivityResult, which resumes the flow or finishes.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.obnevex.vizmato.YouTubeExplorer.TagFetchTask;
import com.obnevex.vizmato.YouTubeExplorer.UploadExtraKeys;
import com.obnevex.vizmato.YouTubeExplorer.YouTubeScopes;
import com.obnevex.vizmato.account.LoginPrefs;
import com.obnevex.vizmato.account.UserNameUpdateTask;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.ConfirmCallback;
import com.obnevex.vizmato.dialog.DialogUtils;
import com.obnevex.vizmato.dialog.PermissionUtils;
import com.obnevex.vizmatp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;

import java.io.IOException;
import java.util.Arrays;

/**
 * The activity takes the GoogleApiClient callbacks itself: the client built in onCreate registers
 * it for both connected and failed events.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExploreShareActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = ExploreShareActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Request codes for startActivityForResult. Each tells onActivityResult which flow to resume:
     * account resolution, OAuth consent asked for by the YouTube call, or the upload screen.
     */
    private static final int ACCOUNT_SELECTOR_REQUEST_ID = 0;
    private static final int ACCOUNT_AUTHORIZATION_REQUEST_ID = 3;
    private static final int UPLOAD_REQUEST_ID = 4;
    /**
     * Used by every YouTube service that getChannelId builds in this activity.
     */
    private final JsonFactory JSON_FACTORY = new GsonFactory();
    private final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    /**
     * Limits the offline dialog to one showing per activity instance.
     */
    private boolean isNoNetworkAlertShown;
    /**
     * Video URI taken from the share intent's EXTRA_STREAM. It stays null when no stream was
     * shared and is passed as the upload screen's data.
     */
    private Uri mTargetUri;

    GoogleApiClient mGoogleApiClient;
    /**
     * Set when a video should be uploaded once the channel id is known. onPostExecute reads it and
     * uploadVideoToYouTube clears it.
     */
    Boolean isNativeUploadActive = false;

    /**
     * Builds an OAuth2 credential for the account the Plus client is signed in with, makes a
     * YouTube service from it, and fetches the user's own channel on an AsyncTask.
     * mGoogleApiClient must be connected, because the account name comes from it. This runs again
     * from onActivityResult after the user grants consent.
     */
    private void getChannelId() {
        ExploreAnalytics.getInstance(getBaseContext()).trackSignIn();
        GoogleAccountCredential accountCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(YouTubeScopes.SCOPES));
        accountCredential.setBackOff(new ExponentialBackOff());
        accountCredential.setSelectedAccountName(Plus.AccountApi.getAccountName(mGoogleApiClient));

        final YouTube mService = new YouTube.Builder(HTTP_TRANSPORT,
                JSON_FACTORY, accountCredential)
                .setRootUrl(AppUtils.youTubeRootUrl())
                .setApplicationName(getResources().getString(R.string.app_name))
                .build();
        AsyncTask<Void, UserRecoverableAuthIOException, String> getIdAsyncTask =
                new AsyncTask<Void, UserRecoverableAuthIOException, String>() {

                    private boolean authRequested;

                    // Runs on the main thread, through onProgressUpdate, because it starts an
                    // activity. The flag stops onPostExecute from finishing while the consent
                    // screen is open.
                    private void requestAuth(UserRecoverableAuthIOException e) {
                        authRequested = true;
                        Intent intent = e.getIntent();
                        startActivityForResult(intent, ACCOUNT_AUTHORIZATION_REQUEST_ID);
                    }

                    // Result contract: null means finish quietly (or, after an auth prompt, wait for
                    // its result), "none" means the account has no usable channel, anything else is
                    // the channel id to save.
                    @Override
                    protected String doInBackground(Void... voids) {
                        String channelID = null;
                        try {
                            // setMine limits the list to the signed-in user's channels. The part
                            // list picks which sections come back, including the status read by
                            // the link check below.
                            ChannelListResponse channelList = mService.channels()
                                    .list("status,snippet,statistics,contentDetails")
                                    .setMine(true)
                                    .execute();
                            // A null or empty item list means the account has no YouTube channel.
                            if (channelList.getItems() == null || channelList.getItems().isEmpty()) {
                                return "none";
                            }
                            channelID = channelList.getItems().get(0).getId();
                            // All three of these end in the catch below and turn the result into
                            // "none": an unlinked channel, a missing status, or a null isLinked
                            // (unboxing a null Boolean throws).
                            try {
                                if (!channelList.getItems().get(0).getStatus().getIsLinked()) {
                                    throw new NullPointerException("noChannel");
                                }
                            } catch (NullPointerException ne) {
                                ne.printStackTrace();
                                channelID = "none";
                            }

                            // An uploads playlist id ("UU...") maps to the channel id ("UC...")
                            if (channelID == null) {
                                channelID = "none";
                            } else if (channelID.startsWith("UU")) {
                                // Only the prefix changes, since startsWith ensures the first
                                // match is at the start: "UUabc" becomes "UCabc".
                                channelID = channelID.replaceFirst("UU", "UC");
                            }
                        } catch (final UserRecoverableAuthIOException e) {
                            // This catch comes before the IOException one because
                            // UserRecoverableAuthIOException is a subclass of IOException.
                            // Otherwise a consent prompt would be reported as no channel.
                            // publishProgress moves the prompt onto the main thread, and null is
                            // returned.
                            e.printStackTrace();
                            publishProgress(e);
                            channelID = null;
                        } catch (IOException e) {
                            // Any other network or API failure is treated as the account having no
                            // usable channel.
                            e.printStackTrace();
                            channelID = "none";
                        } catch (IllegalStateException ie) {
                            // Null here closes the activity quietly, because no auth request was
                            // made.
                            ie.printStackTrace();
                            channelID = null;
                        }
                        return channelID;
                    }

                    @Override
                    protected void onPostExecute(final String s) {
                        // Reached after an auth prompt or an IllegalStateException; no user id is
                        // stored in either case. After an auth prompt the activity stays open for
                        // the consent result.
                        if (null == s) {
                            if (!authRequested) {
                                finishActivity();
                            }
                        } else if (s.equalsIgnoreCase("none")) {
                            // Clears the stored id and waits for the user to confirm before
                            // finishing. It signs the account out of the client at the same time.
                            LoginPrefs.saveUserId(ExploreShareActivity.this, "");
                            DialogUtils.showConfirmDialog(ExploreShareActivity.this, R.string.alert_no_channel,
                                    new ConfirmCallback() {
                                        @Override
                                        public void onPositiveClicked() {
                                            finishActivity();
                                        }
                                    }
                            );
                            signOut();
                        } else {
                            // Stores the channel id as the user id. The name and avatar are then
                            // refreshed in the background, with arguments in this order: display
                            // name, image URL, channel id.
                            LoginPrefs.saveUserId(ExploreShareActivity.this, s);
                            new UserNameUpdateTask().execute(
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName(),
                                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl(),
                                    s);
                            // A pending shared video goes straight on to upload; otherwise signing
                            // in was the whole job.
                            if (isNativeUploadActive) {
                                uploadVideoToYouTube();
                            } else {
                                finishActivity();
                            }
                        }
                    }

                    @Override
                    protected void onProgressUpdate(UserRecoverableAuthIOException... values) {
                        requestAuth(values[0]);
                    }
                };
        getIdAsyncTask.execute();
    }

    /**
     * Shows the offline dialog only once; confirming it closes the activity. BadTokenException and
     * IllegalStateException are swallowed for when the window can no longer show a dialog.
     */
    private void showNetworkError() {
        if (!isNoNetworkAlertShown) {
            try {
                isNoNetworkAlertShown = true;
                DialogUtils.showConfirmDialog(this, getResources().getString(R.string.no_internet_connection),
                        getResources().getString(R.string.no_internet_connection_des),
                        -1,
                        new ConfirmCallback() {
                            @Override
                            public void onPositiveClicked() {
                                // From API 21 the finish waits 100 ms on a Handler, and the
                                // runnable removes itself before finishing.
                                if (android.os.Build.VERSION.SDK_INT >= 21) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(this);
                                            finishActivity();
                                        }
                                    }, 100);
                                } else {
                                    finishActivity();
                                }
                            }
                        });
            } catch (WindowManager.BadTokenException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled request code either resumes the sign-in flow or closes the activity.
        switch (requestCode) {
            case ACCOUNT_SELECTOR_REQUEST_ID: {
                if (resultCode == Activity.RESULT_OK) {
                    // Resolution succeeded, so the client connects again and onConnected follows
                    // on success.
                    connectToGoogleAccount();
                } else {
                    Toast.makeText(this,
                            R.string.alert_alert_login_failed, Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
                break;
            }
            case ACCOUNT_AUTHORIZATION_REQUEST_ID: {
                if (resultCode == Activity.RESULT_OK) {
                    // Consent was granted, so the channel query that needed it runs again from the
                    // start.
                    getChannelId();
                } else {
                    Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
                break;
            }
            case UPLOAD_REQUEST_ID: {
                // The upload screen's outcome only picks the toast; the activity finishes either
                // way.
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, R.string.share_to_explore_success, Toast.LENGTH_SHORT).show();
                    finishActivity();
                } else {
                    Toast.makeText(this, R.string.share_to_explore_failed, Toast.LENGTH_SHORT).show();
                    finishActivity();
                }
                break;
            }
        }
    }

    /**
     * Finishes with no transition animation, matching the zero transition set in onCreate.
     */
    final void finishActivity() {
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The client is null when onCreate returned early for lack of network.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A stored user id means the channel is already known, so sign-in leads straight to
        // upload.
        if (LoginPrefs.getUserId(this) != null) {
            uploadVideoToYouTube();
        } else {
            getChannelId();
        }
    }

    /**
     * Returns true when there is no network, after showing the offline dialog, so the caller
     * stops. Returns false when online.
     */
    private boolean checkForInternetConnection() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return true;
        }
        return false;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * The connection waits for the GET_ACCOUNTS grant. Request code 15 is handled in
     * onRequestPermissionsResult, which connects on a grant.
     */
    private void connectToGoogleAccount() {
        if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS})) {
            PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 15);
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void disconnectGoogleAccount() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A resolvable failure is launched with ACCOUNT_SELECTOR_REQUEST_ID, so its result
        // reconnects through onActivityResult. Otherwise the user is told, and the activity closes
        // once they confirm.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, ACCOUNT_SELECTOR_REQUEST_ID);
            } catch (IntentSender.SendIntentException e) {
                Log.e("Google SignIn", e.toString(), e);
            }
        } else {
            DialogUtils.showConfirmDialog(ExploreShareActivity.this, R.string.alert_alert_login_failed,
                    new ConfirmCallback() {
                        @Override
                        public void onPositiveClicked() {
                            finishActivity();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shared stream sets mTargetUri, and the upload counts as pending only when that URI is
        // non-null.
        try {
            if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
                mTargetUri = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
                isNativeUploadActive = (mTargetUri != null);
                Log.d(TAG, "onCreate:shareData: " + mTargetUri);
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_explore_share);
        // When offline, the dialog is shown and nothing else is set up, which leaves
        // mGoogleApiClient null.
        if (checkForInternetConnection()) {
            return;
        }
        new TagFetchTask().execute();
        // Built on the application context with the Plus API and profile scope. The account name
        // and profile used later are read from this client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient
                    .Builder(getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API, Plus.PlusOptions.builder().build())
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .build();
        }
        // Logged-in users reconnect directly. Otherwise handleUpload marks the upload as pending
        // before connecting, so onPostExecute uploads once the channel id is found.
        if (LoginPrefs.isLoggedIn(this)) {
            connectToGoogleAccount();
        } else {
            Log.i(TAG, "initView: handling share target");
            handleUpload();
        }
    }

    /**
     * When already connected, the upload starts now. Otherwise the pending flag is set so that the
     * path after sign-in in onPostExecute goes on to upload.
     */
    private void handleUpload() {
        if (mGoogleApiClient.isConnected()) {
            uploadVideoToYouTube();
        } else {
            isNativeUploadActive = true;
            connectToGoogleAccount();
        }
    }

    /**
     * Only clears the stored login flag; signOut disconnects the client separately.
     */
    private void logoutGoogleAccount() {
        LoginPrefs.setLoginState(this, false);
    }

    /**
     * Only logs when the client is not connected. The default account is cleared while the client
     * is still connected, before disconnectGoogleAccount runs.
     */
    final void signOut() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            LoginPrefs.saveUserId(this, "");
            disconnectGoogleAccount();
            logoutGoogleAccount();
            ExploreAnalytics.getInstance(getBaseContext()).trackSignOut();
        } else {
            Log.e(TAG, "logout: not signed in");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 15 is the GET_ACCOUNTS request made by connectToGoogleAccount and
            // uploadVideoToYouTube. A grant connects the client; a denial or a cancelled dialog
            // closes the activity.
            case 15: {
                // If request is cancelled, the result arrays are empty.
                // Permission Granted Case
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mGoogleApiClient.connect();
                    ExploreAnalytics.getInstance(this).recordTrim();
                }
                // Permission Denied Case
                else {
                    ExploreAnalytics.getInstance(this).recordRotate();
                    Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_LONG).show();
                    finishActivity();
                }
                break;
            }

            // Code 16 acts only on denial or cancellation, by closing the activity; a grant needs
            // nothing here.
            case 16: {
                // If request is cancelled, the result arrays are empty.
                // Permission Denied Case
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.storage_permission_deny, Toast.LENGTH_LONG).show();
                    finishActivity();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Needs a stored user id. Without one, the channel query is started, a no-channel toast is
     * shown, and the activity finishes. With one, it goes on only when requestPermissions for
     * GET_ACCOUNTS returns true, then opens the title screen for a result under UPLOAD_REQUEST_ID.
     */
    final void uploadVideoToYouTube() {
        if (null != LoginPrefs.getUserId(this)) {
            if (PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 15)) {
                Intent startIntent = new Intent(this, DZPopularUploadTitleActivity.class);
                // Sends a fixed duration of 200, the shared URI as data, and key_clear_back_stack
                // set to true.
                startIntent.putExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 200);
                startIntent.setData(mTargetUri);
                startIntent.putExtra("key_clear_back_stack", true);
                startActivityForResult(startIntent, UPLOAD_REQUEST_ID);
            } else {
                Log.e(TAG, "uploadVideoToYouTube: permission denied");
                Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_SHORT).show();
                finishActivity();
            }
            // The pending flag is cleared whether or not the screen opened.
            isNativeUploadActive = false;
        } else {
            getChannelId();
            Toast.makeText(this, R.string.error_upload_no_channel, Toast.LENGTH_SHORT).show();
            finishActivity();
        }
    }
}
