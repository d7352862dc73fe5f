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
     * when network loss cancels the transfer, and -4 on other cancels.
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
                // Only the first WAITING_FOR_NETWORK cancels and reports -3: the library has paused
                // the transfer by then, and it sends no CANCELED for a paused transfer.
                if( !this.task.waitingForNetwork ) {
                    task.owner.transferUtility.cancel(id);
                    task.cancel(true);
                    this.task.waitingForNetwork = true;
                    task.owner.listener.onFinishedById( -3 , task.owner.progressId );
                }
            } else if (state == TransferState.CANCELED && !this.task.waitingForNetwork) {
                task.owner.listener.onFinishedById( -4 , task.owner.progressId );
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
