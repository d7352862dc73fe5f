/*
 * Runs the welcome screen's live demo, which is either a front-camera preview or, when the camera
 * is not used, a looping bundled clip, with four theme buttons over it. onCreateView binds the
 * views and shows a permission overlay when the camera permission is missing. The host then picks
 * the mode through requestCameraPermission or permissionGranted, and opening or closing the camera
 * is handed to the host through WelcomeScreenCameraCallback. Which of vzCamera and vzMoviePlayer
 * is non-null decides where a chosen theme goes, activeEffect holds the current choice, and in
 * camera mode mediaPlayer plays that theme's sound. The transition methods let the host fade and
 * shift parts of the screen while it pages.
 */
package com.obnevex.vizmato.fragments;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.FilePaths;
import com.obnevex.vizmato.dialog.FilterRepository;
import com.obnevex.vizmato.dialog.PermissionUtils;
import com.obnevex.vizmato.encoder.CameraRenderer;
import com.obnevex.vizmato_framework.types.AspectMode;
import com.obnevex.vizmato_framework.types.AudioMode;
import com.obnevex.vizmato_framework.types.CameraFacing;
import com.obnevex.vizmato_framework.types.PlayerError;
import com.obnevex.vizmato_framework.types.RecordingPreset;
import com.obnevex.vizmato_framework.types.SpeedEffect;
import com.obnevex.vizmato_framework.types.Theme;
import com.obnevex.vizmato_framework.api.CameraRecordingCallback;
import com.obnevex.vizmato_framework.api.MoviePlayer;
import com.obnevex.vizmato_framework.api.MoviePlayerFactory;
import com.obnevex.vizmato_framework.api.PlayerEventListener;
import com.obnevex.vizmato_framework.api.RecorderSettingsListener;
import com.obnevex.vizmato_framework.util.FileHelper;
import com.obnevex.vizmato_framework.recorder.CameraRecorderFragment;
import com.obnevex.vizmato_framework.recorder.MoviePlayerFragment;
import com.obnevex.vizmatp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeScreenCameraFragment extends Fragment implements View.OnClickListener, WelcomeScreenTransitionHelper {

    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;

    /**
     * Log tag for the Log.d calls in this class.
     */
    static final String TAG = WelcomeScreenCameraFragment.class.getSimpleName();

    /**
     * Starts true because no camera is open yet; the recorder callback clears it in onCameraOpened
     * and sets it again in onCameraClosed.
     */
    boolean isCameraReleased = true;

    /**
     * Loading spinner. It is shown while the recorder starts or the camera reopens, and hidden by
     * onCameraOpened, by moviePlayerReadyToPlay, or when onResume finds a player.
     */
    View mProgress;

    View rootView;

    /**
     * Camera-side ready flag. setUpCamera clears it, the first rendered frame sets it, and
     * onResume reopens the camera only when it is true. It is separate from isInitialised, which
     * belongs to the movie player.
     */
    boolean mIsInitialized = false;
    //Camera overlays;
    private TextView mDescription;

    View mTryThemLayout;
    /**
     * Float.MAX_VALUE is a sentinel meaning the hint's resting Y has not been measured yet;
     * updateInitTry replaces it once.
     */
    float mInitTryThemY = Float.MAX_VALUE;

    private View mFadeOverlay;

    TextView mChaplinText;
    TextView mSciFiText;
    TextView m8mmText;
    TextView mHauntedText;

    /**
     * Both colours are read from resources in onCreateView. The selected colour marks the one
     * active theme label.
     */
    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;

    private View chaplin;
    private View scifi;
    private View Eight_mm;
    private View haunted;

    /**
     * Set by the host through setActiveScreen. permissionGranted opens the camera right away only
     * while this is true.
     */
    private boolean mActive = false;

    /**
     * Set to show-finished and hide-not-finished when the show animation starts in
     * animateThemesInternal.
     */
    private boolean mFinShowAnimation = false;
    private boolean mFinHideAnimation = false;

    /**
     * May be injected through setCameraCallback. If it is still null, openCamera and closeCamera
     * cast the host activity, so that activity must implement the interface or the cast throws
     * ClassCastException.
     */
    WelcomeScreenCameraCallback mCameraCallback;

    private Button button;
    private RelativeLayout relativeLayout;


    /**
     * Implemented by the host, which actually opens and closes the camera of the recorder fragment
     * it is handed.
     */
    public interface WelcomeScreenCameraCallback {
        void openCamera(CameraRecorderFragment recorderFragment);
        void closeCamera(CameraRecorderFragment recorderFragment);
    }

    /**
     * Mode passed to requestCameraPermission. NONE asks for the permission or opens the camera,
     * CAMERA opens the camera, and any other value builds the demo clip player.
     */
    public enum LayoutType {CAMERA, PLAYER, NONE}

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment; newInstance wraps it.
     */
    public WelcomeScreenCameraFragment() {
    }


    /**
     * Without the camera permission this does nothing. The first call builds the recorder and
     * hides the permission overlay, and later calls reuse the same recorder.
     */
    public void openCamera() {
        if(PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            if (vzCamera == null) {
                setUpCamera();
                relativeLayout.setVisibility(View.GONE);
                // The listener is removed so the permission button cannot start a second
                // setUpCamera after the overlay is gone.
                button.setOnClickListener(null);
            }
            if (mCameraCallback == null) {
                // A detached fragment has no host to cast, so the stack trace is logged and the
                // open is skipped.
                if (getActivity() == null) {
                    new NullPointerException().printStackTrace();
                    return;
                }
                mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
            }
            if (vzCamera == null) return;

            // Posting defers the host call to a later turn of the UI thread's queue, after work
            // already queued there, such as the child transaction from setUpCamera. The spinner is
            // shown only when the camera is not open yet; onCameraOpened hides it again.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    CameraRecorderFragment recorderFragment = (CameraRecorderFragment) vzCamera;
                    if (!recorderFragment.isCameraOpen()) {
                        mProgress.setVisibility(View.VISIBLE);
                    }
                    mCameraCallback.openCamera(recorderFragment);
                }
            });

            rootView.requestLayout();
        }
    }

    /**
     * Runs on every pause in both modes. The highlight and sound are cleared, and the theme with
     * them, before the host closes the camera. The spinner is shown so it covers the preview until
     * the camera reports open again.
     */
    public void closeCamera() {
        if (mCameraCallback == null) {
            if (getActivity() == null) {
                new NullPointerException().printStackTrace();
                return;
            }
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }
        // The highlight and sound are cleared first. The recorder is reset to flavour 0 only when
        // a theme was active, then activeEffect is nulled so the buttons start from the no-theme
        // state.
        clearBackground();
        releaseMediaPlayer();
        if (vzCamera != null && activeEffect != null)
            ((CameraRecorderFragment) vzCamera).applySettings(FilterRepository.getFlavour(0));
        activeEffect = null;

        mProgress.setVisibility(View.VISIBLE);
        mCameraCallback.closeCamera((CameraRecorderFragment) vzCamera);
        try {
            // The player is reset only once it has reported ready (isInitialised). A
            // NullPointerException from the player is logged and the close goes on.
            if (vzMoviePlayer != null && isInitialised) ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setCameraCallback(WelcomeScreenCameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setActiveScreen(boolean isActive) {
        mActive = isActive;
    }



    @Override
    public void onResume() {
        super.onResume();
        if (vzMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isInitialised)
                vzMoviePlayer.play();
        } else if (mIsInitialized) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        closeCamera();
        if (vzMoviePlayer != null) {
            clearEffects();
            if (isInitialised)
                vzMoviePlayer.pausePlayback();
        }
        super.onPause();
    }

    // creating a new instance of the fragment camera
    public static WelcomeScreenCameraFragment newInstance() {
        WelcomeScreenCameraFragment fragment = new WelcomeScreenCameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Wires the four theme buttons, which share one three-way toggle. With no theme selected, a
     * tap applies this theme. Tapping the active theme clears it back to the original theme.
     * Tapping another theme switches to it. Taps are ignored while a recorder exists but its
     * camera is not open. The recorder takes precedence over the player, the sound plays only in
     * camera mode, and analytics record the label text only on apply or switch, never on clear.
     */
    private void setButtonOnClickListener() {

        chaplin = rootView.findViewById(R.id.chaplinButton);
        chaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes when there is no recorder (player mode or nothing set up) or the camera
                // is open.
                if (vzCamera == null || ((CameraRecorderFragment) vzCamera).isCameraOpen()) {
                    // No theme selected yet: apply Chaplin. Any previous clip is released before a
                    // new one is created, so only one theme sound exists at a time.
                    if (activeEffect == null) {
                        activeEffect = Theme.VZChaplinTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(Theme.VZChaplinTheme);
                        else if (vzMoviePlayer != null)
                            vzMoviePlayer.setTheme(Theme.VZChaplinTheme);
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);

                    } else if (activeEffect == Theme.VZChaplinTheme) {
                        activeEffect = null;

                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZOriginalTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZOriginalTheme);
                            ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
                        }
                    } else {
                        activeEffect = Theme.VZChaplinTheme;
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mChaplinText.getText().toString());
                        setActiveBackground(mChaplinText);
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZChaplinTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZChaplinTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.charlie_chaplin_filter);
                            mediaPlayer.start();
                        }

                    }

                }
            }
        });

        scifi = rootView.findViewById(R.id.ScifiButton);
        scifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the Chaplin button, using the Sci-Fi theme, label and sound.
                if (vzCamera == null || ((CameraRecorderFragment) vzCamera).isCameraOpen()) {
                    if (activeEffect == null) {
                        activeEffect = Theme.VZSciFiTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(Theme.VZSciFiTheme);
                        else if (vzMoviePlayer != null)
                            vzMoviePlayer.setTheme(Theme.VZSciFiTheme);
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }
                        setActiveBackground(mSciFiText);
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mSciFiText.getText().toString());

                    } else if (activeEffect == Theme.VZSciFiTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZOriginalTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZOriginalTheme);
                            ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
                        }
                    } else {
                        activeEffect = Theme.VZSciFiTheme;
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mSciFiText.getText().toString());
                        setActiveBackground(mSciFiText);
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZSciFiTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZSciFiTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.scifi);
                            mediaPlayer.start();
                        }
                    }
                }

            }
        });

        Eight_mm = rootView.findViewById(R.id.eight_mmButton);
        Eight_mm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the Chaplin button, using the 8mm theme, label and sound.
                if (vzCamera == null || ((CameraRecorderFragment) vzCamera).isCameraOpen()) {
                    if (activeEffect == null) {
                        activeEffect = Theme.VZ8MMTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(Theme.VZ8MMTheme);
                        else if (vzMoviePlayer != null)
                            vzMoviePlayer.setTheme(Theme.VZ8MMTheme);
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }
                        setActiveBackground(m8mmText);
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(m8mmText.getText().toString());

                    } else if (activeEffect == Theme.VZ8MMTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZOriginalTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZOriginalTheme);
                            ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
                        }
                    } else {
                        activeEffect = Theme.VZ8MMTheme;
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(m8mmText.getText().toString());
                        setActiveBackground(m8mmText);
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZ8MMTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZ8MMTheme);
                        }

                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.eight_mm);
                            mediaPlayer.start();
                        }
                    }
                }
            }
        });

        haunted = rootView.findViewById(R.id.hauntedButton);
        haunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the Chaplin button, using the Haunted theme, label and sound.
                if (vzCamera == null || ((CameraRecorderFragment) vzCamera).isCameraOpen()) {
                    if (activeEffect == null) {
                        activeEffect = Theme.VZHauntedTheme;
                        if (vzCamera != null)
                            vzCamera.setTheme(Theme.VZHauntedTheme);
                        else if (vzMoviePlayer != null)
                            vzMoviePlayer.setTheme(Theme.VZHauntedTheme);
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);
                            mediaPlayer.start();
                        }
                        setActiveBackground(mHauntedText);
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mHauntedText.getText().toString());

                    } else if (activeEffect == Theme.VZHauntedTheme) {
                        activeEffect = null;
                        clearBackground();
                        if (mediaPlayer != null) {
                            releaseMediaPlayer();
                        }
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZOriginalTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZOriginalTheme);
                            ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
                        }
                    } else {
                        activeEffect = Theme.VZHauntedTheme;
                        ExploreAnalytics.getInstance(getContext()).recordFinishDetail(mHauntedText.getText().toString());
                        setActiveBackground(mHauntedText);
                        if (vzCamera != null) {
                            vzCamera.setTheme(Theme.VZHauntedTheme);
                        } else if (vzMoviePlayer != null) {
                            vzMoviePlayer.setTheme(Theme.VZHauntedTheme);
                        }
                        if (vzCamera != null) {
                            if (mediaPlayer != null) {
                                releaseMediaPlayer();

                            }
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.dazzle_haunted_track);
                            mediaPlayer.start();
                        }

                    }
                }
            }
        });
    }


    /**
     * Each call builds a new recorder and overwrites vzCamera. The recorder is set to a 640x480
     * preset, the front camera and aspect fill, and it replaces whatever occupies the camera
     * container, including a player fragment. The ready flag is cleared and the spinner shown
     * until the callback reports the camera open.
     */
    private void setUpCamera() {
        mIsInitialized = false;
        mProgress.setVisibility(View.VISIBLE);
        vzCamera = new CameraRecorderFragment();

        vzCamera.setRecordingPreset(RecordingPreset.VZRecordingPreset640X480);

        vzCamera.setDefaultCamera(CameraFacing.VZFrontCamera);
        vzCamera.setAspectMode(AspectMode.VZAspectFill);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.cameraViewContainer, vzCamera.asFragment());
        // The commit allows state loss so the swap still goes through if the activity state was
        // already saved.
        transaction.commitAllowingStateLoss();
        vzCamera.setCallback(new CameraRecordingCallback() {
            @Override
            public void onCameraInitialized() {
            }

            @Override
            public void onFirstFrameRendered() {
                // Marks the camera as having produced output, which lets onResume reopen it later;
                // the relayout is posted to the UI thread.
                mIsInitialized = true;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.invalidate();
                        rootView.requestLayout();
                    }
                });
            }

            @Override
            public void didStartRecording() {
            }

            @Override
            public void didStopRecording() {
            }

            @Override
            public void onCameraOpened() {
                // runOnUiThread keeps the spinner change on the UI thread whichever thread reports
                // the open; it is skipped while the fragment is detached.
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                });
                isCameraReleased = false;
            }

            @Override
            public void onCameraClosed() {
                isCameraReleased = true;
            }

            @Override
            public void onCameraError() {
                // Shows a short toast with the camera error string.
                Toast.makeText(getContext(), R.string.camera_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void didSwitchCameraToMode(RecordingPreset recordingPreset) {

            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onCameraFlashToggled() {
            }

            @Override
            public void onFocusFinished(boolean b) {

            }

            @Override
            public void onFirstFrameAfterFlip() {
            }
        });

        CameraRecorderFragment recorderFragment = (CameraRecorderFragment) vzCamera;
        recorderFragment.setAutoFocus(true);
        // Draws the chosen theme on the preview.
        recorderFragment.setPlaybackListener(new CameraRenderer());
    }

    /**
     * Captures the hint's laid-out Y once, while the sentinel is still set, and hides the hint
     * with zero alpha until it is animated in.
     */
    void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0f);
        }
    }

    /**
     * Before the first measurement the work is posted to the hint view, so it runs after layout
     * and getY returns the real resting position.
     */
    public void animateThemes(final boolean showOffer) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(showOffer);
                }
            });
        } else animateThemesInternal(showOffer);
    }

    /**
     * The hidden offset is the theme row height plus the label height plus the hint's bottom
     * margin. For example, 120 + 30 + 10 = 160, so the hint starts 160 px below its resting Y. The
     * show path scales the four buttons from 0 to 1 over 300 ms, starting 0, 80, 160 and 240 ms
     * apart. When the last one ends, the hint rises to its resting Y with an overshoot while
     * fading in. The hide path only resets to that hidden state without animating.
     */
    void animateThemesInternal(boolean showOffer) {
        if (showOffer) {
            int height = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height);
            int label = getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            int top = height + label;
            int margin = ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            top = top + margin;

            mTryThemLayout.setAlpha(0);
            scaleView(scifi, 0);
            scaleView(Eight_mm, 0);
            scaleView(chaplin, 0);
            scaleView(haunted, 0);
            mTryThemLayout.setY(mInitTryThemY + top);
            mTryThemLayout.setVisibility(View.VISIBLE);

            mFinHideAnimation = false;
            mFinShowAnimation = true;

            chaplin.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(0).start();
            scifi.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80).start();
            Eight_mm.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(160).start();
            haunted.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(240).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTryThemLayout.animate().y(mInitTryThemY).alpha(1f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
                    // Centres the hint over the Sci-Fi button using integer halves. For example, a
                    // button at x=200 with width 100 and a hint 180 wide gives 200 + 50 - 90 =
                    // 160.
                    mTryThemLayout.setX(scifi.getX() + scifi.getWidth() / 2 - mTryThemLayout.getWidth() / 2);
                }
            }).start();
        } else {

            int height = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height);
            int label = getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);
            int top = height + label;
            int margin = ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            top = top + margin;

            mTryThemLayout.setAlpha(0);
            scaleView(scifi, 0);
            scaleView(Eight_mm, 0);
            scaleView(chaplin, 0);
            scaleView(haunted, 0);
            mTryThemLayout.setY(mInitTryThemY + top);
        }
    }

    private void scaleView(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * The first call sets up player mode. It makes sure the Temp folder exists under the base
     * directory and copies the bundled clip there once, because the player reads from a file path.
     * It then creates the player, registers the listener, sets the source and puts the player in
     * the camera container. Later calls only hide the overlay and the spinner.
     */
    private void setUpPlayer() {
        if (vzMoviePlayer == null) {
            relativeLayout.setVisibility(View.GONE);
            button.setOnClickListener(null);
            File tempDir = new File(FilePaths.getBaseDir() + File.separator + "Temp");
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            // A copy left by an earlier run is reused, so the raw resource is copied only while
            // the file is absent.
            if (!new File(tempDir.getAbsolutePath() + File.separator + "temp2.mp4").exists()) {
                try {
                    copyRAWtoSDCard(R.raw.home_screen_02, tempDir.getAbsolutePath() + File.separator + "temp2.mp4");


                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy may leave a truncated file. Deleting it makes the next call
                    // try the copy again instead of playing a broken clip.
                    new File(tempDir.getAbsolutePath() + File.separator + "temp2.mp4").delete();
                }
            }

            vzMoviePlayer = MoviePlayerFactory.create();

            vzMoviePlayer.setPlayerListener(new PlayerEventListener() {
                // Set when the clip reaches its end and consumed by the next pause event, so that
                // pause restarts playback and is not treated as a user pause.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerLoadFailedWithError(PlayerError playerError) {
                    Toast.makeText(getContext(), "Failed:" + playerError, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void moviePlayerWillStartLoading() {
                }

                @Override
                public void moviePlayerReadyToPlay() {
                    // Once loaded, the player is reset, marked ready (isInitialised gates later
                    // play, pause and reset calls) and started.
                    mProgress.setVisibility(View.GONE);
                    ((MoviePlayerFragment) vzMoviePlayer).resetPlayer();
                    isInitialised = true;
                    vzMoviePlayer.play();
                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                @Override
                public void moviePlayerDidPausePlayback() {
                    // a pause at the end of the clip restarts playback, so the clip loops
                    if (mHasReachedEnd) {
                        mHasReachedEnd = false;
                        try {
                            vzMoviePlayer.play();
                            Log.d(TAG, "moviePlayerDidPausePlayback: " + vzMoviePlayer.getPositionMillis());
                        } catch (NullPointerException e){
                            e.printStackTrace();
                        }

                    } else {
                        // Any pause that did not come from reaching the end, such as onPause,
                        // clears the theme and highlights.
                        clearEffects();
                    }
                }

                public void moviePlayerSeekDidStart() {
                }

                @Override
                public void moviePlayerSeekDidFinish() {
                }

                @Override
                public void moviePlaybackDidReachEnd() {
                    mHasReachedEnd = true;
                }
            });
            vzMoviePlayer.setSource(tempDir.getPath() + File.separator + "temp2.mp4");

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.cameraViewContainer, vzMoviePlayer.asFragment());
            transaction.commitAllowingStateLoss();
        } else {
            Log.d(TAG, "setUpPlayer: " + vzMoviePlayer);
            relativeLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    //function to set background colour and tell user which effect is selected by the user
    final void setActiveBackground(TextView activeTheme) {
        // The first theme choice dismisses the "try them" hint. Clearing before highlighting keeps
        // at most one label highlighted.
        if(mTryThemLayout.getVisibility() == View.VISIBLE) {
            mTryThemLayout.setVisibility(View.GONE);
        }
        clearBackground();
        activeTheme.setBackgroundColor(mSelectedBackgroundColor);
    }

    //function to claer background colour
    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * Resets the player only after it has loaded, and restores normal audio if playback is
     * running. It forgets the selected theme and removes every highlight, but it does not touch
     * the sound clip.
     */
    public void clearEffects() {
        // clear all effects
        if (vzMoviePlayer != null) {
            MoviePlayerFragment recorderFragment = (MoviePlayerFragment) vzMoviePlayer;
            if (isInitialised)
                recorderFragment.resetPlayer();
            if (recorderFragment.isPlaybackActive()) {
                vzMoviePlayer.setAudioMode(AudioMode.VZNormalPlayback);
            }

        }
        mActiveTheme = null;
        activeEffect = null;
        clearBackground();
    }

    @Override
    public void onClick(View v) {
        if (PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12 ))
        {

            setUpCamera();
            // The open is posted so it runs after setUpCamera's queued work. openCamera then finds
            // vzCamera set and does not build a second recorder.
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });

        }

    }

    /**
     * Releases the sound clip and forgets it. In player mode with a theme selected, it
     * also drops any filter and reverts to the original theme, and any NullPointerException from
     * the player is only logged.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (vzMoviePlayer != null && activeEffect != null) {
                // When a non-normal speed effect is on, its audio is ended before the player
                // reverts to the original theme.
                if (vzMoviePlayer.getSpeedEffect() != SpeedEffect.VZNormal) {
                    vzMoviePlayer.endAudio();
                }
                vzMoviePlayer.setTheme(Theme.VZOriginalTheme);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the theme sound only while it plays, so startMediaPlayer can resume it from the same
     * position.
     */
    public void stopMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void startMediaPlayer() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome_screen_camera, container, false);

        FileHelper.setEnabled(true);
        TextView mWelcomeToVizmato = (TextView) rootView.findViewById(R.id.welcome_to_vizmato);
        mWelcomeToVizmato.setTypeface(DZDazzleApplication.getAppTypeface());

        mDescription = (TextView) rootView.findViewById(R.id.textView3);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        setButtonOnClickListener();

        relativeLayout = (RelativeLayout)rootView.findViewById(R.id.onboarding_permission_layout);
        button = (Button)rootView.findViewById(R.id.permission_button);
        button.setTypeface(DZDazzleApplication.getLibraryTypeface());
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            relativeLayout.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
        mFadeOverlay = rootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = rootView.findViewById(R.id.welcome_camera_progress);
        mUnselectedBackgroundColor = AppUtils.getColor(getContext(), R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = AppUtils.getColor(getContext(), R.color.app_accent_pink);

        mChaplinText = (TextView) rootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSciFiText = (TextView) rootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        m8mmText = (TextView) rootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mHauntedText = (TextView) rootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mTryThemLayout = rootView.findViewById(R.id.welcome_camera_try_them_layout);
        TextView textView = (TextView) rootView.findViewById(R.id.welcome_camera_try_them_text);
        textView.setTypeface(DZDazzleApplication.getLibraryTypeface());

        initCamera();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        mIsInitialized = false;
        if (vzMoviePlayer != null) {
            vzMoviePlayer.setPlayerListener(null);
            vzMoviePlayer.releasePlayer();
        }
        vzMoviePlayer = null;
        isInitialised = false;
        super.onDestroyView();
    }

    /**
     * Builds the recorder only when the camera permission is already held; opening it is left to
     * openCamera.
     */
    public void initCamera() {
        if(PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            setUpCamera();
        }
    }

    @Override
    public void onDestroy() {
        mIsInitialized = false;
        super.onDestroy();
        releaseMediaPlayer();
    }

    /**
     * Streams a raw resource to a file in 1024-byte chunks. If the output cannot be opened, the
     * input is closed and the exception rethrown. The loop stops at the first read that returns no
     * bytes (-1 at end of stream), and the finally block closes both streams, also when a write
     * fails.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public void requestCameraPermission(LayoutType mode) {
        // NONE means the mode is not decided yet. Without the permission a request is started and
        // the result arrives elsewhere; with it, the camera opens at once.
        if (mode == LayoutType.NONE) {

            if (!PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
                PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12);
            }
            else {
                Log.d(TAG, "requestCameraPermission: " + PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}));
                openCamera();
            }
        } else if (mode == LayoutType.CAMERA) {
            openCamera();
        } else {
            setUpPlayer();
        }
    }

    /**
     * true means the permission was granted. The themes animate in, a new recorder is built, and
     * the camera opens once queued work has run, but only if this screen is active; then the
     * overlay is dismissed. false switches to the demo clip player.
     */
    public void permissionGranted(boolean mode) {
        if(mode){
            animateThemes(true);
            setUpCamera();
            if (mActive) {
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
            relativeLayout.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            setUpPlayer();
        }
    }

    @Override
    public void updateAlpha(float ratio, boolean isLeftTransition) {
        mFadeOverlay.setAlpha(ratio);
    }

    @Override
    public void updatePositioning(float ratio, boolean isLeftTransition) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        float translate = width * ratio;
        float toTransit;

        if (isLeftTransition) {
            toTransit = translate * 0.25f;
        } else {
            float remainingWidth = (width * 0.25f) - translate * 0.25f;
            toTransit = -remainingWidth;
        }
        mDescription.setTranslationX(-toTransit);

        float offerTranslate = 0;
        int labelHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_label_height);

        int layoutHeight = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height);
        int top = labelHeight + layoutHeight;


        // The offer offset uses top = label height + row height. On the left it rises from 0 at
        // ratio 0 to 0.25*top at 0.4 and stays 0 above 0.4. On the right it is top at ratio 0.6,
        // falls to 0.04*top at ratio 1, and stays 0 below 0.6.
        if (isLeftTransition) {
            float startPoint = top * 0.25f;
            if (ratio <= 0.4f)
                offerTranslate = ((ratio + 0.40f) / 1.6f) * top - startPoint;

        } else {
            if (ratio >= 0.6f)
                offerTranslate = top - top * ((ratio - 0.6f) * 2.4f);
        }

    }

    /**
     * Cleared by clearEffects along with activeEffect.
     */
    private Theme mActiveTheme;
    MediaPlayer mediaPlayer;
    /**
     * The recorder. A non-null value means camera mode, and theme taps send to it ahead of the
     * player. setUpCamera replaces it on each call.
     */
    RecorderSettingsListener vzCamera;
    /**
     * The demo clip player. A non-null value means player mode; it is released and nulled in
     * onDestroyView.
     */
    MoviePlayer vzMoviePlayer;
    /**
     * Theme chosen with the buttons, or null for none. Every listener, closeCamera, clearEffects
     * and releaseMediaPlayer read or reset it.
     */
    Theme activeEffect;
    /**
     * Player ready flag, set in moviePlayerReadyToPlay and cleared in onDestroyView; play, pause
     * and reset calls wait for it.
     */
    boolean isInitialised = false;


}
