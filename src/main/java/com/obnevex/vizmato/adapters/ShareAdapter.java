/*
 * Lists the apps that can receive a share, one RecyclerView row each. Each row is inflated from
 * share_app_item and shows the app's icon and label, both loaded through the PackageManager. A tap
 * on a row passes that app and the one video URL given at construction to the
 * AppSelectionListener. The list, the URL and the listener are fixed for the adapter's life.
 */
package com.obnevex.vizmato.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.vizmatp.R;

import java.util.List;

/**
 * The share chooser's list: one row per app that takes the share intent, with its icon and
 * label; a tap hands the app and the link to the listener.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.AppViewHolder> {

    private final PackageManager mPackageManager;
    private final List<ResolveInfo> mApps;
    private final String mVideoUrl;
    private final AppSelectionListener mListener;

    /**
     * The list is kept as given and is not copied, so later changes to it show only once the
     * adapter is notified.
     */
    public ShareAdapter(PackageManager packageManager, List<ResolveInfo> apps, String videoUrl, AppSelectionListener listener) {
        mPackageManager = packageManager;
        mApps = apps;
        mVideoUrl = videoUrl;
        mListener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the row's layout params are resolved against it.
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final ResolveInfo app = mApps.get(position);
        holder.icon.setImageDrawable(app.loadIcon(mPackageManager));
        holder.name.setText(app.loadLabel(mPackageManager));
        // A new listener is set on every bind because a recycled row may now stand for another
        // position. It captures the final app of this bind, so a tap reports the app the row
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectingApp(app, mVideoUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_app_icon);
            name = (TextView) itemView.findViewById(R.id.share_app_name);
        }
    }
}
