/*
 * Describes one S3 object download and owns the task that runs it. configure fills the fields and
 * takes the current download utility. startDownload creates the destination's parent folders and
 * runs an S3DownloadTask, which stores the transfer observer back here so cancel can stop both the
 * task and the transfer.
 */
package com.obnevex.vizmato.download;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import java.io.File;

public class DownloadRequest {

    private static final String TAG = DownloadRequest.class.getSimpleName();

    private S3DownloadTask task;

    private String bucket;

    private String remoteKey;

    private String localPath;

    String notificationTag;

    int progressId;

    TransferUtility transferUtility;

    TransferObserver transferObserver;

    DownloadProgressListener listener;

    public void startDownload(){

        File localFile = new File(localPath);
        File parent = new File(localFile.getParent());

        if( !parent.exists() ){
            parent.mkdirs();
        }
        task = new S3DownloadTask(this);
        task.execute(bucket, remoteKey, localPath);
    }

    public void setListener( DownloadProgressListener listener ){
        this.listener = listener;
    }

    void configure(String bucket, String remoteKey, String localPath,
                   String notificationTag, int progressId ){

        // Read at configure time, so initDownloader must already have run or this field stays
        // null.
        this.transferUtility = CloudTransferManager.getDownloadUtility();
        this.bucket = bucket;
        this.remoteKey = remoteKey;
        this.notificationTag = notificationTag;
        this.localPath = localPath;
        this.progressId = progressId;
    }

    public void cancel(){
        if( null != this.task ) {
            this.task.cancel(true);
        }
        if( this.transferObserver != null  ){
            this.transferUtility.cancel( this.transferObserver.getId() );
        }
    }
}
