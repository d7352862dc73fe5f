package com.obnevex.vizmato.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obnevex.vizmato.account.QueryParser;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.ConfirmCallback;
import com.obnevex.vizmato.dialog.DialogUtils;
import com.obnevex.vizmato.device.DeviceInfo;
import com.obnevex.vizmatp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewFragment extends Fragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final int PAGE_LOAD_TIMEOUT = 35 * 1000;//in millis
    /**
     * Package-private so TimeoutTask can hide it from its UI-thread runnable; null until
     * onCreateView runs.
     */
    WebView                 mWebView;
    RelativeLayout          mActionBar;
    private String          mUrl;
    private CustomWebClient mCustomWebClient;
    /**
     * Holds the latest timeout timer; setupTimeout cancels it before replacing it, so only one
     * timeout is pending at a time.
     */
    private Timer mTimeOutMonitor;
    boolean mHasActionBar;
    /**
     * Set before the dialog is shown and never cleared, so later errors or timeouts in the same
     * instance show no second dialog.
     */
    private boolean isNoNetworkAlertShown;

    /**
     * Must be called before onCreateView, because the action bar views are looked up only there,
     * while onPageLoaded reads the flag when the first page finishes.
     */
    public void enableActionBar( boolean hasActionBar )
    {
        this.mHasActionBar = hasActionBar;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.webview_fragment, container, false );
        if ( mHasActionBar )
        {
            mActionBar = (RelativeLayout) rootView.findViewById( R.id.web_view_action_bar );
            View backButton = rootView.findViewById( R.id.back_button_web_view );
            backButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    finishActivity();
                }
            } );
            mActionBar.setVisibility( View.VISIBLE );
        }
        mWebView = (WebView) rootView.findViewById( R.id.web_view );
        RelativeLayout progressLayout = (RelativeLayout) rootView.findViewById( R.id.webview_progress_layout );
        ProgressBar progressBar = (ProgressBar) rootView.findViewById( R.id.webview_progress_bar );
        // The client calls these back on the UI thread and they turn page events into fragment
        // actions.
        mCustomWebClient = new CustomWebClient( new CustomWebClient.INativeInterface() {
            @Override
            public boolean onNativeMethodInvoked( String method )
            {
                boolean ret = false;
                // The close command matches ignoring case, while the writeToUs prefix below is
                // case-sensitive; any other URL returns false, so the WebView loads it normally.
                if ( method.equalsIgnoreCase( "native://close" ) )
                {
                    finishActivity();
                    ret = true;
                }
                else if ( method.startsWith( "native://writeToUs" ) )
                {
                    // A key missing from the query gives null from the map, which StringBuilder
                    // then writes as the text null in the mail body.
                    HashMap<String, String> queryMap = QueryParser.parseQueryParams( method );
                    handleWriteToUs( queryMap.get( "category" ), queryMap.get( "faqId" ) );
                    ret = true;
                }
                return ret;
            }

            @Override
            public void onNetworkError()
            {
                showNetworkError();
            }

            @Override
            public void onPageLoaded()
            {
                if ( mHasActionBar )
                {
                    // The bar is hidden once the first page appears, so it only offers a way out
                    // while loading or after an error.
                    mActionBar.setVisibility( View.GONE );
                }
            }

            @Override
            public void onStopTimeoutMonitor()
            {
                stopTimeoutMonitor();
            }
        }, progressLayout, progressBar );
        mWebView.setWebViewClient( mCustomWebClient );
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically( true );
        webSettings.setJavaScriptEnabled( true );
        mWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
        // LOAD_NO_CACHE makes each load go to the network rather than showing a stored copy.
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
        mWebView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
        webSettings.setLoadWithOverviewMode( true );
        webSettings.setUseWideViewPort( true );

        // With no network the page is never requested and no timeout starts; the dialog is all the
        // user sees.
        if ( !AppUtils.isNetworkAvailable( getActivity() ) )
        {
            showNetworkError();
        }
        else
        {
            // Loads only if setUrl already ran; a URL set later is loaded by setUrl itself.
            reloadWebView();
        }
        return rootView;
    }

    /**
     * Not a Fragment override: the host activity must forward key events. Returns true only when
     * Back moved the WebView one page back in its history, so false lets the activity handle Back
     * itself.
     */
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if ( mWebView.canGoBack() )
            {
                mWebView.goBack();
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    final void finishActivity()
    {
        getActivity().finish();
        getActivity().overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
    }


    @Override
    public void onStop()
    {
        // Cancelling here keeps the timer from firing after the fragment stops and raising the
        // dialog over another screen.
        stopTimeoutMonitor();
        super.onStop();
    }

    final void handleWriteToUs( String category, String faqId )
    {
        // Always gets a recipient, subject and body; gets a target only if an installed activity's
        // package name contains "android.gm"; with several matches the last one wins.
        Intent mailIntent = new Intent( Intent.ACTION_SEND );
        PackageManager packageManager = getActivity().getPackageManager();
        Intent testIntent = new Intent( Intent.ACTION_SEND );
        testIntent.setType( "*/*" );
        // Lists every activity that accepts a send of any type; used only to find a mail app to
        // target.
        List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities( testIntent, 0 );
        // The body is the one-liner, a dashed rule, the device summary, then lines such as
        // "Category : billing" and "FAQ Id : 12", then a closing rule.
        StringBuilder builder = new StringBuilder();
        String one_liner = getResources().getString( R.string.feedback_one_liner );
        builder.append( one_liner );
        builder.append( "\n\n---------------------------------" );
        builder.append( DeviceInfo.getSummary( getActivity() ) );
        builder.append( "\n\nCategory : " ).append( category );
        builder.append( "\nFAQ Id : " ).append( faqId );
        builder.append( "\n---------------------------------\n\n\n" );
        mailIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" } );
        mailIntent.setType( "message/rfc822" );
        mailIntent.putExtra( Intent.EXTRA_SUBJECT, getResources().getString( R.string.write_to_us_subject ) );
        mailIntent.putExtra( Intent.EXTRA_TEXT, builder.toString() );
        for ( int i = 0; i < resolvedInfoList.size(); i++ )
        {
            ResolveInfo info = resolvedInfoList.get( i );
            if ( info.activityInfo.packageName.contains( "android.gm" ) )
            {
                mailIntent.setComponent( new ComponentName( info.activityInfo.packageName, info.activityInfo.name ) );
                mailIntent.setAction( Intent.ACTION_SEND );
            }
        }
        try
        {
            // If no activity can take the intent, the exception is only printed, so the tap does
            // nothing.
            startActivity( mailIntent );
        }
        catch ( ActivityNotFoundException e )
        {
            e.printStackTrace();
        }
    }

    public void setUrl( String url )
    {
        this.mUrl = url;
        // If the view is not created yet, reloadWebView returns early and onCreateView performs
        // the load instead.
        reloadWebView();
    }

    private void reloadWebView()
    {
        if ( mUrl == null || mWebView == null )
        {
            return;
        }
        mWebView.loadUrl( mUrl );
        // The timer starts right after loadUrl, so the 35 second window covers this load. The
        // progress bar stays up until the client hides it.
        setupTimeout();
        mCustomWebClient.showProgressBar();
    }

    private void setupTimeout()
    {
        Log.i( TAG, "setupTimeout: " );
        stopTimeoutMonitor();
        mTimeOutMonitor = new Timer();
        // TimeoutTask fires once after PAGE_LOAD_TIMEOUT, that is 35000 ms, on the Timer's own
        // thread.
        mTimeOutMonitor.schedule( new TimeoutTask( this ), PAGE_LOAD_TIMEOUT );
    }

    final void stopTimeoutMonitor()
    {
        if ( mTimeOutMonitor != null )
        {
            Log.d( TAG, "stopTimeoutMonitor: " );
            // Timer.cancel discards the scheduled task and cannot be undone, which is why
            // setupTimeout creates a fresh Timer each time.
            mTimeOutMonitor.cancel();
        }
    }

    void showNetworkError()
    {
        if ( !isNoNetworkAlertShown )
        {
            try
            {
                isNoNetworkAlertShown = true;
                String title = getResources().getString( R.string.no_internet_connection );
                String message = getResources().getString( R.string.no_internet_connection_des );
                DialogUtils.showConfirmDialog( getActivity(), title, message, -1, new ConfirmCallback() {
                    @Override
                    @RequiresApi( api = Build.VERSION_CODES.LOLLIPOP )
                    public void onPositiveClicked()
                    {
                        finishActivity();
                    }
                } );
            }
            catch ( WindowManager.BadTokenException | IllegalStateException e )
            {
                // Showing a dialog on a finishing or detached activity can throw these. The flag
                // is already set, so no later error retries the dialog.
                e.printStackTrace();
            }
        }
    }

    static class CustomWebClient extends WebViewClient {

        /**
         * Delay in ms between the first page finish and hiding the progress layout.
         */
        private static final long PAGE_LOAD_DELAY = 200l;
        RelativeLayout mProgressLayout;
        INativeInterface mNativeInterface;
        private ProgressBar mProgressBar;
        /**
         * False until the first page finish or error. It decides whether a finish hides the whole
         * progress layout or only the bar.
         */
        private boolean isVisible;

        CustomWebClient( INativeInterface nativeInterface, RelativeLayout progressLayout, ProgressBar progressBar )
        {
            this.mNativeInterface = nativeInterface;
            this.mProgressLayout = progressLayout;
            this.mProgressBar = progressBar;
        }

        @Override
        public void onPageFinished( WebView view, String url )
        {
            if ( mNativeInterface != null )
            {
                // Runs for every finished page, not just the first, so any completed load cancels
                // the timeout.
                mNativeInterface.onStopTimeoutMonitor();
            }
            super.onPageFinished( view, url );
            if ( !isVisible )
            {
                isVisible = true;
                // For example, a first finish at time t hides the layout and calls onPageLoaded at
                // t+200 ms; later finishes only hide the bar.
                mProgressLayout.postDelayed( new Runnable() {
                    @Override
                    public void run()
                    {
                        mProgressLayout.setVisibility( View.GONE );
                        hideProgressBar();
                        if ( mNativeInterface != null )
                        {
                            mNativeInterface.onPageLoaded();
                        }
                    }
                }, PAGE_LOAD_DELAY );
            }
            else
            {
                hideProgressBar();
            }
        }

        void hideProgressBar()
        {
            if ( mProgressBar != null )
            {
                mProgressBar.setVisibility( View.GONE );
            }
        }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
        {
            // Marking visible here means the onPageFinished that follows the failed load only
            // hides the bar, leaving the progress layout shown.
            isVisible = true;
            mProgressLayout.setVisibility( View.VISIBLE );
            if ( mNativeInterface != null )
            {
                mNativeInterface.onNetworkError();
            }
        }

        // Above API 23 the request variant handles native calls; the string variant covers older versions.
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
        {
            if ( android.os.Build.VERSION.SDK_INT > 23 )
            {
                if ( handleOverrideUrl( request.getUrl().toString() ) )
                {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading( view, request );
        }

        @SuppressWarnings( "deprecation" )
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {

            if ( android.os.Build.VERSION.SDK_INT <= 23 )
            {
                if ( handleOverrideUrl( url ) )
                {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading( view, url );
        }

        /**
         * Called by reloadWebView after each loadUrl.
         */
        void showProgressBar()
        {
            mProgressBar.setVisibility( View.VISIBLE );
        }

        private boolean handleOverrideUrl( String url )
        {
            // Without an interface, every URL loads normally.
            return mNativeInterface != null && mNativeInterface.onNativeMethodInvoked( url );
        }

        /**
         * Callbacks from the client to its owner; onNativeMethodInvoked returns true when it has
         * consumed the URL.
         */
        interface INativeInterface {
            boolean onNativeMethodInvoked( String method );

            void onNetworkError();

            void onPageLoaded();

            void onStopTimeoutMonitor();
        }
    }

    static class TimeoutTask extends TimerTask {
        final WebViewFragment fragment;

        TimeoutTask( WebViewFragment fragment )
        {
            this.fragment = fragment;
        }

        @Override
        public void run()
        {
            // Timer tasks run on a background thread, so the view change and the dialog are posted
            // to the UI thread.
            fragment.getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    if ( fragment.mWebView != null )
                    {
                        // INVISIBLE hides the partly loaded page but keeps its layout space.
                        fragment.mWebView.setVisibility( View.INVISIBLE );
                    }
                    fragment.showNetworkError();
                }
            } );
        }
    }
}
