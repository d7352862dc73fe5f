package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmatp.R;

/**
 * Plays an Explore video (extra "mediaid", its YouTube id) full screen in YouTube's embedded
 * player; Back closes it with the fade Explore opened it with.
 */
public class DZExplorePlayerActivity extends AppCompatActivity {

    static final String PLAYER_HOST = "www.youtube.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_player);
        WebView player = (WebView) findViewById(R.id.explore_player_view);
        player.getSettings().setJavaScriptEnabled(true);
        player.getSettings().setMediaPlaybackRequiresUserGesture(false);
        player.loadUrl(AppUtils.youTubeRootUrl(PLAYER_HOST) + "embed/" + getIntent().getStringExtra("mediaid") + "?autoplay=1");
        ExploreAnalytics.getInstance(this).trackVideoFullScreen();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
