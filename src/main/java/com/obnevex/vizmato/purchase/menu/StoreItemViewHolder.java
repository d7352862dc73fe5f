/*
 * Holds the views of one store row and starts a purchase when the row is tapped. The constructor
 * finds the title, description, price, thumbnail and holder views, applies the library typeface
 * and a frame drawable, and makes the holder view the click target. A tap takes the product at the
 * holder's adapter position from the fragment's list. If the network is up, it records an
 * analytics event for the category, stores the product as the fragment's selected product and asks
 * the store gatekeeper to buy it. Otherwise it only shows a no-connection alert.
 */
package com.obnevex.vizmato.purchase.menu;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.DialogUtils;
import com.obnevex.vizmatp.R;

class StoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final StoreMenuFragment fragment;
    ImageView thumbnail;
    TextView descriptionView;
    TextView priceView;
    TextView titleView;
    View holderView;

    StoreItemViewHolder(StoreMenuFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        thumbnail = (ImageView) itemView.findViewById(R.id.store_image);

        titleView = (TextView) itemView.findViewById(R.id.store_item_title);
        ImageView frame_image = (ImageView) itemView.findViewById(R.id.frame_image);

        // The frame drawable is loaded through the fragment's activity, so the holder has to be
        // built while the fragment is attached.
        Drawable frame_drawable = AppUtils.loadDrawable(fragment.getActivity(),R.drawable.store_menu_fragment_drawable, fragment.getActivity().getResources());
        frame_image.setImageDrawable(frame_drawable);
        titleView.setTypeface(DZDazzleApplication.getLibraryTypeface());

        descriptionView = (TextView) itemView.findViewById(R.id.store_item_description);
        descriptionView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        priceView = (TextView) itemView.findViewById(R.id.store_item_price);
        priceView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        holderView = itemView.findViewById(R.id.store_item_holder);
        // Only the holder view, not the whole item view, takes clicks.
        holderView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // getAdapterPosition gives the row's current position, so the product still matches the
        // list after rows are rebound.
        StoreProduct product = fragment.products.get(getAdapterPosition());
        Log.v(StoreMenuFragment.TAG, "onClick:" + product);

        if(!AppUtils.isNetworkAvailable(fragment.getActivity()))
        {
            DialogUtils.showAlert(fragment.getActivity(),fragment.getResources().getString(R.string.no_internet_connection),fragment.getResources().getString(R.string.no_internet_connection_des));
        }
        else
        {
            // The category name goes into a different slot of the five-string event for each
            // category type: first for theme, second for Effect, third for music, and none for
            // water_mark. Any other type records nothing, but the purchase still goes ahead.
            switch (fragment.categoryType){
                case "theme":
                    ExploreAnalytics.getInstance(fragment.getContext()).recordFiveStrings(fragment.categoryName,null,null,product.getProductName(),product.getPrice());
                    break;
                case "music":
                    ExploreAnalytics.getInstance(fragment.getContext()).recordFiveStrings(null,null, fragment.categoryName,product.getProductName(),product.getPrice());
                    break;
                case "Effect":
                    ExploreAnalytics.getInstance(fragment.getContext()).recordFiveStrings(null,fragment.categoryName,null,product.getProductName(),product.getPrice());
                    break;
                case "water_mark":
                    ExploreAnalytics.getInstance(fragment.getContext()).recordFiveStrings(null,null,null,product.getProductName(),product.getPrice());
                    break;
            }
            // The fragment keeps this product so that onFailed can report it if the purchase
            // fails.
            fragment.selectedProduct =product;
            GateKeepClass.getInstance(fragment.getActivity()).purchaseProduct(product);
        }
    }
}
