package com.obnevex.vizmato.tags;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnevex.vizmatp.R;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter
{
    TagRemovedListener listener;
    List<TagItem> tags;

    TagAdapter(ArrayList<TagItem> tagList)
    {
        this.tags = tagList;
    }

    /**
     * Full refresh so every holder rebinds, because remove listeners capture the position they
     * were bound with.
     */
    void removeTagAt(int position)
    {
        this.tags.remove(position);
        notifyDataSetChanged();
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType)
    {
        return new TagViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_tag_row, parent, false));
    }

    void setRemovedListener(TagRemovedListener removedListener)
    {
        this.listener = removedListener;
    }

    public void bindTagView(TagViewHolder holder, int position)
    {
        holder.bind(position, this.tags.get(position).label);
    }

    /**
     * indexOf compares by identity since TagItem does not override equals; an absent item gives -1
     * and remove throws.
     */
    void removeTag(TagItem tagItem)
    {
        int i = this.tags.indexOf(tagItem);
        this.tags.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Returns null, not an empty array, when nothing is selected; ids follow the order tags were
     * added.
     */
    int[] getSelectedIds()
    {
        int[] ids;
        if (this.tags.size() == 0) {
            ids = null;
        } else {
            ids = new int[this.tags.size()];
            for (int i = 0; i < this.tags.size(); i++) {
                ids[i] = this.tags.get(i).id;
            }
        }
        return ids;
    }

    void addTag(TagItem tagItem)
    {
        this.tags.add(tagItem);
        // The new item is always appended, so its position is size - 1.
        notifyItemInserted(this.tags.size() - 1);
    }

    public int getItemCount()
    {
        return this.tags.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindTagView((TagViewHolder)holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createTagViewHolder(parent, viewType);
    }
}
