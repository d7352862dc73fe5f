/*
 * Tracks requests in progress, keyed by int id, and relays each request's progress callbacks to a
 * QueueListener. enqueuedIds and tasks are parallel lists: position i in each belongs to the same
 * request, which is how the finish callbacks find and drop an entry. An optional shared map holds
 * the last percentage per id.
 */
package com.obnevex.vizmato.download;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadQueue implements DownloadProgressListener {

    private static final String TAG = DownloadQueue.class.getSimpleName();
    private final QueueListener listener;
    private ArrayList<Integer> enqueuedIds = null;
    private ArrayList<DownloadRequest> tasks = null;
    /**
     * Null until setProgressMap is called; every write to it is skipped while it is null.
     */
    private HashMap<Integer, Integer> progressMap;

    public DownloadQueue( QueueListener listener){
        this.enqueuedIds = new ArrayList<>();
        this.tasks = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public void onProgress(int id) {
        if( null != this.listener ) {
            this.listener.onOverallProgress(id);
        }
    }
    @Override
    public void onProgressById(int perc, int id) {

        if( null != this.listener ) {

            // The map is written only while a listener is set, since this sits inside that check.
            if( null != this.progressMap ) {
                // Key: item id
                // Value: % completion - integer
                this.progressMap.put(id, perc);
            }
            this.listener.onItemComplete(id);
        }
    }

    public void setProgressMap( HashMap<Integer, Integer> progressMap ){
        this.progressMap = progressMap;
    }
    @Override
    public void onFinished(int id) {
        if (listener != null) {
            // Removes at the same index from both lists to keep them aligned. An id not in the
            // queue gives -1, and remove(-1) throws IndexOutOfBoundsException.
            int pos = this.enqueuedIds.indexOf(id);
            this.tasks.remove(pos);
            int removedId = this.enqueuedIds.remove(pos);
            this.listener.onItemError(removedId);
        }
    }
    @Override
    public void onFinishedById( int status, int id ) {
        if( this.listener != null ) {
            int pos = this.enqueuedIds.indexOf(id);
            this.tasks.remove(pos);
            int removedId = this.enqueuedIds.remove(pos);
            this.listener.onItemProgress(status, removedId);
        }
    }

    public void cancelAll(){
        for(DownloadRequest dr : this.tasks){
            dr.cancel();
        }
    }

    public boolean isEnqueued( int id ){
        return this.enqueuedIds.contains(id);
    }

    /**
     * Duplicate ids are ignored, so a running id never starts twice. The listener is set before
     * startDownload so that the first onProgress already reaches this queue.
     */
    public void enqueue(DownloadRequest request, int id){
        if (!this.enqueuedIds.contains(id)) {
            this.enqueuedIds.add(id);
            request.setListener(this);
            this.tasks.add(request);
            if( null != this.progressMap ) {
                this.progressMap.put(id, 0); // Default progress
            }
            request.startDownload();
        }
    }


}
