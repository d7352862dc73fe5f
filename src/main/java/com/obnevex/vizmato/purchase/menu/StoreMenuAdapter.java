/*
 * Turns the fragment's product list into store rows. Each product gets an individual or combo
 * layout, and each row is sized from the heights and margins the fragment computed. Binding fills
 * in the title, description and price text, then shows the bitmap from ThumbnailLoader if it is
 * non-null, or a solid colour if not. When the loader reports a thumbnail, the whole list is
 * refreshed, so every row is bound again and asks loadBitmap once more.
 */
package com.obnevex.vizmato.purchase.menu;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.track.ThumbnailListener;
import com.obnevex.vizmato.track.ThumbnailLoader;
import com.obnevex.vizmatp.R;

import java.util.Locale;

class StoreMenuAdapter extends RecyclerView.Adapter implements ThumbnailListener{
    final StoreMenuFragment fragment;
    /**
     * The loader is created with this adapter as its listener, so a thumbnail that arrives
     * triggers onThumbnailReceived.
     */
    private ThumbnailLoader thumbnailLoader;

    public StoreMenuAdapter(StoreMenuFragment fragment) {
        thumbnailLoader = new ThumbnailLoader(this);
        this.fragment = fragment;
    }

    public StoreItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 0, a product without linked products, uses the individual layout. Type 1 uses
        // the combo list layout.
        if(viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_menu_item_individual, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
        }
        return new StoreItemViewHolder(fragment, view);
    }

    public void bindViewHolder(StoreItemViewHolder storeItemHolder, int position) {
        StoreProduct product = fragment.products.get(position);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) storeItemHolder.itemView.getLayoutParams();
        // Example: with a store margin of 16, itemMargin is 8 and edgeMargin is 16. The first row
        // gets 16 above and 8 below, the last gets 8 above and 16 below, and middle rows get 8 and
        // 8. A one-item list only takes the first branch, so its bottom margin stays 8.
        int top = fragment.itemMargin, bottom = fragment.itemMargin;
        if (position == 0) {
            top = fragment.edgeMargin;
        } else if (position == fragment.products.size() - 1) {
            bottom = fragment.edgeMargin;
        }
        params.topMargin = top;
        params.bottomMargin = bottom;
        // The height includes both margins. Example: an individual row of height 100 with top 16
        // and bottom 8 is set to 124.
        if(getItemViewType(position)==0){
            params.height = top + fragment.individualHeight + bottom;
        } else {
            params.height = top + fragment.comboHeight + bottom;
        }
        storeItemHolder.itemView.setLayoutParams(params);

        Bitmap bitmap = null;
        storeItemHolder.titleView.setText(product.getProductName());
        String description = product.getProductInfo()!=null?product.getProductInfo():"Category Placeholder";
        storeItemHolder.descriptionView.setText(description);
        // The price shows, with a leading space, when the product is not purchased and has a
        // price. A purchased product shows the purchased label, and anything else shows the
        // no-network label.
        if ( fragment.products.get(position).mIsPurchased == false && fragment.products.get(position).getPrice() != null) {
            storeItemHolder.priceView.setText(String.format(Locale.getDefault()," "+product.getPrice()));
        } else if (fragment.products.get(position).mIsPurchased == true) {
            storeItemHolder.priceView.setText(fragment.getResources().getString(R.string.purchase_text));
        } else {
            storeItemHolder.priceView.setText(fragment.getResources().getString(R.string.purchase_no_net));
        }

        if(product.getImageName()!=null) {
            bitmap = thumbnailLoader.loadBitmap(AppUtils.getImagePath(product.getImageName(),fragment.getActivity()));
            if(bitmap!=null)
            {
                storeItemHolder.thumbnail.setImageBitmap(bitmap);
                storeItemHolder.holderView.setBackgroundColor(fragment.getResources().getColor(R.color.transparent));
            }
            else
            {
                // With no bitmap, the row uses the product's colour code, or a fixed default when
                // it has none. The bitmap is cleared so a reused row does not keep an old image.
                // Color.parseColor throws on a malformed code.
                String color = fragment.products.get(position).getColorCode();

                if (color == null) {
                    color = "#456789";
                }

                storeItemHolder.thumbnail.setImageBitmap(null);
                storeItemHolder.thumbnail.setBackgroundColor(Color.parseColor(color));
                storeItemHolder.holderView.setBackgroundColor(Color.parseColor(color));
            }
        }
        else
        {
            // Same colour fallback for products that have no image name at all.
            String color = fragment.products.get(position).getColorCode();
            if (color == null) {
                color = "#456789";
            }

            storeItemHolder.thumbnail.setImageBitmap(null);
            storeItemHolder.thumbnail.setBackgroundColor(Color.parseColor(color));
            storeItemHolder.holderView.setBackgroundColor(Color.parseColor(color));

        }
    }

    @Override
    public int getItemCount() {
        return fragment.products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null linked-product list means an individual product. Any non-null list, even an empty
        // one, makes a combo.
        if(fragment.products.get(position).getLinkedProducts() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StoreItemViewHolder
        // instances.
        bindViewHolder(((StoreItemViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String path) {
        // Which thumbnail arrived is not used; every visible row is bound again.
        notifyDataSetChanged();
    }
}
