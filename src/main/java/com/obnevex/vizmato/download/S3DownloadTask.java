/*
 * Runs one request's S3 download as an AsyncTask. onPreExecute reports onProgress, then the
 * background step hands bucket, key and path to the TransferUtility and attaches an
 * S3TransferListener. The background step returns once the transfer is queued. Progress and
 * completion arrive later through the listener, which reads this task's owner, localFile and
 * waitingForNetwork.
 */
package com.obnevex.vizmato.download;

import android.os.AsyncTask;

import java.io.File;

class S3DownloadTask extends AsyncTask<String, Void, String> {

    final DownloadRequest owner;
    File localFile;
    /**
     * Set when the transfer was cancelled because the network dropped; that cancel has reported -3,
     * so a later CANCELED reports nothing.
     */
    boolean waitingForNetwork = false;

    S3DownloadTask( DownloadRequest owner ){
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String... strings) {

        return this.runTask(strings);

    }

    void onFilePath(String path){

    }

    protected String runTask( String... params ) {

        this.startTransfer(params);
        return null;
    }

    @Override
    protected void onPreExecute(){
        if( owner.listener != null ){
            owner.listener.onProgress(owner.progressId);
        }
    }

    private void startTransfer(String... strings ){

        String bucket = strings[0];
        String remoteKey = strings[1];
        String destFile = strings[2];

        localFile = new File(destFile);

        S3TransferListener listener = new S3TransferListener(this);

        owner.transferObserver = owner.transferUtility.download(bucket, remoteKey, localFile);
        owner.transferObserver.setTransferListener(listener);

    }

}
