package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.vizmato.YouTubeExplorer.TagFetchTask;
import com.obnevex.vizmato.YouTubeExplorer.UploadExtraKeys;
import com.obnevex.vizmato.YouTubeExplorer.YouTubeScopes;
import com.obnevex.vizmato.account.FlagVideoCallback;
import com.obnevex.vizmato.account.FlagVideoTask;
import com.obnevex.vizmato.account.LoginPrefs;
import com.obnevex.vizmato.account.ProfileImageUploader;
import com.obnevex.vizmato.account.ProfileUploadCallback;
import com.obnevex.vizmato.account.QueryParser;
import com.obnevex.vizmato.account.UserNameUpdateTask;
import com.obnevex.vizmato.account.VideoDeleteCallback;
import com.obnevex.vizmato.account.VideoDeleteTask;
import com.obnevex.vizmato.adapters.AppSelectionListener;
import com.obnevex.vizmato.adapters.ShareAdapter;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExploreActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	static final String TAG = ExploreActivity.class.getSimpleName();
	private static final boolean VERBOSE = false;
	public static final String KEY_TAB_ID = "key_tab_id";
	public static final String KEY_MEDIA_ID = "key_media_id";
	public static final int TAB_ID_TRENDING = 1;
	public static final int TAB_ID_FEATURED = 2;
	public static final int DEFAULT_TAB = TAB_ID_FEATURED;
	private static final int PAGE_LOAD_DELAY = 1500;
	/**
	 * onPageFinished compares the loaded page's title with this text, ignoring case; any other
	 * title counts as a failed load and shows the network error.
	 */
	private static final String PAGE_TITLE = "Vizmato Explore - Vizmato for Android";
	/**
	 * Milliseconds setupTimeout waits before TimeoutTask reports a network error; 15000 is fifteen
	 * seconds.
	 */
	private static final int PAGE_LOAD_TIMEOUT = 15000;
	/**
	 * Request code for the resolution that onConnectionFailed starts; onActivityResult reconnects
	 * on success.
	 */
	private static final int ACCOUNT_SELECTOR_REQUEST_ID = 0;
	private static final int IMAGE_SELECTOR_REQUEST_ID = 101;
	/**
	 * Request code for the consent screen that getChannelId opens after a recoverable auth
	 * failure; a granted result retries the channel lookup.
	 */
	private static final int ACCOUNT_AUTHORIZATION_REQUEST_ID = 3;
	/**
	 * A tabNo value sent to the page, not a request code; it is set after sign-in, video delete
	 * and profile picture upload so the reload lands on the profile tab.
	 */
	private static final int PROFILE_PAGE_TAB_ID = 4;
	/**
	 * Names of JavaScript functions on the loaded page, called as loadUrl("javascript:" + name +
	 * "()") to set or clear the page's flag, share and feed highlight states.
	 */
	private static final String CLEAR_FLAG_ACTIVE = "remActiveFlg";
	private static final String SET_FLAG_ACTIVE = "addActiveFlg";
	private static final String CLEAR_MY_FEED_ACTIVE = "remActiveState";
	private static final String CLEAR_SHARE_ACTIVE = "remActiveFlag";
	private static final String SET_SHARE_ACTIVE = "addActiveFlag";
	CoordinatorLayout mRootLayout;
	/**
	 * Shared by the YouTube client that getChannelId builds on each call.
	 */
	private final JsonFactory JSON_FACTORY = new GsonFactory();
	private final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
	RelativeLayout progressBar;
	GoogleApiClient mGoogleApiClient;
	WebView mExploreView;
	/**
	 * Centre of the circular reveal, read from the "xvalue" and "yvalue" extras; if either is
	 * zero, the activity opens and closes without the reveal.
	 */
	float mXValue;
	float mYValue;
	RelativeLayout mToolBar;
	Animator circularReveal;
	/**
	 * Sent to the page as tabNo; reset to DEFAULT_TAB on logout, on a missing channel and on
	 * account-permission denial.
	 */
	int mTabId;
	/**
	 * Cleared by each setupTimeout; onPageFinished uses it to run the delayed fade-in only once
	 * per load.
	 */
	boolean isVisible;
	/**
	 * Makes onPageFinished start TagFetchTask only after the first page that loads with the
	 * expected title.
	 */
	boolean mIsFirstLoad;
	/**
	 * True when the activity was launched with an EXTRA_STREAM uri; uploadVideoToYouTube then
	 * opens the upload title screen with that uri instead of the library, once.
	 */
	boolean mIsShareTarget;
	/**
	 * Appended to the next page URL as mediaid, then cleared by reloadWebView so later reloads do
	 * not carry it.
	 */
	private String mMediaIdToScroll;
	/**
	 * Side length in pixels of the square JPEG written by processProfilePic.
	 */
	private static final int PROFILE_PIC_SIZE = 180;
	private static final int PROFILE_PIC_QUALITY = 100;
	/**
	 * Tells onConnected and getChannelId to continue into the upload once sign-in or the channel
	 * lookup completes.
	 */
	Boolean isNativeUploadActive = false;
	Boolean isLogoutActive = false;
	/**
	 * Set when an upload screen is started; onResume then reloads the page once.
	 */
	private Boolean mRefreshExploreView = false;
	/**
	 * Built in onConnected; uploadVideoToYouTube starts it for non-share uploads.
	 */
	private Intent libraryActivity;
	private Timer mTimeOutMonitor;
	/**
	 * Set the first time the no-network dialog is shown, and nothing here resets it, so the dialog
	 * appears at most once per activity instance.
	 */
	private boolean isNoNetworkAlertShown;
	private Uri mTargetUri;
	/**
	 * Secure ANDROID_ID, sent as deviceid only in the signed-in page URL.
	 */
	private String mDeviceId;

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Handles the three request codes this activity starts. Codes from other activities are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Consent granted: retry the channel lookup that failed with the recoverable auth
			// error.
			case ACCOUNT_AUTHORIZATION_REQUEST_ID:
				if (resultCode == RESULT_OK)
					getChannelId();
				else
					Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_SHORT).show();
				break;
			// Result of the connection resolution. Success reconnects. Cancelling abandons any
			// pending upload and clears the page's feed highlight.
			case ACCOUNT_SELECTOR_REQUEST_ID: {
				if (resultCode == RESULT_OK)
					connectToGoogleAccount();
				else {
					isNativeUploadActive = false;
					this.mExploreView.loadUrl("javascript:" + CLEAR_MY_FEED_ACTIVE + "()");
				}
				break;
			}
			case IMAGE_SELECTOR_REQUEST_ID:
				try {
					// A cancelled picker takes the InvalidParameterException path, which only
					// reloads the page. Null data, and any failure in processProfilePic (including
					// its IllegalArgumentException on save), shows the unsupported-picture toast
					// instead.
					if (resultCode != RESULT_OK)
						throw new InvalidParameterException("No pic selected");
					if (data == null)
						throw new NullPointerException("The image file type is not supported! ");
					processProfilePic(data);
				} catch (InvalidParameterException e) {
					e.printStackTrace();
					reloadWebView();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, R.string.unsupported_dp, Toast.LENGTH_SHORT).show();
					removeProgressBar();
				}
				break;
		}
	}

	/**
	 * Goes through finishExplore so the timeout timer stops and the closing reveal can play.
	 */
	@Override
	public void onBackPressed() {
		finishExplore();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button_explore: {
				finishExplore();
				break;
			}
		}
	}

	/**
	 * Continues whichever flow requested the connection: a pending upload, a pending sign-out, or
	 * a plain sign-in that reloads the page as signed in.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		libraryActivity = new Intent(getApplicationContext(), LibraryActivity.class);
		libraryActivity.putExtra("parent_context", "explore_screen");
		// The upload goes ahead only once a channel id is stored; otherwise getChannelId looks it
		// up and resumes the upload from its onPostExecute.
		if (isNativeUploadActive) {
			if (LoginPrefs.getUserId(this) != null)
				uploadVideoToYouTube();
			else
				getChannelId();
		} else if (isLogoutActive) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			disconnectGoogleAccount();
			logoutGoogleAccount();
			isLogoutActive = false;
		} else {
			this.mExploreView.clearCache(true);
			// Records whether the connection is actually up, then reloads as signed in or fetches
			// the channel id first.
			LoginPrefs.setLoginState(this, mGoogleApiClient.isConnected());
			if (mGoogleApiClient.isConnected()) {
				if (LoginPrefs.getUserId(this) != null)
					reloadWebView();
				else
					getChannelId();
			}
		}
	}

	/**
	 * Resolvable failures, such as picking an account, start a resolution whose result returns to
	 * onActivityResult under ACCOUNT_SELECTOR_REQUEST_ID. Other failures show a dialog whose
	 * confirm button reloads the page signed out.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		progressBar.setVisibility(View.INVISIBLE);
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, ACCOUNT_SELECTOR_REQUEST_ID);
			} catch (IntentSender.SendIntentException e) {
				Log.e("Google SignIn", e.toString(), e);
			}
		} else
			DialogUtils.showConfirmDialog(this, R.string.alert_alert_login_failed, new ConfirmCallback() {
				@Override
				public void onPositiveClicked() {
					reloadWebView();
				}
			});
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Reads the tab, scroll target and shared uri from the intent. It then either waits for the
	 * first layout to play the opening reveal or sets up the views at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mIsFirstLoad = true;
		mTabId = DEFAULT_TAB;
		// getExtras() is null when the intent has no extras; the NullPointerException is caught
		// and the defaults above stay.
		try {
			mTabId = getIntent().getExtras().getInt(KEY_TAB_ID, DEFAULT_TAB);
			mMediaIdToScroll = getIntent().getExtras().getString(KEY_MEDIA_ID, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mIsShareTarget = false;
		try {
			// When launched as a share target, the stream uri is kept and the upload flow is
			// flagged so sign-in continues straight into the upload.
			if (getIntent().hasExtra(Intent.EXTRA_STREAM)) {
				mTargetUri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
				mIsShareTarget = mTargetUri != null;
				isNativeUploadActive = mIsShareTarget;
				Log.d(TAG, "onCreate:shareData: " + mTargetUri);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mRefreshExploreView = false;
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_explore);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mToolBar = (RelativeLayout) findViewById(R.id.toolbar_layout);
		mToolBar.setLayoutTransition(null);
		drawer.setLayoutTransition(null);

		mRootLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);
		mRootLayout.setLayoutTransition(null);
		validateIntent();

		mRootLayout.setVisibility(View.INVISIBLE);


		// The reveal needs the layout's size, so it waits for the first global layout. It plays
		// only when the application flag is set, both coordinates are nonzero and the activity is
		// not being restored. In that case initView is deferred until the reveal ends.
		if (DZDazzleApplication.getExploreAnimationStatus() && mXValue != 0 && mYValue != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null) {
			mRootLayout.setVisibility(View.INVISIBLE);
			ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void onGlobalLayout() {
						mRootLayout.setBackgroundColor(AppUtils.getColor(ExploreActivity.this, R.color.white));
						circularRevealActivity(true);
						// Removing the listener keeps later layouts from replaying the reveal.
						mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		} else {
			initView();
			mRootLayout.setBackgroundColor(0xffffffff);
			mRootLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades the toolbar out over 200 ms, then hides it. Alpha is restored to 1 so that
	 * setupTimeout's later setVisibility(VISIBLE) shows it opaque.
	 */
	final void animateActionBar() {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(mToolBar, "alpha", 1.0f, 0.0f);
		alpha.setDuration(200);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(alpha);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mToolBar.setVisibility(View.GONE);
				mToolBar.setAlpha(1.0f);
			}
		});
		animatorSet.start();
	}

	/**
	 * Returns true when there is no network, after showing the error dialog; callers treat true as
	 * a reason to stop.
	 */
	private boolean checkForInternetConnection() {
		boolean isNoNetwork = false;
		if (!AppUtils.isNetworkAvailable(this)) {
			isNoNetwork = true;
			showNetworkError();
		}
		return isNoNetwork;
	}

	/**
	 * true grows the circle from radius 0 to finalRadius to open the screen; false shrinks it to
	 * close and finish. For a 1080x1920 layout, finalRadius = 1920 * 1.15 = 2208.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	final void circularRevealActivity(final boolean direction) {
		float finalRadius;
		int y = (int) mYValue;
		finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.15f;

		if (direction)
			circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) mXValue, y, 0, finalRadius);
		else
			circularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) mXValue, y, finalRadius, 0);

		mRootLayout.setVisibility(View.VISIBLE);
		circularReveal.setDuration(200);
		circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
		circularReveal.start();

		circularReveal.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mRootLayout.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				try {
					mRootLayout.setBackgroundColor(AppUtils.getColor(ExploreActivity.this, R.color.color_white));
					mToolBar.setBackgroundColor(AppUtils.getColor(ExploreActivity.this, R.color.app_accent_pink));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				if (circularReveal != null) {
					circularReveal.removeAllListeners();
					circularReveal = null;
				}
				// Opening: clear the application flag, then set up the views now that they are
				// visible. Closing: hide the root and finish with no window animation, so the
				// reveal is the only transition.
				if (direction) {
					DZDazzleApplication.setExploreAnimationStatus(false);
					initView();
					mToolBar.setVisibility(View.VISIBLE);
				} else {
					if (mRootLayout != null)
						mRootLayout.setVisibility(View.GONE);
					finish();
					overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (circularReveal != null) {
					circularReveal.removeAllListeners();
					circularReveal = null;
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * Connecting needs GET_ACCOUNTS. Without it, a request with code 15 is made, and
	 * onRequestPermissionsResult connects when it is granted.
	 */
	final void connectToGoogleAccount() {
		if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}))
			mGoogleApiClient.connect();
		else
			PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 15);
	}

	private void disconnectGoogleAccount() {
		mGoogleApiClient.disconnect();
	}

	/**
	 * Maps EXIF rotation tags to degrees; every other orientation value, including flips and
	 * normal, gives 0.
	 */
	private static float exifToDegrees(int exifOrientation) {
		return exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 :
				exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 :
						exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
	}

	/**
	 * Stopping the timer first keeps TimeoutTask from showing an error after the screen closes.
	 * The reveal is used only when both coordinates are known.
	 */
	final void finishExplore() {
		stopTimeoutMonitor();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || mXValue == 0 || mYValue == 0)
			this.finish();
		else
			circularRevealActivity(false);
	}

	/**
	 * Looks up the signed-in user's YouTube channel with an OAuth2 credential for the account
	 * selected in the connected Plus client. The background result is the channel id, "none" when
	 * there is no usable channel or on an I/O error, or null when consent is required or the
	 * client is in the wrong state.
	 */
	private void getChannelId() {
		ExploreAnalytics.getInstance(this.getBaseContext()).trackSignIn();
		final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(YouTubeScopes.SCOPES));
		credential.setBackOff(new ExponentialBackOff());
		credential.setSelectedAccountName(Plus.AccountApi.getAccountName(mGoogleApiClient));
		final YouTube youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential).setRootUrl(AppUtils.youTubeRootUrl()).setApplicationName(getResources().getString(R.string.app_name)).build();
		// publishProgress moves the recoverable auth exception to the UI thread, where its intent
		// is started for ACCOUNT_AUTHORIZATION_REQUEST_ID; onActivityResult retries the lookup
		// when consent is granted.
		new AsyncTask<Void, UserRecoverableAuthIOException, String>() {
			private void requestAuth(UserRecoverableAuthIOException e) {
				final Intent intent = e.getIntent();
				startActivityForResult(intent, ACCOUNT_AUTHORIZATION_REQUEST_ID);
			}

			@Override
			protected String doInBackground(Void... params) {
				String channelID;
				try {
					final ChannelListResponse channelListResponse = youtube.channels().list("status,snippet,statistics,contentDetails").setMine(true).execute();
					// An empty or missing item list means the account has no channel.
					if (channelListResponse.getItems() == null || channelListResponse.getItems().isEmpty())
						return "none";
					channelID = channelListResponse.getItems().get(0).getId();
					// A missing status, a null isLinked value or an unlinked channel all throw
					// here and are treated as having no channel.
					try {
						if (!channelListResponse.getItems().get(0).getStatus().getIsLinked())
							throw new NullPointerException("noChannel");
					} catch (NullPointerException e) {
						e.printStackTrace();
						channelID = "none";
					}
					if (channelID == null)
						channelID = "none";
					// an uploads playlist id ("UU...") maps to the channel id ("UC...")
					else if (channelID.startsWith("UU"))
						channelID = channelID.replaceFirst("UU", "UC");

				} catch (UserRecoverableAuthIOException e) {
					e.printStackTrace();
					channelID = null;
					publishProgress(e);
				} catch (IOException e) {
					channelID = "none";
					e.printStackTrace();
				} catch (IllegalStateException e) {
					channelID = null;
					e.printStackTrace();
				}
				return channelID;
			}

			@Override
			protected void onPostExecute(String channelId) {
				// null means consent is pending or the client failed, so nothing is done. "none"
				// stores an empty id, warns the user and signs out. Any other id is saved, the
				// user's name and image are sent to the server, and the pending upload or a reload
				// continues.
				if (channelId != null) {
					if (channelId.equalsIgnoreCase("none")) {
						LoginPrefs.saveUserId(ExploreActivity.this, "");
						mTabId = DEFAULT_TAB;
						DialogUtils.showConfirmDialog(ExploreActivity.this, R.string.alert_no_channel, new ConfirmCallback() {
							@Override
							public void onPositiveClicked() {
							}
						});
						signOut();
					} else {
						LoginPrefs.saveUserId(ExploreActivity.this, channelId);
						new UserNameUpdateTask().execute(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName(), Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl(), channelId);
						if (isNativeUploadActive)
							uploadVideoToYouTube();
						else
							reloadWebView();
					}
				}
			}

			@Override
			protected void onProgressUpdate(UserRecoverableAuthIOException... values) {
				requestAuth(values[0]);
			}
		}.execute();
	}

	/**
	 * Takes the mediaid parameter from the native URL. Success reloads on the profile tab. Failure
	 * offers a retry dialog that calls back here with the same URL. Parse failures are only
	 * logged.
	 */
	final void handleDeleteVideo(final String url) {
		try {
			HashMap<String, String> queryParams = QueryParser.parseQueryParams(url);
			new VideoDeleteTask(new VideoDeleteCallback() {
				@Override
				public void onTaskFinished(boolean isSuccess) {
					if (isSuccess) {
						mTabId = PROFILE_PAGE_TAB_ID;
						reloadWebView();
					} else {
						showDeleteVideoFailedDialogue(url);
					}
				}
			}).execute(new String[]{queryParams.get("mediaid")});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pagetype and duration default to "unknown" when the URL lacks them and are used only for
	 * analytics. A failed flag offers a retry dialog that calls back here.
	 */
	final void handleReportVideo(final String url) {
		try {
			HashMap<String, String> queryParams = QueryParser.parseQueryParams(url);
			String pageType = "unknown";
			if (queryParams.containsKey("pagetype"))
				pageType = queryParams.get("pagetype");
			String duration = "unknown";
			if (queryParams.containsKey("duration"))
				duration = queryParams.get("duration");

			ExploreAnalytics.getInstance(this.getBaseContext()).flagVideo(pageType, duration);
			new FlagVideoTask(new FlagVideoCallback() {
				@Override
				public void onTaskFinished(boolean isSuccess) {
					if (isSuccess) {
						reloadWebView();
					} else {
						showReportFailedDialogue(url);
					}
				}
			}).execute(new String[]{queryParams.get("mediaid")});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When not connected, the upload is flagged so onConnected resumes it after sign-in.
	 */
	final void handleUpload() {
		if (mGoogleApiClient.isConnected())
			uploadVideoToYouTube();
		else {
			isNativeUploadActive = true;
			connectToGoogleAccount();
		}
	}

	/**
	 * The upload callbacks are posted to the WebView so the dialog and reload run on its UI
	 * thread. On success the cache is cleared and the page reloads on the profile tab. On error a
	 * retry dialog reuses the same file.
	 */
	final void handleUploadProfilePic(final String dpFileName) {
		progressBar.setVisibility(View.VISIBLE);
		new ProfileImageUploader().uploadProfileImage(this, LoginPrefs.getUserId(this), dpFileName, new ProfileUploadCallback() {
			@Override
			public void onError(String message) {
				mExploreView.post(new Runnable() {
					@Override
					public void run() {
						showUploadDpFailedDialogue(dpFileName);
						removeProgressBar();
					}
				});
			}

			@Override
			public void onUploadComplete() {
				mExploreView.post(new Runnable() {
					@Override
					public void run() {
						mExploreView.clearCache(true);
						mTabId = PROFILE_PAGE_TAB_ID;
						reloadWebView();
					}
				});
			}
		});
	}

	/**
	 * Runs from onCreate or at the end of the opening reveal. The WebView settings and the
	 * GoogleApiClient are created only once, guarded by their null checks.
	 */
	final void initView() {
		progressBar = (RelativeLayout) findViewById(R.id.progress_bar_layout);
		mRootLayout = (CoordinatorLayout) findViewById(R.id.parent_layout);
		progressBar.setOnClickListener(this);
		((TextView) findViewById(R.id.explore_title)).setTypeface(DZDazzleApplication.getLibraryTypeface());
		findViewById(R.id.back_button_explore).setOnClickListener(this);
		if (mExploreView == null) {
			mExploreView = (WebView) findViewById(R.id.explore_view);
			mExploreView.setWebViewClient(new MyBrowser());
			WebSettings settings = mExploreView.getSettings();
			settings.setLoadsImagesAutomatically(true);
			// JavaScript must be on, because every page-state change is made by loading
			// javascript: URLs. LOAD_NO_CACHE makes every load go to the network.
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			settings.setUseWideViewPort(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setDomStorageEnabled(true);
			mExploreView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mExploreView.setScrollbarFadingEnabled(true);
			mExploreView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build()).addScope(Plus.SCOPE_PLUS_PROFILE).build();

			// The call returns true when offline, so this branch runs only with a network. A
			// stored login reconnects, and onConnected then reloads. Otherwise the page loads
			// signed out, and a share target starts the upload, which connects first.
			if (!checkForInternetConnection()) {
				if (LoginPrefs.isLoggedIn(this))
					connectToGoogleAccount();
				else {
					loadExploreView();
					if (mIsShareTarget) {
						Log.i(TAG, "initView: handling share target");
						handleUpload();
					}
				}
			}
		}
	}

	private void loadExploreView() {
		if (mExploreView == null)
			mExploreView = (WebView) findViewById(R.id.explore_view);
		reloadWebView();
	}

	private void logoutGoogleAccount() {
		LoginPrefs.setLoginState(this, false);
		isLogoutActive = false;
		mExploreView.clearCache(false);
		mTabId = DEFAULT_TAB;
		reloadWebView();
	}

	/**
	 * Resolves the picked image to a file path through the MediaStore DATA column, rotates it
	 * upright using EXIF, crops the centred square and scales it to PROFILE_PIC_SIZE. It then
	 * writes a JPEG at a fixed name, overwriting any earlier one, and uploads it. A null cursor
	 * returns without uploading.
	 */
	private void processProfilePic(Intent data) throws IOException {
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Uri imageUri = data.getData();
		Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
		if (cursor == null) {
			Log.e(TAG, "processProfilePic: invalid file");
			return;
		}

		String filePath;
		try {
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			filePath = cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
		Bitmap thumb = BitmapFactory.decodeFile(filePath);
		ExifInterface exif = new ExifInterface(filePath);
		int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		Matrix mtx = new Matrix();
		float rotation = exifToDegrees(exifOrientation);
		mtx.postRotate(rotation);

		thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), mtx, true);
		// crop the centered square
		int startX = 0;
		int startY = 0;
		int width;
		// Example: a 3000x4000 portrait gives width 3000 and startY (4000 - 3000) / 2 = 500; a
		// landscape image offsets startX instead.
		if (thumb.getWidth() < thumb.getHeight()) {
			width = thumb.getWidth();
			startY = (thumb.getHeight() - thumb.getWidth()) / 2;
		} else {
			width = thumb.getHeight();
			startX = (thumb.getWidth() - thumb.getHeight()) / 2;
		}
		thumb = Bitmap.createBitmap(thumb, startX, startY, width, width);
		Bitmap bitmap = Bitmap.createScaledBitmap(thumb, PROFILE_PIC_SIZE, PROFILE_PIC_SIZE, false);
		String fileName = AppUtils.getProfileImageDirectory().getAbsolutePath() + "/profilePic.jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, PROFILE_PIC_QUALITY, out);
			handleUploadProfilePic(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("invalid pic");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the page URL and loads it, unless offline. The stored user id is read only while the
	 * client is connected. Without an id the page loads signed out, for example tab 2 gives
	 * "loginStatus=0&tabNo=2". With an id, the URL also carries the URL-encoded display name,
	 * thumbnail URL and device id.
	 */
	final void reloadWebView() {
		if (checkForInternetConnection())
			return;
		progressBar.setVisibility(View.VISIBLE);
		String url;
		String userId = null;
		if (mGoogleApiClient.isConnected())
			userId = LoginPrefs.getUserId(this);
		if (userId != null) {
			url = "https://explore.example/popular-videos.php?"
					+ "loginStatus=1&"
					+ "tabNo=" + mTabId + "&"
					+ "userid=" + userId + "&"
					+ "name=" + Uri.encode(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getDisplayName()) + "&"
					+ "thumbLink=" + Uri.encode(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient).getImage().getUrl()) + "&"
					+ "deviceid=" + Uri.encode(mDeviceId);

		} else {
			url = "https://explore.example/popular-videos.php?"
					+ "loginStatus=0&"
					+ "tabNo=" + mTabId;
		}
		if(mMediaIdToScroll != null){
			url += "&mediaid=" + mMediaIdToScroll;
		}
		mExploreView.loadUrl(AppUtils.serverUrl(url));
		// The timer is armed after loadUrl, and onPageFinished must cancel it within
		// PAGE_LOAD_TIMEOUT or the error dialog appears.
		setupTimeout();
		mMediaIdToScroll = null;
	}

	final void removeProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Hides the WebView until onPageFinished fades it in, shows the toolbar over the blank area,
	 * and clears isVisible so the next finish runs the delayed reveal.
	 */
	private void setupTimeout() {
		stopTimeoutMonitor();
		mTimeOutMonitor = new Timer();
		mTimeOutMonitor.schedule(new TimeoutTask(), PAGE_LOAD_TIMEOUT);
		isVisible = false;
		try {
			mExploreView.setVisibility(View.INVISIBLE);
			mToolBar.setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a full-width bottom dialog listing every app that handles a text/plain ACTION_SEND,
	 * sorted by label. Picking one targets that app's component directly and logs its label, or
	 * "(unknown)" if it cannot be found. Cancelling clears the page's share highlight.
	 */
	final void showCustomShareChooser(final String shareText, final String pageType, final String duration) {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.library_share);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ExploreActivity.this.mExploreView.loadUrl("javascript:" + ExploreActivity.CLEAR_SHARE_ACTIVE + "()");
			}
		});
		RecyclerView listView = (RecyclerView) dialog.findViewById(R.id.listView1);
		PackageManager pm = getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_description));
		intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_title));
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(pm));
		listView.setAdapter(new ShareAdapter(pm, resInfo, shareText, new AppSelectionListener() {
			@Override public void onSelectingApp(ResolveInfo resolveInfo, String videoURL) {
				mExploreView.loadUrl("javascript:" + CLEAR_SHARE_ACTIVE + "()");
				dialog.dismiss();
				ActivityInfo activity = resolveInfo.activityInfo;
				ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.setComponent(name);
				PackageManager pm = getPackageManager();
				ApplicationInfo ai;
				try { ai = pm.getApplicationInfo(name.getPackageName(), 0);
				} catch (final PackageManager.NameNotFoundException e){ ai = null; }
				final String applicationName = String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
				ExploreAnalytics.getInstance(getBaseContext()).shareVideo(applicationName, pageType, duration);
				startActivity(intent);
			}
		}));
		final LinearLayoutManager LayoutManager = new LinearLayoutManager(this);
		LayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(LayoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				return false;
			}
			@Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
			@Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
		});
		dialog.show();
	}

	/**
	 * Retry loop: confirming calls handleDeleteVideo again, and another failure shows this dialog
	 * again.
	 */
	final void showDeleteVideoFailedDialogue(final String url) {
		DialogUtils.showConfirmDialog(ExploreActivity.this, getResources().getString(R.string.delete_video_failed), new ConfirmCallback() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void onPositiveClicked() {
				handleDeleteVideo(url);
			}
		});
	}

	private void showImageSelector() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, IMAGE_SELECTOR_REQUEST_ID);
	}

	/**
	 * The confirm button closes the screen: it stops the timer, destroys the WebView and finishes,
	 * after 100 ms with the closing reveal when coordinates are known. BadTokenException and
	 * IllegalStateException are caught for when the window can no longer show a dialog.
	 */
	final void showNetworkError() {
		if (isNoNetworkAlertShown) return;
		try {
			isNoNetworkAlertShown = true;
			DialogUtils.showConfirmDialog(ExploreActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des), -1, new ConfirmCallback() {
				@Override
				public void onPositiveClicked() {
					stopTimeoutMonitor();
					mExploreView.destroy();
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || (mXValue == 0) || (mYValue == 0)) {
						finish();
						return;
					}
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.removeCallbacks(this);
							circularRevealActivity(false);
						}
					}, 100);
				}
			});
			removeProgressBar();
		} catch (WindowManager.BadTokenException|IllegalStateException e) {
			e.printStackTrace();
		}
	}

	final void showReportFailedDialogue(final String url) {
		DialogUtils.showConfirmDialog(ExploreActivity.this, getResources().getString(R.string.report_video_failed), new ConfirmCallback() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void onPositiveClicked() {
				handleReportVideo(url);
			}
		});
	}

	final void showUploadDpFailedDialogue(final String dpFileName) {
		DialogUtils.showConfirmDialog(this, getResources().getString(R.string.upload_image_failed), new ConfirmCallback() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void onPositiveClicked() {
				handleUploadProfilePic(dpFileName);
			}
		});
	}

	/**
	 * If connected, clears the default account, stores an empty channel id, disconnects and
	 * reloads signed out. If not, isLogoutActive stays set, so a connection that completes later
	 * takes the logout branch in onConnected.
	 */
	final void signOut() {
		isLogoutActive = true;
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			LoginPrefs.saveUserId(this, "");
			disconnectGoogleAccount();
			logoutGoogleAccount();
			ExploreAnalytics.getInstance(this.getBaseContext()).trackSignOut();
		} else {
			Log.e(TAG, "logout: not signed in");
			reloadWebView();
		}
	}

	/**
	 * A cancelled Timer cannot take new tasks, which is why setupTimeout builds a fresh one after
	 * calling this. With no timer yet, there is nothing to cancel.
	 */
	final void stopTimeoutMonitor() {
		if (mTimeOutMonitor != null)
			mTimeOutMonitor.cancel();
	}

	/**
	 * Needs a stored channel id. The picker opens only with both storage permissions; otherwise
	 * they are requested with code 16 and onRequestPermissionsResult opens it.
	 */
	final void uploadProfilePic() {
		if (LoginPrefs.getUserId(this) == null) {
			Toast.makeText(this, "No youtube channel found", Toast.LENGTH_SHORT).show();
			removeProgressBar();
		} else {
			if (PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
				ExploreActivity.this.showImageSelector();
			else
				PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
		}
		return;
	}

	/**
	 * Without a channel id, starts the lookup, which resumes the upload if isNativeUploadActive is
	 * still set. Otherwise, when PermissionUtils.requestPermissions returns true, it opens the
	 * title screen for a shared uri or the library. mRefreshExploreView makes onResume reload when
	 * the user returns.
	 */
	final void uploadVideoToYouTube() {
		if (LoginPrefs.getUserId(this) == null) {
			getChannelId();
			Toast.makeText(this, R.string.error_upload_no_channel, Toast.LENGTH_SHORT).show();
			removeProgressBar();
		} else {
			if(PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 15)) {
				mRefreshExploreView = true;
				if (mIsShareTarget) {
					// Cleared so that a later upload from the page opens the library instead of
					// reusing the shared uri.
					mIsShareTarget = false;
					Intent intent = new Intent(this, DZPopularUploadTitleActivity.class);
					intent.putExtra(UploadExtraKeys.VIDEO_DURATION_KEY, 200);
					intent.setData(mTargetUri);
					intent.putExtra("key_clear_back_stack", true);
					startActivity(intent);
				} else {
					startActivity(libraryActivity);
				}
				ExploreAnalytics.getInstance(this).trackEnterLibrary();
			} else {
				Log.e(TAG, "uploadVideoToYouTube: permission denied");
				removeProgressBar();
			}
			isNativeUploadActive = false;
		}
		return;
	}

	/**
	 * Missing coordinate extras default to 0, which turns the reveal off.
	 */
	private void validateIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mXValue = extras.getFloat("xvalue");
			mYValue = extras.getFloat("yvalue");
			extras.clear();
		}
	}

	class MyBrowser extends WebViewClient {
		MyBrowser() {}

		/**
		 * If already connected, it only hides the progress. Otherwise it targets the profile tab,
		 * so the reload in onConnected's plain branch opens on the profile tab.
		 */
		private void handleSignIn() {
			ExploreAnalytics.getInstance(ExploreActivity.this.getBaseContext()).trackSignInStart();
			isLogoutActive = false;
			isNativeUploadActive = false;
			if (mGoogleApiClient.isConnected()) {
				progressBar.setVisibility(View.INVISIBLE);
				Log.e(TAG, "login: already signed in");
				return;
			}
			mTabId = PROFILE_PAGE_TAB_ID;
			connectToGoogleAccount();
		}

		private void handleSignOut() {
			ExploreActivity.this.signOut();
		}

		/**
		 * The five fixed commands match exactly and their handlers manage the progress bar
		 * themselves. Commands with parameters match by prefix and hide the progress once started.
		 * Any other URL, including ordinary links, just hides the progress, because both
		 * shouldOverrideUrlLoading methods return true.
		 */
		private void overrideUrl(final String url) {
			progressBar.setVisibility(View.VISIBLE);
			switch (url) {
				case "native://upload":
					ExploreActivity.this.mIsShareTarget = false;
					handleUpload();
					break;
				case "native://close":
					ExploreActivity.this.finishExplore();
					break;
				case "native://signout":
					handleSignOut();
					break;
				case "native://signin":
					handleSignIn();
					break;
				case "native://uploaddp":
					uploadProfilePic();
					break;
				default:
					if (url.startsWith("native://share?mediaid=")) {
						ExploreActivity.this.mExploreView.loadUrl("javascript:" + SET_SHARE_ACTIVE + "()");
						try {
							HashMap<String, String> queryParams = QueryParser.parseQueryParams(url);
							String pageType = "unknown";
							if (queryParams.containsKey("pagetype"))
								pageType = queryParams.get("pagetype");
							String duration = "unknown";
							if(queryParams.containsKey("duration"))
								duration = queryParams.get("duration");
							// The share text is a YouTube watch link built from the mediaid
							// parameter.
							final String shareURL = "https://www.youtube.com/watch?v=" + queryParams.get("mediaid");
							ExploreAnalytics.getInstance(ExploreActivity.this.getBaseContext()).startShareVideo(pageType, duration);
							showCustomShareChooser(shareURL, pageType, duration);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (url.startsWith("native://flag?mediaid=")) {
						ExploreActivity.this.mExploreView.loadUrl("javascript:" + SET_FLAG_ACTIVE + "()");
						// The first callback confirms the report and the second cancels it; both
						// clear the page's flag highlight.
						DialogUtils.showConfirmDialog(ExploreActivity.this, R.string.alert_report_video,
								new ConfirmCallback() {
									@Override
									public void onPositiveClicked() {
										ExploreActivity.this.mExploreView.loadUrl("javascript:" + CLEAR_FLAG_ACTIVE + "()");
										ExploreActivity.this.handleReportVideo(url);
									}
								}, new ConfirmCallback() {
									@Override
									public void onPositiveClicked() {
										ExploreActivity.this.mExploreView.loadUrl("javascript:"	+ CLEAR_FLAG_ACTIVE + "()");
									}
								});
					} else if (url.startsWith("native://delete?mediaid=")) {
						DialogUtils.showConfirmDialog(ExploreActivity.this, R.string.alert_delete_video, new ConfirmCallback() {
							@Override
							public void onPositiveClicked() {
								handleDeleteVideo(url);
							}
						});
					} else if (url.startsWith("native://playVideo?mediaid=")) {
						// pagetype and duration default to "unknown" and go to the player as
						// extras and to analytics.
						HashMap<String, String> queryParams = QueryParser.parseQueryParams(url);
						String pageType = "unknown";
						if (queryParams.containsKey("pagetype"))
							pageType = queryParams.get("pagetype");
						String duration = "unknown";
						if(queryParams.containsKey("duration"))
							duration = queryParams.get("duration");
						Intent intent = new Intent(ExploreActivity.this, DZExplorePlayerActivity.class);
						intent.putExtra("mediaid", queryParams.get("mediaid"));
						intent.putExtra("key_duration", duration);
						intent.putExtra("key_page_type", pageType);
						startActivity(intent);
						ExploreAnalytics.getInstance(ExploreActivity.this).tapVideo(pageType, duration);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
					progressBar.setVisibility(View.INVISIBLE);
					break;
			}
		}

		/**
		 * On API 24 and above the WebResourceRequest overload handles the URL, so this one only
		 * blocks the navigation; each URL is dispatched exactly once.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Build.VERSION.SDK_INT > 23) {
				return true;
			}
			overrideUrl(url);
			return true;
		}

		@Override
		@RequiresApi(api = Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			if (Build.VERSION.SDK_INT > 23) {
				overrideUrl(request.getUrl().toString());
			}
			return true;
		}

		/**
		 * Treats a wrong title as a failed load. On the first finish after setupTimeout, it shows
		 * the WebView after 1.5 s, then at 2 s fades the toolbar and removes the progress. Later
		 * finishes only remove the progress.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!ExploreActivity.PAGE_TITLE.equalsIgnoreCase(view.getTitle())) {
				ExploreActivity.this.mExploreView.setVisibility(View.GONE);
				showNetworkError();
				return;
			}
			ExploreActivity.this.stopTimeoutMonitor();
			if (ExploreActivity.this.mIsFirstLoad) {
				ExploreActivity.this.mIsFirstLoad = false;
				new TagFetchTask().execute();
			}
			super.onPageFinished(view, url);

			if (!ExploreActivity.this.isVisible) {
				ExploreActivity.this.isVisible = true;
				ExploreActivity.this.mExploreView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExploreActivity.this.mExploreView.setVisibility(View.VISIBLE);
					}
				}, 1500);
				ExploreActivity.this.mExploreView.postDelayed(new Runnable() {
					@Override
					public void run() {
						ExploreActivity.this.animateActionBar();
						ExploreActivity.this.removeProgressBar();
					}
				}, 2000);
			} else
				ExploreActivity.this.removeProgressBar();
		}

		/**
		 * Setting isVisible stops a following onPageFinished from scheduling the delayed fade-in
		 * over the error state.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(ExploreActivity.TAG, "onReceivedError: ");
			ExploreActivity.this.isVisible = true;
			ExploreActivity.this.mExploreView.setVisibility(View.GONE);
			showNetworkError();
		}
	}

	/**
	 * mExploreView is still null if the opening reveal never finished, so the NullPointerException
	 * is caught.
	 */
	@Override
	protected void onDestroy() {
		try {
			mExploreView.destroy();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Clears the application flag that onCreate checks, so a later onCreate does not play the
		// opening reveal unless the flag is set again.
		DZDazzleApplication.setExploreAnimationStatus(false);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 15 is the GET_ACCOUNTS request and code 16 the storage request; a value of 0 is
		// PackageManager.PERMISSION_GRANTED. Only the first result is checked.
		switch (requestCode) {
			case 15:
				if (grantResults[0] == 0) {
					mGoogleApiClient.connect();
					ExploreAnalytics.getInstance(this).recordTrim();
				} else {
					// Denial abandons any pending upload and reloads signed out on the default
					// tab.
					ExploreAnalytics.getInstance(this).recordRotate();
					isNativeUploadActive = false;
					mTabId = DEFAULT_TAB;
					reloadWebView();
					Toast.makeText(this, R.string.account_permission_deny, Toast.LENGTH_LONG).show();
				}
				break;
			case 16:
				if (grantResults[0] == 0) {
					showImageSelector();
				} else {
					Toast.makeText(this, R.string.storage_permission_deny, Toast.LENGTH_LONG).show();
					isNativeUploadActive = false;
					removeProgressBar();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads once after returning from an upload screen started by uploadVideoToYouTube.
		if (mRefreshExploreView) {
			mRefreshExploreView = false;
			loadExploreView();
		}
	}

	@Override
	protected void onStop() {
		// Stopping the timer keeps a page load cut off by leaving the screen from showing the
		// error later.
		stopTimeoutMonitor();
		super.onStop();
	}

	/**
	 * Runs on the Timer's background thread, so the view changes are posted to the UI thread. It
	 * fires only if onPageFinished did not cancel the timer within PAGE_LOAD_TIMEOUT.
	 */
	class TimeoutTask extends TimerTask {
		private TimeoutTask() {}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mExploreView != null)
						mExploreView.setVisibility(View.INVISIBLE);
					showNetworkError();
				}
			});
		}
	}

}
