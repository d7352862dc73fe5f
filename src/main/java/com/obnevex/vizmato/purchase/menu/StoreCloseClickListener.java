/*
 * Closes the store menu by removing its fragment when the cancel button or the fragment's root
 * view is clicked.
 */
package com.obnevex.vizmato.purchase.menu;

import android.view.View;

class StoreCloseClickListener implements View.OnClickListener {
    final StoreMenuFragment fragment;

    StoreCloseClickListener(StoreMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Does nothing if the fragment is already detached and has no activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
