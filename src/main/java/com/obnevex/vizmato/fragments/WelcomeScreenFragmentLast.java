/*
 * Shows the last welcome page, with an image, a heading and a description. Its start button
 * records that the welcome screens were seen, logs a play event, opens the main activity and
 * closes this one with a fade. updateAlpha and updatePositioning let a caller drive the fade
 * overlay and slide the description as the page scrolls. Both need onCreateView to have run first.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

public class WelcomeScreenFragmentLast extends Fragment {

    private static final String TAG = WelcomeScreenFragmentLast.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private View mFadeOverlay;
    SharedPreferences sharedPreferences;
    private TextView mDescription;

    public static WelcomeScreenFragmentLast newInstance() {
        return new WelcomeScreenFragmentLast();
    }
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        View rootView = inflater.inflate( R.layout.fragment_welcome_screen_fragment_last, container, false );
        Button mLetsStart= (Button) rootView.findViewById(R.id.lets_start);
        mLetsStart.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mLetsStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferences= AppUtils.getPreferences(getContext());
                // The welcomeScreen flag is written before the main activity starts; apply saves
                // it in the background.
                sharedPreferences.edit().putBoolean("welcomeScreen", true).apply();
                Intent intent=new Intent (getActivity(), DZMainActivity.class);
                ExploreAnalytics.getInstance(getContext()).recordPlay();
                startActivity(intent);
                // Finishing removes the welcome activity from the back stack, so Back from the
                // main activity does not return here.
                getActivity().finish();
                getActivity().overridePendingTransition( R.anim.fade_in, R.anim.fade_out );

            }
        });
        ImageView image = (ImageView) rootView.findViewById(R.id.imageView);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        TextView headingText = (TextView) rootView.findViewById(R.id.textView3);
        headingText.setTypeface(DZDazzleApplication.getAppTypeface());
        mDescription = (TextView) rootView.findViewById(R.id.textView2);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());

        mFadeOverlay = rootView.findViewById( R.id.welcome_fade_overlay_last );
        return rootView;
    }


    public void updateAlpha(float percentageVisible) {
        // Used as the overlay alpha as given: 0 makes it fully transparent, 1 fully opaque.
        mFadeOverlay.setAlpha(percentageVisible);
    }

    public void updatePositioning(float XPOS){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Shifts the description by a quarter of the screen width per unit of XPOS. For example,
        // width 1080 and XPOS 0.5 give 135 px to the right; a negative XPOS moves it left.
        float move = metrics.widthPixels * XPOS * 0.25f;
        mDescription.setTranslationX(move);
    }
}
