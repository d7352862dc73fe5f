/*
 * Hosts a StoreMenuFragment that fills the window's content area. The fragment gets arguments
 * marking it as the store category rather than an internal pack. The activity's life is tied to
 * that fragment: when the view of a fragment hosted directly by this manager is destroyed outside
 * a configuration change, the activity finishes. Activity results go first to the GateKeepClass
 * singleton and reach the default handling only when it declines them.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.purchase.menu.StoreMenuFragment;
import com.obnevex.vizmatp.R;

/**
 * The store screen: the store sheet with the packs for sale. Purchase results reach the billing helper from here;
 * closing the sheet closes the screen.
 */
public class DZStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument limits the callback to fragments held by this manager, not their
        // child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                // On rotation the fragment's view is destroyed and rebuilt, so finishing here
                // would close the screen on every configuration change.
                if (!isChangingConfigurations()) {
                    finish();
                }
            }
        }, false);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second sheet.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("PURCHASE_ID", StoreProduct.NOT_INTERNAL);
            bundle.putString("CATEGORY_TYPE", "store");
            bundle.putString("CATEGORY_NAME", getString(R.string.store_title));
            StoreMenuFragment storeMenuFragment = new StoreMenuFragment();
            storeMenuFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, storeMenuFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
