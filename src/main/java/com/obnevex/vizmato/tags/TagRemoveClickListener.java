package com.obnevex.vizmato.tags;

import android.view.View;

class TagRemoveClickListener
        implements View.OnClickListener
{
    final TagViewHolder holder;
    final int position;

    TagRemoveClickListener(TagViewHolder holder, int position)
    {
        this.holder = holder;
        this.position = position;
    }

    public void onClick(View view)
    {
        // Notifies first, while the item is still in the adapter, so the listener's count includes
        // the tag being removed.
        this.holder.adapter.listener.onTagRemoved(this.holder.adapter.tags.get(this.position).position);
        this.holder.adapter.removeTagAt(this.position);
    }
}
