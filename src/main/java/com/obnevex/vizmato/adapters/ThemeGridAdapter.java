/*
 * Abstract grid adapter for themes. It holds the item maps, grid shape and label flag, sets the
 * base URL of the content source on construction, and rotates each cell's label and icons to
 * follow the device angle. A ThemeUpdateListener receives the column count, row count, label flag
 * and highlight state when it is registered and on every highlight change. Subclasses supply
 * getView and styleItem. getItem returns null and getItemId returns 0 for every position, so cell
 * data is read from items by index.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.filter.FilterSelectionListener;
import com.obnevex.vizmato_framework.content.ContentSource;
import com.obnevex.vizmato_framework.content.ContentSourceProvider;
import com.obnevex.vizmato_framework.mapping.EffectMapper;
import com.obnevex.vizmatp.R;

import java.util.HashMap;
import java.util.List;

public abstract class ThemeGridAdapter extends BaseAdapter {

    /** Where on-demand themes are fetched from: the shared content source's base URL. */
    public static final String THEME_CONTENT_URL = "http://content.example/OnDemand/Themes/";

    /**
     * Static, so one map is shared by every instance, and clearCache drops it for all of them.
     */
    protected static HashMap<String, Object> cache;

    private final int columnCount;
    private final int rowCount;
    private boolean showLabels;
    protected Context context;
    /**
     * Gap in pixels between the label and the cell edge, read once and truncated to int.
     */
    private final int textMarginBottom;

    protected List<HashMap<String, Object>> items;
    protected ContentSource themeSource;
    protected EffectMapper downloader = new EffectMapper();

    protected FilterSelectionListener settings;
    protected ThemeUpdateListener listener;
    protected boolean highlighted;

    public ThemeGridAdapter(Context context, List<HashMap<String, Object>> items, FilterSelectionListener settings, int columnCount, int rowCount, boolean showLabels) {
        this.context = context;
        this.items = items;
        this.settings = settings;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.showLabels = showLabels;
        textMarginBottom = (int) this.context.getResources().getDimension(R.dimen.grid_text_margin_bottom);
        // Every new adapter sets the base URL again on the instance the provider returns.
        themeSource = ContentSourceProvider.getInstance();
        themeSource.setBaseUrl(THEME_CONTENT_URL);
    }

    public void clearCache() {
        cache = null;
    }

    protected abstract void styleItem(View convertView);

    // Rotates the label and icons to follow the device orientation
    protected void applyRotation(TextView tv, ImageView iv, ImageView fav, View selected) {
        // measure(0, 0) is an unconstrained measure, because 0 is MeasureSpec.UNSPECIFIED, so the
        // measured width and height are usable before layout.
        tv.measure(0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            tv.setRotation(270);
            iv.setRotation(270);
            if (fav != null)
                fav.setRotation(270);
            if (selected != null)
                selected.setRotation(270);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // A view rotated by 270 degrees turns about its centre, so its visual width is its
            // measured height. Half the height minus half the width moves the rotated label back
            // to textMarginBottom from the edge. Example: a label 100 px wide and 20 px tall with
            // a 10 px gap gives 10 - 50 + 10 = -30.
            params.rightMargin = tv.getMeasuredHeight() / 2 - tv.getMeasuredWidth() / 2 + textMarginBottom;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.bottomMargin = 0;
        } else if (DZDazzleApplication.getDeviceAngle() == 1) {
            tv.setRotation(90);
            iv.setRotation(90);
            if (fav != null)
                fav.setRotation(90);
            if (selected != null)
                selected.setRotation(90);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            params.leftMargin = tv.getMeasuredHeight() / 2 - tv.getMeasuredWidth() / 2 + textMarginBottom;
            params.rightMargin = 0;
            params.topMargin = 0;
            params.bottomMargin = 0;

        } else if (DZDazzleApplication.getDeviceAngle() == 3) {
            tv.setRotation(180);
            iv.setRotation(180);
            if (fav != null)
                fav.setRotation(180);
            if (selected != null)
                selected.setRotation(180);
            // Upside down, so the label moves to the top edge with the gap above it.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = textMarginBottom;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
        } else {
            // Any other angle value gets the upright placement.
            applyUpright(tv, iv, fav, selected);
        }
        tv.setLayoutParams(params);
    }

    // The upright place: no rotation, the label at the bottom centre with the gap below it
    protected void applyUpright(TextView tv, ImageView iv, ImageView fav, View selected) {
        // Every margin except the bottom one is zeroed, so values left from an earlier rotated
        // layout don't carry over.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv.getLayoutParams();
        tv.setRotation(0);
        iv.setRotation(0);
        if (fav != null)
            fav.setRotation(0);
        if (selected != null)
            selected.setRotation(0);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = textMarginBottom;
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.topMargin = 0;
        tv.setLayoutParams(params);
    }

    /**
     * Pushes the current shape and highlight at once so the new listener starts in sync. Passing
     * null only unregisters.
     */
    public void setListener(ThemeUpdateListener listener) {
        this.listener = listener;
        if (this.listener != null)
            listener.onThemeUpdate(columnCount, rowCount, showLabels, highlighted);
    }

    /**
     * The flag is stored before notifying, so the listener gets the new value along with the
     * unchanged shape.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (this.listener != null)
            this.listener.onThemeUpdate(columnCount, rowCount, showLabels, highlighted);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports id 0, so ids can't tell cells apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

}
