/*
 * Click handler for the purchase call-to-action, driven by a HashMap stored as the button's tag.
 * Packets with no FLAVOUR_ID, or with a FLAVOUR_ID other than 405, record an analytics event and
 * open the store menu fragment for the item. A FLAVOUR_ID of 405 instead opens a share dialog when
 * the network is up, or shows a no-connection alert when it is not.
 */
package com.obnevex.vizmato.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.analytics.ExploreAnalytics;
import com.obnevex.vizmato.dialog.AppUtils;
import com.obnevex.vizmato.dialog.DialogUtils;
import com.obnevex.vizmatp.R;

import java.util.HashMap;

class DZVideoEditingActivity$21 implements View.OnClickListener {
    final DZVideoEditingActivity activity;

    DZVideoEditingActivity$21(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null tag makes the click a no-op. The packet must be a HashMap whose FLAVOUR_ID,
        // FILTER_ID and FILTER_VIDEO_EFFECT values are Integers, or the casts fail.
        if (this.activity.mPurchaseCTA.getTag() != null) {
            HashMap<String, Object> packet = (HashMap) this.activity.mPurchaseCTA.getTag();
            if (!packet.containsKey("FLAVOUR_ID") || ((Integer) packet.get("FLAVOUR_ID")).intValue() != 405) {
                int val;
                Bundle bundle = new Bundle();
                // Flavour packets are reported as a "theme" with the name in the first analytics
                // slot. Filter packets are reported as an "Effect" with the name in the second
                // slot.
                if (packet.containsKey("FLAVOUR_ID")) {
                    // For example, FLAVOUR_ID 400 takes PURCHASE_ID from FILTER_VIDEO_EFFECT,
                    // while FLAVOUR_ID 12 would give PURCHASE_ID 12. A missing FILTER_VIDEO_EFFECT
                    // key throws on unboxing.
                    if (((Integer) packet.get("FLAVOUR_ID")).intValue() == 400) {
                        val = ((Integer) packet.get("FILTER_VIDEO_EFFECT")).intValue();
                    } else {
                        val = ((Integer) packet.get("FLAVOUR_ID")).intValue();
                    }
                    bundle.putString("CATEGORY_NAME", packet.get("FLAVOUR_NAME").toString());
                    bundle.putString("CATEGORY_TYPE", "theme");
                    ExploreAnalytics.getInstance(this.activity).recordThreeStrings(packet.get("FLAVOUR_NAME").toString(), null, null);
                } else {
                    bundle.putString("CATEGORY_NAME", packet.get("FILTER_NAME").toString());
                    bundle.putString("CATEGORY_TYPE", "Effect");
                    val = ((Integer) packet.get("FILTER_ID")).intValue();
                    ExploreAnalytics.getInstance(this.activity).recordThreeStrings(null, packet.get("FILTER_NAME").toString(), null);
                }
                // Makes the store container visible (0 is View.VISIBLE) before the fragment is
                // placed in it.
                this.activity.mStoreHolder.setVisibility(0);
                bundle.putInt("PURCHASE_ID", val);
                // Arguments and the activity callback are set before the transaction commits, so
                // the fragment has them when it attaches.
                this.activity.mStoreMenuFragment.setArguments(bundle);
                this.activity.mStoreMenuFragment.setCallback(this.activity);
                FragmentTransaction ft1 = this.activity.getSupportFragmentManager().beginTransaction();
                // Replaces whatever fragment the store container already holds, so repeated clicks
                // do not stack fragments.
                ft1.replace(this.activity.mStoreHolder.getId(), this.activity.mStoreMenuFragment);
                ft1.commit();
            } else if (AppUtils.isNetworkAvailable(this.activity.getBaseContext())) {
                Uri uri;
                // When this check fails, the click does nothing at all, with no alert shown.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareOpenGraphObject object = new ShareOpenGraphObject.Builder().putString("og:type", "books.book").putString("og:url", "https://fb.me/YOUR_APP_LINK_ID").putString("og:title", "Vizmato").putString("og:description", "\u5236\u4f5c\u548c\u89c2\u770b\u9177\u9177\u7684\u89c6\u9891").putString("og:image", "http://images.example/vizmato-explore/facebookimage_promotion.jpg").putString("books:isbn", "books:isbn").build();
                    ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("books.reads").putObject("book", object).build();
                    uri = Uri.parse("https://fb.me/YOUR_APP_LINK_ID");
                    ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("book").setContentUrl(uri).setAction(action).build();
                    ShareDialog.show(this.activity, content);
                }
            } else {
                DialogUtils.showAlert(this.activity, this.activity.getResources().getString(R.string.no_internet_connection), this.activity.getResources().getString(R.string.no_internet_connection_des));
            }
        }
    }
}
