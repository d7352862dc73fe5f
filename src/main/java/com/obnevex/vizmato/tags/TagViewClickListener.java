package com.obnevex.vizmato.tags;

import android.view.View;

/**
 * Reveals the label that TagSelectorView hides whenever the more button is hidden.
 */
class TagViewClickListener
        implements View.OnClickListener
{
    final TagSelectorView owner;

    TagViewClickListener(TagSelectorView owner)
    {
        this.owner = owner;
    }

    public void onClick(View v)
    {
        owner.emptyLabel.setVisibility(View.VISIBLE);
    }
}
