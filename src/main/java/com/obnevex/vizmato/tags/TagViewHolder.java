package com.obnevex.vizmato.tags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmatp.R;

class TagViewHolder
        extends RecyclerView.ViewHolder
{
    final TagAdapter adapter;

    TagViewHolder(TagAdapter tagAdapter, View view)
    {
        super(view);
        this.adapter = tagAdapter;
    }

    /**
     * Attaches a new listener with the current position on every bind, which stays valid only
     * while the adapter rebinds after removals.
     */
    void bind(int position, String label)
    {
        TextView nameView = (TextView)this.itemView.findViewById(R.id.tag_name_text);
        ImageView closeView = (ImageView)this.itemView.findViewById(R.id.close_selection);
        nameView.setText(label);
        nameView.setTypeface(DZDazzleApplication.getAppTypeface());
        closeView.setOnClickListener(new TagRemoveClickListener(this, position));
    }
}
