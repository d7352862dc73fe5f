package com.obnevex.vizmato.download;

public interface QueueListener {

    /**
     * Called to notify the client when progress status has changed.
     *
     * @param id item id
     */
    void onOverallProgress(int id);
    /**
     * progress carries the negative finish status here, not a percentage.
     */
    void onItemProgress(int progress, int id);
    void onItemComplete(int id);
    void onItemError(int id);

}
