package com.obnevex.vizmato.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.obnevex.vizmato.fragments.WelcomeScreenCameraFragment;
import com.obnevex.vizmato.fragments.WelcomeScreenFragmentLast;
import com.obnevex.vizmato_framework.recorder.CameraRecorderFragment;
import com.obnevex.vizmatp.R;

/**
 * The first-launch pages: the camera page, then the last page, whose button opens home. Opens and
 * closes the camera page's recorder, answers its permission request (code 12) and drives the fade
 * and parallax of both pages while paging.
 */
public class DZWelcomeActivity extends AppCompatActivity implements WelcomeScreenCameraFragment.WelcomeScreenCameraCallback {

    private WelcomeScreenCameraFragment mCameraPage;
    private WelcomeScreenFragmentLast mLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? WelcomeScreenCameraFragment.newInstance() : WelcomeScreenFragmentLast.newInstance();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                if (position == 0) mCameraPage = (WelcomeScreenCameraFragment) page;
                else mLastPage = (WelcomeScreenFragmentLast) page;
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Between the pages: the camera page darkens and its text moves as the last page
                // comes in, and the last page's overlay lifts.
                if (position == 0 && mCameraPage != null && mLastPage != null) {
                    mCameraPage.updateAlpha(offset, true);
                    mCameraPage.updatePositioning(offset, true);
                    mLastPage.updateAlpha(1f - offset);
                    mLastPage.updatePositioning(1f - offset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The camera and the theme sound are let go while the last page shows and taken back
                // after; the chosen theme stays (the page's closeCamera would also drop the sound).
                mCameraPage.setActiveScreen(position == 0);
                if (position == 0) {
                    mCameraPage.openCamera();
                    mCameraPage.startMediaPlayer();
                } else {
                    mCameraPage.stopMediaPlayer();
                    Fragment preview = mCameraPage.getChildFragmentManager().findFragmentById(R.id.cameraViewContainer);
                    if (preview instanceof CameraRecorderFragment) closeCamera((CameraRecorderFragment) preview);
                }
            }
        });
        if (savedInstanceState == null) {
            // Runs once the pager has laid out its pages: the camera page asks for the camera.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    mCameraPage.setActiveScreen(true);
                    mCameraPage.requestCameraPermission(WelcomeScreenCameraFragment.LayoutType.NONE);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            mCameraPage.permissionGranted(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void openCamera(CameraRecorderFragment recorderFragment) {
        recorderFragment.startPreview();
    }

    @Override
    public void closeCamera(CameraRecorderFragment recorderFragment) {
        // The camera page passes no recorder while it plays the bundled clip.
        if (recorderFragment != null) {
            recorderFragment.pausePreview();
        }
    }
}
