/*
 * Downloads a notification's banner image in the background and stores it as a PNG in the app
 * cache, under a name built from the notification id. It then broadcasts the notification extras,
 * the banner path and the id to the notificationtransmitter action. A helper thread sets a timeout
 * flag and closes the download stream after ten seconds, which makes the decode fail or be
 * discarded. Any failure makes doInBackground return false.
 */
package com.obnevex.vizmato.notificationcentre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obnevex.vizmato.dialog.AppUtils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationResourceDownloader extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = NotificationResourceDownloader.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static final String BANNER_FILE_NAME_PREFIX = "/banner";
    private static final String BANNER_FILE_NAME_SUFIX = ".png";

    private Context mContext;
    private int mNotificationId;
    private Bundle mExtras;
    private String mBannerFilePath;
    InputStream mInputStream;
    boolean mIsTimeout;

    /**
     * Closing the stream from another thread makes a read that is blocked in the decoder fail,
     * which limits the download to about ten seconds.
     */
    private class TimeOutHandler extends Thread {

        @SuppressWarnings("static-access")
        public void run() {
            try {
                this.sleep(10 * 1000); // delay by 10sec
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }

            try {
                // Set before close() so that doInBackground sees the flag once the decode returns
                // or fails.
                mIsTimeout = true;
                mInputStream.close(); // Closing will abort the
                // mInputStream if Input stream Operation is in progress.
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            return;
        }
    }

    public NotificationResourceDownloader(int notificationId, Context context, Bundle extras) {
        mExtras = extras;
        mContext = context;
        mNotificationId = notificationId;
        // For notification id 10 this gives <cache dir>/banner10.png, so each id has its own file
        // and a later download for the same id overwrites it.
        mBannerFilePath = context.getCacheDir() + BANNER_FILE_NAME_PREFIX + notificationId + BANNER_FILE_NAME_SUFIX;
    }

    private void invokeNotificationTransmitter() {
        Intent transmitIntent = new Intent();
        transmitIntent.setAction("com.obnevex.vizmato.notificationtransmitter");
        transmitIntent.putExtra("key_notification_data_bundle", mExtras);
        transmitIntent.putExtra("key_notification_banner", mBannerFilePath);
        transmitIntent.putExtra("key_notification_id", mNotificationId);
        mContext.sendBroadcast(transmitIntent);
    }

    private void writeBitmap(Bitmap bitmap, String filepath) {
        if (bitmap != null) {
            BufferedOutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(filepath));
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // If the FileOutputStream could not be opened, fos is still null here, and the
                // NullPointerException from flush is caught below.
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if (params[0] == null)
                return false;
            URL bannerImageUrl = new URL(AppUtils.serverUrl(params[0]));
            // The cast expects the URL's content handler to return a stream. Any other type raises
            // ClassCastException, which the general catch turns into false.
            mInputStream = (InputStream) bannerImageUrl.getContent();
            mIsTimeout = false;
            new TimeOutHandler().start();
            Bitmap bmp = BitmapFactory.decodeStream(mInputStream);
            // A stream closed by the timer either ends the decode early or makes it return null,
            // and in both cases the result is dropped. A null bitmap here or at the recycle below
            // ends in the NullPointerException catch, which also returns false.
            if (mIsTimeout) {
                bmp.recycle();
                bmp = null;
                return false;
            }
            writeBitmap(bmp, mBannerFilePath);
            bmp.recycle(); // Dont use Cache Images as Notification Image.
            bmp = null;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path out of the method, whether it succeeded, failed
            // or timed out.
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        invokeNotificationTransmitter();
    }
}
