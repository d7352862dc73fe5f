/*
 * Builds the web fragment in onCreate and places it in help_container; onKeyDown then relies on
 * that same fragment being set.
 */
package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.fragments.WebViewFragment;
import com.obnevex.vizmatp.R;

/**
 * The help page (FAQ) in a WebViewFragment with its action bar; Back goes back in the page's
 * history first.
 */
public class HelpActivity extends AppCompatActivity {

    static final String HELP_URL = "https://help.app.example/faq.php";

    WebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Built anew on every creation, even after a restore; the replace below swaps it in for
        // any restored fragment, so this field always holds the one shown.
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.enableActionBar(true);
        mWebViewFragment.setUrl(AppUtils.serverUrl(HELP_URL));
        getSupportFragmentManager().beginTransaction().replace(R.id.help_container, mWebViewFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the fragment reports a key handled, the activity's own handling is skipped.
        return mWebViewFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
