package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

/**
 * The launcher and home screen: one entry to each of the app's screens.
 */
public class DZMainActivity extends AppCompatActivity {

    /** Where the last touch on a home entry was, on screen: Explore opens with its reveal from there. */
    private float mTouchX;
    private float mTouchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First launch: the welcome pages come first; their last button sets the pref and comes back.
        if (!AppUtils.getPreferences(this).getBoolean("welcomeScreen", false)) {
            startActivity(new Intent(this, DZWelcomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        join(R.id.home_record, DZVideoEditingActivity.class);
        join(R.id.home_library, LibraryActivity.class);
        join(R.id.home_my_videos, DZMyVideosActivity.class);
        join(R.id.home_store, DZStoreActivity.class);
        join(R.id.home_explore, ExploreActivity.class);
        join(R.id.home_help, HelpActivity.class);
    }

    /** Makes the home entry {@code buttonId} open {@code screen}. */
    private void join(int buttonId, final Class<?> screen) {
        View button = findViewById(buttonId);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = event.getRawX();
                mTouchY = event.getRawY();
                return false;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DZMainActivity.this, screen);
                intent.putExtra("parent_context", "main_screen");
                if (screen == ExploreActivity.class) {
                    intent.putExtra("xvalue", mTouchX);
                    intent.putExtra("yvalue", mTouchY);
                    DZDazzleApplication.setExploreAnimationStatus(true);
                }
                startActivity(intent);
            }
        });
    }
}
