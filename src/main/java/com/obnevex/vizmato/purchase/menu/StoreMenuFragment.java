/*
 * Shows the store products for one purchase identifier in a list and passes on purchase outcomes.
 * onCreateView reads dimensions and arguments, registers the fragment with the GateKeepClass
 * singleton and asks it to fetch product info. When onStoreInfoFetchComplete arrives, the products
 * for the purchase id are loaded and the adapter is attached, whatever the fetch result. Purchase
 * and consume events refresh the list and are forwarded to an optional outer callback. The store
 * helper is disposed when the view is destroyed. The package-private fields are read directly by
 * the adapter and the view holder.
 */
package com.obnevex.vizmato.purchase.menu;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.GateKeeper;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmatp.R;

import java.util.ArrayList;

public class StoreMenuFragment extends Fragment implements StoreHelper.IUIStoreCallback {
    static final String TAG = StoreMenuFragment.class.getSimpleName();

    RecyclerView recyclerView;
    /**
     * loadProducts replaces this with the gatekeeper's list for the purchase id. The adapter and
     * view holders read it directly by position.
     */
    ArrayList<StoreProduct> products = new ArrayList<>();
    private int purchaseId;
    private StoreHelper.IUIStoreCallback callback;
    private StoreMenuAdapter adapter;
    int comboHeight;
    int individualHeight;
    private ProgressBar progressBar;
    int edgeMargin;
    int itemMargin;
    String categoryType, categoryName;

    /**
     * Set by the view holder on a tap and cleared after a -1005 failure has been recorded.
     */
    StoreProduct selectedProduct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_store_menu, container, false);

        Resources resource = getResources();
        // Example: a margin of 16px gives edgeMargin 16 and itemMargin 8, so neighbouring rows end
        // up 16 apart (8 below plus 8 above).
        float margin = resource.getDimension(R.dimen.store_menu_item_margin);

        individualHeight = ((int) resource.getDimension(R.dimen.store_menu_item_individual_height));
        comboHeight = ((int) resource.getDimension(R.dimen.store_menu_item_combo_height));
        edgeMargin = (int) margin;
        itemMargin = (int) (margin / 2);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // getArguments is dereferenced directly, so the fragment has to be created with arguments.
        // A missing PURCHASE_ID reads as 0.
        purchaseId = getArguments().getInt("PURCHASE_ID");
        Log.v(TAG, "onCreateView:" + purchaseId);

        readArguments();

        recyclerView = (RecyclerView) view.findViewById(R.id.store_menu_list);

        // The recycler view is found before the helper starts, because loadProducts uses it when
        // the fetch callback arrives.
        initStoreHelper();
        Button cancel = (Button) view.findViewById(R.id.store_menu_cancel);
        cancel.setTypeface(DZDazzleApplication.getLibraryTypeface());
        StoreCloseClickListener listener = new StoreCloseClickListener(this);
        cancel.setOnClickListener(listener);
        // The same listener on the root view closes the menu when a tap lands on the root itself
        // rather than on a child that handles its own clicks.
        view.setOnClickListener(listener);
        return view;
    }

    private void readArguments() {
        categoryType = getArguments().getString("CATEGORY_TYPE");
        Log.e(TAG, "validateArguments: "+categoryType );
        categoryName = getArguments().getString("CATEGORY_NAME");
        Log.e(TAG, "validateArguments: "+categoryName );
    }

    @Override
    public void onDestroyView() {
        // Releases the shared store helper before the view is torn down.
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    private void initStoreHelper() {
        // The callback is registered before setup and fetch so that the fetch completion is
        // delivered to this fragment.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }


    public void dismiss() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }


    private void loadProducts() {

        GateKeeper gateKeeper = GateKeepClass.getInstance(getActivity());
        // Registers this fragment as the helper callback again, so later purchase events reach it.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        products = gateKeeper.getProductsForIdentifier(purchaseId);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StoreMenuAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    public void setCallback(StoreHelper.IUIStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        Log.w(TAG, "onStoreInfoFetchComplete: " + success);
        // Both outcomes load whatever products the gatekeeper holds for the id, and the progress
        // bar is hidden either way.
        if (success) {
            loadProducts();
        } else {
            loadProducts();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(StoreProduct product) {


    }

    @Override
    public void onPurchase(StoreProduct product) {
        Log.e(TAG, "on product purchase complete " );
        Log.e(TAG, "on product purchase complete " );
        // adapter stays null until loadProducts has run, so a purchase event before then skips the
        // refresh but is still forwarded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (callback != null) {
            callback.onPurchase(product);
        }
    }

    @Override
    public void onConsumed(StoreProduct product) {
        adapter.notifyDataSetChanged();
        if (callback != null) {
            callback.onConsumed(product);
        }
    }

    @Override
    public void onFailed(StoreProduct product,int responseCode) {
        Log.e(TAG, "product purchase failed" );
        // Only response code -1005 is recorded, with the same category-to-slot mapping as the tap
        // event but through recordFiveStringsAlt. Other failures are only logged.
        if(responseCode ==-1005){
            switch (categoryType){
                case "theme":
                    ExploreAnalytics.getInstance(getContext()).recordFiveStringsAlt(categoryName,null,null,selectedProduct.getProductName(),selectedProduct.getPrice());
                    break;
                case "music":
                    ExploreAnalytics.getInstance(getContext()).recordFiveStringsAlt(null,null, categoryName,selectedProduct.getProductName(),selectedProduct.getPrice());
                    break;
                case "Effect":
                    ExploreAnalytics.getInstance(getContext()).recordFiveStringsAlt(null,categoryName,null,selectedProduct.getProductName(),selectedProduct.getPrice());
                    break;
                case "water_mark":
                    ExploreAnalytics.getInstance(getContext()).recordFiveStringsAlt(null,null,null,selectedProduct.getProductName(),selectedProduct.getPrice());
                    break;
            }
            selectedProduct =null;
        }
    }
}
