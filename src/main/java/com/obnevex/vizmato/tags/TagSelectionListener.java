package com.obnevex.vizmato.tags;

abstract interface TagSelectionListener
{
    /**
     * Return true when the selection change was applied.
     */
    public abstract boolean onTagSelected(int position);

    public abstract boolean onTagDeselected(int position);
}
