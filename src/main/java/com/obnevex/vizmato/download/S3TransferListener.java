package com.obnevex.vizmato.download;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.obnevex.vizmato_framework.util.FileHelper;

class S3TransferListener implements TransferListener {

    final S3DownloadTask task;

    S3TransferListener( S3DownloadTask task ){
        this.task = task;
    }

    /**
     * Nothing is reported when the request has no listener. onFinishedById gets -2 on failure, -3
     * on a cancel after network loss, and -4 on other cancels.
     */
    @Override
    public void onStateChanged(int id, TransferState state) {
        task.onFilePath(task.localFile.getParent());
        if( null != task.owner.listener ) {

            if (state == TransferState.COMPLETED) {
                // Marks the download done under the notification tag, which
                // DownloadRequestFactory.isDownloaded checks.
                FileHelper.setDownloaded(task.owner.notificationTag, true);
                task.owner.listener.onFinished(task.owner.progressId);
            }
            else if (state == TransferState.FAILED) {
                task.owner.listener.onFinishedById(-2, task.owner.progressId);
            }
            else if (state == TransferState.WAITING_FOR_NETWORK) {
                // Only the first WAITING_FOR_NETWORK cancels; the flag makes the following
                // CANCELED report -3.
                if( !this.task.waitingForNetwork ) {
                    task.owner.transferUtility.cancel(id);
                    task.cancel(true);
                    this.task.waitingForNetwork = true;
                }
            } else if (state == TransferState.CANCELED) {
                int status = -4;
                if( this.task.waitingForNetwork ){
                    status = -3;   // convey that this was due to 'network loss'
                }
                task.owner.listener.onFinishedById( status , task.owner.progressId );
            }

        }

    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        if( task.owner.listener != null ) {
            // Float division prevents truncation to 0, e.g. 512 of 2048 bytes gives 25. With
            // bytesTotal 0 the cast yields 0 or Integer.MAX_VALUE.
            int percentage = (int) (((float) bytesCurrent / bytesTotal) * 100);
            task.owner.listener.onProgressById( percentage, task.owner.progressId  );
        }

    }

    @Override
    public void onError(int id, Exception ex) {
        ex.printStackTrace();
    }

}
