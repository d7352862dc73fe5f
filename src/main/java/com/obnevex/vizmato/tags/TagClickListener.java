package com.obnevex.vizmato.tags;

import android.view.View;

import com.obnevex.vizmatp.R;

final class TagClickListener
        implements View.OnClickListener
{
    private final int index;

    TagClickListener(int index)
    {
        this.index = index;
    }

    public void onClick(View view)
    {
        // Clicks are ignored while TagManager.locked is set.
        if (!TagManager.locked)
        {
            TagManager.tags.get(this.index).selected = (!TagManager.tags.get(this.index).selected);
            if (TagManager.tags.get(this.index).selected)
            {
                view.setBackgroundResource(R.drawable.selected_tag_background);
                TagManager.listener.onTagSelected(this.index);
            }
            else
            {
                view.setBackgroundResource(R.drawable.unselected_tag_background);
                TagManager.listener.onTagDeselected(this.index);
            }
        }
    }
}
