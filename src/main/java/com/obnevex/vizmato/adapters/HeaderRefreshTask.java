/*
 * A Runnable that rebinds adapter position 0 of a ViztunesAdapter, so the rebind can be posted
 * from inside a bind.
 */
package com.obnevex.vizmato.adapters;

class HeaderRefreshTask implements Runnable {

    final ViztunesAdapter adapter;

    HeaderRefreshTask(ViztunesAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void run() {
        adapter.notifyItemChanged(0);
    }
}
