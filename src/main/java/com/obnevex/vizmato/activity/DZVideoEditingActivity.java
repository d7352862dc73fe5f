/*
 * Runs the record screen. onCreate wires views and listeners, installs the capture fragment and
 * the theme and filter grid (or looks them up after recreation), applies the active flavour held
 * by DZDazzleApplication, and queues the entry reveal. The active flavour is the shared state:
 * applyFlavour writes it and feeds the camera fragment, the instant action list and the purchase
 * call to action, and purchase callbacks recheck lock state through GateKeepClass. Recording state
 * lives in isRecording, which the camera callback onRecordingStarted sets and stopRecording
 * clears; pause, back handling and low memory all call stopRecording. Flavour resource downloads
 * are tracked per flavour id until they end or are cancelled.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.adapters.OnDemandDownloadCallback;
import com.obnevex.vizmato.adapters.ThemeGridAdapter2;
import com.obnevex.vizmato.coachmark.CoachMarkKeys;
import com.obnevex.vizmato.coachmark.CoachMarkManager;
import com.obnevex.vizmato.coachmark.CoachMarkOverlay;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.RevealFrameLayout;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.dialog.LowMemoryHandler;
import com.obnevex.vizmato.dialog.MemoryErrorListener;
import com.obnevex.vizmato.dialog.PermissionUtils;
import com.obnevex.vizmato.download.DownloadListener;
import com.obnevex.vizmato.download.UrlDownloader;
import com.obnevex.vizmato.encoder.CameraRenderer;
import com.obnevex.vizmato.fragments.FilterGridFragment;
import com.obnevex.vizmato.fragments.FlavourSelectionCallback;
import com.obnevex.vizmato.fragments.LiveVideoCaptureFragment;
import com.obnevex.vizmato.fragments.ThemeFilterGrid;
import com.obnevex.vizmato.purchase.menu.StoreMenuFragment;
import com.obnevex.vizmato_framework.events.CameraEventListener;
import com.obnevex.vizmato_framework.resources.DownloadItem;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The record screen: the camera with its live preview in the theme and filter grids, the
 * instant actions, the purchase call to action with the store sheet, and the story coach marks.
 * Its small listeners and runnables are nested classes named by their work; its other helpers are
 * the top-level classes DZVideoEditingActivity$N. The activity declares no anonymous class, so those
 * names stay its own.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements FlavourSelectionCallback,
        FilterGridFragment.CustomVideoFlavourCallback, OnDemandDownloadCallback, StoreHelper.IUIStoreCallback,
        CameraEventListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches results on it.
     */
    static final int PERMISSION_REQUEST_CAMERA = 12;
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Preference key; once it is true the story coach marks are never scheduled again for this
     * install.
     */
    static final String STORY_COACH_MARKS_SHOWN = "story_coach_marks_shown";
    /**
     * Serves both as the reveal length and as the delay before the top bar fades in, so the fade
     * begins as the entry reveal ends.
     */
    private static final long REVEAL_DURATION = 400;
    private static final long FADE_DURATION = 300;
    /**
     * Added to REVEAL_DURATION, so the first coach mark is posted 1400 ms after onCreate.
     */
    private static final long COACH_MARK_DELAY = 1000;

    View mFilterPortraitParent;
    View mFilterLandscapeParent;
    View mNobHiddenLandscape;
    View mNobActiveLandscape;
    View nobHidden;
    View nobActive;
    /**
     * Set true when the portrait filter panel starts fading in and false when it starts fading
     * out; the landscape panel is tracked by its visibility instead.
     */
    boolean mInstantActionOpen;
    View mFilterRootLayout;
    View mTopRootLayout;
    RevealFrameLayout mRootView;
    BaseAdapter mIAAdapter;
    ThemeFilterGrid mThemeFilterGrid;
    Handler coachMarkHandler;
    /** The screen has one page, the capture page; the story coach marks run on it. */
    int currentPage = 1;
    /**
     * True from the camera's onRecordingStarted callback until stopRecording; calling
     * beginRecording alone does not set it.
     */
    boolean isRecording;
    LiveVideoCaptureFragment mLiveVideoCaptureFragment;
    long mTimeInMilliSecond;
    TextView mToolbarText;
    Handler mRecordTimerHandler = new Handler();
    /**
     * The last reveal started. While it is non-null, onRequestPermissionsResult does not signal
     * the capture fragment.
     */
    Animator circularReveal;
    TextView mPurchaseCTA;
    float mPurchaseY;
    View mStoreHolder;
    /**
     * Created once in onCreate; onBackPressed checks isAdded to tell whether the store sheet is
     * up.
     */
    StoreMenuFragment mStoreMenuFragment;

    private final Handler mHandler = new Handler();
    /**
     * Rows for the instant action grid. The SimpleAdapter holds this same list, so it is cleared
     * and refilled in place rather than replaced.
     */
    private final ArrayList<HashMap<String, Object>> mInstantActions = new ArrayList<>();
    /**
     * One downloader per flavour id. A key's presence is what isDownloading reports, and each
     * entry is removed when its download ends or is cancelled.
     */
    private final HashMap<Integer, UrlDownloader> mDownloads = new HashMap<>();
    private CustomFrameLayout mCaptureFrame;
    private View mThemeFilterHolder;
    private View mInstantActionLayout;
    private View mRecordButton;
    private RecordTimerRunnable mRecordTimer;
    private CallbackManager mCallbackManager;
    /**
     * Makes the grid join the capture fragment only on the first onStart of this instance.
     */
    private boolean mCaptureJoined;
    /**
     * Set once leaving begins, so repeated back presses start only one exit.
     */
    private boolean mExiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editing);
        mRootView = (RevealFrameLayout) findViewById(R.id.record_root);
        mTopRootLayout = findViewById(R.id.record_top_bar);
        mToolbarText = (TextView) findViewById(R.id.record_toolbar_text);
        mCaptureFrame = (CustomFrameLayout) findViewById(R.id.record_capture_frame);
        mFilterRootLayout = findViewById(R.id.record_filter_root);
        mFilterPortraitParent = findViewById(R.id.record_filter_portrait);
        mFilterLandscapeParent = findViewById(R.id.record_filter_landscape);
        mThemeFilterHolder = findViewById(R.id.record_theme_filter_holder);
        nobActive = findViewById(R.id.record_nob_active);
        nobHidden = findViewById(R.id.record_nob_hidden);
        mNobActiveLandscape = findViewById(R.id.record_nob_active_landscape);
        mNobHiddenLandscape = findViewById(R.id.record_nob_hidden_landscape);
        mInstantActionLayout = findViewById(R.id.record_instant_action_layout);
        mRecordButton = findViewById(R.id.record_button);
        mPurchaseCTA = (TextView) findViewById(R.id.record_purchase_cta);
        mStoreHolder = findViewById(R.id.record_store_holder);
        mPurchaseY = getResources().getDimension(R.dimen.record_purchase_cta_y);

        findViewById(R.id.record_toolbar).setOnClickListener(new ToolbarBackClickListener(this));
        mCaptureFrame.setOnTouchListener(new DZVideoEditingActivity$22(this, this));
        mInstantActionLayout.setOnTouchListener(new DZVideoEditingActivity$23(this, this));
        nobHidden.setOnTouchListener(new DZVideoEditingActivity$26(this));
        mNobHiddenLandscape.setOnTouchListener(new DZVideoEditingActivity$27(this));
        nobActive.setOnClickListener(v -> onFilterNobClicked());
        mNobActiveLandscape.setOnClickListener(v -> onFilterNobClicked());
        findViewById(R.id.record_instant_action_nob).setOnClickListener(v -> onInstantActionNobClicked());
        mRecordButton.setOnClickListener(v -> onRecordClicked());
        mPurchaseCTA.setOnClickListener(new DZVideoEditingActivity$21(this));

        // Binds each map's FILTER_NAME and IMAGE values to the item's name and image views.
        mIAAdapter = new SimpleAdapter(this, mInstantActions, R.layout.instant_action_item,
                new String[]{"FILTER_NAME", "IMAGE"}, new int[]{R.id.instant_action_name, R.id.instant_action_image});
        GridView instantActionList = (GridView) findViewById(R.id.record_instant_action_list);
        instantActionList.setAdapter(mIAAdapter);
        // The position indexes mInstantActions directly, which lines up because the adapter is
        // backed by that same list.
        instantActionList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                onInstantActionSelected(mInstantActions.get(position)));

        // The share dialog reports to $3 through this manager; onActivityResult hands it the result.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        mCallbackManager = CallbackManager.Factory.create();
        new ShareDialog(this).registerCallback(mCallbackManager, new DZVideoEditingActivity$3(this));
        mStoreMenuFragment = new StoreMenuFragment();

        // Falls back to the repository's first flavour when none is active or the active one has
        // no FLAVOUR_ID, so the code below starts from a flavour.
        HashMap<String, Object> active = DZDazzleApplication.getmActiveFlavourInfo();
        if (active == null || active.get("FLAVOUR_ID") == null) {
            DZDazzleApplication.setmActiveFlavourInfo(FilterRepository.getFlavour(0));
        }
        loadInstantActions();
        // On a fresh start both fragments are created and committed with commitNow, which runs
        // synchronously, so the fields are usable at once. After recreation the fragment manager
        // has restored them, so they are looked up by container id and the download callback is
        // set again on the restored grid.
        if (savedInstanceState == null) {
            mLiveVideoCaptureFragment = new LiveVideoCaptureFragment();
            mThemeFilterGrid = new ThemeFilterGrid();
            mThemeFilterGrid.setOnDemandResourceDownloadCallback(this);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.record_capture_frame, mLiveVideoCaptureFragment)
                    .replace(R.id.record_theme_filter_holder, mThemeFilterGrid)
                    .commitNow();
        } else {
            mLiveVideoCaptureFragment = (LiveVideoCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.record_capture_frame);
            mThemeFilterGrid = (ThemeFilterGrid) getSupportFragmentManager().findFragmentById(R.id.record_theme_filter_holder);
            mThemeFilterGrid.setOnDemandResourceDownloadCallback(this);
        }
        // Registers this activity for camera events, including onRecordingStarted, which is the
        // only place isRecording becomes true.
        mLiveVideoCaptureFragment.setCameraEventListener(this);
        // Draws the camera's frames, with the theme and the instant action, on the preview and into recordings.
        mLiveVideoCaptureFragment.setPlaybackListener(new CameraRenderer());
        mLiveVideoCaptureFragment.applySettings(DZDazzleApplication.getmActiveFlavourInfo());
        mHandler.post(new DZVideoEditingActivity$19(this, mHandler));

        // The filter panel is laid out once and then hidden; the top bar fades in after the reveal.
        mFilterPortraitParent.post(new HidePortraitFilterRunnable(this));
        // The top bar starts transparent and appears only through FadeInTopBarRunnable after the
        // reveal.
        mTopRootLayout.setAlpha(0.0f);
        // These are posted so they run after the first layout pass, when the root view has a size;
        // circularRevealActivity reads its width and height.
        mRootView.post(new PrepareRootViewRunnable(this));
        mRootView.post(() -> circularRevealActivity(true));
        mHandler.postDelayed(new FadeInTopBarRunnable(this), REVEAL_DURATION);
        PermissionUtils.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CAMERA);

        // The flag is written before the coach mark is shown, so it counts as shown even if the
        // screen closes before the delayed post fires.
        if (!AppUtils.getPreferences(this).getBoolean(STORY_COACH_MARKS_SHOWN, false)) {
            AppUtils.getPreferences(this).edit().putBoolean(STORY_COACH_MARKS_SHOWN, true).apply();
            coachMarkHandler = new Handler();
            coachMarkHandler.postDelayed(new ShowStoryCoachMarkRunnable(this), REVEAL_DURATION + COACH_MARK_DELAY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The grid's preview exists once its view is created: it is fed from here on.
        if (!mCaptureJoined) {
            mCaptureJoined = true;
            mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mCaptureFrame);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts on all three handlers are dropped and every download is cancelled, so none
        // of them runs against the destroyed activity. coachMarkHandler is null once the first
        // coach mark has shown or when none was scheduled.
        if (coachMarkHandler != null) {
            coachMarkHandler.removeCallbacksAndMessages(null);
        }
        mRecordTimerHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        for (UrlDownloader downloader : mDownloads.values()) {
            downloader.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ends any recording when the screen leaves the foreground; stopRecording returns at once
        // when nothing is recording.
        stopRecording();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The memory handling runs only for a recording in progress; otherwise only the platform
        // default runs.
        if (isRecording) {
            new RecordingMemoryErrorListener(this).onMemoryError();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The capture fragment hears that its entry ended only when no reveal object exists and
        // the screen is not exiting.
        if (requestCode == PERMISSION_REQUEST_CAMERA && circularReveal == null && !mExiting) {
            mLiveVideoCaptureFragment.onEnterAnimationEnd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets first claim on every result. Only results it declines go to the
        // Facebook callback manager, and only results that manager also declines reach the default
        // handling.
        if (GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (!mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the store sheet, then the instant action layout,
        // then an open filter panel. Only when none of them is open does it leave the screen.
        if (mStoreMenuFragment.isAdded()) {
            mStoreMenuFragment.dismiss();
            mStoreHolder.setVisibility(View.GONE);
        } else if (mInstantActionLayout.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayout();
        } else if (isFilterLayoutOpen()) {
            closeOrOpenFilteRLayout();
        } else {
            // Posted, so leaving starts on a later pass of the main handler rather than inside
            // this event.
            mHandler.post(new HandleBackPressedRunnable(this));
        }
    }

    /** Leaves the screen: a recording in progress ends, then the exit reveal closes it. */
    void handleBackPressed() {
        // A second request while exiting is ignored, so stopRecording and the exit reveal each run
        // once.
        if (mExiting) {
            return;
        }
        mExiting = true;
        stopRecording();
        mHandler.post(new StartExitRunnable(this));
    }

    void circularRevealActivity(boolean enter) {
        // A reveal still running is cancelled so the entry and exit reveals never animate at once.
        if (circularReveal != null) {
            circularReveal.cancel();
        }
        int width = mRootView.getWidth();
        int height = mRootView.getHeight();
        // The diagonal covers every corner from the bottom-centre origin. For example, 1080 by
        // 1920 gives a radius of about 2203.
        float radius = (float) Math.hypot(width, height);
        // Centred on the record button, at the bottom of the screen.
        circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, width / 2, height,
                enter ? 0 : radius, enter ? radius : 0);
        circularReveal.setDuration(REVEAL_DURATION);
        circularReveal.addListener(new DZVideoEditingActivity$31(this, enter));
        circularReveal.start();
    }

    /**
     * Posted to the portrait panel so it runs after layout. INVISIBLE, unlike GONE, keeps the
     * panel's measured space.
     */
    static class HidePortraitFilterRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        HidePortraitFilterRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mFilterPortraitParent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runnable that prepares the root view and then refreshes it, in that order.
     */
    static class PrepareRootViewRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        PrepareRootViewRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mRootView.prepare();
            this.activity.mRootView.refresh();
        }
    }

    /**
     * Runnable that fades the top bar to fully opaque over 150 ms.
     */
    static class FadeInTopBarRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        FadeInTopBarRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mTopRootLayout.animate().alpha(1.0f).setDuration(150).start();
        }
    }

    /**
     * Toolbar click that runs the normal back handling.
     */
    static class ToolbarBackClickListener implements View.OnClickListener {
        final DZVideoEditingActivity activity;

        ToolbarBackClickListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Goes through onBackPressed, so a toolbar tap closes open layers in the same order as
            // the back key.
            this.activity.onBackPressed();
        }
    }

    /**
     * Runnable that runs the activity's back handling when posted.
     */
    static class HandleBackPressedRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        HandleBackPressedRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.handleBackPressed();
        }
    }

    /**
     * Exit sequence: the fragment is prepared and told exit began, then the reveal plays out.
     */
    static class StartExitRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        StartExitRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mLiveVideoCaptureFragment.prepareForExit();
            this.activity.mLiveVideoCaptureFragment.onExitStarted();
            // With false the circle shrinks from the full radius to zero.
            this.activity.circularRevealActivity(false);
        }
    }

    // ---- filter panels and instant actions ------------------------------------------------------

    private boolean isLandscape() {
        return AppUtils.applyOrientation(DZDazzleApplication.getDeviceAngle());
    }

    private boolean isFilterLayoutOpen() {
        // Open means either the portrait flag is set or the landscape panel is visible.
        return mInstantActionOpen || mFilterLandscapeParent.getVisibility() == View.VISIBLE;
    }

    /** Opens the filter panel of the current orientation, or closes the open one, with a fade. */
    void closeOrOpenFilteRLayout() {
        // Both panels sit inside the filter root, so it must be visible for either fade to show.
        mFilterRootLayout.setVisibility(View.VISIBLE);
        // An open panel is closed first, with landscape checked before portrait. The current
        // orientation picks the panel to open only when neither is open, so a panel opened in one
        // orientation still closes from the other.
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            fade(mFilterLandscapeParent, mNobHiddenLandscape, mNobActiveLandscape, false, new LandscapeFilterFadeOutListener(this));
        } else if (mInstantActionOpen) {
            fade(mFilterPortraitParent, nobHidden, nobActive, false, new PortraitFilterFadeOutListener(this));
        } else if (isLandscape()) {
            moveThemeFilterGrid((ViewGroup) mFilterLandscapeParent);
            fade(mFilterLandscapeParent, mNobHiddenLandscape, mNobActiveLandscape, true, new LandscapeFilterFadeInListener(this));
        } else {
            moveThemeFilterGrid((ViewGroup) mFilterPortraitParent);
            fade(mFilterPortraitParent, nobHidden, nobActive, true, new PortraitFilterFadeInListener(this));
        }
    }

    private void moveThemeFilterGrid(ViewGroup panel) {
        // The single grid holder moves between the two panels. It is reinserted at index 0 with
        // its own layout params, so it keeps its size and is drawn beneath the panel's other
        // children.
        ViewGroup current = (ViewGroup) mThemeFilterHolder.getParent();
        if (current != panel) {
            ViewGroup.LayoutParams params = mThemeFilterHolder.getLayoutParams();
            current.removeView(mThemeFilterHolder);
            panel.addView(mThemeFilterHolder, 0, params);
        }
    }

    private void fade(View panel, View hiddenNob, View activeNob, boolean open, Animator.AnimatorListener listener) {
        // When opening, the panel and the hidden nob go from 0 to 1 while the active nob goes from
        // 1 to 0; closing swaps them. The two nobs therefore cross-fade over FADE_DURATION.
        float from = open ? 0.0f : 1.0f;
        float to = open ? 1.0f : 0.0f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(panel, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(hiddenNob, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(activeNob, View.ALPHA, to, from));
        set.setDuration(FADE_DURATION);
        set.addListener(listener);
        set.start();
    }

    /**
     * Listener for the fade that reveals the landscape filter panel.
     */
    static class LandscapeFilterFadeInListener implements Animator.AnimatorListener {
        final DZVideoEditingActivity activity;

        LandscapeFilterFadeInListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Made visible at alpha 0 first so the fade starts from transparent rather than flashing
            // in.
            this.activity.mFilterLandscapeParent.setVisibility(View.VISIBLE);
            this.activity.mFilterLandscapeParent.setAlpha(0.0f);
            this.activity.mNobHiddenLandscape.setVisibility(View.VISIBLE);
            this.activity.mNobHiddenLandscape.setAlpha(0.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The active nob hides only after the fade, so one nob is always on screen.
            this.activity.mNobActiveLandscape.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Listener for the fade that hides the landscape filter panel.
     */
    static class LandscapeFilterFadeOutListener implements Animator.AnimatorListener {
        final DZVideoEditingActivity activity;

        LandscapeFilterFadeOutListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The active nob appears at alpha 0 at the start, ready to fade in.
            this.activity.mNobActiveLandscape.setVisibility(View.VISIBLE);
            this.activity.mNobActiveLandscape.setAlpha(0.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Panel and hidden nob go invisible only at the end, after the fade-out.
            this.activity.mFilterLandscapeParent.setVisibility(View.INVISIBLE);
            this.activity.mNobHiddenLandscape.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Listener for the fade that opens the portrait filter panel.
     */
    static class PortraitFilterFadeInListener implements Animator.AnimatorListener {
        final DZVideoEditingActivity activity;

        PortraitFilterFadeInListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Panel and hidden nob start visible at alpha 0 so the fade runs from transparent.
            this.activity.mFilterPortraitParent.setVisibility(View.VISIBLE);
            this.activity.mFilterPortraitParent.setAlpha(0.0f);
            this.activity.nobHidden.setVisibility(View.VISIBLE);
            this.activity.nobHidden.setAlpha(0.0f);
            // The flag and border colour change at the start, not when the fade ends.
            this.activity.mInstantActionOpen = true;
            this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_background_nob));
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The active nob hides only once the panel has faded in.
            this.activity.nobActive.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Listener for the fade that closes the portrait filter panel.
     */
    static class PortraitFilterFadeOutListener implements Animator.AnimatorListener {
        final DZVideoEditingActivity activity;

        PortraitFilterFadeOutListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The flag clears at the start, while the panel is still fading out.
            this.activity.mInstantActionOpen = false;
            this.activity.nobActive.setVisibility(View.VISIBLE);
            this.activity.nobActive.setAlpha(0.0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Panel, border colour and hidden nob are restored only after the fade finishes.
            this.activity.mFilterPortraitParent.setVisibility(View.INVISIBLE);
            this.activity.findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(this.activity.getBaseContext(), R.color.color_drawer_record));
            this.activity.nobHidden.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private void onFilterNobClicked() {
        closeOrOpenFilteRLayout();
        // While a story coach mark is on screen, tapping the filter nob posts the step that
        // follows step one.
        if (isCoachMarkShown()) {
            mHandler.post(new NextStoryCoachMarkRunnable(this, CoachMarkKeys.STORY_STEP_ONE));
        }
    }

    private void onInstantActionNobClicked() {
        popupInstantEffectLayout();
        // Tapping the instant action nob during the story coach marks posts the step that follows
        // step two.
        if (isCoachMarkShown()) {
            mHandler.post(new NextStoryCoachMarkRunnable(this, CoachMarkKeys.STORY_STEP_TWO));
        }
    }

    void popupInstantEffectLayout() {
        mInstantActionLayout.setVisibility(View.VISIBLE);
    }

    void hideInstantEffectLayout() {
        mInstantActionLayout.setVisibility(View.GONE);
    }

    /** The live filters of the active flavour: its video filters, then its voice filters. */
    private void loadInstantActions() {
        // Cleared first so each call rebuilds the list for the current flavour. Values that are
        // not int arrays add nothing, and neither do ids the repository does not know.
        mInstantActions.clear();
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        for (String key : new String[]{"LIVE_FLAVOUR_VIDEO_FX", "LIVE_FLAVOUR_AUDIO_FX"}) {
            Object ids = flavour != null ? flavour.get(key) : null;
            if (ids instanceof int[]) {
                for (int id : (int[]) ids) {
                    HashMap<String, Object> filter = FilterRepository.getFilterById(id);
                    if (filter != null) {
                        mInstantActions.add(filter);
                    }
                }
            }
        }
        // The grid is notified on a later handler pass, after the list is complete.
        mHandler.post(new RefreshInstantActionsRunnable(this));
    }

    private void onInstantActionSelected(HashMap<String, Object> filter) {
        // A locked filter only raises the purchase call to action and is not applied.
        if (GateKeepClass.getInstance(this).isLocked(ThemeGridAdapter2.getPurchaseId(filter))) {
            showPurchaseCTA(filter);
            return;
        }
        mLiveVideoCaptureFragment.applyFilter(filter);
        // The cast requires FILTER_ID to hold an Integer.
        mThemeFilterGrid.setInstantAction((Integer) filter.get("FILTER_ID"));
        // Rechecks the active flavour after the filter changes, to show or hide the call to
        // action.
        updateActiveFlavourPurchase();
    }

    /**
     * Runnable that refreshes the instant action list when posted.
     */
    static class RefreshInstantActionsRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        RefreshInstantActionsRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mIAAdapter.notifyDataSetChanged();
        }
    }

    // ---- themes, filters, purchase --------------------------------------------------------------

    @Override
    public void onSelectingFlavour(HashMap<String, Object> info) {
        applyFlavour(info);
    }

    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> info) {
        // The repository's flavour 400 is copied into a new map, so writing the custom effect and
        // name leaves the repository's entry as it was.
        HashMap<String, Object> flavour = new HashMap<>(FilterRepository.getFlavour(400));
        flavour.put("FILTER_VIDEO_EFFECT", info.get("FILTER_VIDEO_EFFECT"));
        flavour.put("FLAVOUR_NAME", info.get("FLAVOUR_NAME"));
        applyFlavour(flavour);
    }

    /** The preview and the camera take the flavour at once; a locked one offers the purchase. */
    private void applyFlavour(HashMap<String, Object> flavour) {
        // The flavour is stored first because loadInstantActions and updateActiveFlavourPurchase
        // read it back from DZDazzleApplication.
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        mLiveVideoCaptureFragment.applySettings(flavour);
        loadInstantActions();
        updateActiveFlavourPurchase();
        mThemeFilterGrid.update();
    }

    /** Shows or hides the purchase call to action for the active flavour. */
    void updateActiveFlavourPurchase() {
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        // A null flavour takes the same branch as an unlocked one.
        if (flavour != null && isLocked(flavour)) {
            showPurchaseCTA(flavour);
        } else {
            mPurchaseCTA.post(new DZVideoEditingActivity$24(this));
        }
    }

    private boolean isLocked(HashMap<String, Object> item) {
        return GateKeepClass.getInstance(this).isLocked(ThemeGridAdapter2.getPurchaseId(item));
    }

    private void showPurchaseCTA(HashMap<String, Object> packet) {
        // The locked flavour or filter map is kept as the button's tag before the post that shows
        // it.
        mPurchaseCTA.setTag(packet);
        mPurchaseCTA.post(new DZVideoEditingActivity$25(this));
    }

    @Override
    public void onStoreInfoFetchComplete(boolean is_error) {
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // A purchase can unlock the active flavour, its instant actions or grid items, so all
        // three are refreshed.
        updateActiveFlavourPurchase();
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // A consumed product refreshes the screen the same way as a purchase.
        onPurchase(product);
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int result) {
    }

    // ---- on-demand flavour resources --------------------------------------------------------------

    @Override
    public void onStartDownload(DownloadItem item, int flavourId) {
        // A second request for a flavour that is already downloading is ignored.
        if (mDownloads.containsKey(flavourId)) {
            return;
        }
        UrlDownloader downloader = new UrlDownloader();
        downloader.setListener(new FlavourDownloadListener(this, flavourId));
        // Recorded before the grid is updated and the download begins, so isDownloading reports
        // the flavour from this point on.
        mDownloads.put(flavourId, downloader);
        mThemeFilterGrid.updateItem(flavourId);
        downloader.execute(AppUtils.serverUrl(item.getUrl()), item.getDestination());
    }

    @Override
    public boolean isDownloading(int flavourId) {
        return mDownloads.containsKey(flavourId);
    }

    @Override
    public void cancelDownload(int flavourId) {
        // remove returns null when no download exists for the id, so an unknown id only refreshes
        // the grid.
        UrlDownloader downloader = mDownloads.remove(flavourId);
        if (downloader != null) {
            downloader.cancel(true);
        }
        mThemeFilterGrid.update();
    }

    @Override
    public boolean isActiveDownload(int flavourId) {
        return isDownloading(flavourId);
    }

    void onDownloadEnded(int flavourId, boolean succeeded) {
        // The entry is removed in both outcomes, so a flavour whose download failed can be
        // requested again.
        mDownloads.remove(flavourId);
        if (succeeded) {
            mThemeFilterGrid.updateItem(100, flavourId);
        } else {
            Toast.makeText(this, R.string.download_failure, Toast.LENGTH_SHORT).show();
        }
        mThemeFilterGrid.update();
    }

    /** Hands the end of one flavour's download back to the screen. */
    static final class FlavourDownloadListener implements DownloadListener {
        private final DZVideoEditingActivity activity;
        /**
         * Fixed per listener, so each download reports the flavour it was made for.
         */
        private final int flavourId;

        FlavourDownloadListener(DZVideoEditingActivity activity, int flavourId) {
            this.activity = activity;
            this.flavourId = flavourId;
        }

        @Override
        public void onDownloadSucceeded(String downloadedContent) {
            activity.onDownloadEnded(flavourId, true);
        }

        @Override
        public void onDownloadFailed() {
            activity.onDownloadEnded(flavourId, false);
        }
    }

    // ---- recording --------------------------------------------------------------------------------

    private void onRecordClicked() {
        // A tap on record first dismisses any visible coach mark overlay.
        if (isCoachMarkShown()) {
            CoachMarkManager.getInstance().skipCoachMarkOverlay();
        }
        // The same button stops a recording in progress.
        if (isRecording) {
            stopRecording();
            return;
        }
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        // A locked active flavour cannot be recorded; the purchase offer shows instead.
        if (flavour != null && isLocked(flavour)) {
            showPurchaseCTA(flavour);
            return;
        }
        // mkdirs leaves an existing folder alone. The file name uses the current time in
        // milliseconds, so successive recordings get distinct names.
        File folder = new File(FilePaths.getBaseDir() + FilePaths.VIDEO_FOLDER);
        folder.mkdirs();
        // isRecording stays false until the fragment calls onRecordingStarted.
        mLiveVideoCaptureFragment.beginRecording(new File(folder, "VID_" + System.currentTimeMillis() + ".mp4").getPath());
    }

    void stopRecording() {
        // Returns early when idle, so onPause, back handling and low memory can call this without
        // checking first.
        if (!isRecording) {
            return;
        }
        // The flag is cleared before capture ends, so a second call made during endRecording
        // returns at the guard.
        isRecording = false;
        mLiveVideoCaptureFragment.endRecording();
        // Stops the toolbar timer, and the title replaces the last duration shown.
        mRecordTimerHandler.removeCallbacks(mRecordTimer);
        mToolbarText.setText(R.string.record_title);
        mRecordButton.setSelected(false);
        // Brings back the filter root that onRecordingStarted removed from layout.
        mFilterRootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordingStarted() {
        isRecording = true;
        mRecordButton.setSelected(true);
        hideInstantEffectLayout();
        // Posted, so the filter root is set GONE on a later pass, after the instant action layout
        // is hidden.
        mFilterRootLayout.post(new HideFilterRootRunnable(this));
        // A fresh timer is made for each recording; stopRecording removes exactly this instance.
        mRecordTimer = new RecordTimerRunnable(this);
        mRecordTimerHandler.post(mRecordTimer);
    }

    @Override
    public void onCameraOpened() {
        // Passes the camera's frame size to the grid; onPresetChanged reuses this because a preset
        // change can change that size.
        mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getCameraWidth(), mLiveVideoCaptureFragment.getCameraHeight());
    }

    @Override
    public void onPresetChanged() {
        onCameraOpened();
    }

    @Override
    public void onCameraError() {
        Toast.makeText(this, R.string.record_camera_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraInitialized() {
    }

    @Override
    public void onCameraFlipped(boolean front) {
    }

    @Override
    public void onCameraFlashToggled(boolean flashOn) {
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onZoomChanged(boolean atMax) {
    }

    @Override
    public void onFocusFinished(boolean focusLocked) {
    }

    @Override
    public void onPreviewPaused() {
    }

    @Override
    public void onPreviewChanged(boolean started) {
    }

    @Override
    public void onFirstFrameAfterFlip() {
    }

    @Override
    public void onFirstFrameRendered() {
    }

    /**
     * Runnable that removes the filter root from layout entirely, freeing its space.
     */
    static class HideFilterRootRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        HideFilterRootRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.mFilterRootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Repeating timer that writes the recording duration to the toolbar.
     */
    static class RecordTimerRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        RecordTimerRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // The elapsed time is read from the capture fragment on each tick rather than counted
            // here, so delayed ticks cause no drift.
            this.activity.mTimeInMilliSecond = this.activity.mLiveVideoCaptureFragment.getRecordingTime();
            // For 3725000 ms: dur 3725, mins 62, giving hours 1, minutes 2, seconds 5.
            int dur = (int) (this.activity.mTimeInMilliSecond / 1000);
            int mins = dur / 60;
            dur %= 60;
            // The format receives hours, minutes and seconds, in that order.
            this.activity.mToolbarText.setText(String.format(Locale.getDefault(), this.activity.getString(R.string.recording_duration_format), mins / 60, mins % 60, dur % 60));
            // Reposts itself every 500 ms until removed from the handler.
            this.activity.mRecordTimerHandler.postDelayed(this, 500);
        }
    }

    /**
     * Reacts to a low-memory error while recording.
     */
    static class RecordingMemoryErrorListener implements MemoryErrorListener {
        final DZVideoEditingActivity activity;

        RecordingMemoryErrorListener(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMemoryError() {
            // Capture is stopped before the low-memory handling runs.
            this.activity.stopRecording();
            LowMemoryHandler.handleLowMemory(this.activity);
        }
    }

    // ---- coach marks ------------------------------------------------------------------------------

    private boolean isCoachMarkShown() {
        // An overlay counts as shown only while it is a direct child of the window content view;
        // overlays nested deeper are not found.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CoachMarkOverlay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runnable that shows the first story coach mark once its delayed post fires.
     */
    static class ShowStoryCoachMarkRunnable implements Runnable {
        final DZVideoEditingActivity activity;

        ShowStoryCoachMarkRunnable(DZVideoEditingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_ONE, this.activity);
            // Cleared after showing so the activity keeps no reference to the finished handler.
            this.activity.coachMarkHandler = null;
        }
    }

    /**
     * Runnable that advances the story coach marks from the step just shown.
     */
    static class NextStoryCoachMarkRunnable implements Runnable {
        final DZVideoEditingActivity activity;
        /**
         * The step just completed, which decides the step to show next.
         */
        final String coachMarkStory;

        NextStoryCoachMarkRunnable(DZVideoEditingActivity activity, String step) {
            this.activity = activity;
            this.coachMarkStory = step;
        }

        @Override
        public void run() {
            // Acts only on page 1, with a step given, and while not recording; otherwise nothing is
            // shown.
            if (this.activity.currentPage == 1 && this.coachMarkStory != null && !this.activity.isRecording) {
                // Step one leads to step two, and step two to step three; any other value stops the
                // chain.
                if (this.coachMarkStory.equals(CoachMarkKeys.STORY_STEP_ONE)) {
                    CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_TWO, this.activity);
                } else if (this.coachMarkStory.equals(CoachMarkKeys.STORY_STEP_TWO) && !this.activity.isRecording) {
                    CoachMarkManager.getInstance().showCoachMark(CoachMarkKeys.STORY_STEP_THREE, this.activity);
                }
            }
        }
    }
}
